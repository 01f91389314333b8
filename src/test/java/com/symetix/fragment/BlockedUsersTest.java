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
        String tag = Users.unique("bl");
        JsonObject me = Users.signUp(tag + "me", "Spain");
        for (String n : new String[]{"ann", "bob"}) {
            Users.as(me, "likeDislikePost", "entityID", Users.id(Users.signUp(tag + n, "Peru")),
                    "flagname", "block_unblock", "action", "flag");
        }
        Users.signIn(me);
        View screen = Users.home(7).findViewById(R.id.flContainer);
        RecyclerView rv = screen.findViewById(R.id.rvBlockedUsers);
        waitFor(() -> Users.rows(rv, R.id.tv_name).equals(tag + "ann|" + tag + "bob"));
        ((EditText) screen.findViewById(R.id.etTypeName)).setText(tag + "b");
        waitFor(() -> Users.rows(rv, R.id.tv_name).equals(tag + "bob"));

        Users.clickInRow(rv, 0, R.id.llUnBlock);
        waitFor(() -> rv.getAdapter().getItemCount() == 0);
        waitFor(() -> Users.as(me, "blockedUsers").getAsJsonArray("user_list").toString().contains(tag + "ann")
                && !Users.as(me, "blockedUsers").getAsJsonArray("user_list").toString().contains(tag + "bob"));
    }
}
