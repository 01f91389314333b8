// Stand-in for the QuickBlox video chat SDK: told of incoming call sessions.
package com.quickblox.videochat.webrtc;

public interface QBRTCClientSessionCallbacks {

    void onReceiveNewSession(QBRTCSession session);
}
