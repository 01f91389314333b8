package com.symetix.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.symetix.AppTestBase;
import com.symetix.R;
import com.symetix.activity.HomeActivity;

import org.junit.Test;

public class FollowTest extends AppTestBase {

    private static int count(JsonObject user, String type) {
        return Users.as(user, "followerFollowing", "followType", type).getAsJsonArray("userList").size();
    }

    @Test
    public void followAndUnfollowFromAUserRowReachesBothLists() {
        String tag = Users.unique("fo");
        JsonObject me = Users.signUp(tag + "me", "Spain"), star = Users.signUp(tag + "star", "Peru");
        Users.signIn(me);
        View screen = Users.home(4).findViewById(R.id.flContainer);
        RecyclerView rv = screen.findViewById(R.id.rvChatList);
        EditText search = screen.findViewById(R.id.etTypeName);
        waitFor(() -> rv.getAdapter().getItemCount() > 0);
        search.setText(tag + "star");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rv.getAdapter().getItemCount() == 1); // the search answer, before a layout can ask for more
        waitFor(() -> Users.rows(rv, R.id.tvFollowUnfollow).equals("Follow"));

        Users.clickInRow(rv, 0, R.id.llFallow);
        waitFor(() -> Users.rows(rv, R.id.tvFollowUnfollow).equals("Unfollow"));
        Users.clickInRow(rv, 0, R.id.llFallow);
        waitFor(() -> Users.rows(rv, R.id.tvFollowUnfollow).equals("Follow") && count(star, "follower") == 0);
        Users.clickInRow(rv, 0, R.id.llFallow);
        waitFor(() -> Users.rows(rv, R.id.tvFollowUnfollow).equals("Unfollow"));

        HomeActivity home = Users.home(5);
        click(home.findViewById(R.id.tvFollowing));
        RecyclerView following = home.findViewById(R.id.rvFollowering);
        waitFor(() -> Users.rows(following, R.id.tv_name).equals(tag + "star T"));
        Users.signIn(star);
        RecyclerView followers = Users.home(5).findViewById(R.id.rvFollowering);
        waitFor(() -> Users.rows(followers, R.id.tv_name).equals(tag + "me T"));
    }

    @Test
    public void followersComeInPagesAndTheSearchBoxNarrowsThem() {
        String tag = Users.unique("fp");
        JsonObject me = Users.signUp(tag + "me", "Spain");
        for (int i = 0; i < 12; i++) {
            Users.as(Users.signUp(tag + (char) ('a' + i), "Peru"), "likeDislikePost",
                    "entityID", Users.id(me), "flagname", "follow_unfollow", "action", "flag");
        }
        Users.signIn(me);
        HomeActivity home = Users.home(5);
        RecyclerView rv = home.findViewById(R.id.rvFollowering);
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        Users.rows(rv, R.id.tv_name);
        rv.scrollBy(0, 100000);
        waitFor(() -> rv.getAdapter().getItemCount() == 12);

        ((TextView) home.findViewById(R.id.etTypeName)).setText(tag + "k");
        waitFor(() -> Users.rows(rv, R.id.tv_name).equals(tag + "k T"));
    }
}
