/*
 * Declares only the callback contract that a dialog-listing screen implements to hear of created,
 * updated and newly loaded dialogs.
 */
package com.symetix.quickblox.chat.managers;

import com.quickblox.chat.model.QBChatDialog;

/**
 * Dialog events for screens that list dialogs.
 */
public class DialogsManager {

    public interface ManagingDialogsCallbacks {

        void onDialogCreated(QBChatDialog chatDialog);

        void onDialogUpdated(String chatDialog);

        void onNewDialogLoaded(QBChatDialog chatDialog);
    }
}
