/*
 * Exercises the long-press menu on chat message rows: reply, forward, delete and share, with
 * QBChatServer as the message store. Tests open chats through ChatTest.openChat. Messages arrive
 * either by typing into etChat and tapping tvSend, or through QBChatServer.sendMessageAs on the
 * friend's behalf. A menu entry is then picked through menu. A pending reply is held by
 * ReplyMessage.getInstance(), so clearPendingReply empties it after each test. Shown message
 * counts come from ChatTest.messages and are polled with waitFor rather than checked once.
 */
package com.symetix.quickblox;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.quickblox.chat.QBChatServer;
import com.quickblox.chat.model.QBAttachment;
import com.quickblox.chat.model.QBChatMessage;
import com.symetix.AppTestBase;
import com.symetix.R;
import com.symetix.activity.HomeActivity;
import com.symetix.quickblox.chat.activity.ChatActivity;
import com.symetix.utility.ReplyMessage;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.symetix.quickblox.ChatTest.messages;
import static com.symetix.quickblox.ChatTest.dialogOf;
import static com.symetix.quickblox.ChatTest.openChat;
import static com.symetix.quickblox.ChatTest.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Issue 7, job 6: reply, forward, delete and share from a message's long-press menu. */
public class ChatActionsTest extends AppTestBase {

    @After
    public void clearPendingReply() {
        ReplyMessage.getInstance().setQbChatMessage(null);
    }

    @Test
    public void replyCarriesTheRepliedMessage() {
        User me = newUser("Ana"), friend = newUser("Ben");
        befriend(me, friend);
        signIn(me);
        ChatActivity chat = openChat(me, friend);
        // The empty history must load before the friend's message is sent, so that the count of 1
        // afterwards is exactly that message.
        waitFor(() -> messages(chat) == 0);
        QBChatMessage question = QBChatServer.sendMessageAs(friend.qbId, dialogOf(chat).getDialogId(), "Lunch?");
        waitFor(() -> messages(chat) == 1);

        // Messages from the other user are long-pressed on llOtherUser; the user's own messages
        // are pressed on llUser.
        menu(message(chat, 0).findViewById(R.id.llOtherUser), R.id.tvReply);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.rlReply).getVisibility());
        assertEquals("Lunch?", text(chat.findViewById(R.id.rlReply), R.id.tvReplyMessage));
        ((EditText) chat.findViewById(R.id.etChat)).setText("Sure");
        click(chat.findViewById(R.id.tvSend));

        waitFor(() -> messages(chat) == 2);
        QBChatMessage answer = QBChatServer.getMessages(dialogOf(chat).getDialogId()).get(1);
        // A reply is stored as properties of the sent message. isReply is "yes", replyMessageID is
        // the original's id and replyMessageContent is its body. The new row shows that quote in
        // llReply, and the compose area's rlReply hides again.
        assertEquals("yes", answer.getProperties().get("isReply"));
        assertEquals(question.getId(), answer.getProperties().get("replyMessageID"));
        assertEquals("Lunch?", answer.getProperties().get("replyMessageContent"));
        View row = message(chat, 1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.llReply).getVisibility());
        assertEquals("Lunch?", text(row, R.id.tvReplyMessage));
        assertEquals(View.GONE, chat.findViewById(R.id.rlReply).getVisibility());
    }

    @Test
    public void forwardGoesToTheNextChatAndDeleteRemoves() {
        User me = newUser("Ana"), ben = newUser("Ben"), cid = newUser("Cid");
        befriend(me, ben);
        befriend(me, cid);
        signIn(me);
        ChatActivity withBen = openChat(me, ben);
        ((EditText) withBen.findViewById(R.id.etChat)).setText("See you at 8");
        click(withBen.findViewById(R.id.tvSend));
        waitFor(() -> messages(withBen) == 1);

        // Forward finishes the current chat. The message is then sent in the next chat opened,
        // here Cid's, whose dialog ends up with one copy carrying the same body.
        menu(message(withBen, 0).findViewById(R.id.llUser), R.id.tvForward);
        assertTrue(withBen.isFinishing());
        ChatActivity withCid = openChat(me, cid);
        waitFor(() -> messages(withCid) == 1);
        List<QBChatMessage> forwarded = QBChatServer.getMessages(dialogOf(withCid).getDialogId());
        assertEquals(1, forwarded.size());
        assertEquals("See you at 8", forwarded.get(0).getBody());

        // Delete removes the message from Cid's dialog only. Reopening both chats shows 0 for Cid
        // and still 1 for Ben. Waiting for a non-null adapter lets each reopened chat load before
        // it is counted.
        menu(message(withCid, 0).findViewById(R.id.llUser), R.id.tvDelete);
        waitFor(() -> messages(withCid) == 0);
        ChatActivity reopened = openChat(me, cid);
        waitFor(() -> ChatTest.adapter(reopened) != null);
        assertEquals(0, messages(reopened));
        ChatActivity original = openChat(me, ben);
        waitFor(() -> ChatTest.adapter(original) != null);
        assertEquals(1, messages(original));
    }

    @Test
    public void shareOpensRecentChatsAndTheChosenChatSendsIt() {
        User me = newUser("Ana"), ben = newUser("Ben"), cid = newUser("Cid");
        befriend(me, ben);
        befriend(me, cid);
        signIn(me);
        // Opening Cid's chat first creates that dialog, so the recent chats tab (SelectItem(1))
        // lists exactly one row before anything is shared.
        ChatTest.openChat(me, cid);
        HomeActivity home = start(HomeActivity.class);
        home.SelectItem(1);
        waitFor(() -> recentRows(home) == 1);

        ChatActivity withBen = openChat(me, ben);
        waitFor(() -> messages(withBen) == 0);
        QBChatMessage photo = new QBChatMessage();
        photo.setProperty("save_to_history", "1");
        QBAttachment attachment = new QBAttachment("image");
        attachment.setUrl("http://127.0.0.1:1/content/photo.jpg");
        photo.addAttachment(attachment);
        // Ben sends a message whose only content is an image attachment at that URL.
        QBChatServer.sendMessageAs(ben.qbId, dialogOf(withBen).getDialogId(), photo);
        waitFor(() -> messages(withBen) == 1);
        menu(message(withBen, 0).findViewById(R.id.llOtherUser), R.id.tvShare);

        // After Share, home's recent list shows the one chat. Tapping it starts ChatActivity with
        // the image URL under is_from_share_media. That chat then sends an image attachment with
        // the same URL to Cid's dialog.
        RecyclerView list = home.findViewById(R.id.rvChatList);
        waitFor(() -> list.getChildCount() == 1);
        click(list.getChildAt(0).findViewById(R.id.ll_chat));
        Intent open = nextStarted(home);
        assertEquals("http://127.0.0.1:1/content/photo.jpg", open.getStringExtra("is_from_share_media"));
        ChatActivity withCid = start(ChatActivity.class, open);
        waitFor(() -> messages(withCid) == 1);
        QBChatMessage shared = QBChatServer.getMessages(dialogOf(withCid).getDialogId()).get(0);
        QBAttachment sent = shared.getAttachments().iterator().next();
        assertEquals("image", sent.getType());
        assertEquals(attachment.getUrl(), sent.getUrl());
    }

    @Test
    public void shareFromAChatOpenedFromFriendsOpensRecentChatsWhenHomeShowsAgain() {
        User me = newUser("Ana"), ben = newUser("Ben");
        befriend(me, ben);
        signIn(me);
        // Home is built through a controller so its lifecycle can be driven. It is paused and
        // stopped before Share, then restarted and resumed after, and only then must the recent
        // chats appear. A text message travels under is_from_share rather than
        // is_from_share_media.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        home.SelectItem(2);
        ChatActivity withBen = openChat(me, ben);
        QBChatServer.sendMessageAs(ben.qbId, dialogOf(withBen).getDialogId(), "Look at this");
        waitFor(() -> messages(withBen) == 1);
        controller.pause().stop();
        menu(message(withBen, 0).findViewById(R.id.llOtherUser), R.id.tvShare);

        controller.restart().resume();
        RecyclerView list = home.findViewById(R.id.rvChatList);
        waitFor(() -> list.getChildCount() == 1);
        click(list.getChildAt(0).findViewById(R.id.ll_chat));
        assertEquals("Look at this", nextStarted(home).getStringExtra("is_from_share"));
    }

    /** Long-press a message row, then one entry of its menu. */
    static void menu(View row, int option) {
        // The long press opens a dialog. The entry is looked up in the latest dialog and must
        // exist before it is clicked.
        row.performLongClick();
        View entry = ShadowDialog.getLatestDialog().findViewById(option);
        assertNotNull(entry);
        click(entry);
    }

    static int recentRows(HomeActivity home) {
        RecyclerView list = home.findViewById(R.id.rvChatList);
        // Returns -1 while the list or its adapter is missing, so a wait for a count of 1 cannot
        // pass before the list is set up.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }
}
