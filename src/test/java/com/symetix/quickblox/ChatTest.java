/*
 * Robolectric tests of the chat screen: it can be opened from the friends list, a sent message
 * reaches server history, the list and a push to the friend, a received message shows and is
 * marked read, nothing arrives after the screen is left by its back control, and history pages
 * under date headers. Every test makes two users, befriends them and signs the first in before any
 * chat screen starts. The helpers build the chat intent from a dialog created on the server, then
 * reach the sticky-header list, its adapter and the dialog the intent carries.
 */
package com.symetix.quickblox;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quickblox.chat.QBChatServer;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.symetix.AppTestBase;
import com.symetix.R;
import com.symetix.activity.HomeActivity;
import com.symetix.quickblox.chat.activity.ChatActivity;
import com.symetix.quickblox.chat.utils.chat.ChatHelper;
import com.symetix.utility.TimeUtils;
import com.quickblox.chat.utils.DialogUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Issue 7, jobs 1-4: open a chat from the friends list, send, receive, history. */
public class ChatTest extends AppTestBase {

    @Test
    public void openChatFromFriendList() {
        User me = newUser("Ana"), friend = newUser("Ben");
        befriend(me, friend);
        signIn(me);

        ChatActivity chat = openChatFromFriends(friend);

        // The header shows the friend's full name, and signing in has made the first user the
        // current chat user.
        assertEquals(friend.fullName, ((TextView) chat.findViewById(R.id.tvHeader)).getText().toString());
        assertEquals(me.qbId, (int) ChatHelper.getCurrentUser().getId());
        List<QBChatDialog> dialogs = QBChatServer.getDialogsOf(me.qbId);
        assertEquals(1, dialogs.size());
        // The occupants are compared as sets, so their order in the dialog does not matter; there
        // must be exactly one dialog.
        assertEquals(new HashSet<>(Arrays.asList(me.qbId, friend.qbId)), new HashSet<>(dialogs.get(0).getOccupants()));
    }

    @Test
    public void sendTextShowsKeepsAndPushes() {
        User me = newUser("Ana"), friend = newUser("Ben");
        befriend(me, friend);
        signIn(me);
        ChatActivity chat = openChat(me, friend);

        ((EditText) chat.findViewById(R.id.etChat)).setText("Hello Ben");
        click(chat.findViewById(R.id.tvSend));

        // messages() gives -1 until the adapter exists, so this wait cannot pass before the list
        // is built.
        waitFor(() -> messages(chat) == 1);
        String dialogId = dialogOf(chat).getDialogId();
        List<QBChatMessage> history = QBChatServer.getMessages(dialogId);
        assertEquals(1, history.size());
        assertEquals("Hello Ben", history.get(0).getBody());
        View row = message(chat, 0);
        assertEquals("Hello Ben", text(row, R.id.tvUserMessage));
        // getDateSent() is in seconds; times 1000 gives the milliseconds compared with the row's
        // time text.
        assertEquals(TimeUtils.getTime(history.get(0).getDateSent() * 1000), text(row, R.id.tvTime));
        // The input box is emptied once the message is sent.
        assertEquals("", ((EditText) chat.findViewById(R.id.etChat)).getText().toString());

        // The push can come after the row shows, so it gets its own wait before its data keys are
        // read.
        waitFor(() -> pushTo(friend) != null);
        JsonObject push = pushTo(friend).getAsJsonObject("data");
        assertEquals("realTimeChat", push.get("tp").getAsString());
        assertEquals("0", push.get("md").getAsString());
        assertEquals("Hello Ben", push.get("message").getAsString());
        assertEquals(String.valueOf(me.qbId), push.get("mSID").getAsString());
        assertEquals(dialogId, push.get("qbdialogID").getAsString());
    }

    @Test
    public void receivedMessageShowsAndIsRead() {
        User me = newUser("Ana"), friend = newUser("Ben");
        befriend(me, friend);
        signIn(me);
        ChatActivity chat = openChat(me, friend);
        // The list must be built before the friend sends, so the message arrives while the screen
        // is listening.
        waitFor(() -> adapter(chat) != null);

        String dialogId = dialogOf(chat).getDialogId();
        QBChatServer.sendMessageAs(friend.qbId, dialogId, "Hi Ana");

        waitFor(() -> messages(chat) == 1);
        // shown() reads the row the list laid out, so its visibility is what is on screen rather
        // than a freshly bound row.
        View row = shown(chat, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.llOtherUser).getVisibility());
        assertEquals("Hi Ana", text(row, R.id.tvOtherMsg));
        // The server's read ids now hold the signed-in user, so showing the message also marked it
        // read.
        assertTrue(QBChatServer.getMessages(dialogId).get(0).getReadIds().contains(me.qbId));
    }

    @Test
    public void chatLeftByTheTitleBarBackGetsNoMoreMessages() {
        User me = newUser("Ana"), friend = newUser("Ben");
        befriend(me, friend);
        signIn(me);
        // A controller is kept so the test can drive the later lifecycle steps itself.
        ActivityController<ChatActivity> screen = Robolectric.buildActivity(ChatActivity.class, chatIntent(me, friend)).setup();
        ChatActivity chat = screen.get();
        waitFor(() -> adapter(chat) != null);

        click(chat.findViewById(R.id.tvBack));
        assertTrue(chat.isFinishing());
        // Robolectric only marks the activity finishing, so pause, stop and destroy are run by
        // hand before the friend sends.
        screen.pause().stop().destroy();
        QBChatServer.sendMessageAs(friend.qbId, dialogOf(chat).getDialogId(), "Still there?");
        waitFor(() -> true);
        assertEquals(0, messages(chat));
    }

    @Test
    public void historyUnderDateHeadersAndOlderPageOnScrollUp() {
        User me = newUser("Ana"), friend = newUser("Ben");
        befriend(me, friend);
        signIn(me);
        // The friend creates this dialog, so the signed-in user only joins it when the chat opens.
        QBChatDialog dialog = QBChatServer.createDialogAs(friend.qbId, DialogUtils.buildPrivateDialog(me.qbId));
        java.util.Calendar noon = java.util.Calendar.getInstance();
        noon.set(java.util.Calendar.HOUR_OF_DAY, 12);
        // Noon keeps every stamp, at most 109 seconds later, inside the same day; yesterday is
        // exactly 86400 seconds earlier.
        long today = noon.getTimeInMillis() / 1000, yesterday = today - 24 * 3600;
        for (int i = 0; i < 110; i++) {
            QBChatMessage m = new QBChatMessage();
            m.setBody("m" + i);
            m.setProperty("save_to_history", "1");
            // Messages 0 to 9 fall on yesterday and 10 to 109 on today; adding i keeps the times
            // strictly rising, e.g. m9 at yesterday+9, m10 at today+10.
            m.setDateSent((i < 10 ? yesterday : today) + i);
            // Even numbers come from the friend, odd ones from the signed-in user.
            QBChatServer.sendMessageAs(i % 2 == 0 ? friend.qbId : me.qbId, dialog.getDialogId(), m);
        }

        // The first page opens at its top row, which asks for the second page at once.
        ChatActivity chat = openChat(me, friend);
        // The first page holds the 100 newest of the 110 messages, m10 to m109, all from today.
        waitFor(() -> messages(chat) == 100);
        assertEquals("m10", ((QBChatMessage) adapter(chat).getItem(0)).getBody());
        assertEquals("m109", ((QBChatMessage) adapter(chat).getItem(99)).getBody());
        assertEquals(TimeUtils.getDate(today * 1000), text(adapter(chat).getHeaderView(0, null, list(chat)), R.id.header_date_textview));

        list(chat).setSelection(0);
        // Selecting the top row again is the scroll-up; the wait needs the 10 older rows, m0 to
        // m9.
        waitFor(() -> messages(chat) == 110);
        StickyListHeadersAdapter adapter = adapter(chat);
        assertEquals("m0", ((QBChatMessage) adapter.getItem(0)).getBody());
        assertEquals(TimeUtils.getDate(yesterday * 1000), text(adapter.getHeaderView(0, null, list(chat)), R.id.header_date_textview));
        // Rows 9 and 10 cross from yesterday to today, so their header ids differ while rows 10 to
        // 109 share one.
        assertTrue(adapter.getHeaderId(9) != adapter.getHeaderId(10));
        assertEquals(adapter.getHeaderId(10), adapter.getHeaderId(109));
    }

    static ChatActivity openChat(User me, User friend) {
        return start(ChatActivity.class, chatIntent(me, friend));
    }

    static Intent chatIntent(User me, User friend) {
        // The signed-in user creates the dialog with the friend, and it travels as the "dialog"
        // extra that dialogOf reads back.
        QBChatDialog dialog = QBChatServer.createDialogAs(me.qbId, DialogUtils.buildPrivateDialog(friend.qbId));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("dialog", dialog);
        intent.putExtra("otherUserImage1", "NO Image");
        return intent;
    }

    public static StickyListHeadersListView list(ChatActivity chat) {
        return chat.findViewById(R.id.list_chat_messages);
    }

    public static StickyListHeadersAdapter adapter(ChatActivity chat) {
        return list(chat).getAdapter();
    }

    public static int messages(ChatActivity chat) {
        // -1 means no adapter yet and 0 an empty one, so waits on a count cannot pass early.
        return adapter(chat) == null ? -1 : adapter(chat).getCount();
    }

    static QBChatDialog dialogOf(ChatActivity chat) {
        return (QBChatDialog) chat.getIntent().getSerializableExtra("dialog");
    }

    /** The row as the adapter binds it. */
    static View message(ChatActivity chat, int position) {
        // A null convertView makes the adapter bind a new row, independent of what the list shows.
        return adapter(chat).getView(position, null, list(chat).getWrappedList());
    }

    /** The row the list itself laid out on screen. */
    static View shown(ChatActivity chat, int position) {
        // getChildAt counts laid-out children, so the index matches the adapter position only
        // while the list shows from its first row.
        waitFor(() -> list(chat).getWrappedList().getChildCount() > position);
        return list(chat).getWrappedList().getChildAt(position);
    }



    /** Home screen, the service it starts (QuickBlox sign-in), friends row 2, the friend's chat row. */
    static ChatActivity openChatFromFriends(User friend) {
        HomeActivity home = start(HomeActivity.class);
        // Robolectric records started services without running them, so the sign-in service is
        // taken here and run by hand.
        Intent service = nextStartedService(home);
        org.robolectric.Robolectric.buildService(QuickBloxStickyService.class, service).create().startCommand(0, 1);
        home.SelectItem(2);
        waitFor(() -> {
            RecyclerView list = home.findViewById(R.id.rvChatList);
            return list != null && list.getChildCount() > 0;
        });
        // The first friend row is clicked; the activity it starts is only recorded, then checked
        // to be the chat screen.
        click(((RecyclerView) home.findViewById(R.id.rvChatList)).getChildAt(0).findViewById(R.id.ll_friend));
        Intent intent = nextStarted(home);
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        // Starting it with the recorded intent gives the chat screen the extras the app itself put
        // there.
        return start(ChatActivity.class, intent);
    }

    static Intent nextStartedService(android.app.Activity a) {
        // The shadow hands back the oldest service start it recorded and removes it, or null when
        // there is none.
        return org.robolectric.Shadows.shadowOf(a).getNextStartedService();
    }
}
