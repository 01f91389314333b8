package com.symetix.utility;

import com.quickblox.sample.core.utils.SharedPrefsHelper;
import com.quickblox.users.model.QBUser;

/**
 * Keeps the QuickBlox user in the store the chat and call code read from.
 */
public class SharedPreferencesUtil {

    public static void saveQbUser(QBUser qbUser) {
        SharedPrefsHelper.getInstance().saveQbUser(qbUser);
    }
}
