/*
 * Sticky background service that signs in the stored QuickBlox user, then starts CallService, and
 * listens for new WebRTC sessions to open CallActivity. onStartCommand registers the service as
 * the session listener and launches the sign-in; the sign-in callback saves the returned user
 * before starting CallService. The webRtcSessionManager field is set in onStartCommand and read in
 * onNewSession, so session handling depends on onStartCommand having run first.
 */
package com.symetix.quickblox;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.quickblox.core.exception.QBResponseException;
import com.quickblox.sample.core.utils.SharedPrefsHelper;
import com.quickblox.sample.video.VideoApp;
import com.quickblox.sample.video.activities.CallActivity;
import com.quickblox.sample.video.services.CallService;
import com.quickblox.sample.video.util.OnNewSessionListener;
import com.quickblox.sample.video.util.QBResRequestExecutor;
import com.quickblox.sample.video.utils.QBEntityCallbackImpl;
import com.quickblox.sample.video.utils.WebRtcSessionManager;
import com.quickblox.users.model.QBUser;
import com.quickblox.videochat.webrtc.QBRTCSession;

public class QuickBloxStickyService extends Service implements OnNewSessionListener{

    private WebRtcSessionManager webRtcSessionManager;
    private boolean isRunForCall;
    private IBinder mBinder;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start request, so each one re-registers the listener and signs in again.
        webRtcSessionManager = WebRtcSessionManager.getInstance(getApplicationContext());
        webRtcSessionManager.setOnNewSessionListener(this);
        qbLogin();
        // START_STICKY has the system recreate the service after it is killed, possibly with a
        // null intent, which this method does not read.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    private void qbLogin() {
        final QBUser qbUser = SharedPrefsHelper.getInstance().getQbUser();
        final QBResRequestExecutor qbResRequestExecutor = VideoApp.getInstance().getQbResRequestExecutor();
        // With no stored user, nothing happens and CallService is not started.
        if (qbUser != null) {
            qbResRequestExecutor.signInUser(qbUser, new QBEntityCallbackImpl<QBUser>() {
                @Override
                public void onSuccess(QBUser user, Bundle args) {
                    SharedPrefsHelper.getInstance().saveQbUser(user);
                    if (SharedPrefsHelper.getInstance().hasQbUser()) {
                        // Passes qbUser, read before sign-in, rather than the user returned in
                        // this callback.
                        CallService.start(getApplicationContext(), qbUser);
                    }
                }

                @Override
                public void onError(QBResponseException errors) {
                    // Failures are only logged; no retry is made.
                    Log.d("Application", errors.getMessage());
                }
            });
        }
    }

    @Override
    public void onNewSession(QBRTCSession session) {
        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        // The session argument is not used; the manager's current session decides whether
        // CallActivity opens.
        if (webRtcSessionManager.getCurrentSession() != null) {
            Log.d("Application", webRtcSessionManager.getCurrentSession().getSessionID());
            CallActivity.start(this, true, "");
        }
    }
}
