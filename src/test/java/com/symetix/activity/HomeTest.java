/*
 * Checks HomeActivity's side drawer, its sign-out and how it handles a rejected api key. Drawer
 * rows are built straight from the ListView's adapter and clicked through their llBackground view.
 * After each click, the fragment in flContainer or the next started activity is compared with what
 * that row should open. The logout test first fills the server session, preferences, the chat
 * login and the local cache. After sign-out it checks that each of these is empty, and that
 * neither the splash screen nor an incoming call restores the session.
 */
package com.symetix.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quickblox.chat.QBChatServer;
import com.quickblox.chat.utils.DialogUtils;
import com.quickblox.sample.core.utils.SharedPrefsHelper;
import com.quickblox.sample.video.utils.WebRtcSessionManager;
import com.quickblox.videochat.webrtc.QBRTCTypes;
import com.symetix.AppTestBase;
import com.symetix.R;
import com.symetix.fragment.AboutUsFragment;
import com.symetix.fragment.AllUserFragment;
import com.symetix.fragment.BlockedUserFragment;
import com.symetix.fragment.ChatListFragment;
import com.symetix.fragment.ComercioFragment;
import com.symetix.fragment.EventListFragment;
import com.symetix.fragment.FollowersFragment;
import com.symetix.fragment.FriendRequestList;
import com.symetix.fragment.NotificationListFragment;
import com.symetix.fragment.PostListFragment;
import com.symetix.localDB.DBAdapter;
import com.symetix.quickblox.CallTest;
import com.symetix.utility.CommonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestBase {

    private static View drawerRow(HomeActivity home, int position) {
        ListView lv = home.findViewById(R.id.lvDrawer);
        // Asks the adapter for the row's view instead of reading the ListView's children, so rows
        // that are not laid out can still be reached by position.
        return lv.getAdapter().getView(position, null, lv);
    }

    private static Fragment shown(HomeActivity home, int container) {
        return home.getSupportFragmentManager().findFragmentById(container);
    }

    @Test
    public void drawerRowsOpenTheirScreensWithBadgeAndPayIcon() {
        // The pay icon comes from the login answer (payImage), stored as pay_icon.
        User user = signIn(newUser("drawer"));
        assertTrue(user.json.get("payImage").getAsString().startsWith("http://127.0.0.1"));
        CommonUtils.savePreferencesString(RuntimeEnvironment.getApplication(), "UNREAD_COUNT", "3");
        HomeActivity home = start(HomeActivity.class);
        assertTrue(shown(home, R.id.flContainer) instanceof PostListFragment);

        // Indexed by drawer position; null marks rows that do not put a fragment into flContainer,
        // and those rows are checked after the loop.
        Class<?>[] fragments = {PostListFragment.class, ChatListFragment.class, FriendRequestList.class,
                EventListFragment.class, AllUserFragment.class, null, NotificationListFragment.class,
                BlockedUserFragment.class, ComercioFragment.class, null, null, AboutUsFragment.class};
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] == null) continue;
            View row = drawerRow(home, i);
            // Row 6 carries the unread badge fed by UNREAD_COUNT, saved as 3 above; opening the
            // row must reset the shown count to 0 on that same view.
            if (i == 6) {
                TextView badge = row.findViewById(R.id.tvNotificationcount);
                assertEquals(View.VISIBLE, badge.getVisibility());
                assertEquals("3", badge.getText().toString());
                click(row.findViewById(R.id.llBackground));
                assertEquals("0", badge.getText().toString());
            } else {
                click(row.findViewById(R.id.llBackground));
            }
            // The index goes into the failure message, so a mismatch names its row.
            assertEquals("row " + i, fragments[i], shown(home, R.id.flContainer).getClass());
        }
        // Row 5 opens the follow layout, with FollowersFragment in its own container,
        // flFollowChild.
        click(drawerRow(home, 5).findViewById(R.id.llBackground));
        assertEquals(View.VISIBLE, home.findViewById(R.id.llFollow).getVisibility());
        assertTrue(shown(home, R.id.flFollowChild) instanceof FollowersFragment);

        click(drawerRow(home, 9).findViewById(R.id.llBackground));
        Intent loyalty = nextStarted(home);
        assertEquals(LoyaltyUserListActivity.class.getName(), loyalty.getComponent().getClassName());
        // The loyalty list must be started with the country_name extra filled in.
        assertEquals("Chile", loyalty.getStringExtra("country_name"));
        click(drawerRow(home, 10).findViewById(R.id.llBackground));
        assertEquals(RadioPlayActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        // The label is checked so that index 13 is known to be the change-password entry.
        assertEquals("Change password", text(drawerRow(home, 13), R.id.drawer_itemName));
        click(drawerRow(home, 13).findViewById(R.id.llBackground));
        assertEquals(ResetPasswordActivity.class.getName(), nextStarted(home).getComponent().getClassName());

        // Row 8 shows the backend's 1x1 pay image in place of the dollar placeholder.
        final ImageView icon = drawerRow(home, 8).findViewById(R.id.drawer_icon);
        // The icon loads asynchronously, so the wait polls until it holds a bitmap of width 1.
        waitFor(() -> icon.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 1);
    }

    @Test
    public void logOutEndsTheSessionOnServerAndDevice() {
        User user = signIn(newUser("logout")), caller = newUser("caller");
        // Session state is seeded first: a cached wall post, a private dialog from another user,
        // an access code and a cleared call session.
        newPost(user, "cached on the wall");
        QBChatServer.createDialogAs(caller.qbId, DialogUtils.buildPrivateDialog(user.qbId));
        CommonUtils.savePreferencesString(app(), "access_code", "123456");
        WebRtcSessionManager.getInstance(app()).setCurrentSession(null);
        HomeActivity home = start(HomeActivity.class);
        // Runs the services the home screen started; the cache and call checks below depend on
        // them.
        CallTest.runStartedServices((Application) app());
        DBAdapter cache = new DBAdapter(home);
        waitFor(cache::checkWallPostDataStatus);
        home.SelectItem(1);
        // Selecting item 1 loads the chat list, so one recent chat is cached before logout.
        waitFor(() -> cache.getAllRecentChat(user.id).size() == 1);

        // Row 12 asks for confirmation in a dialog, and tvYes confirms it.
        click(drawerRow(home, 12).findViewById(R.id.llBackground));
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.tvYes));
        waitFor(home::isFinishing);
        assertEquals(LoginActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        assertFalse(CommonUtils.getPreferencesBoolean(home, "IS_USER_LOGIN"));
        // The old key must now be refused by the backend, which shows that the session ended on
        // the server too.
        assertEquals("Invalid api key", post("myPostList", "api_key", user.apiKey).get("responseMessage").getAsString());
        assertEquals("", CommonUtils.getPreferencesString(home, "access_code"));
        assertFalse(SharedPrefsHelper.getInstance().hasQbUser());
        assertFalse(cache.checkWallPostDataStatus());
        assertTrue(cache.getAllRecentChat(user.id).isEmpty());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Main-looper time is moved on seven seconds so the splash screen's timed step runs; its
        // next screen must not be HomeActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertNotEquals(HomeActivity.class.getName(), nextStarted(splash).getComponent().getClassName());

        // A call to the signed-out user must not start any screen from the finished home activity.
        QBChatServer.startCallFrom(caller.qbId, Collections.singletonList(user.qbId), QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_AUDIO);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(home).peekNextStartedActivity());
    }

    @Test
    public void invalidApiKeyAnswerGoesBackToLogin() {
        JsonObject answer = newUser("badkey").json;
        // The sign-in answer is given a key the backend rejects, so the home screen must finish,
        // open LoginActivity and clear IS_USER_LOGIN.
        answer.addProperty("api_key", "not-a-key");
        signIn(new User(answer));
        HomeActivity home = start(HomeActivity.class);
        waitFor(home::isFinishing);
        assertEquals(LoginActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        assertFalse(CommonUtils.getPreferencesBoolean(home, "IS_USER_LOGIN"));
    }
}
