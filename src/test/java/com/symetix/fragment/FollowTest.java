/*
 * Exercises following from three places: the follow button on a find-users row, the Following tab
 * with its unfollow button and row reuse, and the Followers tab with paging and search. Two
 * helpers read what the screens alone do not show: count asks the server for the size of a user's
 * follow list, and photo reports the decoded width of a row's profile picture once image loading
 * has run. Each test signs users up under a unique tag, links them through the server where
 * needed, then signs in and waits for the screen to match.
 */
package com.symetix.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.symetix.AppTestBase;
import com.symetix.R;
import com.symetix.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class FollowTest extends AppTestBase {

    /**
     * Size of the userList in the followerFollowing reply for that user, for the given followType
     * such as "follower".
     */
    private static int count(User user, String type) {
        return as(user, "followerFollowing", "followType", type).getAsJsonArray("userList").size();
    }

    /** The width of the photo in the row at that position (0 for none), once Picasso has handed on what it has. */
    private static int photo(RecyclerView rv, int position) {
        // Advancing the clock and idling the main looper lets delayed image delivery run before
        // the drawable is read; callers inside waitFor repeat this until the width matches.
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        shadowOf(Looper.getMainLooper()).idle();
        Drawable d = ((ImageView) row(rv, position).findViewById(R.id.iv_profile)).getDrawable();
        // No drawable, or one that is not a bitmap, counts as 0.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
    }

    @Test
    public void followAndUnfollowFromAUserRowReachesBothLists() {
        String tag = unique("fo");
        User me = signUp(tag + "me", "country", "Spain"), star = signUp(tag + "star", "country", "Peru");
        signIn(me);
        RecyclerView rv = findUser(tag + "star");
        // With one row, the joined column is just that row's label.
        waitFor(() -> rows(rv, R.id.tvFollowUnfollow).equals("Follow"));

        clickInRow(rv, 0, R.id.llFallow);
        waitFor(() -> rows(rv, R.id.tvFollowUnfollow).equals("Unfollow"));
        clickInRow(rv, 0, R.id.llFallow);
        // The second click unfollows, which must reach the server too, so star's follower count
        // drops back to 0.
        waitFor(() -> rows(rv, R.id.tvFollowUnfollow).equals("Follow") && count(star, "follower") == 0);
        clickInRow(rv, 0, R.id.llFallow);
        waitFor(() -> rows(rv, R.id.tvFollowUnfollow).equals("Unfollow"));

        // Two more followed users: unfollowing peru hands its row to one with no name, country or photo.
        User peru = signUp(tag + "peru", "country", "Peru", "image", PNG);
        User blank = signUp(tag + "blank", "first_name", "", "country", "");
        for (User u : new User[]{peru, blank}) {
            // me follows both new users through the server, so they appear on the Following list
            // without clicking.
            as(me, "likeDislikePost", "entityID", u.id, "flagname", "follow_unfollow", "action", "flag");
        }
        HomeActivity home = home(5);
        // Switching to Followers and back to Following must leave exactly one text watcher on the
        // shared search box, not one per visit.
        click(home.findViewById(R.id.tvFollowers));
        click(home.findViewById(R.id.tvFollowing));
        assertEquals(1, shadowOf((TextView) home.findViewById(R.id.etTypeName)).getWatchers().size());
        RecyclerView following = home.findViewById(R.id.rvFollowering);
        // Three rows: star, peru, then blank, whose empty name leaves nothing after the last '|'.
        waitFor(() -> rows(following, R.id.tv_name).equals(tag + "star T|" + tag + "peru T|"));
        // peru's picture decodes here to a bitmap 1 pixel wide, so row 1 shows it before the
        // unfollow.
        waitFor(() -> photo(following, 1) == 1);
        // Unfollowing peru moves blank into row 1's reused view, which must drop peru's name,
        // country and picture.
        clickInRow(following, 1, R.id.llUnFollow);
        waitFor(() -> rows(following, R.id.tv_name).equals(tag + "star T|"));
        // blank has no country, so the column reads star's Peru followed by an empty string.
        assertEquals("Peru|", rows(following, R.id.tvCountryName));
        waitFor(() -> photo(following, 1) > 1); // the user icon
        signIn(star);
        // Signed in as star, the same screen lists me as a follower.
        RecyclerView followers = home(5).findViewById(R.id.rvFollowering);
        waitFor(() -> rows(followers, R.id.tv_name).equals(tag + "me T"));
    }

    @Test
    public void followersComeInPagesAndTheSearchBoxNarrowsThem() {
        String tag = unique("fp");
        User me = signUp(tag + "me", "country", "Spain");
        for (int i = 0; i < 12; i++) {
            // Twelve users, a to l, each follow me: two more than the page of 10.
            as(signUp(tag + (char) ('a' + i), "country", "Peru"), "likeDislikePost",
                    "entityID", me.id, "flagname", "follow_unfollow", "action", "flag");
        }
        signIn(me);
        HomeActivity home = home(5);
        RecyclerView rv = home.findViewById(R.id.rvFollowering);
        TextView search = home.findViewById(R.id.etTypeName);
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        search.setText(tag + "k"); // on page 2, not loaded yet
        // The filter applies as text is typed, and k cannot come from the ten rows already shown.
        waitFor(() -> rows(rv, R.id.tv_name).equals(tag + "k T"));
        search.setText("");
        // Clearing the search brings back page one only.
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        rows(rv, R.id.tv_name);
        rv.scrollBy(0, 100000);
        // Scrolling to the end adds page two: 10 + 2 = 12.
        waitFor(() -> rv.getAdapter().getItemCount() == 12);

        search.setText(tag + "k");
        // With both pages loaded, the same search still gives just k.
        waitFor(() -> rows(rv, R.id.tv_name).equals(tag + "k T"));
    }
}
