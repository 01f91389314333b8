/*
 * Lazily created singleton that wraps the QuickBlox chat SDK. Login and connection listeners go
 * through the QBChatService instance captured at construction. Dialog lists, history pages,
 * occupant lookups and group updates are asynchronous REST calls whose results arrive on the
 * callbacks passed in. getDialogs stores each result in QbDialogHolder before the caller hears of
 * it, so later lookups by id find those dialogs. leaveChatDialog reads the current chat user's id,
 * so it needs a completed chat login.
 */
package com.symetix.quickblox.chat.utils.chat;

import android.os.Bundle;
import android.util.Log;

import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBRestChatService;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.request.QBDialogRequestBuilder;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;
import com.symetix.quickblox.chat.utils.qb.QbDialogHolder;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

import java.util.ArrayList;

/**
 * Chat login, dialogs and history over the QuickBlox SDK.
 */
public class ChatHelper {

    private static final String TAG = ChatHelper.class.getSimpleName();
    public static final int CHAT_HISTORY_ITEMS_PER_PAGE = 50;
    /**
     * History is sorted on this server field, newest first in loadChatHistory.
     */
    private static final String CHAT_HISTORY_ITEMS_SORT_FIELD = "date_sent";

    private static ChatHelper instance;
    /**
     * Captured once, whereas getCurrentUser asks QBChatService on each call, which is why that
     * method can be static.
     */
    private final QBChatService qbChatService;

    public static synchronized ChatHelper getInstance() {
        if (instance == null) {
            instance = new ChatHelper();
        }
        return instance;
    }

    /**
     * The user logged in to chat, or null.
     */
    public static QBUser getCurrentUser() {
        return QBChatService.getInstance().getUser();
    }

    private ChatHelper() {
        qbChatService = QBChatService.getInstance();
    }

    public void addConnectionListener(ConnectionListener listener) {
        qbChatService.addConnectionListener(listener);
    }

    public void removeConnectionListener(ConnectionListener listener) {
        qbChatService.removeConnectionListener(listener);
    }

    public void loginToChat(QBUser user, QBEntityCallback<Void> callback) {
        qbChatService.login(user, callback);
    }

    public void join(QBChatDialog chatDialog, QBEntityCallback<Void> callback) {
        chatDialog.join(callback);
    }

    /**
     * Leaves the group and removes the current user from its occupants.
     */
    public void leaveChatDialog(final QBChatDialog chatDialog) throws XMPPException, SmackException.NotConnectedException {
        // Leaves the XMPP room first and synchronously, and the declared exceptions come from this
        // call. If it throws, the REST update below is never sent.
        chatDialog.leave();
        QBDialogRequestBuilder requestBuilder = new QBDialogRequestBuilder();
        // getCurrentUser returns null when no one is logged in to chat, so this line needs an
        // active chat login.
        requestBuilder.removeUsers(getCurrentUser().getId());
        // The REST update runs asynchronously, so the method returns before occupants change. On
        // success the local dialog takes the server's occupant list; on failure only a warning is
        // logged and the local list stays as it was.
        QBRestChatService.updateGroupChatDialog(chatDialog, requestBuilder).performAsync(new QBEntityCallback<QBChatDialog>() {
            @Override
            public void onSuccess(QBChatDialog updatedDialog, Bundle bundle) {
                chatDialog.setOccupantsIds(updatedDialog.getOccupants());
            }

            @Override
            public void onError(QBResponseException e) {
                Log.w(TAG, "Leaving dialog failed: " + e.getMessage());
            }
        });
    }

    public void getUsersFromDialog(QBChatDialog dialog, QBEntityCallback<ArrayList<QBUser>> callback) {
        // Looks up users by the occupant ids the local dialog object holds at this moment, so a
        // stale dialog gives a stale user list.
        QBUsers.getUsersByIDs(dialog.getOccupants()).performAsync(callback);
    }

    /**
     * One page of CHAT_HISTORY_ITEMS_PER_PAGE messages from skip, newest first.
     */
    public void loadChatHistory(QBChatDialog dialog, int skip, QBEntityCallback<ArrayList<QBChatMessage>> callback) {
        QBRequestGetBuilder requestBuilder = new QBRequestGetBuilder();
        // For example, skip 0 returns the newest 50 messages and skip 50 the 50 before those.
        requestBuilder.setSkip(skip);
        requestBuilder.setLimit(CHAT_HISTORY_ITEMS_PER_PAGE);
        requestBuilder.sortDesc(CHAT_HISTORY_ITEMS_SORT_FIELD);
        QBRestChatService.getDialogMessages(dialog, requestBuilder).performAsync(callback);
    }

    /**
     * The current user's dialogs; they are also kept in QbDialogHolder.
     */
    public void getDialogs(QBRequestGetBuilder requestBuilder, final QBEntityCallback<ArrayList<QBChatDialog>> callback) {
        // Wraps the caller's callback so that the holder is filled before onSuccess runs; errors
        // pass straight through unchanged.
        QBRestChatService.getChatDialogs(null, requestBuilder).performAsync(new QBEntityCallback<ArrayList<QBChatDialog>>() {
            @Override
            public void onSuccess(ArrayList<QBChatDialog> dialogs, Bundle bundle) {
                // Dialogs are stored by id, so fetching one again replaces its older copy.
                QbDialogHolder.getInstance().addDialogs(dialogs);
                callback.onSuccess(dialogs, bundle);
            }

            @Override
            public void onError(QBResponseException e) {
                callback.onError(e);
            }
        });
    }
}
