package com.symetix.fragment;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.symetix.AppTestBase;
import com.symetix.R;
import com.symetix.activity.HomeActivity;

import org.junit.Test;

public class FollowTest extends AppTestBase {

    private static int count(User user, String type) {
        return as(user, "followerFollowing", "followType", type).getAsJsonArray("userList").size();
    }

    @Test
    public void followAndUnfollowFromAUserRowReachesBothLists() {
        String tag = unique("fo");
        User me = signUp(tag + "me", "country", "Spain"), star = signUp(tag + "star", "country", "Peru");
        signIn(me);
        RecyclerView rv = findUser(tag + "star");
        waitFor(() -> rows(rv, R.id.tvFollowUnfollow).equals("Follow"));

        clickInRow(rv, 0, R.id.llFallow);
        waitFor(() -> rows(rv, R.id.tvFollowUnfollow).equals("Unfollow"));
        clickInRow(rv, 0, R.id.llFallow);
        waitFor(() -> rows(rv, R.id.tvFollowUnfollow).equals("Follow") && count(star, "follower") == 0);
        clickInRow(rv, 0, R.id.llFallow);
        waitFor(() -> rows(rv, R.id.tvFollowUnfollow).equals("Unfollow"));

        HomeActivity home = home(5);
        click(home.findViewById(R.id.tvFollowing));
        RecyclerView following = home.findViewById(R.id.rvFollowering);
        waitFor(() -> rows(following, R.id.tv_name).equals(tag + "star T"));
        signIn(star);
        RecyclerView followers = home(5).findViewById(R.id.rvFollowering);
        waitFor(() -> rows(followers, R.id.tv_name).equals(tag + "me T"));
    }

    @Test
    public void followersComeInPagesAndTheSearchBoxNarrowsThem() {
        String tag = unique("fp");
        User me = signUp(tag + "me", "country", "Spain");
        for (int i = 0; i < 12; i++) {
            as(signUp(tag + (char) ('a' + i), "country", "Peru"), "likeDislikePost",
                    "entityID", me.id, "flagname", "follow_unfollow", "action", "flag");
        }
        signIn(me);
        HomeActivity home = home(5);
        RecyclerView rv = home.findViewById(R.id.rvFollowering);
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        rows(rv, R.id.tv_name);
        rv.scrollBy(0, 100000);
        waitFor(() -> rv.getAdapter().getItemCount() == 12);

        ((TextView) home.findViewById(R.id.etTypeName)).setText(tag + "k");
        waitFor(() -> rows(rv, R.id.tv_name).equals(tag + "k T"));
    }
}
