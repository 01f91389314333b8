/*
 * Process-wide, in-memory cache of chat dialogs keyed by dialog id, filled by
 * ChatHelper.getDialogs and read back by id.
 */
package com.symetix.quickblox.chat.utils.qb;

import com.quickblox.chat.model.QBChatDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Dialogs loaded from the server, by id.
 */
public class QbDialogHolder {

    private static QbDialogHolder instance;
    private final Map<String, QBChatDialog> dialogsMap = new HashMap<>();

    public static synchronized QbDialogHolder getInstance() {
        if (instance == null) {
            instance = new QbDialogHolder();
        }
        return instance;
    }

    public void addDialogs(List<QBChatDialog> dialogs) {
        for (QBChatDialog dialog : dialogs) {
            // A later dialog with the same id overwrites the earlier one, and nothing here removes
            // entries.
            dialogsMap.put(dialog.getDialogId(), dialog);
        }
    }

    public QBChatDialog getChatDialogById(String dialogId) {
        // Returns null for an id that has never been loaded.
        return dialogsMap.get(dialogId);
    }
}
