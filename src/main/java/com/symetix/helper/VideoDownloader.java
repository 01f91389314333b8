package com.symetix.helper;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

import com.symetix.utility.TimeUtils;
import com.quickblox.chat.model.QBChatMessage;

import java.io.File;

/**
 * Queues chat media through DownloadManager and reports the saved file's path to a DownloadImpl
 * callback.
 */
public class VideoDownloader {
    Context context;
    private DownloadImpl delegate;

    public VideoDownloader(Context context) {
        this.context = context;
    }

    /**
     * fileReplaceded serves both as the download URL and as the child name in the FMB existence
     * check. The file is saved as "<message id>.<fileType>" in the app's external Downloads
     * directory, so message "abc" with type "mp4" gives abc.mp4. If the checked file exists,
     * nothing is queued and the delegate is never called.
     */
    public void downloadVideo(String fileReplaceded, QBChatMessage chatMessage, String fileType, DownloadImpl delagate) {
        // Only the most recent delegate is kept, and every receiver registered here reports to it.
        this.delegate=delagate;
        try {
            File file = new File(getTempFilename(), fileReplaceded);
            if (!file.exists()) {
                IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                DownloadManager mgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

                Uri downloadUri = Uri.parse(fileReplaceded);
                DownloadManager.Request request = new DownloadManager.Request(downloadUri);

                final String imageName = chatMessage.getId() + "." + fileType;
                Uri uriFile = Uri.fromFile(new File(getTempFilename(), imageName));
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                        .setAllowedOverRoaming(true).setVisibleInDownloadsUi(true)
                        .setDestinationInExternalFilesDir(context,
                                Environment.DIRECTORY_DOWNLOADS, imageName);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                mgr.enqueue(request);
                request.setDestinationUri(uriFile);
                // This runs for any download-complete broadcast. It reports the path built from
                // imageName without checking the download id or its status.
                BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        File file = new File(VideoDownloader.this.context.getExternalFilesDir(
                                Environment.DIRECTORY_DOWNLOADS), imageName);
                       VideoDownloader.this.delegate.isSuccess(file.getAbsolutePath());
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
