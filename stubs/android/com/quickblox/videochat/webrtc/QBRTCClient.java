// Stand-in for the QuickBlox video chat SDK: creates outgoing call sessions for the chat user and,
// once prepared to process calls, hands incoming sessions from QBChatServer to its listeners.
package com.quickblox.videochat.webrtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quickblox.chat.QBChatServer;
import com.quickblox.chat.QBChatService;

import java.util.ArrayList;
import java.util.List;

public class QBRTCClient {

    private static QBRTCClient instance;

    private final List<QBRTCClientSessionCallbacks> callbacks = new ArrayList<>();
    /** The chat user that receives calls, set by prepareToProcessCalls. */
    private Integer callUserId;

    public static synchronized QBRTCClient getInstance(Context context) {
        if (instance == null) {
            instance = new QBRTCClient();
        }
        return instance;
    }

    /**
     * @throws IllegalStateException when no user is logged in to chat
     */
    public QBRTCSession createNewSessionWithOpponents(List<Integer> opponents,
                                                     QBRTCTypes.QBConferenceType conferenceType) {
        if (!QBChatService.getInstance().isLoggedIn()) {
            throw new IllegalStateException("Not logged in to chat");
        }
        return QBChatServer.createSession(QBChatService.getInstance().getUser().getId(), opponents, conferenceType);
    }

    public void addSessionCallbacksListener(QBRTCClientSessionCallbacks listener) {
        if (!callbacks.contains(listener)) {
            callbacks.add(listener);
        }
    }

    public void prepareToProcessCalls() {
        if (!QBChatService.getInstance().isLoggedIn()) {
            throw new IllegalStateException("Not logged in to chat");
        }
        callUserId = QBChatService.getInstance().getUser().getId();
    }

    /** Called by QBChatServer for a call from another user; calls come over the chat, so none arrives once it is signed out. */
    public static synchronized void deliverIncoming(final QBRTCSession session) {
        final QBRTCClient client = instance;
        if (client == null || client.callUserId == null || !QBChatService.getInstance().isLoggedIn()
                || !session.getOpponents().contains(client.callUserId)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (QBRTCClientSessionCallbacks listener : new ArrayList<>(client.callbacks)) {
                    listener.onReceiveNewSession(session);
                }
            }
        });
    }

    public static synchronized void reset() {
        instance = null;
    }
}
