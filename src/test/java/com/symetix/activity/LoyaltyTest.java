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
import com.symetix.fragment.Users;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LoyaltyTest extends AppTestBase {

    private static void tap(RecyclerView rv, int position) {
        View row = rv.getChildAt(position);
        float x = row.getLeft() + 5, y = row.getTop() + 5;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static LoyaltyUserDescriptionListActivity items(JsonObject owner) {
        Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), LoyaltyUserDescriptionListActivity.class);
        return start(LoyaltyUserDescriptionListActivity.class, i.putExtra("user_id", Users.id(owner)).putExtra("country_name", "Spain"));
    }

    @Test
    public void usersOfMyCountryComeInPagesWithSearchAndARowOpensTheirList() {
        String tag = Users.unique("ly"), country = Users.unique("Land");
        JsonObject me = Users.signUp(tag, country);
        for (int i = 0; i < 12; i++) {
            Users.signUp(tag + (char) ('a' + i), country);
        }
        Users.signIn(me);
        HomeActivity home = Users.home(9);
        Intent open = nextStarted(home);
        assertEquals(country, open.getStringExtra("country_name"));
        LoyaltyUserListActivity list = start(LoyaltyUserListActivity.class, open);
        RecyclerView rv = list.findViewById(R.id.rvLoyality);
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 10);
        Users.rows(rv, R.id.tvUserName);
        rv.scrollBy(0, 100000);
        waitFor(() -> rv.getAdapter().getItemCount() == 13);

        ((EditText) list.findViewById(R.id.etTypeName)).setText(tag + "k");
        waitFor(() -> Users.rows(rv, R.id.tvUserName).equals(tag + "k T"));
        tap(rv, 0);
        Intent next = nextStarted(list);
        assertEquals(LoyaltyUserDescriptionListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Users.id(Users.post("login", "username", tag + "k", "password", "secret1")), next.getStringExtra("user_id"));
    }

    @Test
    public void myOwnItemOffersDeleteAnotherUsersItemOffersReport() {
        JsonObject ana = Users.named("ana", "Spain"), luis = Users.named("luis", "Spain");
        Users.signIn(luis);
        RecyclerView rv = items(ana).findViewById(R.id.rvLoyality);
        waitFor(() -> Users.rows(rv, R.id.tvDescription).equals("10% discount card at the bakery|Free coffee after 5 visits"));
        assertEquals("Report|Report", Users.rows(rv, R.id.tvDelete));
        Users.clickInRow(rv, 1, R.id.llDelete);
        Users.confirm();
        waitFor(() -> Users.rows(rv, R.id.tvDelete).equals("Report|Reported"));

        Users.signIn(ana);
        RecyclerView mine = items(ana).findViewById(R.id.rvLoyality);
        waitFor(() -> Users.rows(mine, R.id.tvDelete).equals("Delete|Delete"));
        Users.clickInRow(mine, 0, R.id.llDelete);
        Users.confirm();
        waitFor(() -> Users.rows(mine, R.id.tvDescription).equals("Free coffee after 5 visits"));
        assertEquals(1, Users.as(ana, "getLoyality", "otherUid", Users.id(ana)).getAsJsonArray("loyalityList").size());
    }
}
