/*
 * Lazily created, process-wide singleton that forwards an outgoing call session to
 * WebRtcSessionManager and holds no session state of its own.
 */
package com.symetix.quickblox.call;

import android.content.Context;

import com.quickblox.sample.video.utils.WebRtcSessionManager;
import com.quickblox.videochat.webrtc.QBRTCSession;

/**
 * Outgoing call sessions, kept in WebRtcSessionManager so that CallActivity finds them.
 */
public class VideoCallSessionManager {

    private static VideoCallSessionManager instance;
    private final WebRtcSessionManager webRtcSessionManager;

    public static synchronized VideoCallSessionManager getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context means the singleton does not hold on to the activity
            // that first called it.
            instance = new VideoCallSessionManager(context.getApplicationContext());
        }
        return instance;
    }

    private VideoCallSessionManager(Context context) {
        webRtcSessionManager = WebRtcSessionManager.getInstance(context);
    }

    public void setCurrentSession(QBRTCSession session) {
        webRtcSessionManager.setCurrentSession(session);
    }
}
