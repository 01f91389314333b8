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
import com.symetix.activity.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CallTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        QBChatServer.reset();
        WebRtcSessionManager.getInstance(app).setCurrentSession(null);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        WebRtcSessionManager.getInstance(app).setCurrentSession(null);
    }

    /** Runs the services the app started (QuickBloxStickyService, then CallService), as a device would. */
    static void runStartedServices(Application app) {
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
        assertEquals(CallActivity.class.getName(), intent.getComponent().getClassName());
        return start(CallActivity.class, intent);
    }

    static String text(CallActivity screen, String tag) {
        return ((TextView) screen.getWindow().getDecorView().findViewWithTag(tag)).getText().toString();
    }

    @Test
    public void videoCallFromFriendListOpensCallScreenAndHangsUp() {
        Accounts me = Accounts.signUp("Ana").signInOnDevice();
        Accounts friend = Accounts.signUp("Bruno");
        Accounts.befriend(me, friend);

        HomeActivity home = start(HomeActivity.class);
        runStartedServices(app);
        home.SelectItem(2);
        waitFor(() -> home.findViewById(R.id.rvChatList) != null
                && ((RecyclerView) home.findViewById(R.id.rvChatList)).getAdapter().getItemCount() == 1);
        RecyclerView rv = home.findViewById(R.id.rvChatList);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        click(rv.getChildAt(0).findViewById(R.id.ivVideo));

        QBRTCSession session = WebRtcSessionManager.getInstance(app).getCurrentSession();
        assertEquals(Collections.singletonList(Integer.valueOf(friend.qbId)), session.getOpponents());
        assertEquals(Integer.valueOf(me.qbId), session.getCallerID());
        CallActivity screen = callScreen(nextStarted(home));
        assertEquals("video call", text(screen, CallActivity.TAG_CALL_TYPE));
        assertEquals("Calling: Bruno Test", text(screen, CallActivity.TAG_CALL_USERS));

        click(screen.getWindow().getDecorView().findViewWithTag(CallActivity.TAG_HANG_UP));
        assertTrue(session.isClosed());
        assertTrue(screen.isFinishing());
    }
}
