package com.symetix.helper;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.symetix.utility.TimeUtils;
import com.quickblox.chat.model.QBChatMessage;

import java.io.File;

/**
 * Queues chat media through DownloadManager and reports the saved file's path (null when the
 * download failed) to a DownloadImpl callback.
 */
public class VideoDownloader {
    Context context;
    private DownloadImpl delegate;

    public VideoDownloader(Context context) {
        this.context = context;
    }

    /**
     * fileUrl serves both as the download URL and as the child name in the FMB existence
     * check. The file is saved as "<message id>.<fileType>" in the app's external Downloads
     * directory, so message "abc" with type "mp4" gives abc.mp4. If the checked file exists,
     * nothing is queued and the delegate is never called.
     */
    public void downloadVideo(String fileUrl, QBChatMessage chatMessage, String fileType, final DownloadImpl delagate) {
        // The field keeps the most recent delegate; each receiver reports to its own download's.
        this.delegate=delagate;
        try {
            File file = new File(getTempFilename(), fileUrl);
            if (!file.exists()) {
                IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                final DownloadManager mgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

                Uri downloadUri = Uri.parse(fileUrl);
                DownloadManager.Request request = new DownloadManager.Request(downloadUri);

                final String imageName = chatMessage.getId() + "." + fileType;
                Uri uriFile = Uri.fromFile(new File(getTempFilename(), imageName));
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                        .setAllowedOverRoaming(true).setVisibleInDownloadsUi(true)
                        .setDestinationInExternalFilesDir(context,
                                Environment.DIRECTORY_DOWNLOADS, imageName);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                final long downloadId = mgr.enqueue(request);
                request.setDestinationUri(uriFile);
                // This runs for any download-complete broadcast. Only this download's ends it: the
                // receiver is unregistered and reports the path built from imageName, or null when
                // the download failed.
                BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
                            return;
                        }
                        VideoDownloader.this.context.unregisterReceiver(this);
                        Cursor cursor = mgr.query(new DownloadManager.Query().setFilterById(downloadId));
                        boolean done = cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(
                                DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
                        cursor.close();
                        File file = new File(VideoDownloader.this.context.getExternalFilesDir(
                                Environment.DIRECTORY_DOWNLOADS), imageName);
                       delagate.isSuccess(done ? file.getAbsolutePath() : null);
                    }
                };

                context.registerReceiver(downloadCompleteReceiver, filter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public String getTempFilename() {
        // Creates the FMB directory on external storage if it is not already a directory, and
        // returns its absolute path either way.
        String filepath = Environment.getExternalStorageDirectory() + File.separator + "FMB/";
        File file = new File(filepath);
        if (!file.isDirectory()) {
            file.mkdir();
        }
        return file.getAbsolutePath();
    }

    private String getTimeText(QBChatMessage chatMessage) {
        // The sent date is multiplied by 1000 before formatting, so 1500 becomes 1,500,000
        // milliseconds.
        return TimeUtils.millisToLongDHMS(chatMessage.getDateSent() * 1000);
    }

}
