// Stand-in for the QuickBlox SDK: the chat connection of this process. Holds the logged-in chat
// user, the joined group dialogs and the listeners that QBChatServer delivers to.
package com.quickblox.chat;

import android.os.Handler;
import android.os.Looper;

import com.quickblox.chat.listeners.QBChatDialogMessageListener;
import com.quickblox.chat.listeners.QBChatDialogMessageSentListener;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.server.Performer;
import com.quickblox.users.model.QBUser;

import org.jivesoftware.smack.ConnectionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QBChatService {

    private static QBChatService instance;

    private QBUser user;
    private final Set<String> joinedDialogs = new HashSet<>();
    private final Map<String, List<QBChatDialogMessageListener>> messageListeners = new HashMap<>();
    private final Map<String, List<QBChatDialogMessageSentListener>> sentListeners = new HashMap<>();
    private final List<ConnectionListener> connectionListeners = new ArrayList<>();

    public static synchronized QBChatService getInstance() {
        if (instance == null) {
            instance = new QBChatService();
        }
        return instance;
    }

    /**
     * Signs the user in to the chat server; the user is logged in as soon as this returns, the
     * callback runs later on the main looper.
     */
    public void login(final QBUser qbUser, QBEntityCallback<Void> callback) {
        new Performer<Void>() {
            @Override
            protected Void run() throws QBResponseException {
                QBUser signedIn = QBChatServer.signIn(qbUser);
                if (user == null || !user.getId().equals(signedIn.getId())) {
                    joinedDialogs.clear();
                }
                user = signedIn;
                for (ConnectionListener listener : new ArrayList<>(connectionListeners)) {
                    // Both calls get null for the connection here, and authenticated always
                    // reports a stream that was not resumed, where Smack passes the live
                    // XMPPConnection.
                    listener.connected(null);
                    listener.authenticated(null, false);
                }
                return null;
            }
        }.performAsync(callback);
    }

    /** Signs the user out of the chat: no message or call reaches this process for that user. */
    public void logout(QBEntityCallback<Void> callback) {
        new Performer<Void>() {
            @Override
            protected Void run() {
                user = null;
                joinedDialogs.clear();
                return null;
            }
        }.performAsync(callback);
    }

    public boolean isLoggedIn() {
        return user != null;
    }

    public QBUser getUser() {
        return user;
    }

    public void addConnectionListener(ConnectionListener listener) {
        if (listener != null && !connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(ConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public boolean isJoined(String dialogId) {
        return joinedDialogs.contains(dialogId);
    }

    public void setJoined(String dialogId, boolean joined) {
        if (joined) {
            joinedDialogs.add(dialogId);
        } else {
            joinedDialogs.remove(dialogId);
        }
    }

    public void addMessageListener(String dialogId, QBChatDialogMessageListener listener) {
        listFor(messageListeners, dialogId).add(listener);
    }

    public void removeMessageListener(String dialogId, QBChatDialogMessageListener listener) {
        listFor(messageListeners, dialogId).remove(listener);
    }

    public void addMessageSentListener(String dialogId, QBChatDialogMessageSentListener listener) {
        listFor(sentListeners, dialogId).add(listener);
    }

    /**
     * Called by QBChatServer: hands a message to the dialog's listeners on the main looper.
     */
    void deliver(final String dialogId, final QBChatMessage message, final Integer senderId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (QBChatDialogMessageListener listener : new ArrayList<>(listFor(messageListeners, dialogId))) {
                    listener.processMessage(dialogId, message, senderId);
                }
            }
        });
    }

    public void notifyMessageSent(final String dialogId, final QBChatMessage message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (QBChatDialogMessageSentListener listener : new ArrayList<>(listFor(sentListeners, dialogId))) {
                    listener.processMessageSent(dialogId, message);
                }
            }
        });
    }

    void reset() {
        user = null;
        joinedDialogs.clear();
        messageListeners.clear();
        sentListeners.clear();
        connectionListeners.clear();
    }

    private static <L> List<L> listFor(Map<String, List<L>> map, String dialogId) {
        List<L> list = map.get(dialogId);
        if (list == null) {
            list = new ArrayList<>();
            map.put(dialogId, list);
        }
        return list;
    }
}
