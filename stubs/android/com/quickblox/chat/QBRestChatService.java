// Stand-in for the QuickBlox SDK: REST requests on dialogs and messages, answered by the
// in-process QBChatServer for the signed-in session user.
package com.quickblox.chat;

import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.chat.request.QBDialogRequestBuilder;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.core.server.Performer;

import java.util.ArrayList;
import java.util.Set;

public class QBRestChatService {

    public static Performer<QBChatDialog> createChatDialog(final QBChatDialog dialog) {
        return new Performer<QBChatDialog>() {
            @Override
            protected QBChatDialog run() throws QBResponseException {
                return QBChatServer.createDialog(dialog, QBChatServer.requireSessionUser().getId());
            }
        };
    }

    public static Performer<ArrayList<QBChatDialog>> getChatDialogs(final QBDialogType type,
                                                                   final QBRequestGetBuilder builder) {
        return new Performer<ArrayList<QBChatDialog>>() {
            @Override
            protected ArrayList<QBChatDialog> run() throws QBResponseException {
                return QBChatServer.getDialogs(QBChatServer.requireSessionUser().getId(), type, builder);
            }
        };
    }

    public static Performer<ArrayList<QBChatMessage>> getDialogMessages(final QBChatDialog dialog,
                                                                       final QBRequestGetBuilder builder) {
        return new Performer<ArrayList<QBChatMessage>>() {
            @Override
            protected ArrayList<QBChatMessage> run() throws QBResponseException {
                return QBChatServer.getHistory(dialog.getDialogId(), QBChatServer.requireSessionUser().getId(), builder);
            }
        };
    }

    public static Performer<QBChatDialog> updateGroupChatDialog(final QBChatDialog dialog,
                                                                final QBDialogRequestBuilder builder) {
        return new Performer<QBChatDialog>() {
            @Override
            protected QBChatDialog run() throws QBResponseException {
                return QBChatServer.updateGroupDialog(dialog, builder, QBChatServer.requireSessionUser().getId());
            }
        };
    }

    /**
     * forceDelete removes the messages for everyone; otherwise only for the session user.
     */
    public static Performer<Void> deleteMessages(final Set<String> messageIds, final boolean forceDelete) {
        return new Performer<Void>() {
            @Override
            protected Void run() throws QBResponseException {
                QBChatServer.deleteMessages(messageIds, QBChatServer.requireSessionUser().getId(), forceDelete);
                return null;
            }
        };
    }
}
