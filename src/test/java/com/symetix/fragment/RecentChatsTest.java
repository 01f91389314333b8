/*
 * Tests the recent chats list that SimpleActivity shows when its Load_Fragment extra is
 * "ChatListFragment". One test drives the full path: dialogs created on the chat server as other
 * users, rows with names, unread counts and times, the local DBAdapter cache, filtering by name,
 * deleting a row, reloading on a NotifyRecentChatList event and opening a chat. The other starts
 * offline with nothing cached and checks that no dialog is left showing and that the list fragment
 * leaves the event bus when the activity is destroyed.
 */
package com.symetix.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quickblox.chat.QBChatServer;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.utils.DialogUtils;
import com.symetix.R;
import com.symetix.activity.SimpleActivity;
import com.symetix.event.NotifyRecentChatList;
import com.symetix.localDB.DBAdapter;
import com.symetix.AppTestBase;
import com.symetix.quickblox.chat.activity.ChatActivity;
import com.symetix.utility.AppConstant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Issue 7, job 7: recent chats in SimpleActivity: rows, cache, search, delete, reload, open. */
public class RecentChatsTest extends AppTestBase {

    @Test
    public void recentChatsListSearchDeleteReloadAndOpen() {
        User me = newUser("Ana"), ben = newUser("Ben"), cid = newUser("Cid"), dan = newUser("Dan");
        signIn(me);
        // Ben and Cid each open a private dialog with me; only Ben sends messages, two of them.
        QBChatDialog withBen = QBChatServer.createDialogAs(ben.qbId, DialogUtils.buildPrivateDialog(me.qbId));
        QBChatServer.createDialogAs(cid.qbId, DialogUtils.buildPrivateDialog(me.qbId));
        QBChatServer.sendMessageAs(ben.qbId, withBen.getDialogId(), "one");
        QBChatServer.sendMessageAs(ben.qbId, withBen.getDialogId(), "two");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleActivity.class);
        intent.putExtra(AppConstant.Load_Fragment, "ChatListFragment");
        SimpleActivity screen = start(SimpleActivity.class, intent);
        waitFor(() -> rows(screen).getChildCount() == 2);

        View first = rows(screen).getChildAt(0), second = rows(screen).getChildAt(1);
        // Ben's dialog comes first and carries the unread count 2 from its two messages.
        assertEquals(ben.fullName, text(first, R.id.tv_name));
        assertEquals("2", text(first, R.id.tvUnreadCount));
        assertEquals(View.VISIBLE, first.findViewById(R.id.tvTime).getVisibility());
        assertEquals(cid.fullName, text(second, R.id.tv_name));
        // Cid's dialog has no message, so its time view is gone.
        assertEquals(View.GONE, second.findViewById(R.id.tvTime).getVisibility());
        DBAdapter cache = new DBAdapter(screen);
        // Both rows were also written to the local cache under me's id.
        assertEquals(2, cache.getAllRecentChat(me.id).size());

        EditText search = screen.findViewById(R.id.etChatUserName);
        // The upper-case query still matches Cid's row.
        search.setText("CID");
        waitFor(() -> rows(screen).getChildCount() == 1);
        assertEquals(cid.fullName, text(rows(screen).getChildAt(0), R.id.tv_name));
        search.setText("");
        waitFor(() -> rows(screen).getChildCount() == 2);

        // Deleting Cid's row, row 1, removes it from the list and from the cache.
        click(rows(screen).getChildAt(1).findViewById(R.id.ll_delete));
        waitFor(() -> rows(screen).getChildCount() == 1);
        assertEquals(1, cache.getAllRecentChat(me.id).size());

        QBChatServer.createDialogAs(dan.qbId, DialogUtils.buildPrivateDialog(me.qbId));
        // After the refresh event the list counts 3, Ben, Cid and Dan: the reload lists the
        // server's dialogs, so the deleted Cid row returns alongside Dan's new one.
        EventBus.getDefault().post(new NotifyRecentChatList(true));
        waitFor(() -> rows(screen).getAdapter().getItemCount() == 3);

        // Tapping Ben's row starts ChatActivity with that dialog as the serializable "dialog"
        // extra.
        click(rows(screen).getChildAt(0).findViewById(R.id.ll_chat));
        Intent open = nextStarted(screen);
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(withBen.getDialogId(), ((QBChatDialog) open.getSerializableExtra("dialog")).getDialogId());
    }

    @Test
    public void offlineWithNoCacheLeavesNoProgressAndTheClosedScreenLeavesTheBus() {
        signIn(newUser("Eva"));
        android.net.ConnectivityManager network = (android.net.ConnectivityManager)
                app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // The network is gone before the screen starts, so it has neither server data nor cache to
        // show.
        org.robolectric.Shadows.shadowOf(network).setActiveNetworkInfo(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleActivity.class);
        intent.putExtra(AppConstant.Load_Fragment, "ChatListFragment");
        ActivityController<SimpleActivity> screen = Robolectric.buildActivity(SimpleActivity.class, intent).setup();
        waitFor(() -> true);
        // Offline with no cached rows, the latest dialog must not be left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        Fragment list = screen.get().getSupportFragmentManager().getFragments().get(0);
        assertTrue(EventBus.getDefault().isRegistered(list));
        // Pausing, stopping and destroying the activity must unregister the fragment that was
        // registered above.
        screen.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(list));
    }

    private static RecyclerView rows(SimpleActivity screen) {
        return screen.findViewById(R.id.rvChatList);
    }

}
