/*
 * Tests the post screens under PostListFragment: the wall, new story and my posts tabs, each a
 * child fragment with an rvWall list. Posts are made through the server before HomeActivity
 * starts, and the checks cover paging in steps of twenty with adverts at their messageFrequency
 * rows, the advert cross on each adapter, liking including a post with no isPostLiked field, a
 * friends-only new story, and the row buttons that open the photo, share, tagged users, the map
 * and the owner's profile. posts, wall and icon read the fragment tree and row drawables that the
 * tests compare with server replies.
 */
package com.symetix.fragment;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.symetix.AppTestBase;
import com.symetix.R;
import com.symetix.activity.HomeActivity;
import com.symetix.activity.OtherUserProfileActivity;
import com.symetix.activity.TaggedUserListActivity;
import com.symetix.adapter.MyPostAdapter;
import com.symetix.adapter.NewStoryAdapter;
import com.symetix.adapter.WallAdapter;
import com.symetix.model.PostList;
import com.symetix.localDB.DBAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WallTest extends AppTestBase {

    /**
     * The fragment in flContainer, cast to PostListFragment, which holds the tab fragments.
     */
    private static PostListFragment posts(HomeActivity home) {
        return (PostListFragment) home.getSupportFragmentManager().findFragmentById(R.id.flContainer);
    }

    private static RecyclerView wall(HomeActivity home) {
        WallFragment f = child(posts(home), WallFragment.class);
        // Null when no WallFragment is attached, which lets the cross test wait for a new wall to
        // replace the old one.
        return f == null ? null : (RecyclerView) f.getView().findViewById(R.id.rvWall);
    }


    private static int icon(View row) {
        // Resource id the like icon's drawable was made from, compared with R.mipmap.like1 and
        // R.mipmap.like_icon.
        return shadowOf(((ImageView) row.findViewById(R.id.ivLikeCount)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void wallPagesWithAdvertsAtTheirFrequencyAndTheCrossRemovesOne() {
        User me = signIn(newUser("pager"));
        // 23 posts: a first page of 20 and three more.
        for (int i = 0; i < 23; i++) newPost(me, "page post " + i);
        HomeActivity home = start(HomeActivity.class);
        RecyclerView rv = wall(home);
        waitFor(() -> count(rv) == 20);
        // Newest first; the data file's adverts sit on rows 1 and 4 (messageFrequency 1 and 4).
        assertEquals("page post 22", text(row(rv, 0), R.id.tvCommentedText));
        // Frequency n puts an advert on 0-based row n - 1: frequency 1 gives row 0, frequency 4
        // gives row 3.
        assertEquals("Weekend offer", text(row(rv, 0), R.id.tvAdverTitle));
        assertEquals(View.VISIBLE, row(rv, 0).findViewById(R.id.flAdvertisementLayout).getVisibility());
        assertEquals(View.GONE, row(rv, 1).findViewById(R.id.flAdvertisementLayout).getVisibility());
        assertEquals("Live music", text(row(rv, 3), R.id.tvAdverTitle));

        // Reaching row 19, the last of page one, brings on the next page.
        row(rv, 19);
        waitFor(() -> count(rv) > 20);
        // Posts list from 22 down to 0, so row 22 holds the oldest, page post 0.
        assertEquals("page post 0", text(row(rv, 22), R.id.tvCommentedText));

        // The cross on row 0's advert rebuilds the wall: the wait needs a new RecyclerView
        // instance, not null, with at least a first page.
        click(row(rv, 0).findViewById(R.id.ivCrossIcon));
        waitFor(() -> wall(home) != rv && wall(home) != null && count(wall(home)) >= 20);
        RecyclerView again = wall(home);
        waitFor(() -> row(again, 3).findViewById(R.id.flAdvertisementLayout).getVisibility() == View.VISIBLE);
        // Afterwards row 0 has no advert while Live music is still on row 3.
        assertEquals(View.GONE, row(again, 0).findViewById(R.id.flAdvertisementLayout).getVisibility());
        assertEquals("Live music", text(row(again, 3), R.id.tvAdverTitle));
    }

    @Test
    public void secondPagesOfMyPostsAndNewStoryFollowTheFirstAndTodaysTimeStaysOnRebind() {
        User me = signIn(newUser("mine"));
        User friend = newUser("pal");
        befriend(me, friend);
        // 21 posts each, one more than a page, for me and for the friend.
        for (int i = 0; i < 21; i++) {
            newPost(me, "own post " + i);
            newPost(friend, "pal post " + i);
        }
        // New story opened with nothing cached (as after a log out): its pages still show, and the
        // advert reply does not move the post page on, so page 2 follows page 1.
        HomeActivity home = start(HomeActivity.class);
        // Emptying the cached posts makes new story start with nothing stored.
        new DBAdapter(home).open().deleteAllPostData();
        click(posts(home).getView().findViewById(R.id.tvNewStory));
        RecyclerView story = child(posts(home), NewStoryFragment.class).getView().findViewById(R.id.rvWall);
        waitFor(() -> count(story) == 20);
        row(story, 19);
        // pal post 0 is the oldest friend post and sits on page two, so seeing it means page two
        // followed page one.
        waitFor(() -> rowShowing(story, "pal post 0") != null);
        click(posts(home).getView().findViewById(R.id.tvMyPosts));
        RecyclerView mine = child(posts(home), MyPostFragment.class).getView().findViewById(R.id.rvWall);
        waitFor(() -> count(mine) == 20);
        row(mine, 19);
        // My posts pages the same way: 20 rows, then 21 once row 19 is reached.
        waitFor(() -> count(mine) == 21);
        assertEquals("own post 0", text(row(mine, 20), R.id.tvCommentedText));

        // A second bind of a post from today, in another row view, still shows its time.
        click(posts(home).getView().findViewById(R.id.tvWall));
        RecyclerView wall = loadedWall(() -> wall(home));
        // A second holder is created and bound to position 0; its date text must match the shown
        // row's for a post made today.
        RecyclerView.ViewHolder other = wall.getAdapter().createViewHolder(wall, 0);
        wall.getAdapter().bindViewHolder(other, 0);
        assertEquals(text(row(wall, 0), R.id.tvCreatedDate), text(other.itemView, R.id.tvCreatedDate));
    }

    @Test
    public void advertCrossOnNewStoryAndMyPostRowsRemovesTheRowsAdvert() {
        User me = signIn(newUser("adless"));
        HomeActivity home = start(HomeActivity.class);
        // Runs once with NewStoryAdapter and once with MyPostAdapter, each on a one-item list
        // holding an advert from the server.
        for (int i = 0; i < 2; i++) {
            // The advert list these adapters are given is empty: the cross takes the advert the row shows.
            JsonObject ad = as(me, "advertisementList").getAsJsonArray("postList").get(0).getAsJsonObject();
            List<PostList> one = new ArrayList<>(Collections.singletonList(new Gson().fromJson(ad, PostList.class)));
            RecyclerView rv = new RecyclerView(home);
            rv.setLayoutManager(new LinearLayoutManager(home));
            rv.setItemAnimator(null); // the changed row is bound again in the same row view
            rv.setAdapter(i == 0 ? new NewStoryAdapter(home, one, null, new ArrayList<>()) : new MyPostAdapter(home, one, null, new ArrayList<>()));
            click(row(rv, 0).findViewById(R.id.ivCrossIcon));
            // The cross must remove that advertId from the server's advert list.
            waitFor(() -> !as(me, "advertisementList").toString().contains("\"advertId\":" + ad.get("advertId")));
            // The adapter then clears messageFrequency on the item, and the rebound row hides its
            // advert layout.
            waitFor(() -> one.get(0).messageFrequency == null);
            assertEquals(View.GONE, row(rv, 0).findViewById(R.id.flAdvertisementLayout).getVisibility());
        }
    }

    @Test
    public void likeOnAPostWithoutALikedFlagLikesItOnEachPostList() {
        User me = signIn(newUser("flagless"));
        HomeActivity home = start(HomeActivity.class);
        // Three rounds, WallAdapter, NewStoryAdapter and MyPostAdapter, each on a fresh post by a
        // new user.
        for (int i = 0; i < 3; i++) {
            String id = newPost(newUser("liked"), "no flag " + i);
            JsonObject detail = post("postdetail", "api_key", me.apiKey, "postId", id).getAsJsonObject("post_detail");
            // Removing isPostLiked gives a post with no liked flag; a like must still go through
            // and set it to "1".
            detail.remove("isPostLiked");
            List<PostList> one = new ArrayList<>(Collections.singletonList(new Gson().fromJson(detail, PostList.class)));
            RecyclerView rv = new RecyclerView(home);
            rv.setLayoutManager(new LinearLayoutManager(home));
            rv.setAdapter(i == 0 ? new WallAdapter(home, one, "") : i == 1 ? new NewStoryAdapter(home, one, null, new ArrayList<>())
                    : new MyPostAdapter(home, one, null, new ArrayList<>()));
            click(row(rv, 0).findViewById(R.id.llLikeIcon));
            waitFor(() -> "1".equals(one.get(0).isPostLiked));
            // The server's like count for the post becomes 1.
            assertEquals("1", post("postdetail", "api_key", me.apiKey, "postId", id)
                    .getAsJsonObject("post_detail").get("postLikeCount").getAsString());
        }
    }

    @Test
    public void newStoryShowsFriendsPostsOnlyAndLikesStayAfterReload() {
        User me = signIn(newUser("reader"));
        User friend = newUser("friend");
        befriend(me, friend);
        // nanoTime keeps the texts apart from other runs; three stranger posts and one friend
        // post.
        String stranger = "stranger says " + System.nanoTime();
        User someone = newUser("stranger");
        for (int i = 0; i < 3; i++) newPost(someone, stranger);
        String news = "friend says " + System.nanoTime();
        newPost(friend, news);

        HomeActivity home = start(HomeActivity.class);
        loadedWall(() -> wall(home));
        click(posts(home).getView().findViewById(R.id.tvNewStory));
        RecyclerView story = child(posts(home), NewStoryFragment.class).getView().findViewById(R.id.rvWall);
        waitFor(() -> rowShowing(story, news) != null);
        // No stranger post shows on new story.
        assertNull(rowShowing(story, stranger));

        // Like from the wall: count and icon change, and stay after a new start.
        click(posts(home).getView().findViewById(R.id.tvWall));
        View row = rowShowing(loadedWall(() -> wall(home)), news);
        // Liking from the wall takes the count from 0 to 1 and switches to the like1 icon.
        assertEquals("0", text(row, R.id.tvLikeCount));
        click(row.findViewById(R.id.llLikeIcon));
        waitFor(() -> text(row, R.id.tvLikeCount).equals("1"));
        assertEquals(R.mipmap.like1, icon(row));

        // A fresh HomeActivity must still show the like, count and icon both.
        HomeActivity reloaded = start(HomeActivity.class);
        View liked = rowShowing(loadedWall(() -> wall(reloaded)), news);
        assertEquals("1", text(liked, R.id.tvLikeCount));
        assertEquals(R.mipmap.like1, icon(liked));
        click(liked.findViewById(R.id.llLikeIcon));
        // Unliking brings the count back to 0 and the like_icon icon.
        waitFor(() -> text(liked, R.id.tvLikeCount).equals("0"));
        assertEquals(R.mipmap.like_icon, icon(liked));
        // The friend's only post, looked up through myPostList, must read 0 likes and not liked
        // for me on the server.
        JsonObject detail = post("postdetail", "api_key", me.apiKey, "postId",
                post("myPostList", "api_key", friend.apiKey, "postType", "myPost").getAsJsonArray("postList")
                        .get(0).getAsJsonObject().get("postId").getAsString()).getAsJsonObject("post_detail");
        assertEquals("0", detail.get("postLikeCount").getAsString());
        assertEquals("0", detail.get("isPostLiked").getAsString());
    }

    @Test
    public void rowButtonsOpenPhotoTaggedUsersMapAndOwner() {
        User me = signIn(newUser("viewer"));
        User owner = newUser("owner");
        User tagged = newUser("buddy");
        for (int i = 0; i < 3; i++) newPost(owner, "filler " + i); // the second advert sits on row 4
        String text = "tagged photo " + System.nanoTime();
        // The post carries an inline image, a tagged user, coordinates and an address, which the
        // row buttons below use.
        newPost(owner, text, "image", "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGM4YWMDAAMQAUEiFmcFAAAAAElFTkSuQmCC",
                "imageEXT", "png", "otherUid", tagged.id, "latitude", "-33.45", "longitude", "-70.66", "address", "Santiago");
        HomeActivity home = start(HomeActivity.class);
        View row = rowShowing(loadedWall(() -> wall(home)), text);

        click(row.findViewById(R.id.iv_photo));
        // The photo opens a dialog, dismissed before the next button is tried.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        click(row.findViewById(R.id.llShare));
        // Share starts an intent wrapping another in EXTRA_INTENT, and that inner intent must
        // carry an EXTRA_STREAM.
        Intent shared = nextStarted(home).getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(shared.getParcelableExtra(Intent.EXTRA_STREAM));

        click(row.findViewById(R.id.ivAddUser));
        Intent tags = nextStarted(home);
        assertEquals(TaggedUserListActivity.class.getName(), tags.getComponent().getClassName());
        // The tagged users screen, started with the same intent, lists only buddy.
        TaggedUserListActivity list = start(TaggedUserListActivity.class, tags);
        RecyclerView users = list.findViewById(R.id.rvLoyality);
        waitFor(() -> count(users) == 1);
        assertEquals("buddy Test", text(row(users, 0), R.id.tvUserName));

        click(row.findViewById(R.id.ivLocation));
        Intent map = nextStarted(home);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The map button builds a street view URI from the post's latitude and longitude.
        assertEquals("google.streetview:cbll=-33.45,-70.66", map.getDataString());

        click(row.findViewById(R.id.ivUser));
        Intent profile = nextStarted(home);
        assertEquals(OtherUserProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The owner button opens the owner's profile by id.
        assertEquals(owner.id, profile.getStringExtra("OTHER_USER_ID"));
    }
}
