// Stand-in for the QuickBlox video sample helper: holds the current call session. An incoming
// session becomes current when no open session is there and goes to the listener.
package com.quickblox.sample.video.utils;

import android.content.Context;

import com.quickblox.sample.video.util.OnNewSessionListener;
import com.quickblox.videochat.webrtc.QBRTCClientSessionCallbacks;
import com.quickblox.videochat.webrtc.QBRTCSession;

public class WebRtcSessionManager implements QBRTCClientSessionCallbacks {

    private static WebRtcSessionManager instance;
    private QBRTCSession currentSession;
    private OnNewSessionListener onNewSessionListener;

    public static synchronized WebRtcSessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new WebRtcSessionManager();
        }
        return instance;
    }

    public QBRTCSession getCurrentSession() {
        return currentSession;
    }

    public void setCurrentSession(QBRTCSession currentSession) {
        this.currentSession = currentSession;
    }

    public void setOnNewSessionListener(OnNewSessionListener onNewSessionListener) {
        this.onNewSessionListener = onNewSessionListener;
    }

    @Override
    public void onReceiveNewSession(QBRTCSession session) {
        if (currentSession != null && !currentSession.isClosed()) {
            return;
        }
        currentSession = session;
        if (onNewSessionListener != null) {
            onNewSessionListener.onNewSession(session);
        }
    }
}
