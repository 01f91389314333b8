// Stand-in for the QuickBlox sample helper: keeps the QuickBlox user in the app's preferences.
package com.quickblox.sample.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.quickblox.sample.video.VideoApp;
import com.quickblox.users.model.QBUser;

public class SharedPrefsHelper {

    private static final String SHARED_PREFS_NAME = "qb";
    private static final String QB_USER_ID = "qb_user_id";
    private static final String QB_USER_LOGIN = "qb_user_login";
    private static final String QB_USER_PASSWORD = "qb_user_password";
    private static final String QB_USER_FULL_NAME = "qb_user_full_name";

    private static SharedPrefsHelper instance;

    public static synchronized SharedPrefsHelper getInstance() {
        if (instance == null) {
            instance = new SharedPrefsHelper();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return VideoApp.getInstance().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void saveQbUser(QBUser qbUser) {
        prefs().edit()
                .putInt(QB_USER_ID, qbUser.getId())
                .putString(QB_USER_LOGIN, qbUser.getLogin())
                .putString(QB_USER_PASSWORD, qbUser.getPassword())
                .putString(QB_USER_FULL_NAME, qbUser.getFullName())
                .apply();
    }

    public void removeQbUser() {
        prefs().edit().remove(QB_USER_ID).remove(QB_USER_LOGIN).remove(QB_USER_PASSWORD).remove(QB_USER_FULL_NAME).apply();
    }

    public boolean hasQbUser() {
        return prefs().contains(QB_USER_ID);
    }

    /**
     * Null when no user was saved.
     */
    public QBUser getQbUser() {
        if (!hasQbUser()) {
            return null;
        }
        SharedPreferences prefs = prefs();
        QBUser user = new QBUser();
        user.setId(prefs.getInt(QB_USER_ID, 0));
        user.setLogin(prefs.getString(QB_USER_LOGIN, null));
        user.setPassword(prefs.getString(QB_USER_PASSWORD, null));
        user.setFullName(prefs.getString(QB_USER_FULL_NAME, null));
        return user;
    }
}
