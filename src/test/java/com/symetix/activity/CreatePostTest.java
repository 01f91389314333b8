/*
 * Drives the post composer end to end under Robolectric, against the backend reached through the
 * AppTestBase helpers. Each test signs in a fresh user and fills CreatePostActivity by clicking
 * its views. The activities the composer starts are answered in the same order it starts them:
 * each intent is read with nextStarted and answered with receiveResult, and only the tag list is
 * actually run. The stored post is then checked through the backend's myPostList call. For the two
 * cases that do post, the test also checks how the post shows on a newly started home screen.
 */
package com.symetix.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.symetix.AppTestBase;
import com.symetix.R;
import com.symetix.fragment.MyPostFragment;
import com.symetix.fragment.PostListFragment;
import com.symetix.fragment.WallFragment;
import com.symetix.imageutils.CropImage;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CreatePostTest extends AppTestBase {

    /**
     * Decoded once and written as the picked gallery file, so the crop and upload steps handle
     * real file content; the test never inspects these bytes itself.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGM4YWMDAAMQAUEiFmcFAAAAAElFTkSuQmCC");

    /**
     * Asks the backend for the user's own posts and returns entry 0, which the tests treat as the
     * newest post. It throws if the list is empty, so call it only after a post has been stored.
     */
    private static JsonObject lastPost(User user) {
        return post("myPostList", "api_key", user.apiKey, "postType", "myPost")
                .getAsJsonArray("postList").get(0).getAsJsonObject();
    }

    /**
     * The cast assumes flContainer holds a PostListFragment, the screen a freshly started home
     * activity shows; any other fragment there makes it throw ClassCastException.
     */
    private static PostListFragment posts(HomeActivity home) {
        return (PostListFragment) home.getSupportFragmentManager().findFragmentById(R.id.flContainer);
    }

    @Test
    public void photoPostWithTaggedFriendAndPlaceShowsOnWallAndInMyPosts() throws Exception {
        User me = signIn(newUser("poster"));
        User friend = newUser("tagged");
        // The friendship must exist before TagFriendListActivity loads, because the wait below
        // expects exactly one friend row.
        befriend(me, friend);
        HomeActivity home = start(HomeActivity.class);
        // Only the started intent is checked here; the composer is then started separately with no
        // extras.
        click(posts(home).getView().findViewById(R.id.tvNext));
        assertEquals(CreatePostActivity.class.getName(), nextStarted(home).getComponent().getClassName());

        CreatePostActivity create = start(CreatePostActivity.class);
        // nanoTime makes the description unique, so rowShowing finds this post even on a wall that
        // already holds other posts.
        String text = "Sunny day " + System.nanoTime();
        ((EditText) create.findViewById(R.id.etDescription)).setText(text);

        // Tag the friend on TagFriendListActivity; its result comes back with code 2003.
        click(create.findViewById(R.id.tvTag));
        Intent tagIntent = nextStarted(create);
        // The tag screen gets the very intent the composer fired, so receiveResult below can match
        // the answer to that request.
        TagFriendListActivity tag = start(TagFriendListActivity.class, tagIntent);
        RecyclerView friends = tag.findViewById(R.id.rvFriendList);
        waitFor(() -> count(friends) == 1);
        click(row(friends, 0).findViewById(R.id.cbName));
        click(tag.findViewById(R.id.tvNext));
        assertEquals(2003, shadowOf(tag).getResultCode());
        // The tag screen's own result code and data are relayed, so the composer handles exactly
        // what the tag screen produced.
        shadowOf(create).receiveResult(tagIntent, 2003, shadowOf(tag).getResultIntent());
        assertTrue(((TextView) create.findViewById(R.id.tvTagged)).getText().toString().contains("tagged Test"));

        // A gallery photo goes through CropImage, which writes back to the path it was given.
        click(create.findViewById(R.id.tvPhoto));
        // The latest dialog is the photo-source chooser; tvGallery takes the gallery path, which
        // must fire ACTION_PICK.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tvGallery));
        Intent pick = nextStarted(create);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = File.createTempFile("gallery", ".png");
        Files.write(picked.toPath(), PNG);
        // A file URI to the temp image acts as the gallery's answer; the composer must then start
        // CropImage.
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = nextStarted(create);
        assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
        // Handing back the image-path the composer put on the crop intent makes it load the picked
        // file as the cropped image.
        shadowOf(create).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("image-path", crop.getStringExtra("image-path")));
        assertEquals(View.VISIBLE, create.findViewById(R.id.ivMedia).getVisibility());

        click(create.findViewById(R.id.tvLocation));
        // The location screen's answer is built by hand; of its three extras, only the address is
        // checked on the stored post.
        shadowOf(create).receiveResult(nextStarted(create), Activity.RESULT_OK, new Intent()
                .putExtra("address", "Plaza Mayor").putExtra("latitude", 40.4155).putExtra("longitude", -3.7074));

        click(create.findViewById(R.id.tvNext));
        // Posting is asynchronous, so the wait lets the screen finish with RESULT_OK before the
        // backend is queried.
        waitFor(create::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        JsonObject post = lastPost(me);
        assertEquals(text, post.get("postDetails").getAsString());
        assertEquals("textImage", post.get("postType").getAsString());
        assertEquals("1", post.get("isUserTagged").getAsString());
        assertEquals("Plaza Mayor", post.get("address").getAsString());
        // Tagged users are not part of the post list entry; they come from a separate
        // postTaggedUsers call keyed by the post id.
        assertEquals(friend.id, post("postTaggedUsers", "api_key", me.apiKey, "postId", post.get("postId").getAsString())
                .getAsJsonArray("taggedUsers").get(0).getAsJsonObject().get("userid").getAsString());

        // A new HomeActivity loads the wall again, so the post shows without refreshing the first
        // instance.
        HomeActivity again = start(HomeActivity.class);
        RecyclerView wall = child(posts(again), WallFragment.class).getView().findViewById(R.id.rvWall);
        waitFor(() -> rowShowing(wall, text) != null);
        // The tag and location icons on the wall row show that isUserTagged and the address
        // reached the list.
        assertEquals(View.VISIBLE, rowShowing(wall, text).findViewById(R.id.ivAddUser).getVisibility());
        assertEquals(View.VISIBLE, rowShowing(wall, text).findViewById(R.id.ivLocation).getVisibility());
        // tvMyPosts swaps the child to MyPostFragment, whose list reuses the rvWall id.
        click(posts(again).getView().findViewById(R.id.tvMyPosts));
        RecyclerView mine = child(posts(again), MyPostFragment.class).getView().findViewById(R.id.rvWall);
        waitFor(() -> rowShowing(mine, text) != null);
    }

    @Test
    public void videoPostIsServedBackAndPlays() throws Exception {
        User me = signIn(newUser("video"));
        CreatePostActivity create = start(CreatePostActivity.class);
        click(create.findViewById(R.id.tvVideo));
        Intent pick = nextStarted(create);
        // The video button must ask for any video type; the answer is a temp file whose bytes are
        // not real video, because only a byte-for-byte round trip is checked.
        assertEquals("video/*", pick.getType());
        byte[] clip = "not really an mp4, but bytes all the same".getBytes("UTF-8");
        File picked = File.createTempFile("clip", ".mp4");
        Files.write(picked.toPath(), clip);
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The composer must show the picked file's name before anything is posted.
        assertEquals(picked.getName(), ((TextView) create.findViewById(R.id.tvMediaName)).getText().toString());
        click(create.findViewById(R.id.tvNext));
        waitFor(create::isFinishing);

        JsonObject post = lastPost(me);
        assertEquals("videoOnly", post.get("postType").getAsString());
        String url = post.get("postVideo").getAsString();
        // The stored postVideo is a URL; reading it back must give the exact uploaded bytes.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            assertEquals(new String(clip, "UTF-8"), new String(readAll(in), "UTF-8"));
        }

        HomeActivity home = start(HomeActivity.class);
        RecyclerView wall = child(posts(home), WallFragment.class).getView().findViewById(R.id.rvWall);
        waitFor(() -> count(wall) > 0);
        // Row 0 is taken to be this post, since the new user made no other.
        View row = row(wall, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ivPlay).getVisibility());
        click(row.findViewById(R.id.ivPlay));
        Intent play = nextStarted(home);
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The player must receive the very URL the backend stored, under video_path.
        assertEquals(url, play.getStringExtra("video_path"));
    }

    @Test
    public void emptyPostIsRefusedOnTheScreen() {
        User me = signIn(newUser("empty"));
        CreatePostActivity create = start(CreatePostActivity.class);
        // With no text and no media, tvNext must set the home_post_empty error, keep the screen
        // open and send nothing, so the user's post list stays at size 0.
        click(create.findViewById(R.id.tvNext));
        EditText description = create.findViewById(R.id.etDescription);
        assertEquals(create.getString(R.string.home_post_empty), String.valueOf(description.getError()));
        assertTrue(!create.isFinishing());
        assertEquals(0, post("myPostList", "api_key", me.apiKey, "postType", "myPost").getAsJsonArray("postList").size());
    }

    /**
     * Copies the stream into memory in 4096-byte chunks and stops once read returns -1 at end of
     * stream.
     */
    private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toByteArray();
    }
}
