/*
 * Hosts the signed-in app: a drawer whose row positions map to fragments or activities, a
 * container for the top-level fragment, and a separate followers and following area that takes the
 * screen in its place. EventBus events from other screens drive session end, badge redraws, wall
 * reloads, pending shares and outgoing calls. For that reason the activity registers in onCreate
 * and unregisters in onDestroy. Push intents are read both at creation and in onNewIntent, and may
 * open a chat, a list or an incoming call. Logout and an invalid API key both lead to endSession,
 * which clears stored state and restarts at login in a fresh task.
 */
package com.symetix.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.sample.core.utils.SharedPrefsHelper;
import com.quickblox.sample.video.activities.CallActivity;
import com.quickblox.sample.video.services.CallService;
import com.quickblox.sample.video.utils.QBEntityCallbackImpl;
import com.quickblox.sample.video.utils.WebRtcSessionManager;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;
import com.quickblox.videochat.webrtc.QBRTCClient;
import com.quickblox.videochat.webrtc.QBRTCSession;
import com.symetix.MyApplication;
import com.symetix.R;
import com.symetix.adapter.CustomDrawerAdapter;
import com.symetix.async.ServiceAsync;
import com.symetix.async.ServiceStatus;
import com.symetix.event.NotifyCallClick;
import com.symetix.event.NotifyInvalidKey;
import com.symetix.event.NotifyWallPost;
import com.symetix.event.ShareMessageEvent;
import com.symetix.fragment.AboutUsFragment;
import com.symetix.fragment.AllUserFragment;
import com.symetix.fragment.BlockedUserFragment;
import com.symetix.fragment.ChatListFragment;
import com.symetix.fragment.ComercioFragment;
import com.symetix.fragment.EventListFragment;
import com.symetix.fragment.FolloweringFragment;
import com.symetix.fragment.FollowersFragment;
import com.symetix.fragment.FriendRequestList;
import com.symetix.fragment.NotificationListFragment;
import com.symetix.fragment.PostListFragment;
import com.symetix.localDB.DBAdapter;
import com.symetix.model.DrawerItem;
import com.symetix.model.UserData;
import com.symetix.quickblox.QuickBloxStickyService;
import com.symetix.quickblox.call.VideoCallSessionManager;
import com.symetix.quickblox.chat.activity.ChatActivity;
import com.symetix.quickblox.chat.utils.chat.ChatHelper;
import com.symetix.quickblox.chat.utils.qb.QbDialogHolder;
import com.symetix.utility.CommonUtils;
import com.symetix.webservices.RequestURL;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen: a drawer of 14 rows (CustomDrawerAdapter calls SelectItem), the top-level fragments,
 * the followers/following lists with their search box, and the push, call and session hand-offs.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener {

    private Context context;
    private DrawerLayout drawerLayout;
    private ListView lvDrawer;
    private FrameLayout flContainer;
    private LinearLayout llFollow;
    private TextView tvBack, tvHeader, tvFollowers, tvFollowing;
    private EditText etTypeName;
    private CustomDrawerAdapter drawerAdapter;
    /**
     * Holds a share that arrived while the chat list was not on screen. onResume hands it to a new
     * chat list once and then clears it.
     */
    private ShareMessageEvent pendingShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The saved language is applied before setContentView, so the layout inflates with that
        // language's strings.
        MyApplication.checkDeviceLanguage(this);
        setContentView(R.layout.activity_home);
        findId();
        setListener();
        setTypeFace();
        setDrawer();
        // Registered here and unregistered in onDestroy, so events posted while the activity lives
        // reach the onEventMainThread methods below.
        EventBus.getDefault().register(this);
        // Incoming calls need the QuickBlox listener after sign-in, not only after a reboot.
        startService(new Intent(context, QuickBloxStickyService.class));
        // After a recreation the FragmentManager restores the last fragment, so the posts screen
        // is added only on a first start.
        if (savedInstanceState == null) {
            SelectItem(0);
        }
        // A launch from a push carries its extras in this first intent.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that later getIntent calls see the newest push rather than the intent that
        // created the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.checkDeviceLanguage(this);
        // Redraws the drawer so the unread badge reflects any count stored while the user was
        // away.
        drawerAdapter.notifyDataSetChanged();
        if (pendingShare != null) {
            SelectItem(1);
            // The replace in SelectItem is committed asynchronously. Running pending transactions
            // now makes the new ChatListFragment findable in flContainer before the share is
            // handed to it.
            getSupportFragmentManager().executePendingTransactions();
            ((ChatListFragment) getSupportFragmentManager().findFragmentById(R.id.flContainer)).shareOnLoad = pendingShare;
            // Cleared so the share is delivered only once.
            pendingShare = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so no further event reaches this activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first, and only with the drawer shut does it leave the
        // screen.
        if (drawerLayout.isDrawerOpen(lvDrawer)) {
            drawerLayout.closeDrawer(lvDrawer);
        } else {
            super.onBackPressed();
        }
    }

    private void findId() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        lvDrawer = (ListView) findViewById(R.id.lvDrawer);
        flContainer = (FrameLayout) findViewById(R.id.flContainer);
        llFollow = (LinearLayout) findViewById(R.id.llFollow);
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvHeader = (TextView) findViewById(R.id.tvHeader);
        tvFollowers = (TextView) findViewById(R.id.tvFollowers);
        tvFollowing = (TextView) findViewById(R.id.tvFollowing);
        etTypeName = (EditText) findViewById(R.id.etTypeName);
    }

    private void setListener() {
        tvBack.setOnClickListener(this);
        tvFollowers.setOnClickListener(this);
        tvFollowing.setOnClickListener(this);
    }

    private void setTypeFace() {
        tvHeader.setTypeface(CommonUtils.setFontRegularText(context));
        tvFollowers.setTypeface(CommonUtils.setFontRegularText(context));
        tvFollowing.setTypeface(CommonUtils.setFontRegularText(context));
        etTypeName.setTypeface(CommonUtils.setFontRegularText(context));
    }

    /**
     * Row order matters to the adapter: row 0 shows the logo, row 6 (notifications) carries the
     * UNREAD_COUNT badge and is zeroed on tap.
     */
    private void setDrawer() {
        List<DrawerItem> items = new ArrayList<>();
        items.add(new DrawerItem(getString(R.string.posts), R.mipmap.edit1, false, false));
        items.add(new DrawerItem(getString(R.string.chatnew), R.mipmap.icon3, false, false));
        items.add(new DrawerItem(getString(R.string.friends), R.mipmap.user, false, false));
        items.add(new DrawerItem(getString(R.string.event_list), R.mipmap.pin, false, false));
        items.add(new DrawerItem(getString(R.string.home_find_users), R.mipmap.profile, false, false));
        items.add(new DrawerItem(getString(R.string.home_follow), R.mipmap.like_icon, false, false));
        items.add(new DrawerItem(getString(R.string.notification_list), R.mipmap.like, true, false));
        items.add(new DrawerItem(getString(R.string.blocked_users), R.mipmap.ic_close, false, false));
        items.add(new DrawerItem(getString(R.string.trading), R.mipmap.dollar, false, true));
        items.add(new DrawerItem(getString(R.string.loyality), R.mipmap.like1, false, false));
        items.add(new DrawerItem(getString(R.string.record_list), R.mipmap.music, false, false));
        items.add(new DrawerItem(getString(R.string.aboutus), R.mipmap.ic_launcher, false, false));
        items.add(new DrawerItem(getString(R.string.home_logout), R.mipmap.back, false, false));
        items.add(new DrawerItem(getString(R.string.home_change_password), R.mipmap.edit1, false, false));
        // The adapter is kept in a field so onResume, openDrawer and the unread-count event can
        // all redraw the badge.
        drawerAdapter = new CustomDrawerAdapter(this, R.layout.custom_drawer_item, items);
        lvDrawer.setAdapter(drawerAdapter);
    }

    public void openDrawer() {
        // Redraws the rows so the badge shows the stored UNREAD_COUNT.
        drawerAdapter.notifyDataSetChanged();
        drawerLayout.openDrawer(lvDrawer);
    }

    public void SelectItem(int position) {
        // The drawer closes for every row, including rows that open another screen or a dialog.
        drawerLayout.closeDrawer(lvDrawer);
        // Stays null for rows 5, 9, 10, 12 and 13. Those rows show the follow area, start an
        // activity or open the logout dialog, so the current fragment is left in place.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new PostListFragment();
                break;
            case 1:
                fragment = new ChatListFragment();
                break;
            case 2:
                fragment = new FriendRequestList();
                break;
            case 3:
                fragment = new EventListFragment();
                break;
            case 4:
                fragment = new AllUserFragment();
                break;
            case 5:
                showFollow(true);
                break;
            case 6:
                fragment = new NotificationListFragment();
                break;
            case 7:
                fragment = new BlockedUserFragment();
                break;
            case 8:
                fragment = new ComercioFragment();
                break;
            case 9:
                Intent intent = new Intent(context, LoyaltyUserListActivity.class);
                // The loyalty list gets the country name saved under user_country_name.
                intent.putExtra("country_name", CommonUtils.getPreferencesString(context, "user_country_name"));
                startActivity(intent);
                break;
            case 10:
                startActivity(new Intent(context, RadioPlayActivity.class));
                break;
            case 11:
                fragment = new AboutUsFragment();
                break;
            case 12:
                showLogoutDialog();
                break;
            case 13:
                startActivity(new Intent(context, ResetPasswordActivity.class));
                break;
        }
        if (fragment != null) {
            // Showing a fragment hides the follow area again and removes its child fragment in the
            // same transaction, the reverse of showFollow.
            llFollow.setVisibility(View.GONE);
            flContainer.setVisibility(View.VISIBLE);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            if (fm.findFragmentById(R.id.flFollowChild) != null) {
                transaction.remove(fm.findFragmentById(R.id.flFollowChild));
            }
            // commit is asynchronous, so a caller that needs the fragment at once runs
            // executePendingTransactions, as onResume does.
            transaction.replace(R.id.flContainer, fragment).commit();
        }
    }

    /**
     * Followers and following read etTypeName from the activity, so the fragment in flContainer
     * (which may hold its own etTypeName) is removed first, in the same transaction.
     */
    private void showFollow(boolean followers) {
        flContainer.setVisibility(View.GONE);
        llFollow.setVisibility(View.VISIBLE);
        // followers chooses the header text and which tab gets the first colour and background
        // pair. The other tab gets the opposite pair.
        tvHeader.setText(followers ? R.string.home_followers : R.string.home_following);
        tvFollowers.setTextColor(getResources().getColor(followers ? R.color.colorPrimary : R.color.white));
        tvFollowers.setBackgroundResource(followers ? R.drawable.rounded_left_blue : R.drawable.rounded_left_white);
        tvFollowing.setTextColor(getResources().getColor(followers ? R.color.white : R.color.colorPrimary));
        tvFollowing.setBackgroundResource(followers ? R.drawable.rounded_right_white : R.drawable.rounded_right_blue);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (fm.findFragmentById(R.id.flContainer) != null) {
            transaction.remove(fm.findFragmentById(R.id.flContainer));
        }
        // A new fragment is built on every switch, so each tap reloads the list.
        transaction.replace(R.id.flFollowChild, followers ? new FollowersFragment() : new FolloweringFragment()).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBack:
                // The header's back control opens the drawer instead of leaving the screen.
                CommonUtils.hideKeyPad(this);
                openDrawer();
                break;
            case R.id.tvFollowers:
                showFollow(true);
                break;
            case R.id.tvFollowing:
                showFollow(false);
                break;
        }
    }

    /**
     * Extras of the push notifications: chat_ with "dialog", chat_list, friend_request, and type
     * callReceived.
     */
    private void handleIntent(Intent intent) {
        // Only intents with extras are read, so a plain launch keeps the default screen.
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        // The checks exclude each other and run in this order, so an intent carrying both chat_
        // and chat_list opens the chat.
        if (intent.getBooleanExtra("chat_", false) && intent.getSerializableExtra("dialog") != null) {
            final QBChatDialog pushed = (QBChatDialog) intent.getSerializableExtra("dialog");
            // If the dialog list is already loaded, the chat opens at once without signing in
            // again.
            if (QbDialogHolder.getInstance().getChatDialogById(pushed.getDialogId()) != null) {
                openPushedChat(pushed);
                return;
            }
            // Started from the push: the chat server's dialogs come first.
            QBUsers.signIn(SharedPrefsHelper.getInstance().getQbUser()).performAsync(new QBEntityCallbackImpl<QBUser>() {
                @Override
                public void onSuccess(QBUser user, Bundle args) {
                    // After sign-in the dialogs are requested. On success or on error the chat
                    // opens, falling back to the pushed copy when the dialog is not found.
                    ChatHelper.getInstance().getDialogs(new QBRequestGetBuilder(), new QBEntityCallbackImpl<ArrayList<QBChatDialog>>() {
                        @Override
                        public void onSuccess(ArrayList<QBChatDialog> dialogs, Bundle args) {
                            openPushedChat(pushed);
                        }

                        @Override
                        public void onError(QBResponseException e) {
                            openPushedChat(pushed);
                        }
                    });
                }

                @Override
                public void onError(QBResponseException e) {
                    // A failed sign-in still opens the chat from the pushed dialog, so tapping the
                    // push always opens a chat.
                    openPushedChat(pushed);
                }
            });
        } else if (intent.getBooleanExtra("chat_list", false)) {
            SelectItem(1);
        } else if (intent.getBooleanExtra("friend_request", false)) {
            SelectItem(2);
        } else if ("callReceived".equalsIgnoreCase(intent.getStringExtra("type"))) {
            // The call screen opens only while a current session exists; without one, the push is
            // ignored.
            if (WebRtcSessionManager.getInstance(context).getCurrentSession() != null) {
                // Passes true here, whereas placing a call in the NotifyCallClick handler passes
                // false.
                CallActivity.start(this, true, "");
            }
        }
    }

    /** The pushed dialog as the chat server holds it; the one built from the push only when there is none. */
    private void openPushedChat(QBChatDialog pushed) {
        QBChatDialog dialog = QbDialogHolder.getInstance().getChatDialogById(pushed.getDialogId());
        if (dialog == null) {
            dialog = pushed;
        }
        // A dialog built from a push has no type, and ChatActivity switches on it.
        if (dialog.getType() == null) {
            // Two occupants mean a one-to-one chat, and any other count or a missing list means a
            // group. For example, occupants {5, 9} give PRIVATE and {5, 9, 11} give GROUP.
            dialog.setType(dialog.getOccupants() != null && dialog.getOccupants().size() == 2 ? QBDialogType.PRIVATE : QBDialogType.GROUP);
        }
        Intent chatIntent = new Intent(context, ChatActivity.class);
        chatIntent.putExtra("dialog", dialog);
        startActivity(chatIntent);
    }

    public void onEventMainThread(NotifyInvalidKey event) {
        // isInvalid takes precedence over isUnreadCount when both are set.
        if (event.isInvalid) {
            endSession();
        } else if (event.isUnreadCount) {
            // A redraw is enough to show the new unread count in the notifications row.
            drawerAdapter.notifyDataSetChanged();
        }
    }

    /** WallAdapter posts this after an advert is removed: the posts screen reloads its wall. */
    public void onEventMainThread(NotifyWallPost event) {
        // Reloads only when the wall is on screen; SelectItem(0) replaces it with a fresh
        // PostListFragment.
        if (event.isRefresh && getSupportFragmentManager().findFragmentById(R.id.flContainer) instanceof PostListFragment) {
            SelectItem(0);
        }
    }

    /** ChatAdapter's Share from a chat opened elsewhere: the recent chats take it when home shows again. */
    public void onEventMainThread(ShareMessageEvent event) {
        // When the chat list is already showing, nothing is stored here.
        if (!(getSupportFragmentManager().findFragmentById(R.id.flContainer) instanceof ChatListFragment)) {
            pendingShare = event;
        }
    }

    public void onEventMainThread(NotifyCallClick event) {
        // Any open progress dialog is dismissed before the call starts.
        CommonUtils.disMissProgressDialog(context);
        List<Integer> opponents = new ArrayList<>();
        // The friend's QuickBlox id arrives as text and is parsed, so the call always has exactly
        // this one opponent.
        opponents.add(Integer.parseInt(event.friendQBID));
        try {
            // An IllegalStateException from session creation, storage or the screen start is
            // logged, and the call does not go ahead.
            QBRTCSession session = QBRTCClient.getInstance(this).createNewSessionWithOpponents(opponents, event.qbConferenceType);
            // The session is stored before the call screen starts.
            VideoCallSessionManager.getInstance(this).setCurrentSession(session);
            CallActivity.start(this, false);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void showLogoutDialog() {
        // A full-screen translucent dialog with no title bar that holds the logout layout.
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(LayoutInflater.from(context).inflate(R.layout.logout_dialog, null));
        ((TextView) dialog.findViewById(R.id.tvMsg)).setText(R.string.home_logout_confirm);
        dialog.findViewById(R.id.tvNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tvYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The confirm dialog is dismissed before the request so it does not stay over the
                // progress dialog.
                callLogoutService();
            }
        });
        dialog.show();
    }

    private void callLogoutService() {
        UserData userData = new UserData();
        userData.userid = CommonUtils.getPreferencesString(context, "user_id");
        userData.api_key = CommonUtils.getPreferencesString(context, "api_key");
        JsonObject jsonObject = (JsonObject) new Gson().toJsonTree(userData);
        // When offline, logout is refused with a toast and the session stays.
        if (CommonUtils.isNetworkAvailable(this)) {
            CommonUtils.showProgressDialog(context);
            new ServiceAsync(context, jsonObject.toString(), RequestURL.LOGOUT, "POST", new ServiceStatus() {
                @Override
                public void onSuccess(Object object) {
                    CommonUtils.disMissProgressDialog(context);
                    // Any reply ends the session, and the server's answer is not read.
                    endSession();
                }

                @Override
                public void onFailed(Object object) {
                    // The session ends on this device even when the server cannot be reached.
                    CommonUtils.disMissProgressDialog(context);
                    endSession();
                }
            }).execute("");
        } else {
            CommonUtils.showToast(context, getString(R.string.no_network_connection));
        }
    }

    /**
     * Clears the session keys that LoginActivity saves and SplashActivity reads, the trading access
     * code, the QuickBlox user and the local caches, signs the chat out, stops the call listener,
     * then opens login in a new task.
     */
    private void endSession() {
        // Guards against running twice, for example when an invalid-key event arrives during
        // logout. The finish call at the end makes isFinishing true.
        if (isFinishing()) {
            return;
        }
        CommonUtils.savePreferencesString(context, "user_id", "");
        CommonUtils.savePreferencesString(context, "api_key", "");
        CommonUtils.savePreferencesBoolean(context, "IS_USER_LOGIN", false);
        CommonUtils.savePreferencesString(context, "access_code", "");
        SharedPrefsHelper.getInstance().removeQbUser();
        // Cached posts and chat dialogs are deleted, so the next account starts without them.
        DBAdapter dbAdapter = new DBAdapter(context).open();
        dbAdapter.deleteAllPostData();
        dbAdapter.deleteAllDialogData();
        // The chat logout runs in the background, and its result is not awaited.
        QBChatService.getInstance().logout(new QBEntityCallbackImpl<Void>());
        stopService(new Intent(context, QuickBloxStickyService.class));
        // Both services are stopped, including the listener started in onCreate.
        stopService(new Intent(context, CallService.class));
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the back stack, so Back from login cannot
        // return to home.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
