package com.symetix.utility;

import com.quickblox.chat.model.QBChatMessage;

/**
 * Holds the chat message chosen for reply or forward between the chat screen and its adapter.
 */
public class ReplyMessage {
    private static ReplyMessage instance;
    private QBChatMessage qbChatMessage;
    private boolean forward;

    public static synchronized ReplyMessage getInstance() {
        if (instance == null) {
            instance = new ReplyMessage();
        }
        return instance;
    }

    public QBChatMessage getQbChatMessage() {
        return qbChatMessage;
    }

    public void setQbChatMessage(QBChatMessage qbChatMessage) {
        this.qbChatMessage = qbChatMessage;
    }

    public boolean isForward() {
        return forward;
    }

    public void setForward(boolean forward) {
        this.forward = forward;
    }
}
