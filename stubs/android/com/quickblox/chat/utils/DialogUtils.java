// Stand-in for the QuickBlox SDK: builds dialogs to be created with QBRestChatService.
package com.quickblox.chat.utils;

import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBDialogType;

import java.util.ArrayList;
import java.util.List;

public class DialogUtils {

    public static QBChatDialog buildPrivateDialog(Integer recipientId) {
        List<Integer> occupants = new ArrayList<>();
        occupants.add(recipientId);
        return buildDialog(null, QBDialogType.PRIVATE, occupants);
    }

    public static QBChatDialog buildDialog(String name, QBDialogType type, List<Integer> occupantIds) {
        QBChatDialog dialog = new QBChatDialog();
        dialog.setName(name);
        dialog.setType(type);
        dialog.setOccupantsIds(occupantIds);
        return dialog;
    }
}
