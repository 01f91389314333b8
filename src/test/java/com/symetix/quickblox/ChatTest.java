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
import com.symetix.R;
import com.symetix.activity.HomeActivity;
import com.symetix.quickblox.chat.activity.ChatActivity;
import com.symetix.quickblox.chat.utils.chat.ChatHelper;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Issue 7, jobs 1-4: open a chat from the friends list, send, receive, history. */
public class ChatTest extends ChatSupport {

    @Test
    public void openChatFromFriendList() {
        Person me = signUp("Ana"), friend = signUp("Ben");
        befriend(me, friend);
        signIn(me, friend);

        ChatActivity chat = openChatFromFriends(friend);

        assertEquals(friend.fullName(), ((TextView) chat.findViewById(R.id.tvHeader)).getText().toString());
        assertEquals(me.qbId, (int) ChatHelper.getCurrentUser().getId());
        List<QBChatDialog> dialogs = QBChatServer.getDialogsOf(me.qbId);
        assertEquals(1, dialogs.size());
        assertEquals(new HashSet<>(Arrays.asList(me.qbId, friend.qbId)), new HashSet<>(dialogs.get(0).getOccupants()));
    }

    /** Home screen, the service it starts (QuickBlox sign-in), friends row 2, the friend's chat row. */
    static ChatActivity openChatFromFriends(Person friend) {
        HomeActivity home = start(HomeActivity.class);
        Intent service = nextStartedService(home);
        org.robolectric.Robolectric.buildService(QuickBloxStickyService.class, service).create().startCommand(0, 1);
        home.SelectItem(2);
        waitFor(() -> {
            RecyclerView list = home.findViewById(R.id.rvChatList);
            return list != null && list.getChildCount() > 0;
        });
        click(((RecyclerView) home.findViewById(R.id.rvChatList)).getChildAt(0).findViewById(R.id.ll_friend));
        Intent intent = nextStarted(home);
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        return start(ChatActivity.class, intent);
    }

    static Intent nextStartedService(android.app.Activity a) {
        return org.robolectric.Shadows.shadowOf(a).getNextStartedService();
    }
}
