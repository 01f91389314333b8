// Stand-in for the QuickBlox chat server (no network): users, dialogs, message history, read ids
// and call sessions kept in memory in this process. The SDK stand-in classes call it; the public
// static methods marked "peer" let a second user act (tests and runs need one), and reset()
// clears everything.
package com.quickblox.chat;

import android.text.TextUtils;

import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.chat.request.QBDialogRequestBuilder;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.users.model.QBUser;
import com.quickblox.videochat.webrtc.QBRTCClient;
import com.quickblox.videochat.webrtc.QBRTCSession;
import com.quickblox.videochat.webrtc.QBRTCTypes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class QBChatServer {

    private static final Map<Integer, QBUser> users = new LinkedHashMap<>();
    private static final Map<String, QBChatDialog> dialogs = new LinkedHashMap<>();
    private static final List<StoredMessage> messages = new ArrayList<>();
    private static final List<QBRTCSession> sessions = new ArrayList<>();
    /** The user of this process's REST session (signed in over QBUsers or the chat login). */
    private static QBUser sessionUser;
    private static long nextId = 1;

    private static class StoredMessage {
        String dialogId;
        QBChatMessage message;
        Set<Integer> hiddenFor = new HashSet<>();
    }

    // ---- peer and test surface ----

    /** Clears all server state and this process's chat connection and call client. */
    public static void reset() {
        users.clear();
        dialogs.clear();
        messages.clear();
        sessions.clear();
        sessionUser = null;
        QBChatService.getInstance().reset();
        QBRTCClient.reset();
    }

    /** Peer: registers a user as the app's backend would have created it. */
    public static QBUser addUser(int id, String login, String password, String fullName) {
        QBUser user = new QBUser();
        user.setId(id);
        user.setLogin(login);
        user.setPassword(password);
        user.setFullName(fullName);
        users.put(id, user);
        return copy(user);
    }

    /** A copy of the stored user, or null. */
    public static QBUser getUser(int id) {
        QBUser user = users.get(id);
        return user != null ? copy(user) : null;
    }

    /** Peer: a user creates a dialog (a private one with the same two occupants is reused). */
    public static QBChatDialog createDialogAs(int ownerId, QBChatDialog dialog) {
        return createDialog(dialog, ownerId);
    }

    /** Peer: the dialogs a user is in, as that user sees them. */
    public static List<QBChatDialog> getDialogsOf(int userId) {
        return getDialogs(userId, null, new QBRequestGetBuilder());
    }

    /** Peer: a user sends a text message into a dialog. */
    public static QBChatMessage sendMessageAs(int senderId, String dialogId, String body) {
        QBChatMessage message = new QBChatMessage();
        message.setBody(body);
        message.setProperty("save_to_history", "1");
        message.setDateSent(System.currentTimeMillis() / 1000);
        message.setMarkable(true);
        QBUser sender = users.get(senderId);
        if (sender != null) {
            message.setProperty("senderUsername", sender.getLogin());
        }
        return sendMessageAs(senderId, dialogId, message);
    }

    /** Peer: a user sends a message built by the caller (properties, attachments). */
    public static QBChatMessage sendMessageAs(int senderId, String dialogId, QBChatMessage message) {
        try {
            send(dialogId, message, senderId);
        } catch (QBResponseException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
        return copy(message);
    }

    /** Peer: the stored history of a dialog, oldest first. */
    public static List<QBChatMessage> getMessages(String dialogId) {
        List<QBChatMessage> result = new ArrayList<>();
        for (StoredMessage stored : messages) {
            if (stored.dialogId.equals(dialogId)) {
                result.add(copy(stored.message));
            }
        }
        return result;
    }

    /**
     * Peer: a user calls the opponents. The session reaches this process's call listeners when
     * CallService was started for one of the opponents.
     */
    public static QBRTCSession startCallFrom(int callerId, List<Integer> opponentIds,
                                             QBRTCTypes.QBConferenceType conferenceType) {
        QBRTCSession session = createSession(callerId, opponentIds, conferenceType);
        QBRTCClient.deliverIncoming(session);
        return session;
    }

    /** All call sessions, oldest first. */
    public static List<QBRTCSession> getSessions() {
        return new ArrayList<>(sessions);
    }

    // ---- used by the SDK stand-in ----

    /** Creates the user at the first sign-in; later sign-ins must give the same password. */
    public static QBUser signIn(QBUser user) throws QBResponseException {
        if (user == null || user.getId() == null) {
            throw new QBResponseException("Unauthorized");
        }
        QBUser stored = users.get(user.getId());
        if (stored == null) {
            stored = copy(user);
            users.put(user.getId(), stored);
        } else if (!TextUtils.equals(stored.getPassword(), user.getPassword())) {
            throw new QBResponseException("Unauthorized");
        }
        sessionUser = stored;
        return copy(stored);
    }

    public static QBUser requireSessionUser() throws QBResponseException {
        if (sessionUser == null) {
            throw new QBResponseException("Unauthorized");
        }
        return sessionUser;
    }

    public static QBUser updateSessionUser(QBUser changes) throws QBResponseException {
        QBUser user = requireSessionUser();
        if (changes.getFullName() != null) {
            user.setFullName(changes.getFullName());
        }
        if (changes.getWebsite() != null) {
            user.setWebsite(changes.getWebsite());
        }
        return copy(user);
    }

    /** Known users among the ids, without passwords. */
    public static ArrayList<QBUser> findUsers(Collection<Integer> ids) {
        ArrayList<QBUser> result = new ArrayList<>();
        for (Integer id : ids) {
            QBUser user = users.get(id);
            if (user != null) {
                QBUser found = copy(user);
                found.setPassword(null);
                result.add(found);
            }
        }
        return result;
    }

    public static QBChatDialog createDialog(QBChatDialog dialog, int ownerId) {
        List<Integer> occupants = new ArrayList<>(dialog.getOccupants());
        if (!occupants.contains(ownerId)) {
            occupants.add(ownerId);
        }
        if (dialog.getType() == QBDialogType.PRIVATE) {
            for (QBChatDialog existing : dialogs.values()) {
                if (existing.getType() == QBDialogType.PRIVATE
                        && new HashSet<>(existing.getOccupants()).equals(new HashSet<>(occupants))) {
                    return viewFor(existing, ownerId);
                }
            }
        }
        QBChatDialog created = new QBChatDialog();
        created.setDialogId(newId());
        created.setType(dialog.getType());
        created.setName(dialog.getName());
        created.setPhoto(dialog.getPhoto());
        created.setOccupantsIds(occupants);
        created.setUserId(ownerId);
        dialogs.put(created.getDialogId(), created);
        return viewFor(created, ownerId);
    }

    /** Dialogs of the user, latest activity first, paged by the builder. */
    public static ArrayList<QBChatDialog> getDialogs(int userId, QBDialogType type, QBRequestGetBuilder builder) {
        List<QBChatDialog> views = new ArrayList<>();
        for (QBChatDialog dialog : dialogs.values()) {
            if (dialog.getOccupants().contains(userId) && (type == null || dialog.getType() == type)) {
                views.add(0, viewFor(dialog, userId));
            }
        }
        Collections.sort(views, new Comparator<QBChatDialog>() {
            @Override
            public int compare(QBChatDialog a, QBChatDialog b) {
                return Long.compare(b.getLastMessageDateSent(), a.getLastMessageDateSent());
            }
        });
        return page(views, builder);
    }

    public static void checkOccupant(String dialogId, int userId) throws QBResponseException {
        QBChatDialog dialog = dialogs.get(dialogId);
        if (dialog == null) {
            throw new QBResponseException("Dialog not found");
        }
        if (dialog.getType() != QBDialogType.PUBLIC_GROUP && !dialog.getOccupants().contains(userId)) {
            throw new QBResponseException("Forbidden");
        }
    }

    /**
     * Gives the message its sender, date (if unset) and the sender's read id, keeps a copy in
     * the history when "save_to_history" is "1", and delivers it to this process's listeners. A
     * new message keeps its id; a message that the server already holds (a forward) is sent as a
     * copy under a new id.
     */
    public static void send(String dialogId, QBChatMessage message, int senderId) throws QBResponseException {
        checkOccupant(dialogId, senderId);
        QBChatDialog dialog = dialogs.get(dialogId);
        for (StoredMessage stored : messages) {
            if (stored.message.getId().equals(message.getId())) {
                message.setId(newId());
                break;
            }
        }
        message.setDialogId(dialogId);
        message.setSenderId(senderId);
        if (message.getDateSent() == 0) {
            message.setDateSent(System.currentTimeMillis() / 1000);
        }
        message.getReadIds().clear();
        message.getReadIds().add(senderId);
        if ("1".equals(message.getProperties().get("save_to_history"))) {
            StoredMessage stored = new StoredMessage();
            stored.dialogId = dialogId;
            stored.message = copy(message);
            messages.add(stored);
        }

        // Private messages are not echoed to their sender; group messages reach joined members.
        QBChatService chat = QBChatService.getInstance();
        QBUser me = chat.getUser();
        if (me == null || !dialog.getOccupants().contains(me.getId())
                && dialog.getType() != QBDialogType.PUBLIC_GROUP) {
            return;
        }
        if (dialog.getType() == QBDialogType.PRIVATE ? me.getId() == senderId : !chat.isJoined(dialogId)) {
            return;
        }
        chat.deliver(dialogId, copy(message), senderId);
    }

    /** A page of history, newest first when the builder sorts "date_sent" descending. */
    public static ArrayList<QBChatMessage> getHistory(String dialogId, int userId, QBRequestGetBuilder builder)
            throws QBResponseException {
        checkOccupant(dialogId, userId);
        List<QBChatMessage> result = new ArrayList<>();
        for (StoredMessage stored : messages) {
            if (stored.dialogId.equals(dialogId) && !stored.hiddenFor.contains(userId)) {
                result.add(copy(stored.message));
            }
        }
        Collections.sort(result, new Comparator<QBChatMessage>() {
            @Override
            public int compare(QBChatMessage a, QBChatMessage b) {
                return Long.compare(a.getDateSent(), b.getDateSent());
            }
        });
        if ("date_sent".equals(builder.getSortDescField())) {
            Collections.reverse(result);
        }
        return page(result, builder);
    }

    public static void markRead(String messageId, int userId) {
        for (StoredMessage stored : messages) {
            if (stored.message.getId().equals(messageId) && !stored.message.getReadIds().contains(userId)) {
                stored.message.getReadIds().add(userId);
            }
        }
    }

    /** Deletes for everyone when forced, otherwise hides the messages from the user only. */
    public static void deleteMessages(Set<String> messageIds, int userId, boolean force) {
        for (StoredMessage stored : new ArrayList<>(messages)) {
            if (messageIds.contains(stored.message.getId())) {
                if (force) {
                    messages.remove(stored);
                } else {
                    stored.hiddenFor.add(userId);
                }
            }
        }
    }

    /** Name (the builder's, else the dialog's), photo, occupants added and removed. */
    public static QBChatDialog updateGroupDialog(QBChatDialog dialog, QBDialogRequestBuilder builder, int userId)
            throws QBResponseException {
        checkOccupant(dialog.getDialogId(), userId);
        QBChatDialog stored = dialogs.get(dialog.getDialogId());
        if (stored.getType() == QBDialogType.PRIVATE) {
            throw new QBResponseException("Private dialogs can't be updated");
        }
        String name = builder.getName() != null ? builder.getName() : dialog.getName();
        if (name != null) {
            stored.setName(name);
        }
        if (dialog.getPhoto() != null) {
            stored.setPhoto(dialog.getPhoto());
        }
        List<Integer> occupants = new ArrayList<>(stored.getOccupants());
        for (Integer id : builder.getUsersToAdd()) {
            if (!occupants.contains(id)) {
                occupants.add(id);
            }
        }
        occupants.removeAll(builder.getUsersToRemove());
        stored.setOccupantsIds(occupants);
        return viewFor(stored, userId);
    }

    public static QBRTCSession createSession(int callerId, List<Integer> opponentIds,
                                             QBRTCTypes.QBConferenceType conferenceType) {
        QBRTCSession session = new QBRTCSession(UUID.randomUUID().toString(), callerId,
                new ArrayList<>(opponentIds), conferenceType);
        sessions.add(session);
        return session;
    }

    // ---- helpers ----

    /** The dialog as the user sees it: private name = the other occupant, last message, unread. */
    private static QBChatDialog viewFor(QBChatDialog dialog, int userId) {
        QBChatDialog view = copy(dialog);
        if (dialog.getType() == QBDialogType.PRIVATE) {
            for (Integer id : dialog.getOccupants()) {
                QBUser other = users.get(id);
                if (id != userId && other != null) {
                    view.setName(other.getFullName());
                }
            }
        }
        int unread = 0;
        for (StoredMessage stored : messages) {
            if (!stored.dialogId.equals(dialog.getDialogId()) || stored.hiddenFor.contains(userId)) {
                continue;
            }
            QBChatMessage message = stored.message;
            if (message.getDateSent() >= view.getLastMessageDateSent()) {
                view.setLastMessage(message.getBody());
                view.setLastMessageUserId(message.getSenderId());
                view.setLastMessageDateSent(message.getDateSent());
            }
            if (!message.getReadIds().contains(userId)) {
                unread++;
            }
        }
        view.setUnreadMessageCount(unread);
        return view;
    }

    private static <T> ArrayList<T> page(List<T> items, QBRequestGetBuilder builder) {
        int from = Math.min(builder.getSkip(), items.size());
        int to = builder.getLimit() > 0 ? Math.min(from + builder.getLimit(), items.size()) : items.size();
        return new ArrayList<>(items.subList(from, to));
    }

    private static String newId() {
        return String.format(Locale.US, "%024x", nextId++);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Serializable> T copy(T object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
