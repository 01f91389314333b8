// Stand-in for the QuickBlox SDK: settings; holds the application context the stand-in needs
// (uploaded files are kept in its files dir).
package com.quickblox.core;

import android.content.Context;

public class QBSettings {

    private static QBSettings instance;
    private Context context;

    public static synchronized QBSettings getInstance() {
        if (instance == null) {
            instance = new QBSettings();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
