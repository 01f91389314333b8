/*
 * Exercises the loyalty screens: the list of users from the signed-in user's country, reached from
 * HomeActivity, and one user's list of loyalty items. The helper named reuses fixed names whose
 * items already exist in the server's data, so it falls back to logging in when sign-up is
 * refused. The list test checks paging by tens, that a later page grows the adapter already on
 * screen, search by name, and the user id a tapped row passes on. The other tests check EventBus
 * registration across the activity lifecycle and the delete-or-report action on each item.
 */
package com.symetix.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.symetix.AppTestBase;
import com.symetix.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class LoyaltyTest extends AppTestBase {

    /**
     * Sends a down and an up event 50 ms apart at a point 5 px inside the row's top-left corner,
     * so the RecyclerView's own touch handling sees a tap; position is a child index, so the row
     * must currently be laid out.
     */
    private static void tap(RecyclerView rv, int position) {
        View row = rv.getChildAt(position);
        float x = row.getLeft() + 5, y = row.getTop() + 5;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The user with exactly that name (the data file names some), signed up once or logged in again. */
    private static User named(String name, String country) {
        JsonObject r = post("signup", "username", name, "email", name + "@example.org", "password", "secret1",
                "first_name", name, "last_name", "T", "country", country, "language", "en");
        // Any code other than 200 is taken to mean the name already exists: the profile's country
        // is updated to the requested one, and a fresh login supplies the user data.
        if (!r.get("responseCode").getAsString().equals("200")) {
            as(new User(login(name, "secret1")), "update_profile", "country", country);
            r = login(name, "secret1");
        }
        return new User(r);
    }

    private static LoyaltyUserDescriptionListActivity items(User owner) {
        Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), LoyaltyUserDescriptionListActivity.class);
        // The country extra is Spain for every owner passed in.
        return start(LoyaltyUserDescriptionListActivity.class, i.putExtra("user_id", owner.id).putExtra("country_name", "Spain"));
    }

    @Test
    public void usersOfMyCountryComeInPagesWithSearchAndARowOpensTheirList() {
        String tag = unique("ly"), country = unique("Land");
        User me = signUp(tag, "country", country);
        // Twelve extra users plus me make 13 in a country unique to this test, so the first page
        // holds 10 and the next brings the remaining 3.
        for (int i = 0; i < 12; i++) {
            signUp(tag + (char) ('a' + i), "country", country);
        }
        signIn(me);
        HomeActivity home = home(9);
        Intent open = nextStarted(home);
        assertEquals(country, open.getStringExtra("country_name"));
        LoyaltyUserListActivity list = start(LoyaltyUserListActivity.class, open);
        RecyclerView rv = list.findViewById(R.id.rvLoyality);
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 10);
        // onCreate and onResume both ask for page 1: wait until the second answer is in too
        Object[] last = {null};
        // Polls until two reads 300 ms apart return the same adapter object, meaning no later
        // page-1 answer is still replacing it.
        waitFor(() -> {
            boolean same = rv.getAdapter() == last[0];
            last[0] = rv.getAdapter();
            Thread.sleep(300);
            return same;
        });
        rows(rv, R.id.tvUserName);
        // Scrolling far past the end triggers loading of the next page.
        rv.scrollBy(0, 100000);
        waitFor(() -> rv.getAdapter().getItemCount() == 13);
        // the next page goes into the shown adapter, so the list keeps its scroll position
        assertSame(last[0], rv.getAdapter());

        ((EditText) list.findViewById(R.id.etTypeName)).setText(tag + "k");
        // Names are the tag plus one letter, so tag+k matches a single user; rows joins the shown
        // texts with a bar, and a row's name text is first name, a space and last name.
        waitFor(() -> rows(rv, R.id.tvUserName).equals(tag + "k T"));
        tap(rv, 0);
        Intent next = nextStarted(list);
        assertEquals(LoyaltyUserDescriptionListActivity.class.getName(), next.getComponent().getClassName());
        // The extra must be the tapped user's server id, looked up here by logging in as them.
        assertEquals(login(tag + "k", "secret1").get("userid").getAsString(), next.getStringExtra("user_id"));
    }

    @Test
    public void closedUserListLeavesTheEventBus() {
        signIn(newUser("lz"));
        // setup takes the activity through create, start and resume, after which it must be
        // registered; destroy must unregister it.
        ActivityController<LoyaltyUserListActivity> c = Robolectric.buildActivity(LoyaltyUserListActivity.class).setup();
        assertTrue(EventBus.getDefault().isRegistered(c.get()));
        c.destroy();
        assertFalse(EventBus.getDefault().isRegistered(c.get()));
    }

    @Test
    public void myOwnItemOffersDeleteAnotherUsersItemOffersReport() {
        // Fixed names bring ana's two items from the server's data; signed in as luis, they are
        // another user's items.
        User ana = named("ana", "Spain"), luis = named("luis", "Spain");
        signIn(luis);
        RecyclerView rv = items(ana).findViewById(R.id.rvLoyality);
        waitFor(() -> rows(rv, R.id.tvDescription).equals("10% discount card at the bakery|Free coffee after 5 visits"));
        // Every row of someone else's list offers Report; after confirming on row 1, only that
        // row's label turns to Reported.
        assertEquals("Report|Report", rows(rv, R.id.tvDelete));
        clickInRow(rv, 1, R.id.llDelete);
        confirm();
        waitFor(() -> rows(rv, R.id.tvDelete).equals("Report|Reported"));

        signIn(ana);
        RecyclerView mine = items(ana).findViewById(R.id.rvLoyality);
        // As owner, the same rows offer Delete; deleting row 0 removes the bakery card both on
        // screen and on the server, which the count from getLoyality confirms.
        waitFor(() -> rows(mine, R.id.tvDelete).equals("Delete|Delete"));
        clickInRow(mine, 0, R.id.llDelete);
        confirm();
        waitFor(() -> rows(mine, R.id.tvDescription).equals("Free coffee after 5 visits"));
        assertEquals(1, as(ana, "getLoyality", "otherUid", ana.id).getAsJsonArray("loyalityList").size());
    }
}
