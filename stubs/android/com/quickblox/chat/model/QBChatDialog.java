// Stand-in for the QuickBlox SDK: a chat dialog (private or group) with its occupants. Sending,
// joining, reading and listeners go through QBChatService and the in-process QBChatServer.
package com.quickblox.chat.model;

import com.quickblox.chat.QBChatServer;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.listeners.QBChatDialogMessageListener;
import com.quickblox.chat.listeners.QBChatDialogMessageSentListener;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.server.Performer;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QBChatDialog implements Serializable {

    private String dialogId;
    private String roomJid;
    private String name;
    private String photo;
    private QBDialogType type;
    private ArrayList<Integer> occupantsIds = new ArrayList<>();
    private Integer userId;
    private Integer unreadMessageCount;
    private String lastMessage;
    private Integer lastMessageUserId;
    private long lastMessageDateSent;
    private transient QBChatService chatService;

    public String getDialogId() {
        return dialogId;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public String getRoomJid() {
        return roomJid;
    }

    public void setRoomJid(String roomJid) {
        this.roomJid = roomJid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public QBDialogType getType() {
        return type;
    }

    public void setType(QBDialogType type) {
        this.type = type;
    }

    public List<Integer> getOccupants() {
        return occupantsIds;
    }

    public void setOccupantsIds(List<Integer> occupantsIds) {
        this.occupantsIds = new ArrayList<>(occupantsIds);
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Integer getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(Integer unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public Integer getLastMessageUserId() {
        return lastMessageUserId;
    }

    public void setLastMessageUserId(Integer lastMessageUserId) {
        this.lastMessageUserId = lastMessageUserId;
    }

    public long getLastMessageDateSent() {
        return lastMessageDateSent;
    }

    public void setLastMessageDateSent(long lastMessageDateSent) {
        this.lastMessageDateSent = lastMessageDateSent;
    }

    /**
     * The other occupant of a private dialog, seen from the chat user; -1 otherwise.
     */
    public int getRecipientId() {
        if (type != QBDialogType.PRIVATE || chat().getUser() == null) {
            return -1;
        }
        for (Integer id : occupantsIds) {
            if (!id.equals(chat().getUser().getId())) {
                return id;
            }
        }
        return -1;
    }

    public void initForChat(QBChatService chatService) {
        this.chatService = chatService;
    }

    private QBChatService chat() {
        return chatService != null ? chatService : QBChatService.getInstance();
    }

    public void addMessageListener(QBChatDialogMessageListener listener) {
        chat().addMessageListener(dialogId, listener);
    }

    public void removeMessageListrener(QBChatDialogMessageListener listener) {
        chat().removeMessageListener(dialogId, listener);
    }

    public void addMessageSentListener(QBChatDialogMessageSentListener listener) {
        chat().addMessageSentListener(dialogId, listener);
    }

    public boolean isJoined() {
        return chat().isJoined(dialogId);
    }

    /**
     * This join only checks that the user is logged in and is an occupant, then sets a flag in
     * QBChatService, and leave only clears that flag. The QuickBlox SDK instead joins and leaves
     * the group's chat room over its XMPP connection.
     */
    public void join(QBEntityCallback<Void> callback) {
        final QBChatService chat = chat();
        new Performer<Void>() {
            @Override
            protected Void run() throws QBResponseException {
                if (!chat.isLoggedIn()) {
                    throw new QBResponseException("Not connected to chat");
                }
                QBChatServer.checkOccupant(dialogId, chat.getUser().getId());
                chat.setJoined(dialogId, true);
                return null;
            }
        }.performAsync(callback);
    }

    public void leave() throws XMPPException, SmackException.NotConnectedException {
        if (!chat().isLoggedIn()) {
            throw new SmackException.NotConnectedException();
        }
        chat().setJoined(dialogId, false);
    }

    /**
     * The server gives the message its sender and read id; a message that it already holds gets
     * a new id, a new message keeps its own.
     */
    public void sendMessage(QBChatMessage message) throws SmackException.NotConnectedException {
        QBChatService chat = chat();
        if (!chat.isLoggedIn()) {
            throw new SmackException.NotConnectedException();
        }
        try {
            QBChatServer.send(dialogId, message, chat.getUser().getId());
        } catch (QBResponseException e) {
            throw new IllegalStateException(e.getMessage());
        }
        chat.notifyMessageSent(dialogId, message);
    }

    public void readMessage(QBChatMessage message) throws XMPPException, SmackException.NotConnectedException {
        QBChatService chat = chat();
        if (!chat.isLoggedIn()) {
            throw new SmackException.NotConnectedException();
        }
        Integer userId = chat.getUser().getId();
        QBChatServer.markRead(message.getId(), userId);
        if (!message.getReadIds().contains(userId)) {
            message.getReadIds().add(userId);
        }
    }
}
