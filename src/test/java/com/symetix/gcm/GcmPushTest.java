/*
 * Drives the app's GCM listener with hand-built message bundles and checks what the app shows or
 * opens in response. Each test signs a user in and builds a message_body JSON. In the
 * friend-request case that JSON is the data object taken from the backend's push log; in the
 * others it is written by hand. deliver passes it to a freshly created PushNotificationService.
 * The test then inspects either the shadow NotificationManager or the application's queue of
 * started activities. Each test expects either no notification or exactly one.
 */
package com.symetix.gcm;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import com.google.gson.JsonObject;
import com.quickblox.chat.model.QBChatDialog;
import com.symetix.AppTestBase;
import com.symetix.R;
import com.symetix.activity.HomeActivity;
import com.symetix.activity.PostDetailActivity;
import com.symetix.fragment.FriendRequestList;
import com.symetix.utility.CommonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GcmPushTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Both fields are read from the Robolectric application, so shadowOf(nm) sees every
     * notification the service posts during the test.
     */
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Hands a GCM message to the app's own listener: the text and the message_body JSON. */
    private static void deliver(String message, JsonObject body) {
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putString("message_body", body.toString());
        // A new service instance is built and created for every delivery, and onMessageReceived is
        // called directly with a fixed sender string. The visible text goes under "message" and
        // the serialized JSON under "message_body".
        Robolectric.buildService(PushNotificationService.class).create().get().onMessageReceived("sender", bundle);
        waitFor(() -> true);
    }

    /**
     * Fails unless exactly one notification was posted. It then returns the Intent saved in that
     * notification's contentIntent, which is what a tap on it would launch.
     */
    private Intent tapOnlyNotification() {
        List<Notification> all = shadowOf(nm).getAllNotifications();
        assertEquals(1, all.size());
        return shadowOf(all.get(0).contentIntent).getSavedIntent();
    }

    @Test
    public void friendRequestPushOpensTheFriendsScreen() {
        User me = signIn(newUser("Ulises"));
        User other = newUser("Vera");
        JsonObject req = new JsonObject();
        req.addProperty("api_key", other.apiKey);
        req.addProperty("requesteeID", me.id);
        post("sendConnectionRequest", req);
        // The last entry in the backend's push log is the one sendConnectionRequest just produced.
        // It must be addressed to the requestee, and its data object is replayed to the device
        // unchanged, with its own "message" field used as the text.
        JsonObject push = backend.pushes().get(backend.pushes().size() - 1);
        assertEquals(me.id, push.get("userid").getAsString());
        JsonObject data = push.getAsJsonObject("data");

        deliver(data.get("message").getAsString(), data);

        // One friend-request push leaves the stored UNREAD_COUNT preference at "1".
        assertEquals("1", CommonUtils.getPreferencesString(app, "UNREAD_COUNT"));
        Intent intent = tapOnlyNotification();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        // Starting HomeActivity with the tapped intent must put a FriendRequestList fragment in
        // the flContainer slot.
        HomeActivity home = start(HomeActivity.class, intent);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.flContainer) instanceof FriendRequestList);
    }

    @Test
    public void callPushWithTheScreenOffOpensTheIncomingCall() {
        signIn(newUser("Xana"));
        // The shadow PowerManager now reports the screen as not interactive. For a "clR" call push
        // in that state, the app posts no notification. Instead it starts HomeActivity itself,
        // with type "callReceived" and the mSID value under the numeric extra key.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        JsonObject body = json("tp", "clR", "mSID", "12", "mSN", "Zoe Test", "unreadCount", "0");
        deliver("calling", body);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("callReceived", home.getStringExtra("type"));
        assertEquals("12", home.getStringExtra("666879569308"));
    }

    @Test
    public void chatPushWithTheKeysTheChatSendsOpensTheDialog() {
        signIn(newUser("Abel"));
        // These are the keys a chat push carries. The tapped intent must hold chat_ set to true,
        // the mSID value, and a serialized QBChatDialog whose id equals qbdialogID.
        JsonObject body = json("tp", "realTimeChat", "unreadCount", "1", "mSID", "41", "mSN", "Bruna Test",
                "mRID", "42", "qbdialogID", "d41");
        deliver("hello", body);

        Intent intent = tapOnlyNotification();
        assertTrue(intent.getBooleanExtra("chat_", false));
        assertEquals("41", intent.getStringExtra("666879569308"));
        assertEquals("d41", ((QBChatDialog) intent.getSerializableExtra("dialog")).getDialogId());
    }

    @Test
    public void commentPushOpensThePost() {
        signIn(newUser("Wanda"));
        // This push is typed by "notifyType" rather than "tp". It opens PostDetailActivity with
        // isComments set to true, for the id given as mSID.
        JsonObject body = json("notifyType", "comment", "unreadCount", "2", "mSID", "31");
        deliver("Xavi commented on your post", body);

        Intent intent = tapOnlyNotification();
        assertEquals(PostDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("isComments", false));
        assertEquals("31", intent.getStringExtra("666879569308"));
    }

    @Test
    public void pushWithoutUnreadCountIsDropped() {
        signIn(newUser("Yago"));
        // With no unreadCount in the body, the push yields no notification at all, even though
        // notifyType is set.
        JsonObject body = json("notifyType", "friend_accept");
        deliver("Zoe accepted your request", body);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }
}
