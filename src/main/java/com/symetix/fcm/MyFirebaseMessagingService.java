/*
 * Turns incoming FCM data messages into app state updates and user-facing alerts.
 * onMessageReceived reads string fields from the data map and posts EventBus events. It stores the
 * unread count and sets the launcher badge, then branches on the "tp" field: chat and group types
 * build a QBChatDialog, "clR" either opens HomeActivity directly or raises a call alert, and other
 * types raise a generic alert. sendNotification picks the notification id and target intent from
 * its type argument. It also reads instance fields (oppenentId, qbDialog, timestamp, callerName)
 * that onMessageReceived must assign before calling it.
 */
package com.symetix.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.symetix.R;
import com.symetix.activity.HomeActivity;
import com.symetix.activity.PostDetailActivity;
import com.symetix.event.ChatRefreshData;
import com.symetix.event.NotifyInvalidKey;
import com.symetix.event.NotifyRecentChatList;
import com.symetix.utility.CommonUtils;
import com.quickblox.chat.model.QBChatDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Sender id taken from "mSID"; for "realTimeChat" and "comment" alerts it is parsed as the
     * notification id, so it must be numeric there.
     */
    private String oppenentId = "";
    private int notificationId;
    private String result;
    private ArrayList<QBChatDialog> arlDialogs;
    private QBChatDialog qbDialog;
    private Context context;
    /**
     * These are fields, not locals, so if a later message lacks "timestamp" or "mSN", the value
     * from an earlier message on this service instance is reused.
     */
    private String timestamp = "", callerName = "";
    private static final String TAG = "MyFirebaseMessagingService";
    private Intent intent;
    /**
     * These constants serve both as notification ids and as PendingIntent request codes; a new
     * alert with the same id replaces the one already shown.
     */
    private static final int NOTIFICATION_ID_APPLIED = 101;
    private static final int NOTIFICATION_ID_NEW_JOB = 102;
    private static final int NOTIFICATION_ID_CHAT = 103;
    private static final int NOTIFICATION_ID_RATE = 104;
    private static final int NOTIFICATION_ID_EMPLOYER = 105;
    /**
     * Re-fetched at the start of every sendNotification call, so it is never read before being set
     * there.
     */
    private static NotificationManager mNotificationManager;

    /**
     * Keeps the last chosen id between messages; branches that do not set it reuse the previous
     * value.
     */
    private int notificationID = NOTIFICATION_ID_APPLIED;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.e("onMessageReceived", "yesssssssssssssssssssssssssssssssssssssssssssssssssssssssss");
        context = this;
        // Only messages with a non-empty data map are handled; a message without a data payload
        // does nothing here.
        if (message != null && message.getData() != null && message.getData().size() > 0) {
            String type = "", messageBody = "", qbdialogId = "", mSId = "", senderName = "", RecipientId = "", unreadCount = "";
            // getString throws when a key is missing, so each field is read in its own try block
            // and a missing key leaves only that variable at "".
            JSONObject json = new JSONObject(message.getData());
            // Posted for every data message, before the type is known.
            EventBus.getDefault().post(new NotifyRecentChatList(true));
            try {
                qbdialogId = json.getString("qbdialogID");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                type = json.getString("tp");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mSId = json.getString("mSID");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                messageBody = json.getString("message");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                unreadCount = json.getString("unreadCount");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // "mSN" fills both the shared callerName field and the local senderName.
                callerName = json.getString("mSN");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                senderName = json.getString("mSN");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                RecipientId = json.getString("mRID");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                timestamp = json.getString("timestamp");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any exception below, for example a NumberFormatException from parsing ids or the
            // count, is logged and skips the rest of this message's handling, including its alert.
            try {
                CommonUtils.savePreferencesString(context, "UNREAD_COUNT", unreadCount);
                EventBus.getDefault().post(new NotifyInvalidKey(false, true));
                try {
                    EventBus.getDefault().post(new ChatRefreshData());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The badge is read back from preferences: a stored "3" sets a badge of 3, and an
                // empty or blank value clears it.
                if (CommonUtils.getPreferencesString(context, "UNREAD_COUNT").trim().length() > 0) {
                    int count = Integer.parseInt(CommonUtils.getPreferencesString(context, "UNREAD_COUNT"));
                    ShortcutBadger.applyCount(context, count);
                } else {
                    ShortcutBadger.removeCount(context);
                }
                if (type.equalsIgnoreCase("realTimeChat")) {
                    oppenentId = mSId;
                    qbDialog = new QBChatDialog();
                    // Occupants come from "mSID,mRID", e.g. "12,34" gives [12, 34]; if either id
                    // is missing, the empty piece fails to parse and no alert is shown.
                    qbDialog.setOccupantsIds(getOccupantsIdsListFromString(mSId + "," + RecipientId));
                    qbDialog.setDialogId(qbdialogId);
                    qbDialog.setLastMessage(messageBody);
                    qbDialog.setName(senderName);
                    // An alert appears only when the "isChating" flag is false and
                    // NOTIFICATION_STATUS is not "0".
                    if (!CommonUtils.getPreferencesBoolean(context, "isChating")) {
                        if (!CommonUtils.getPreferencesString(context, "NOTIFICATION_STATUS").equalsIgnoreCase("0")) {
                            sendNotification(messageBody, type, "");
                        }
                    }

                } else if (type.equalsIgnoreCase("groupCreated") || type.equalsIgnoreCase("leaveGroup") || type.equalsIgnoreCase("gIU")) {
                    oppenentId = mSId;
                    qbDialog = new QBChatDialog();
                    qbDialog.setOccupantsIds(getOccupantsIdsListFromString(mSId + "," + RecipientId));
                    qbDialog.setDialogId(qbdialogId);
                    qbDialog.setLastMessage(messageBody);
                    qbDialog.setName(senderName);
                    if (!CommonUtils.getPreferencesBoolean(context, "isChating")) {
                        if (!CommonUtils.getPreferencesString(context, "NOTIFICATION_STATUS").equalsIgnoreCase("0")) {
                            sendNotification(messageBody, "chat_List", "");
                        }
                    }
                } else if (type.equalsIgnoreCase("clR")) {
                    oppenentId = mSId;
                    qbDialog = null;
                    // With the screen off, HomeActivity is started right away instead of posting
                    // an alert; NEW_TASK is required to start an activity from a service.
                    if (!((PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE)).isScreenOn()) {
                        notificationID = NOTIFICATION_ID_CHAT;
                        intent = new Intent(this, HomeActivity.class);
                        intent.putExtra("dialog", qbDialog);
                        intent.putExtra("666879569308", oppenentId);
                        intent.putExtra("type", "callReceived");
                        if (timestamp != null && timestamp.length() > 0) {
                            intent.putExtra("timestamp", timestamp);
                        }
                        intent.putExtra("callName", callerName);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else {
                        // With the screen on, the call alert is shown only when "isActive" is
                        // false; NOTIFICATION_STATUS is not checked on this path.
                        if (!CommonUtils.getPreferencesBoolean(context, "isActive")) {
                            sendNotification(messageBody, "callReceived", "");
                        }
                    }
                } else {
                    oppenentId = mSId;
                    if (!CommonUtils.getPreferencesBoolean(context, "isChating")) {
                        if (!CommonUtils.getPreferencesString(context, "NOTIFICATION_STATUS").equalsIgnoreCase("0")) {
                            // The unread count is passed as the third argument, which
                            // sendNotification calls PostId; the empty type falls through to its
                            // final branch.
                            sendNotification(messageBody, "", unreadCount);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each comma-separated piece goes through Integer.valueOf, so an empty piece or one with
     * spaces throws NumberFormatException.
     */
    private static ArrayList<Integer> getOccupantsIdsListFromString(String occupantsIds) {
        ArrayList<Integer> occupantsIdsList = new ArrayList<>();
        String[] result = occupantsIds.split(",");
        for (String aResult : result) {
            occupantsIdsList.add(Integer.valueOf(aResult));
        }
        return occupantsIdsList;
    }


    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody, String type, String PostId) {
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // A target intent is chosen only when a non-empty "user_id" is stored.
        if (CommonUtils.getPreferencesString(context, "user_id") != null && CommonUtils.getPreferencesString(context, "user_id").length() > 0) {
            if (type.equals("friend_request")) {
                // "friend_request", "friend_accept" and "chat_List" share one id, so each of these
                // alerts replaces the previous one.
                notificationID = NOTIFICATION_ID_NEW_JOB;
                intent = new Intent(this, HomeActivity.class);
                intent.putExtra("friend_request", true);
                intent.putExtra("chat_list", false);
                intent.putExtra("isComments", false);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else if (type.equals("friend_accept")) {
                notificationID = NOTIFICATION_ID_NEW_JOB;
                intent = new Intent(this, HomeActivity.class);
                intent.putExtra("friend_request", true);
                intent.putExtra("chat_list", false);
                intent.putExtra("isComments", false);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else if (type.equals("chat_List")) {
                notificationID = NOTIFICATION_ID_NEW_JOB;
                intent = new Intent(this, HomeActivity.class);
                intent.putExtra("friend_request", false);
                intent.putExtra("chat_list", true);
                intent.putExtra("isComments", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else if (type.equals("realTimeChat")) {
                // The sender id becomes the notification id, e.g. "57" gives 57, so each sender
                // keeps a single alert that its later messages replace.
                if (oppenentId != null && oppenentId.length() > 0) {
                    notificationID = Integer.parseInt(oppenentId);
                }
                intent = new Intent(this, HomeActivity.class);
                intent.putExtra("dialog", qbDialog);
                intent.putExtra("666879569308", oppenentId);
                intent.putExtra("friend_request", false);
                intent.putExtra("chat_list", false);
                intent.putExtra("isComments", false);
                intent.putExtra("chat_", true);
                intent.putExtra("From", "Chat_Notification");
                // setFlags replaces all earlier flags; CLEAR_TOP brings an existing HomeActivity
                // forward and removes the activities above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else if (type.equals("comment")) {
                if (oppenentId != null && oppenentId.length() > 0) {
                    notificationID = Integer.parseInt(oppenentId);
                }
                intent = new Intent(this, PostDetailActivity.class);
                intent.putExtra("666879569308", oppenentId);
                intent.putExtra("friend_request", false);
                intent.putExtra("chat_list", false);
                intent.putExtra("chat_", false);
                intent.putExtra("isComments", true);
                // For comments, PostId is passed on to PostDetailActivity as "post_id".
                intent.putExtra("post_id", PostId);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else if (type.equalsIgnoreCase("callReceived")) {
                notificationID = NOTIFICATION_ID_CHAT;
                intent = new Intent(this, HomeActivity.class);
                intent.putExtra("dialog", qbDialog);
                intent.putExtra("666879569308", oppenentId);
                intent.putExtra("type", "callReceived");
                if (timestamp != null && timestamp.length() > 0) {
                    intent.putExtra("timestamp", timestamp);
                }
                intent.putExtra("callName", callerName);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else {

                // Default for any other type: opens HomeActivity with no extras under the
                // NOTIFICATION_ID_RATE id.
                notificationID = NOTIFICATION_ID_RATE;
                intent = new Intent(this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
        }
        // The request code equals the notification id, and FLAG_UPDATE_CURRENT replaces the extras
        // of any matching pending intent, so tapping an older alert with the same id opens the
        // newest data.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationID /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Call alerts use the default ringtone rather than the notification sound, and callerName
        // as the title.
        if (type != null && type.equals("callReceived")) {
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(callerName)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSound(defaultSoundUri)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                    .setContentText(messageBody);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setContentIntent(pendingIntent);


            mNotificationManager.notify(notificationID /* ID of notification */, notificationBuilder.build());
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        } else if (type != null && type.equals("realTimeChat")) {
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(callerName)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                    .setContentText(messageBody);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setContentIntent(pendingIntent);


            mNotificationManager.notify(notificationID /* ID of notification */, notificationBuilder.build());
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        } else {
            // All other types are titled with the app name.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                    .setContentText(messageBody);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setContentIntent(pendingIntent);


            mNotificationManager.notify(notificationID /* ID of notification */, notificationBuilder.build());
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
    }
}
