/*
 * Creates events on the backend, then checks the home events screen: its upcoming and past tabs, a
 * search that goes to the server, pictures in reused rows, and the detail screen of a row. Event
 * times are offsets in days from the current time in seconds. Twenty filler events fill the first
 * page of each tab, so the named events are reached only by search or on later pages.
 */
package com.symetix.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.symetix.AppTestBase;
import com.symetix.R;
import com.symetix.activity.EventDetailActivity;
import com.symetix.activity.HomeActivity;
import com.symetix.utility.CommonUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class EventListTest extends AppTestBase {

    /** Whether the view shows a downloaded picture, not one of the app's, once Picasso hands its batch on. */
    private static boolean downloaded(ImageView view) {
        // Each call moves the clock on by 300 ms so that Picasso's delayed batch is delivered;
        // waitFor keeps calling until the result holds.
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        Drawable d = view.getDrawable();
        // Robolectric describes bitmaps decoded from app resources with "resource:", so a bitmap
        // without that text came from a download.
        return d instanceof BitmapDrawable && !shadowOf(((BitmapDrawable) d).getBitmap()).getDescription().contains("resource:");
    }

    @Test
    public void upcomingAndPastTabsSearchAndTheDetailOfARow() {
        String tag = unique("el");
        User me = signUp(tag, "country", "Spain", "image", PNG), other = signUp(tag + "b", "country", "Spain");
        // Seconds, the unit of the dateTime values sent below.
        long now = System.currentTimeMillis() / 1000;
        // Name and day offset: fest is at now + 2 * 86400 = now + 172800, gala is 3 days ahead,
        // and old is 1 day ago.
        String[][] events = {{"fest", "2"}, {"gala", "3"}, {"old", "-1"}};
        for (String[] e : events) {
            as(me, "create_event", "eventName", tag + " " + e[0], "categoryID", "2", "description", e[0] + " night",
                    "dateTime", String.valueOf(now + Long.parseLong(e[1]) * 86400), "image", PNG);
        }
        // a row shows its owner's photo: this owner has none
        as(other, "create_event", "eventName", tag + " plain", "categoryID", "2", "description", "no picture",
                "dateTime", String.valueOf(now + 4 * 86400));
        // a first page of each tab that holds none of the events above
        for (int i = 0; i < 10; i++) {
            // The upcoming filler is one day ahead and the past filler one hour ago.
            as(me, "create_event", "eventName", tag + " u" + i, "categoryID", "2", "description", "filler",
                    "dateTime", String.valueOf(now + 86400));
            as(me, "create_event", "eventName", tag + " p" + i, "categoryID", "2", "description", "filler",
                    "dateTime", String.valueOf(now - 3600));
        }
        signIn(me);
        HomeActivity home = home(3);
        EditText search = home.findViewById(R.id.etTypeName);
        // Both tabs use the same RecyclerView id, so the past tab's list is looked up again after
        // the switch.
        RecyclerView upcoming = home.findViewById(R.id.rvPastEvent);
        waitFor(() -> count(upcoming) == 10);
        // a search starts again from page 1, so it finds an event that no loaded page holds
        search.setText(tag + " g");
        waitFor(() -> rows(upcoming, R.id.tvEventName).equals(tag + " gala"));
        search.setText("");
        // With the search cleared, the named upcoming events show as adjacent rows in this order,
        // matched as a substring of the joined rows.
        waitFor(() -> rows(upcoming, R.id.tvEventName).contains(tag + " fest|" + tag + " gala|" + tag + " plain"));

        // a row bound again to an event without a picture shows the placeholder, not the last picture
        List<String> names = Arrays.asList(rows(upcoming, R.id.tvEventName).split("\\|"));
        RecyclerView.Adapter adapter = upcoming.getAdapter();
        // One holder bound twice behaves like a recycled row.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(upcoming, 0);
        ImageView picture = holder.itemView.findViewById(R.id.iv_profile);
        // The order of the row text is taken as the adapter position, so indexOf gives the
        // position to bind.
        adapter.bindViewHolder(holder, names.indexOf(tag + " fest"));
        waitFor(() -> downloaded(picture));
        adapter.bindViewHolder(holder, names.indexOf(tag + " plain"));
        waitFor(() -> !downloaded(picture));

        click(home.findViewById(R.id.tvPast));
        RecyclerView past = home.findViewById(R.id.rvPastEvent);
        waitFor(() -> count(past) == 10);
        // the upcoming tab's watcher left with its view
        assertEquals(1, shadowOf((TextView) search).getWatchers().size());
        search.setText(tag + " o");
        waitFor(() -> rows(past, R.id.tvEventName).equals(tag + " old"));

        clickInRow(past, 0, R.id.llEvent);
        Intent open = nextStarted(home);
        EventDetailActivity detail = start(EventDetailActivity.class, open);
        assertEquals(tag + " old", ((TextView) detail.findViewById(R.id.tvEventName)).getText().toString());
        assertEquals("Sports", ((TextView) detail.findViewById(R.id.tvEvent)).getText().toString());
        assertEquals("old night", ((TextView) detail.findViewById(R.id.tvDescription)).getText().toString());
        // The detail date is the formatted timestamp of now - 86400, the old event's time.
        assertEquals(CommonUtils.getDateTimeFromTimeStamp(String.valueOf(now - 86400)),
                ((TextView) detail.findViewById(R.id.tvDate)).getText().toString());
    }
}
