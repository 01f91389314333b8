package com.symetix.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.symetix.AppTestBase;
import com.symetix.R;
import com.symetix.activity.EventDetailActivity;
import com.symetix.activity.HomeActivity;
import com.symetix.utility.CommonUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class EventListTest extends AppTestBase {

    @Test
    public void upcomingAndPastTabsSearchAndTheDetailOfARow() {
        String tag = unique("el");
        User me = signUp(tag, "country", "Spain");
        long now = System.currentTimeMillis() / 1000;
        String[][] events = {{"fest", "2"}, {"gala", "3"}, {"old", "-1"}};
        for (String[] e : events) {
            as(me, "create_event", "eventName", tag + " " + e[0], "categoryID", "2", "description", e[0] + " night",
                    "dateTime", String.valueOf(now + Long.parseLong(e[1]) * 86400), "image", PNG);
        }
        signIn(me);
        HomeActivity home = home(3);
        RecyclerView upcoming = home.findViewById(R.id.rvPastEvent);
        waitFor(() -> rows(upcoming, R.id.tvEventName).contains(tag + " fest|" + tag + " gala"));
        ((EditText) home.findViewById(R.id.etTypeName)).setText(tag + " g");
        waitFor(() -> rows(upcoming, R.id.tvEventName).equals(tag + " gala"));

        click(home.findViewById(R.id.tvPast));
        RecyclerView past = home.findViewById(R.id.rvPastEvent);
        waitFor(() -> rows(past, R.id.tvEventName).contains(tag + " old"));
        ((EditText) home.findViewById(R.id.etTypeName)).setText(tag);
        waitFor(() -> rows(past, R.id.tvEventName).equals(tag + " old"));

        clickInRow(past, 0, R.id.llEvent);
        Intent open = nextStarted(home);
        EventDetailActivity detail = start(EventDetailActivity.class, open);
        assertEquals(tag + " old", ((TextView) detail.findViewById(R.id.tvEventName)).getText().toString());
        assertEquals("Sports", ((TextView) detail.findViewById(R.id.tvEvent)).getText().toString());
        assertEquals("old night", ((TextView) detail.findViewById(R.id.tvDescription)).getText().toString());
        assertEquals(CommonUtils.getDateTimeFromTimeStamp(String.valueOf(now - 86400)),
                ((TextView) detail.findViewById(R.id.tvDate)).getText().toString());
    }
}
