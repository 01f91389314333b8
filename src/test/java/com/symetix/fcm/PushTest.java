/*
 * Feeds push payloads straight into the app's messaging service and checks what follows. The tests
 * check the notification shown, where tapping it leads through HomeActivity, and side effects such
 * as a reloaded chat list, a stored unread count and a badge broadcast. QBChatServer holds the
 * dialogs, messages and calls the tests create; it is reset, and the current call session cleared,
 * before each test so that earlier tests leave no state. Payloads are built with payload() from
 * alternating keys and values, and the "tp" value picks the kind of push, such as realTimeChat,
 * gIU, clR or like.
 */
package com.symetix.fcm;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.quickblox.chat.QBChatServer;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.chat.utils.DialogUtils;
import com.quickblox.sample.video.activities.CallActivity;
import com.quickblox.sample.video.services.CallService;
import com.quickblox.sample.video.utils.WebRtcSessionManager;
import com.quickblox.videochat.webrtc.QBRTCTypes;
import com.symetix.AppTestBase;
import com.symetix.R;
import com.symetix.activity.HomeActivity;
import com.symetix.fragment.ChatListFragment;
import com.symetix.quickblox.QuickBloxStickyService;
import com.symetix.quickblox.chat.activity.ChatActivity;
import com.symetix.utility.CommonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestBase {

    /**
     * The Robolectric application, used for services, preferences and started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Its shadow lists every notification posted, and the tests read and clear that list.
     */
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * The action of the badge broadcast; a launcher is registered for it in the unread count test.
     */
    private static final String BADGE_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";

    @Before
    public void setUp() {
        // Clears the chat server's dialogs and messages and drops any call session left by another
        // test.
        QBChatServer.reset();
        WebRtcSessionManager.getInstance(app).setCurrentSession(null);
    }

    @After
    public void tearDown() {
        // A call test leaves a session in the singleton manager; clearing it here keeps that
        // session out of later tests.
        WebRtcSessionManager.getInstance(app).setCurrentSession(null);
    }

    /**
     * Reads the arguments in pairs, so payload("tp", "like", "unreadCount", "5") gives {tp=like,
     * unreadCount=5}. An odd count throws ArrayIndexOutOfBoundsException on the last key, and a
     * repeated key keeps its last value.
     */
    static Map<String, String> payload(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Hands the payload to the app's own messaging service, as the push delivery would. */
    static void deliver(Map<String, String> data) {
        // A new service instance is built for each delivery, so nothing carries over between
        // deliveries; the screen-off call test reuses one instance instead, to check that state
        // does not leak.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        waitFor(() -> true);
    }

    /**
     * Fails unless exactly one notification is posted, and returns that notification.
     */
    private Notification onlyNotification() {
        List<Notification> all = shadowOf(nm).getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    /** Taps the notification: the home screen it opens. */
    private static HomeActivity open(Notification n) {
        // The saved intent of the notification's PendingIntent is what a tap would launch; it must
        // target HomeActivity, which is then started with it.
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        return start(HomeActivity.class, intent);
    }

    private static Fragment shown(HomeActivity home) {
        // Returns the fragment currently in the home container, which is what the drawer and the
        // notifications switch.
        return home.getSupportFragmentManager().findFragmentById(R.id.flContainer);
    }

    @Test
    public void chatPushReloadsRecentChatsNotifiesWithSenderAndOpensThatChat() {
        User me = signIn(newUser("Luz"));
        User friend = newUser("Mario");
        HomeActivity home = start(HomeActivity.class);
        // Drawer position 1 shows recent chats; the wait covers the fragment transaction and the
        // creation of its list view.
        home.SelectItem(1);
        waitFor(() -> shown(home) instanceof ChatListFragment && home.findViewById(R.id.rvChatList) != null);
        RecyclerView recent = home.findViewById(R.id.rvChatList);
        // The count before the push, so the wait below can tell that the list was reloaded with
        // one more chat.
        int before = recent.getAdapter().getItemCount();

        QBChatDialog dialog = new QBChatDialog();
        dialog.setType(QBDialogType.PRIVATE);
        dialog.setOccupantsIds(new java.util.ArrayList<>(Collections.singletonList(Integer.valueOf(me.qbId))));
        // The friend creates the private dialog with this user as occupant and sends the message,
        // so the server already holds what the push refers to.
        dialog = QBChatServer.createDialogAs(friend.qbId, dialog);
        QBChatServer.sendMessageAs(friend.qbId, dialog.getDialogId(), "Hola");
        // mSID is the sender's chat id, mRID is the receiver's, qbdialogID is the dialog, and mSN
        // is the name shown as the notification title.
        Map<String, String> data = payload("tp", "realTimeChat", "mSID", String.valueOf(friend.qbId), "mRID", String.valueOf(me.qbId),
                "qbdialogID", dialog.getDialogId(), "message", "Hola", "mSN", "Mario Test", "unreadCount", "1");
        deliver(data);
        waitFor(() -> recent.getAdapter().getItemCount() == before + 1);

        Notification n = onlyNotification();
        assertEquals("Mario Test", shadowOf(n).getContentTitle().toString());
        assertEquals("Hola", shadowOf(n).getContentText().toString());
        // The home screen opened from the notification passes on to ChatActivity, with the dialog
        // as a serializable extra.
        Intent chat = nextStarted(open(n));
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        QBChatDialog opened = (QBChatDialog) chat.getSerializableExtra("dialog");
        assertEquals(dialog.getDialogId(), opened.getDialogId());
        assertEquals(QBDialogType.PRIVATE, opened.getType());

        // While that chat is open, a new message gives no notification.
        start(ChatActivity.class, chat);
        // Clears the first notification so the empty check that follows is about the second
        // delivery only.
        nm.cancelAll();
        deliver(data);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void groupPushOpensRecentChats() {
        User me = signIn(newUser("Nora"));
        // A gIU push gets the app name as its title; tapping it shows the recent chats list
        // instead of one chat.
        deliver(payload("tp", "gIU", "mSID", "77", "mRID", String.valueOf(me.qbId), "qbdialogID", "abc",
                "message", "Pia added you to Friends", "mSN", "Pia", "unreadCount", "0"));
        Notification n = onlyNotification();
        assertEquals(app.getString(R.string.app_name), shadowOf(n).getContentTitle().toString());
        HomeActivity home = open(n);
        assertTrue(shown(home) instanceof ChatListFragment);
    }

    @Test
    public void groupMessagePushOpensTheGroupAsTheChatServerHoldsIt() {
        User me = signIn(newUser("Uma")), vic = newUser("Vic"), wes = newUser("Wes");
        // The creator plus two listed occupants, hence the three occupants expected below.
        QBChatDialog group = QBChatServer.createDialogAs(vic.qbId,
                DialogUtils.buildDialog("Hiking club", QBDialogType.GROUP, Arrays.asList(me.qbId, wes.qbId)));
        // mRID is empty here. The dialog is read from the chat server by its id, and that is where
        // the name, type and occupants asserted below come from.
        deliver(payload("tp", "realTimeChat", "mSID", String.valueOf(vic.qbId), "mRID", "", "qbdialogID", group.getDialogId(),
                "message", "Saturday at 7", "mSN", "Vic Test", "unreadCount", "1"));
        QBChatDialog opened = (QBChatDialog) nextStarted(open(onlyNotification())).getSerializableExtra("dialog");
        assertEquals("Hiking club", opened.getName());
        assertEquals(QBDialogType.GROUP, opened.getType());
        assertEquals(3, opened.getOccupants().size());
    }

    @Test
    public void callPushWithTheScreenOffOpensTheIncomingCall() {
        signIn(newUser("Yara"));
        // A chat push on the same service first: the call must not take its sender or dialog.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // One instance handles both pushes, so any sender or dialog kept from this first push
        // would show up in the call intent.
        service.onMessageReceived(new RemoteMessage(payload("tp", "realTimeChat", "mSID", "34", "mRID", "35",
                "qbdialogID", "d1", "message", "Hi", "mSN", "Ivo Test", "unreadCount", "0")));
        nm.cancelAll();
        // A non-interactive PowerManager stands for a screen that is off.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        service.onMessageReceived(new RemoteMessage(payload("tp", "clR", "mSID", "12", "mSN", "Zoe Test", "message", "calling", "unreadCount", "0")));
        waitFor(() -> true);
        // With the screen off, the call opens HomeActivity directly instead of posting a
        // notification.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("callReceived", home.getStringExtra("type"));
        // The caller id from mSID comes through under this extra key.
        assertEquals("12", home.getStringExtra("666879569308"));
        assertNull(home.getSerializableExtra("dialog"));
    }

    @Test
    public void callPushOpensTheIncomingCallFromHome() {
        User me = signIn(newUser("Olga"));
        User caller = newUser("Pablo");
        start(HomeActivity.class);
        // The home screen starts the sticky service. The test builds that service from the started
        // intent and runs onStartCommand with flags 0 and start id 1, then does the same for the
        // CallService that the sticky service starts in turn.
        Robolectric.buildService(QuickBloxStickyService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Robolectric.buildService(CallService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        waitFor(() -> true);
        // The caller starts a video call to this user; the wait makes sure the session has reached
        // the session manager before the push arrives.
        QBChatServer.startCallFrom(caller.qbId, Collections.singletonList(Integer.valueOf(me.qbId)),
                QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_VIDEO);
        waitFor(() -> WebRtcSessionManager.getInstance(app).getCurrentSession() != null);

        deliver(payload("tp", "clR", "mSID", String.valueOf(caller.qbId), "mSN", "Pablo Test", "message", "calling",
                "timestamp", "1700000000", "unreadCount", "0"));
        Notification n = onlyNotification();
        assertEquals("Pablo Test", shadowOf(n).getContentTitle().toString());
        Intent call = nextStarted(open(n));
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        // The call screen labels the call as an incoming video call, which matches the conference
        // type chosen above.
        assertEquals("Incoming video call", ((TextView) start(CallActivity.class, call).getWindow().getDecorView()
                .findViewWithTag(CallActivity.TAG_CALL_TYPE)).getText().toString());
    }

    @Test
    public void otherPushOpensHomeAndTheDrawerShowsTheUnreadCount() {
        signIn(newUser("Quim"));
        HomeActivity running = start(HomeActivity.class);
        // A launcher that takes the common badge broadcast.
        ResolveInfo launcher = new ResolveInfo();
        // The launcher is made resolvable for both the home intent and the badge action, so the
        // app finds a launcher to send the badge broadcast to.
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.launcher";
        launcher.activityInfo.name = "Launcher";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(BADGE_ACTION), launcher);
        // "like" stands here for a push that is not a chat, group or call push.
        deliver(payload("tp", "like", "mSID", "12", "message", "Rosa likes your post", "unreadCount", "5"));

        assertEquals("5", CommonUtils.getPreferencesString(app, "UNREAD_COUNT"));
        // The last broadcast sent is the badge update, with the unread count as an int extra.
        Intent badge = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(BADGE_ACTION, badge.getAction());
        assertEquals(5, badge.getIntExtra("badge_count", -1));
        // The tap on tvBack brings up the drawer, whose row 6 is read below.
        click(running.findViewById(R.id.tvBack));
        ListView drawer = running.findViewById(R.id.lvDrawer);
        drawer.measure(0, 0);
        // The list is laid out tall enough for row 6 to have a child view.
        drawer.layout(0, 0, 600, 5000);
        assertEquals("5", ((TextView) drawer.getChildAt(6).findViewById(R.id.tvNotificationcount)).getText().toString());

        Notification n = onlyNotification();
        assertEquals("Rosa likes your post", shadowOf(n).getContentText().toString());
        // Opening this notification lands on home with a fragment in the container.
        assertTrue(shown(open(n)) != null);
    }

    @Test
    public void notificationsTurnedOffShowNoneButKeepTheCount() {
        signIn(newUser("Sara"));
        // "0" turns notifications off in the app's preferences; the unread count is still saved.
        CommonUtils.savePreferencesString(app, "NOTIFICATION_STATUS", "0");
        deliver(payload("tp", "realTimeChat", "mSID", "12", "mRID", "13", "qbdialogID", "d1",
                "message", "Hi", "mSN", "Tom", "unreadCount", "4"));
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        assertEquals("4", CommonUtils.getPreferencesString(app, "UNREAD_COUNT"));
    }
}
