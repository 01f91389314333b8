/*
 * Covers PostDetailActivity when opened from the wall, from a push and through its menu. open
 * builds the intent a wall row sends, with post_id and SECTION set to WALL, and waits for the
 * post's author and text to load, so each test starts on a filled screen. The first test follows a
 * row's comment icon from HomeActivity, then adds a comment and toggles a like. It checks the
 * counts on screen, on a reopened screen and on the server. The others check the report menu, the
 * share chooser and where back leads when SECTION is absent.
 */
package com.symetix.activity;

import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.symetix.AppTestBase;
import com.symetix.R;
import com.symetix.fragment.WallFragment;
import com.symetix.fragment.PostListFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PostDetailTest extends AppTestBase {



    /**
     * Returns only once both the author name and the post text are non-empty, because the detail
     * comes from a request made after the activity starts.
     */
    private static PostDetailActivity open(String postId) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PostDetailActivity.class)
                .putExtra("post_id", postId).putExtra("SECTION", "WALL");
        PostDetailActivity detail = start(PostDetailActivity.class, intent);
        waitFor(() -> text(detail, R.id.tvUserName).length() > 0 && text(detail, R.id.tvCommentedText).length() > 0);
        return detail;
    }

    @Test
    public void commentButtonOpensDetailWhereACommentIsAddedAndLikesStay() {
        User me = signIn(newUser("commenter"));
        User owner = newUser("author");
        String text = "detail post " + System.nanoTime();
        String postId = newPost(owner, text);
        // The comment is added directly on the server before the app opens, so the detail screen
        // starts with one comment.
        post("commentOnPost", "api_key", owner.apiKey, "postId", postId, "message", "first!");

        HomeActivity home = start(HomeActivity.class);
        PostListFragment posts = (PostListFragment) home.getSupportFragmentManager().findFragmentById(R.id.flContainer);
        // The wall fragment sits inside the post list fragment and may not exist yet, so the
        // supplier yields null until it does; rowShowing then finds the row holding this test's
        // unique text.
        View row = rowShowing(loadedWall(() -> child(posts, WallFragment.class) == null ? null
                : (RecyclerView) child(posts, WallFragment.class).getView().findViewById(R.id.rvWall)), text);
        click(row.findViewById(R.id.llCommentIcon));
        Intent intent = nextStarted(home);
        assertEquals(PostDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(postId, intent.getStringExtra("post_id"));

        PostDetailActivity detail = open(postId);
        assertEquals(text, text(detail, R.id.tvCommentedText));
        RecyclerView comments = detail.findViewById(R.id.rvComments);
        waitFor(() -> count(comments) == 1);
        assertEquals("first!", text(row(comments, 0), R.id.tvMyComment));

        // An empty message is rejected locally with a toast and adds nothing.
        click(detail.findViewById(R.id.tvSend));
        assertEquals("Please enter message.", ShadowToast.getTextOfLatestToast());
        ((EditText) detail.findViewById(R.id.etComment)).setText("nice one");
        click(detail.findViewById(R.id.tvSend));
        waitFor(() -> count(comments) == 2);
        assertEquals("nice one", text(row(comments, 1), R.id.tvMyComment));
        // The count includes the comment added through the server: 1 + 1 = 2.
        assertEquals("2", text(detail, R.id.tvCommentCount));

        click(detail.findViewById(R.id.llLikeIcon));
        waitFor(() -> text(detail, R.id.tvLikeCount).equals("1"));
        // Reopening reads the like back from the server, so the 1 must have been stored; a second
        // click on the same post removes it.
        PostDetailActivity again = open(postId);
        assertEquals("1", text(again, R.id.tvLikeCount));
        click(again.findViewById(R.id.llLikeIcon));
        waitFor(() -> text(again, R.id.tvLikeCount).equals("0"));
        // The server's own like count confirms the unlike.
        assertEquals("0", post("postdetail", "api_key", me.apiKey, "postId", postId)
                .getAsJsonObject("post_detail").get("postLikeCount").getAsString());
    }

    @Test
    public void reportInappropriateAndShareSheet() {
        signIn(newUser("reporter"));
        String postId = newPost(newUser("reported"), "questionable " + System.nanoTime(), "image", PNG, "imageEXT", "png");
        PostDetailActivity detail = open(postId);
        // The photo has faded in from its placeholder: the share carries that photo.
        waitFor(() -> ((ImageView) detail.findViewById(R.id.iv_photo)).getDrawable() instanceof TransitionDrawable);

        // tvNext opens a dialog whose tvCamera entry reports the post and whose tvGallery entry
        // marks it inappropriate; each choice needs a new dialog, so the menu is opened twice.
        click(detail.findViewById(R.id.tvNext));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tvCamera));
        waitFor(() -> "Reported successfully".equals(ShadowToast.getTextOfLatestToast()));
        click(detail.findViewById(R.id.tvNext));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tvGallery));
        waitFor(() -> "Marked as inappropriate".equals(ShadowToast.getTextOfLatestToast()));

        click(detail.findViewById(R.id.llShare));
        Intent chooser = nextStarted(detail);
        // Share goes through a chooser that wraps an ACTION_SEND intent with non-empty text and an
        // attached stream.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getCharSequenceExtra(Intent.EXTRA_TEXT).length() > 0);
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void backFromAPushOpenedDetailGoesHome() {
        signIn(newUser("pushed"));
        String postId = newPost(newUser("poster"), "from a push " + System.nanoTime());
        // A push hands only post_id, no SECTION.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PostDetailActivity.class)
                .putExtra("post_id", postId);
        PostDetailActivity detail = start(PostDetailActivity.class, intent);
        // Without SECTION, back starts HomeActivity and finishes the detail instead of only
        // closing it.
        click(detail.findViewById(R.id.tvBack));
        assertEquals(HomeActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
        assertTrue(detail.isFinishing());
    }
}
