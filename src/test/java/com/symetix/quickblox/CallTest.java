/*
 * Tests voice and video calls placed and received through the app's screens, with QBChatServer and
 * WebRtcSessionManager as the observable call state. setUp and tearDown both set the manager's
 * current session to null, so each test starts with no session and leaves none behind. setUp also
 * resets QBChatServer and grants RECORD_AUDIO. Each test opens HomeActivity, or sends a boot
 * broadcast, and then calls runStartedServices before any call is placed. Outgoing calls are
 * started by tapping a friend row or the group call screen. The tests then check the session's
 * opponents, caller and type, and the CallActivity it opens, reading that screen's labels by their
 * view tags.
 */
package com.symetix.quickblox;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quickblox.chat.QBChatServer;
import com.quickblox.sample.video.activities.CallActivity;
import com.quickblox.sample.video.services.CallService;
import com.quickblox.sample.video.utils.WebRtcSessionManager;
import com.quickblox.videochat.webrtc.QBRTCSession;
import com.quickblox.videochat.webrtc.QBRTCTypes;
import com.symetix.AppTestBase;
import com.symetix.R;
import com.symetix.activity.GroupVideoCallActivity;
import com.symetix.activity.HomeActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CallTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        QBChatServer.reset();
        WebRtcSessionManager.getInstance(app).setCurrentSession(null);
        // RECORD_AUDIO is granted by default; the permission test denies it again itself.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        WebRtcSessionManager.getInstance(app).setCurrentSession(null);
    }

    /** Runs the services the app started (QuickBloxStickyService, then CallService), as a device would. */
    public static void runStartedServices(Application app) {
        // Order matters here. The first queued service must be QuickBloxStickyService, and a
        // second service only appears after it has been created and given a start command. waitFor
        // polls until that second service is queued, and it must be CallService. startCommand(0,
        // 1) passes flags 0 and start id 1.
        Intent sticky = shadowOf(app).getNextStartedService();
        assertEquals(QuickBloxStickyService.class.getName(), sticky.getComponent().getClassName());
        Robolectric.buildService(QuickBloxStickyService.class, sticky).create().startCommand(0, 1);
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent call = shadowOf(app).getNextStartedService();
        assertEquals(CallService.class.getName(), call.getComponent().getClassName());
        Robolectric.buildService(CallService.class, call).create().startCommand(0, 1);
        waitFor(() -> true);
    }

    static CallActivity callScreen(Intent intent) {
        // The target class is checked before starting, so a wrong target fails on the class name
        // rather than later inside start.
        assertEquals(CallActivity.class.getName(), intent.getComponent().getClassName());
        return start(CallActivity.class, intent);
    }

    static String text(CallActivity screen, String tag) {
        // Finds the view with that tag anywhere in the screen's window and returns its text. For
        // example, TAG_CALL_TYPE reads "video call" on an outgoing video call.
        return ((TextView) screen.getWindow().getDecorView().findViewWithTag(tag)).getText().toString();
    }

    /** The friends screen's one row. */
    private static View friendRow(HomeActivity home) {
        // SelectItem(2) switches home to the friends screen. The wait holds until rvChatList
        // exists and its adapter lists exactly one friend.
        home.SelectItem(2);
        waitFor(() -> home.findViewById(R.id.rvChatList) != null
                && ((RecyclerView) home.findViewById(R.id.rvChatList)).getAdapter().getItemCount() == 1);
        RecyclerView rv = home.findViewById(R.id.rvChatList);
        // A RecyclerView creates no child rows until it is measured and laid out. The 1000×2000
        // box is enough for the one row, so getChildAt(0) returns it.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        return rv.getChildAt(0);
    }

    @Test
    public void videoCallFromFriendListOpensCallScreenAndHangsUp() {
        User me = signIn(newUser("Ana"));
        User friend = newUser("Bruno");
        befriend(me, friend);

        HomeActivity home = start(HomeActivity.class);
        runStartedServices(app);
        click(friendRow(home).findViewById(R.id.ivVideo));

        // Tapping ivVideo sets the current session. Its opponents must be only the friend's
        // QuickBlox id, and its caller the signed-in user.
        QBRTCSession session = WebRtcSessionManager.getInstance(app).getCurrentSession();
        assertEquals(Collections.singletonList(Integer.valueOf(friend.qbId)), session.getOpponents());
        assertEquals(Integer.valueOf(me.qbId), session.getCallerID());
        CallActivity screen = callScreen(nextStarted(home));
        assertEquals("video call", text(screen, CallActivity.TAG_CALL_TYPE));
        assertEquals("Calling: Bruno Test", text(screen, CallActivity.TAG_CALL_USERS));

        // Hang up is found by tag. It must both close the session and finish the call screen.
        click(screen.getWindow().getDecorView().findViewWithTag(CallActivity.TAG_HANG_UP));
        assertTrue(session.isClosed());
        assertTrue(screen.isFinishing());
    }

    /** Opens the group call screen from the friends screen, with the friends listed. */
    private GroupVideoCallActivity groupCallScreen(int friends) {
        // Opens the group call screen from the friends screen's ivGroupVideo button. It waits
        // until the friend list adapter holds the expected count. The list is then laid out in a
        // 1000×5000 box so that every row exists as a child and tick can reach row n by its index.
        HomeActivity home = start(HomeActivity.class);
        runStartedServices(app);
        home.SelectItem(2);
        waitFor(() -> home.findViewById(R.id.ivGroupVideo) != null);
        click(home.findViewById(R.id.ivGroupVideo));
        Intent intent = nextStarted(home);
        assertEquals(GroupVideoCallActivity.class.getName(), intent.getComponent().getClassName());
        GroupVideoCallActivity screen = start(GroupVideoCallActivity.class, intent);
        RecyclerView rv = screen.findViewById(R.id.rvFriendList);
        waitFor(() -> rv.getAdapter().getItemCount() == friends);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 5000);
        return screen;
    }

    private static void tick(GroupVideoCallActivity screen, int row) {
        RecyclerView rv = screen.findViewById(R.id.rvFriendList);
        // Clicks the cbName view in that row. This only works on rows that exist as children after
        // the layout in groupCallScreen.
        click(rv.getChildAt(row).findViewById(R.id.cbName));
    }

    @Test
    public void groupVideoCallWithTickedFriendsOpensCallScreenAndPushesThem() {
        User me = signIn(newUser("Carla"));
        User f1 = newUser("Dora"), f2 = newUser("Eli");
        befriend(me, f1);
        // The second friendship is made from the other side; both friends must still appear among
        // the two rows.
        befriend(f2, me);

        GroupVideoCallActivity screen = groupCallScreen(2);
        tick(screen, 0);
        tick(screen, 1);
        click(screen.findViewById(R.id.ivRight));

        QBRTCSession session = WebRtcSessionManager.getInstance(app).getCurrentSession();
        assertEquals(QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_VIDEO, session.getConferenceType());
        // Compared as sets, so the order of the opponents does not matter; the type must be video.
        assertEquals(new HashSet<>(Arrays.asList(Integer.valueOf(f1.qbId), Integer.valueOf(f2.qbId))),
                new HashSet<>(session.getOpponents()));
        CallActivity call = callScreen(nextStarted(screen));
        assertEquals("video call", text(call, CallActivity.TAG_CALL_TYPE));
        // Only one name is checked, because this label may list several users.
        assertTrue(text(call, CallActivity.TAG_CALL_USERS).contains("Dora Test"));

        // Each ticked friend must get a "clR" push. Its mSID is the caller's QuickBlox id as a
        // string and its mSN is the caller's full name. waitFor polls until that friend's push is
        // recorded.
        for (User friend : Arrays.asList(f1, f2)) {
            waitFor(() -> pushTo(friend) != null);
            JsonObject data = pushTo(friend).getAsJsonObject("data");
            assertEquals("clR", data.get("tp").getAsString());
            assertEquals(String.valueOf(me.qbId), data.get("mSID").getAsString());
            assertEquals("Carla Test", data.get("mSN").getAsString());
        }
    }

    @Test
    public void groupCallNeedsOneToThreeTickedFriends() {
        User me = signIn(newUser("Fede"));
        for (int i = 0; i < 4; i++) {
            befriend(me, newUser("G" + i));
        }
        GroupVideoCallActivity screen = groupCallScreen(4);

        // With no friend ticked, ivRight shows the first toast; with all four ticked, it shows the
        // limit toast. In both cases no session reaches QBChatServer and no activity starts, so
        // the accepted count runs from 1 to 3.
        click(screen.findViewById(R.id.ivRight));
        assertEquals("Por favor seleccione al menos un amigo", ShadowToast.getTextOfLatestToast());

        for (int i = 0; i < 4; i++) {
            tick(screen, i);
        }
        click(screen.findViewById(R.id.ivRight));
        assertEquals("You can call at most 3 friends at once", ShadowToast.getTextOfLatestToast());
        assertTrue(QBChatServer.getSessions().isEmpty());
        assertNull(nextStarted(screen));
    }

    @Test
    public void incomingCallAfterBootOpensCallScreen() {
        User me = signIn(newUser("Hugo"));
        User caller = newUser("Ines");
        // The boot broadcast alone, with no activity open, must queue the services that
        // runStartedServices expects.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        runStartedServices(app);

        // QBChatServer starts an audio call from the caller to this user. The app opens
        // CallActivity on its own, so the test polls the started-activity queue instead of asking
        // a screen.
        QBChatServer.startCallFrom(caller.qbId,
                Collections.singletonList(Integer.valueOf(me.qbId)), QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_AUDIO);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        CallActivity call = callScreen(shadowOf(app).getNextStartedActivity());
        assertEquals("Incoming audio call", text(call, CallActivity.TAG_CALL_TYPE));
        assertEquals("From: Ines Test", text(call, CallActivity.TAG_CALL_USERS));
    }

    @Test
    public void audioCallWithoutRecordPermissionOnlyAsksForIt() {
        // The permission is denied before sign-in. A tap on ivAudio must then only request
        // RECORD_AUDIO: no session reaches the server and no current session is set.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        User me = signIn(newUser("Jon"));
        befriend(me, newUser("Kai"));
        HomeActivity home = start(HomeActivity.class);
        runStartedServices(app);
        click(friendRow(home).findViewById(R.id.ivAudio));

        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(QBChatServer.getSessions().isEmpty());
        assertNull(WebRtcSessionManager.getInstance(app).getCurrentSession());
    }
}
