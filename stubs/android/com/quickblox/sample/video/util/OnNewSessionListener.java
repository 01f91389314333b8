// Stand-in for the QuickBlox video sample helper: told of a new incoming call session.
package com.quickblox.sample.video.util;

import com.quickblox.videochat.webrtc.QBRTCSession;

public interface OnNewSessionListener {

    void onNewSession(QBRTCSession session);
}
