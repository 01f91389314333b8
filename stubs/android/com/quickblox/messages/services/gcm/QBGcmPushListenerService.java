// Stand-in for the QuickBlox messages SDK: base service for push messages. onMessageReceived is
// the entry a push (or a run) calls; it hands the "message" text to sendPushMessage.
package com.quickblox.messages.services.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

public abstract class QBGcmPushListenerService extends Service {

    private static final String TAG = QBGcmPushListenerService.class.getSimpleName();

    public void onMessageReceived(String from, Bundle data) {
        sendPushMessage(data, from, data.getString("message"));
    }

    public void sendPushMessage(Bundle data, String from, String message) {
        Log.d(TAG, "Push from " + from + ": " + message);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
