/*
 * Checks the find-users screen: a name search shows just the matching user, a search with no match
 * empties the list, and scrolling to the end of a full first page of twenty loads the remaining
 * two. All users share a unique tag, so each search matches the accounts made in this run.
 */
package com.symetix.fragment;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.symetix.AppTestBase;
import com.symetix.R;
import com.symetix.activity.HomeActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class FindUsersTest extends AppTestBase {

    @Test
    public void searchNarrowsTheListAndScrollingLoadsTheNextPage() {
        String tag = unique("fu");
        User me = signUp(tag + "me", "country", "Spain");
        // Twenty-two users whose names end in a to v ('a' + 21) all start with tag + "p", so one
        // search for that prefix spans two pages.
        for (int i = 0; i < 22; i++) {
            signUp(tag + "p" + (char) ('a' + i), "country", "Peru");
        }
        signIn(me);
        HomeActivity home = start(HomeActivity.class);
        home.SelectItem(4);
        // Idling the main looper runs the work queued by the drawer selection, so the screen's
        // views exist before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = home.findViewById(R.id.flContainer);
        final RecyclerView rv = screen.findViewById(R.id.rvChatList);
        EditText search = screen.findViewById(R.id.etTypeName);
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);


        search.setText(tag + "pb");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A single row confirms the list was replaced by the search answer rather than added to.
        waitFor(() -> rv.getAdapter().getItemCount() == 1); // the search answer, before a layout can ask for more
        waitFor(() -> rows(rv, R.id.tvUserName).equals(tag + "pb T"));
        search.setText(tag + "zz");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rv.getAdapter().getItemCount() == 0);


        search.setText(tag + "p");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Twenty is the first page of the "p" search; the other two users wait for the next page.
        waitFor(() -> rv.getAdapter().getItemCount() == 20);
        rows(rv, R.id.tvUserName);
        // Scrolling far past the last row reaches the end of the list, which asks for page two: 20
        // + 2 = 22 rows.
        rv.scrollBy(0, 100000);
        waitFor(() -> rv.getAdapter().getItemCount() == 22);
        // rows() joins the column texts with '|', so index 21 is the 22nd user, letter 'a' + 21 =
        // 'v'.
        assertEquals(tag + "pv T", rows(rv, R.id.tvUserName).split("\\|")[21]);
    }
}
