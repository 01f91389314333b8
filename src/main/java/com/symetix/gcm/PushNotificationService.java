/*
 * Handles incoming GCM pushes for chat, calls, friend requests and comments. It parses the JSON in
 * "message_body" and posts refresh events over EventBus. It then saves the unread count, updates
 * the launcher badge and routes on "notifyType", or on "tp" when that is empty. The routing
 * branches store the sender id, caller name, timestamp and chat dialog in instance fields that
 * sendNotification reads, so they must be set before it is called. sendNotification chooses the
 * target activity and notification id, then posts through one of three builder variants.
 */
package com.symetix.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.android.gms.gcm.GcmListenerService;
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

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationService extends GcmListenerService
{
	/**
	 * Static, and fetched again at the start of every sendNotification call before it is used.
	 */
	private static NotificationManager mNotificationManager;
	private Context context;
	/**
	 * Written by the routing branches in onMessageReceived and read by sendNotification. A branch
	 * that skips a field leaves the value from an earlier push on the same service instance.
	 */
	private String oppenentId = "", timeStamp = "", callerName = "";
	private QBChatDialog qbDialog;
	private ArrayList<QBChatDialog> arlDialogs;
	NotificationCompat.Builder builder;
	private Intent intent = null;
	/**
	 * Used both as the notify id and as the PendingIntent request code. Types sharing an id
	 * replace each other: friend_request, friend_accept and chat_List all use 102, so only the
	 * latest of them stays visible.
	 */
	private int notificationID = NOTIFICATION_ID_APPLIED;
	private String result;
    private static final String TAG = "PushNotificationService";

	/**
	 * NOTIFICATION_ID_APPLIED is only the starting value of notificationID; sendNotification
	 * assigns the other ids per type.
	 */
	private static final int NOTIFICATION_ID_APPLIED = 101;
	private static final int NOTIFICATION_ID_NEW_JOB = 102;
	private static final int NOTIFICATION_ID_CHAT = 103;
	private static final int NOTIFICATION_ID_RATE = 104;
	private static final int NOTIFICATION_ID_EMPLOYER = 105;

	@Override
	public void onMessageReceived(final String from, Bundle data)
	{
		// The top-level "message" becomes the notification text, while the routing fields come
		// from the JSON in "message_body".
		final String message = data.getString("message");
		context = PushNotificationService.this;
		// An empty bundle is ignored, with no events, badge change or notification.
		if (!data.isEmpty())
		{
			String messageBody = data.getString("message_body");
			try {
				// A missing or malformed message_body makes this throw, and the outer catch drops
				// the whole push before any event is posted.
				JSONObject obj = new JSONObject(messageBody);
				EventBus.getDefault().post(new NotifyRecentChatList(true));
				String notifyType="";
				// A missing notifyType is only logged; it stays empty, so routing falls through to
				// the "tp" checks.
				try {
					notifyType = obj.getString("notifyType");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Unlike notifyType, a missing unreadCount throws here, and the outer catch drops
				// the push after only NotifyRecentChatList has been posted.
				String unreadCount = obj.getString("unreadCount");
				// The same text travels as sendNotification's third argument; for the "comment"
				// type it becomes the "post_id" extra.
				String unreadCountText = obj.getString("unreadCount");
				CommonUtils.savePreferencesString(context,"UNREAD_COUNT",unreadCount);
				EventBus.getDefault().post(new NotifyInvalidKey(false,true));
				// optString returns "" for a missing key, so the tp comparisons below cannot hit
				// null, and an empty tp reaches the final else.
				String tp = obj.optString("tp");
				try {
					EventBus.getDefault().post(new ChatRefreshData());
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The badge reads back the value just saved: "5" gives badge 5 and "" removes the
				// badge. A non-numeric value throws, and the outer catch skips the notification.
				if (CommonUtils.getPreferencesString(context, "UNREAD_COUNT").trim().length()>0){
					int UnreadCount = Integer.parseInt(CommonUtils.getPreferencesString(context, "UNREAD_COUNT"));
					ShortcutBadger.applyCount(context, UnreadCount);

				}
				else{
					ShortcutBadger.removeCount(context);
				}

				// notifyType wins over tp, and its value is passed as the type, so it selects
				// friend_request, friend_accept, chat_List, realTimeChat, comment, or the fallback
				// in sendNotification.
				if (!TextUtils.isEmpty(notifyType))
				{
					oppenentId = obj.optString("mSID");
					// Notifications are suppressed while the "isChating" flag is set or when
					// NOTIFICATION_STATUS is "0".
					if (!CommonUtils.getPreferencesBoolean(context, "isChating") &&
							!CommonUtils.getPreferencesString(context, "NOTIFICATION_STATUS").equalsIgnoreCase("0"))
						sendNotification(message,notifyType,unreadCountText);
				}
				else if(tp.equalsIgnoreCase("realTimeChat"))
				{
					oppenentId = obj.optString("mSID");
					callerName = obj.optString("mSN");
					qbDialog = new QBChatDialog();
					// Sender and receiver ids (mSID and mRID, as ChatActivity sends them) are joined
					// with a comma, so "12" and "34" give occupants [12, 34]. An empty or
					// non-numeric id throws, and the push is dropped.
					qbDialog.setOccupantsIds(getOccupantsIdsListFromString(obj.optString("mSID")+","+obj.optString("mRID")));
					qbDialog.setDialogId(obj.optString("qbdialogID"));
					qbDialog.setLastMessage(obj.optString("message"));
					qbDialog.setName(obj.optString("mSN"));
					// Passing "realTimeChat" makes sendNotification use the sender id as the
					// notification id.
					if (!CommonUtils.getPreferencesBoolean(context, "isChating") &&
							!CommonUtils.getPreferencesString(context, "NOTIFICATION_STATUS").equalsIgnoreCase("0"))
					sendNotification(message,tp,"");
				}

				else if (tp.equalsIgnoreCase("groupCreated") || tp.equalsIgnoreCase("leaveGroup") || tp.equalsIgnoreCase("gIU"))
				{
					// Group events build the dialog the same way, but their notification opens the
					// chat list instead of the conversation.
					oppenentId = obj.optString("mSID");
					callerName = obj.optString("mSN");
					qbDialog = new QBChatDialog();
					qbDialog.setOccupantsIds(getOccupantsIdsListFromString(obj.optString("mSID")+","+obj.optString("mRID")));
					qbDialog.setDialogId(obj.optString("qbdialogID"));
					qbDialog.setLastMessage(obj.optString("message"));
					qbDialog.setName(obj.optString("mSN"));
					if (!CommonUtils.getPreferencesBoolean(context, "isChating") &&
							!CommonUtils.getPreferencesString(context, "NOTIFICATION_STATUS").equalsIgnoreCase("0"))
						sendNotification(message,"chat_List","");
				}
				else if(tp.equalsIgnoreCase("clR")){ // Call Receive
					oppenentId = obj.optString("mSID");
					// No dialog exists for a call, so the "dialog" extra is null on both call
					// paths.
					qbDialog = null;
					// With the screen off, the call intent opens home at once and nothing is posted.
					// With the screen on, a notification is shown unless the app is active.
					PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
					if (!powerManager.isScreenOn()) {
						timeStamp = obj.optString("timestamp");
						callerName = obj.optString("mSN");
						notificationID = NOTIFICATION_ID_CHAT;

						intent = new Intent(this, HomeActivity.class);
						intent.putExtra("dialog", qbDialog);
						intent.putExtra("666879569308", oppenentId);
						intent.putExtra("type", "callReceived");
						if (timeStamp != null && timeStamp.length() > 0)
							intent.putExtra("timestamp", timeStamp);
						intent.putExtra("callName", callerName);

						// Starting an activity from a service context needs
						// FLAG_ACTIVITY_NEW_TASK, and CLEAR_TASK replaces any existing task with
						// home.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
					}
					else {

						timeStamp = obj.optString("timestamp");
						callerName = obj.optString("mSN");
						// This path checks only "isActive". Neither "isChating" nor
						// NOTIFICATION_STATUS can silence a call notification.
						if (!CommonUtils.getPreferencesBoolean(context, "isActive")) {

							sendNotification(message, "callReceived", "");

						}

					}
				}

				else
				{
					// Any other tp value, including an empty one, lands here and is posted with
					// type "", which sendNotification maps to id 104.
					oppenentId = obj.optString("mSID");
					timeStamp = obj.optString("timestamp");
					callerName = obj.optString("mSN");
					if (!CommonUtils.getPreferencesBoolean(context, "isChating") &&
							!CommonUtils.getPreferencesString(context, "NOTIFICATION_STATUS").equalsIgnoreCase("0"))
						sendNotification(message, "", unreadCountText);
				}
			} 
			catch (Exception unE) 
			{
				unE.printStackTrace();
			}
		}
	}
	// Make array of comma separated occupants ids list
	private static ArrayList<Integer> getOccupantsIdsListFromString(String occupantsListString)
	{
		ArrayList<Integer> occupantsIdsList = new ArrayList<Integer>();
		// String.split drops trailing empty strings, so "12," gives [12] while ",34" gives ["",
		// "34"], and the empty entry throws in Integer.valueOf.
		String[] _ids = occupantsListString.split(",");
		for (String _id: _ids)
		{
			// A non-numeric value, or one outside the int range, throws NumberFormatException out
			// to the caller.
			occupantsIdsList.add(Integer.valueOf(_id));
		}
		return occupantsIdsList;
	}

	// Creates notification based on title and body received
	private void sendNotification(String message, String pushNotificationType, String unreadCountText)
	{
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Without a saved user_id no branch runs, so intent and notificationID keep whatever the
		// previous call left in them.
		if( CommonUtils.getPreferencesString(context, "user_id") != null &&
				CommonUtils.getPreferencesString(context, "user_id").length() > 0)
		{
			// These comparisons are case-sensitive; only callReceived is matched with
			// equalsIgnoreCase.
			if (pushNotificationType.equals("friend_request"))
			{
				notificationID = NOTIFICATION_ID_NEW_JOB;
				intent = new Intent(this, HomeActivity.class);
				intent.putExtra("friend_request",true);
				intent.putExtra("chat_list",false);
				intent.putExtra("isComments",false);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			} 
			else if (pushNotificationType.equals("friend_accept"))
			{
				notificationID = NOTIFICATION_ID_NEW_JOB;
				intent = new Intent(this, HomeActivity.class);
				intent.putExtra("friend_request",true);
				intent.putExtra("chat_list",false);
				intent.putExtra("isComments",false);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			}
			else if (pushNotificationType.equals("chat_List"))
			{
				notificationID = NOTIFICATION_ID_NEW_JOB;
				intent = new Intent(this, HomeActivity.class);
				intent.putExtra("friend_request",false);
				intent.putExtra("chat_list",true);
				intent.putExtra("isComments", true);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			}
			else if (pushNotificationType.equals("realTimeChat"))
			{
				// Sender "57" gives notification id 57, so each sender has one notification,
				// replaced by their next message. An empty id keeps the previous id, and a
				// non-numeric one throws back into onMessageReceived's catch.
				if (oppenentId != null && oppenentId.length() > 0)
					notificationID = Integer.parseInt(oppenentId);
				intent = new Intent(this, HomeActivity.class);
				intent.putExtra("dialog", qbDialog);
				intent.putExtra("666879569308", oppenentId);
				intent.putExtra("friend_request",false);
				intent.putExtra("chat_list",false);
				intent.putExtra("isComments",false);
				intent.putExtra("chat_",true);
				intent.putExtra("From","Chat_Notification");
				// setFlags replaces all flags, so only CLEAR_TOP is set here, unlike the NEW_TASK
				// and CLEAR_TASK used by the list branches.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
			else if (pushNotificationType.equals("comment"))
			{
				if (oppenentId != null && oppenentId.length() > 0)
					notificationID = Integer.parseInt(oppenentId);
				intent = new Intent(this, PostDetailActivity.class);
				intent.putExtra("666879569308", oppenentId);
				intent.putExtra("friend_request",false);
				intent.putExtra("chat_list",false);
				intent.putExtra("chat_",false);
				intent.putExtra("isComments",true);
				// The post id arrives in the unreadCount field of the push.
				intent.putExtra("post_id",unreadCountText);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
			else if (pushNotificationType.equalsIgnoreCase("callReceived"))  //Call Receive
			{

				// All call notifications share id 103, so a newer call replaces an older one.
				notificationID = NOTIFICATION_ID_CHAT;
				intent = new Intent(this, HomeActivity.class);
				intent.putExtra("dialog", qbDialog);
				intent.putExtra("666879569308", oppenentId);
				intent.putExtra("type", "callReceived");
				if (timeStamp != null && timeStamp.length() > 0)
					intent.putExtra("timestamp", timeStamp);
				intent.putExtra("callName", callerName);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			}
			else
			{
				// Unrecognised types just open HomeActivity with no extras.
				notificationID = NOTIFICATION_ID_RATE;
				intent = new Intent(this, HomeActivity.class); //No Action
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			}
		}

		// Because the request code equals notificationID, chats from different senders get
		// separate PendingIntents. FLAG_UPDATE_CURRENT refreshes the extras of a matching one
		// instead of keeping stale ones.
		PendingIntent pIntent = PendingIntent.getActivity(this, notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Vibrate phone via Notification
		if (pushNotificationType != null && pushNotificationType.equals("callReceived"))
		{
			// Call notifications use the device ringtone URI and the caller's name as title.
			Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this).
					setSmallIcon(R.mipmap.ic_launcher)
					.setContentTitle(callerName)
					.setDefaults(Notification.DEFAULT_ALL)
					.setSound(defaultSound)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
					.setContentText(message);

			// Tapping the notification dismisses it as well as firing pIntent.
			builder.setAutoCancel(true);
			builder.setContentIntent(pIntent);
			Notification notification = builder.build();
			mNotificationManager.notify(notificationID, notification);
			mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


		}
		else if (pushNotificationType != null && pushNotificationType.equals("realTimeChat"))
		{
			// Chat notifications are titled with the sender name taken from "mSN".
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this).
					setSmallIcon(R.mipmap.ic_launcher)
					.setContentTitle(callerName)
					.setDefaults(Notification.DEFAULT_ALL)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
					.setContentText(message);

			builder.setAutoCancel(true);
			builder.setContentIntent(pIntent);
			Notification notification = builder.build();
			mNotificationManager.notify(notificationID, notification);
			mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		}

		else
		{
			// Every other type is titled with the app name.
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(R.mipmap.ic_launcher)
					.setContentTitle(context.getString(R.string.app_name))
					.setDefaults(Notification.DEFAULT_ALL)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
					.setContentText(message);
			builder.setAutoCancel(true);
			builder.setContentIntent(pIntent);
			Notification notification = builder.build();
			mNotificationManager.notify(notificationID, notification);
			mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		}
	}
}
