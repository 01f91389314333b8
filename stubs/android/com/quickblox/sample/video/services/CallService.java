// Stand-in for the QuickBlox video sample's call service: logs the user in to chat for calls and
// hands incoming call sessions to WebRtcSessionManager.
package com.quickblox.sample.video.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.quickblox.chat.QBChatService;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.sample.video.utils.WebRtcSessionManager;
import com.quickblox.users.model.QBUser;
import com.quickblox.videochat.webrtc.QBRTCClient;

public class CallService extends Service {

    private static final String TAG = CallService.class.getSimpleName();
    private static final String EXTRA_QB_USER = "qb_user";

    public static void start(Context context, QBUser qbUser) {
        Intent intent = new Intent(context, CallService.class);
        intent.putExtra(EXTRA_QB_USER, qbUser);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        QBUser user = intent != null ? (QBUser) intent.getSerializableExtra(EXTRA_QB_USER) : null;
        if (user != null) {
            QBChatService.getInstance().login(user, new QBEntityCallback<Void>() {
                @Override
                public void onSuccess(Void result, Bundle params) {
                    QBRTCClient client = QBRTCClient.getInstance(CallService.this);
                    client.addSessionCallbacksListener(WebRtcSessionManager.getInstance(CallService.this));
                    client.prepareToProcessCalls();
                }

                @Override
                public void onError(QBResponseException e) {
                    Log.w(TAG, "Chat login for calls failed: " + e.getMessage());
                }
            });
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
