/*
 * Blocks eleven users from one account and opens the blocked users screen. It checks that a search
 * reaches a user beyond the loaded page, and that unblocking a row removes that user while another
 * user stays blocked.
 */
package com.symetix.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.symetix.AppTestBase;
import com.symetix.R;

import org.junit.Test;

public class BlockedUsersTest extends AppTestBase {

    @Test
    public void searchThenUnblockTheRowsUser() {
        String tag = unique("bl");
        User me = signUp(tag + "me", "country", "Spain");
        // Eleven names, so with ten rows per page the last name falls on page 2.
        for (String n : "ann c0 c1 c2 c3 c4 c5 c6 c7 c8 bob".split(" ")) {
            as(me, "likeDislikePost", "entityID", signUp(tag + n, "country", "Peru").id,
                    "flagname", "block_unblock", "action", "flag");
        }
        signIn(me);
        // Drawer position 7 opens the blocked users screen.
        View screen = home(7).findViewById(R.id.flContainer);
        RecyclerView rv = screen.findViewById(R.id.rvBlockedUsers);
        waitFor(() -> rv.getAdapter().getItemCount() == 10); // page 1, before a layout can ask for page 2
        ((EditText) screen.findViewById(R.id.etTypeName)).setText(tag + "b"); // bob is on page 2, not loaded yet
        // rows joins the text of the rows with "|", so equality means the search left exactly one
        // row.
        waitFor(() -> rows(rv, R.id.tv_name).equals(tag + "bob"));

        clickInRow(rv, 0, R.id.llUnBlock);
        // After the unblock the search result is empty; the server is then polled until ann is
        // still blocked and bob is not.
        waitFor(() -> rv.getAdapter().getItemCount() == 0);
        waitFor(() -> as(me, "blockedUsers").getAsJsonArray("user_list").toString().contains(tag + "ann")
                && !as(me, "blockedUsers").getAsJsonArray("user_list").toString().contains(tag + "bob"));
    }
}
