/*
 * Passes each incoming push to the QuickBlox base handler first, then has the subclass show a
 * notification only while ActivityLifecycle reports the app in the background.
 */
package com.quickblox.sample.core.gcm;

import android.os.Bundle;

import com.quickblox.messages.services.gcm.QBGcmPushListenerService;
import com.quickblox.sample.core.utils.ActivityLifecycle;

public abstract class CoreGcmPushListenerService extends QBGcmPushListenerService{

    private static final String TAG = CoreGcmPushListenerService.class.getSimpleName();

    protected abstract void showNotification(String message);

    @Override
    public void sendPushMessage(Bundle data, String from, String message) {
        super.sendPushMessage(data, from, message);

        if (ActivityLifecycle.getInstance().isBackground()) {
        	showNotification(message);
        }
    }
}
