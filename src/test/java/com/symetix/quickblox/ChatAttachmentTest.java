/*
 * Sends photo, audio and video attachments from a chat and opens received ones. The test writes
 * into files the work a device would do: camera output, recordings and downloads. Before each
 * test, openChatWithPermissions grants camera, storage and audio permissions, befriends Ana and
 * Ben, signs Ana in and opens their chat; the me, friend and chat fields hold that state. Each
 * send starts with choose, which taps the attach button and one chooser entry and returns the
 * intent the app started; the test then feeds that activity's result back to the chat.
 * sentAttachment and assertPush check the dialog history, the local path in LocalDataBase, and the
 * push sent to Ben.
 */
package com.symetix.quickblox;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.quickblox.chat.QBChatServer;
import com.quickblox.chat.model.QBAttachment;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.content.QBContent;
import com.quickblox.content.model.QBFile;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.symetix.AppTestBase;
import com.symetix.R;
import com.symetix.database.LocalDataBase;
import com.symetix.imageutils.CropImage;
import com.symetix.quickblox.chat.activity.ChatActivity;
import com.symetix.utility.AudioRecorder;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static com.symetix.quickblox.ChatTest.adapter;
import static com.symetix.quickblox.ChatTest.messages;
import static com.symetix.quickblox.ChatTest.dialogOf;
import static com.symetix.quickblox.ChatTest.openChat;
import static com.symetix.quickblox.ChatTest.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7, job 5: photo (camera, CropImage), audio (AudioRecorder) and video sent as attachments; opening one. */
public class ChatAttachmentTest extends AppTestBase {

    private User me, friend;
    private ChatActivity chat;

    @Before
    public void openChatWithPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        me = newUser("Ana");
        friend = newUser("Ben");
        befriend(me, friend);
        signIn(me);
        chat = openChat(me, friend);
        // Later steps read the chat's adapter, so the test waits until it exists.
        waitFor(() -> adapter(chat) != null);
    }

    @Test
    public void photoFromCameraThroughCropIsSentAndOpensFromItsLocalFile() throws IOException {
        Intent camera = choose(R.id.tvCamera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent names its output file through EXTRA_OUTPUT. The test writes a 300×200
        // JPEG at that path, then returns RESULT_OK with no data.
        writeJpeg(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);

        // The app follows the camera result by starting CropImage. runForResult runs that screen
        // and passes its result back to the chat.
        Intent crop = nextStarted(chat);
        assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
        runForResult(CropImage.class, crop);

        QBAttachment attachment = sentAttachment("image");
        assertTrue(attachment.getUrl().startsWith("http://127.0.0.1:"));
        // A photo push carries md "1" and message "Photo"; the other tests expect "3"/"Audio" and
        // "2"/"Video".
        assertPush("1", "Photo");
        View row = message(chat, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.llUser).getVisibility());
        // Tapping an own image opens ACTION_VIEW with type image/jpg on the cropped file's local
        // path, taken from the crop intent's image-path extra, rather than on the uploaded URL.
        click(row.findViewById(R.id.ivMImage));
        Intent view = nextStarted(chat);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/jpg", view.getType());
        assertEquals(crop.getStringExtra("image-path"), view.getData().getPath());

        // A raised schema version rebuilds every table of the store, emptied, instead of failing.
        LocalDataBase store = new LocalDataBase(chat);
        store.onUpgrade(store.getWritableDatabase(), 1, 2);
        assertEquals("", store.getFilePath(QBChatServer.getMessages(dialogOf(chat).getDialogId()).get(0).getId()));
    }

    @Test
    public void audioRecordingIsSentAsMp3() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent recorder = choose(R.id.tvAudio);
        // The recorder screen opens with external storage reported as mounted. The two clicks hit
        // the second and third children of its root layout, and the recording file is written
        // between them.
        AudioRecorder screen = Robolectric.buildActivity(AudioRecorder.class, recorder).setup().get();
        LinearLayout layout = (LinearLayout) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        click(layout.getChildAt(1));
        // MediaRecorder writes no file under Robolectric: the device's recording is this file.
        File recording = new File(((Uri) recorder.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        write(recording, "recorded sound");
        click(layout.getChildAt(2));
        // The recorder's result code and intent are handed back to the chat as its activity
        // result.
        shadowOf(chat).receiveResult(recorder, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        QBAttachment attachment = sentAttachment("audio");
        assertTrue(attachment.getUrl().endsWith(".mp3"));
        assertPush("3", "Audio");
        // The sent audio's URL ends in .mp3, and its row shows ivAudioPlayer.
        assertEquals(View.VISIBLE, message(chat, 0).findViewById(R.id.ivAudioPlayer).getVisibility());
    }

    @Test
    public void videoIsSentAndAReceivedOneOpensAfterItsDownload() throws IOException {
        Intent capture = choose(R.id.tvVideo);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        write(video, "video bytes");
        // The captured video comes back as the result intent's data URI, not through EXTRA_OUTPUT.
        shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        sentAttachment("video");
        assertPush("2", "Video");

        // Ben sends a video and an audio too; tapping the video, then the audio (in the video's
        // row, reused) downloads each, and each opens after its own download only.
        QBChatMessage received = receive("video", video);
        receive("audio", video);
        waitFor(() -> messages(chat) == 3);
        // Row 0 is Ana's own video, so row 1 is Ben's video. Passing that row back as convertView
        // for position 2 reuses it for the audio, whose button is then tapped.
        View row = message(chat, 1);
        click(row.findViewById(R.id.ivVideoPlayerOtherUser));
        row = adapter(chat).getView(2, row, ChatTest.list(chat).getWrappedList());
        click(row.findViewById(R.id.ivAudioPlayerOtherUser));

        // The device's download manager stores the video and says it is done; the audio fails.
        File downloaded = new File(chat.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), received.getId() + ".mp4");
        write(downloaded, "video bytes");
        // Download id 0 is the first one queued, the video. Its success opens ACTION_VIEW with
        // type video/mp4 on the file in the downloads folder named by the message id. No second
        // activity starts.
        downloadEnds(0, DownloadManager.STATUS_SUCCESSFUL);
        Intent view = nextStarted(chat);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/mp4", view.getType());
        assertEquals(downloaded.getAbsolutePath(), view.getData().getPath());
        assertNull(nextStarted(chat));
        // The audio (id 1) fails, and a repeated success broadcast for id 0 starts nothing more.
        // The latest toast is the no-media message.
        downloadEnds(1, DownloadManager.STATUS_FAILED);
        downloadEnds(0, DownloadManager.STATUS_SUCCESSFUL);
        assertNull(nextStarted(chat));
        assertEquals("No media found to open this file.", ShadowToast.getTextOfLatestToast());

        // The row that showed the audio, reused for the video, shows the video frame again.
        row = adapter(chat).getView(1, row, ChatTest.list(chat).getWrappedList());
        assertEquals(View.VISIBLE, row.findViewById(R.id.flUserVideoOtherUser).getVisibility());
    }

    @Test
    public void failedUploadClosesItsProgressAndSaysSo() {
        Intent capture = choose(R.id.tvVideo);
        File gone = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.mp4");
        // gone.mp4 is never written, so the upload cannot succeed. After the main looper idles,
        // the progress dialog must be closed and the toast shown.
        shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gone)));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Can't send a message, the file could not be uploaded", ShadowToast.getTextOfLatestToast());
    }

    /** Ben uploads the file and sends it as an attachment of that type. */
    private QBChatMessage receive(String type, File file) {
        // The one-element array lets the anonymous callback hand back the uploaded QBFile. On
        // error the array stays null and the waitFor condition never holds.
        QBFile[] uploaded = new QBFile[1];
        QBContent.uploadFileTask(file, true, null).performAsync(new QBEntityCallback<QBFile>() {
            public void onSuccess(QBFile f, android.os.Bundle b) { uploaded[0] = f; }
            public void onError(QBResponseException e) { }
        });
        waitFor(() -> uploaded[0] != null);
        QBChatMessage incoming = new QBChatMessage();
        incoming.setProperty("save_to_history", "1");
        QBAttachment attachment = new QBAttachment(type);
        attachment.setUrl(uploaded[0].getPublicUrl());
        incoming.addAttachment(attachment);
        // The message is sent as Ben into Ana's dialog, and the stored message is returned. Its id
        // names the file the download lands in.
        return QBChatServer.sendMessageAs(friend.qbId, dialogOf(chat).getDialogId(), incoming);
    }

    /** The device's download manager ends the download with that id (the n-th queued) and says so. */
    private void downloadEnds(long id, int status) {
        DownloadManager manager = (DownloadManager) chat.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        // Shadow.extract gives the shadow request, so the test can set the status the manager
        // reports for that id. The ACTION_DOWNLOAD_COMPLETE broadcast then carries the id, and the
        // idle lets the main looper deliver it.
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(shadowOf(manager).getRequest(id));
        request.setStatus(status);
        chat.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The attach button, then one entry of the media chooser: what that entry started. */
    private Intent choose(int option) {
        click(chat.findViewById(R.id.tvNext));
        click(ShadowDialog.getLatestDialog().findViewById(option));
        return nextStarted(chat);
    }

    private <T extends Activity> void runForResult(Class<T> type, Intent intent) {
        // The activity is set up fully, then its result code and data are given to the chat, keyed
        // by the same intent that started it.
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(chat).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The one message in the chat and in the dialog's history, with its uploaded attachment and local path. */
    private QBAttachment sentAttachment(String type) {
        // Fails unless the view and the history hold exactly one message with exactly one
        // attachment of the given type, and LocalDataBase holds a non-empty path for that
        // message's id.
        waitFor(() -> messages(chat) == 1);
        java.util.List<QBChatMessage> history = QBChatServer.getMessages(dialogOf(chat).getDialogId());
        assertEquals(1, history.size());
        assertEquals(1, history.get(0).getAttachments().size());
        QBAttachment attachment = history.get(0).getAttachments().iterator().next();
        assertEquals(type, attachment.getType());
        assertTrue(new LocalDataBase(chat).getFilePath(history.get(0).getId()).length() > 0);
        return attachment;
    }

    private void assertPush(String md, String message) {
        // Polls until Ben's push exists, then checks its md code and its visible message text.
        waitFor(() -> pushTo(friend) != null);
        JsonObject data = pushTo(friend).getAsJsonObject("data");
        assertEquals(md, data.get("md").getAsString());
        assertEquals(message, data.get("message").getAsString());
    }

    static void writeJpeg(String path) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        // Parent folders are created first, because the camera's output path may not exist yet;
        // the bitmap is compressed at quality 90.
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    static void write(File file, String content) throws IOException {
        // The parent folders are created, then the text is written as its UTF-8 bytes, replacing
        // any existing file.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
    }
}
