// Stand-in for the QuickBlox video chat SDK: a call session (no media: id, caller, opponents,
// conference type and whether it was hung up).
package com.quickblox.videochat.webrtc;

import java.util.List;
import java.util.Map;

public class QBRTCSession {

    private final String sessionID;
    private final Integer callerID;
    private final List<Integer> opponents;
    private final QBRTCTypes.QBConferenceType conferenceType;
    private boolean closed;

    public QBRTCSession(String sessionID, Integer callerID, List<Integer> opponents,
                        QBRTCTypes.QBConferenceType conferenceType) {
        this.sessionID = sessionID;
        this.callerID = callerID;
        this.opponents = opponents;
        this.conferenceType = conferenceType;
    }

    public String getSessionID() {
        return sessionID;
    }

    public Integer getCallerID() {
        return callerID;
    }

    public List<Integer> getOpponents() {
        return opponents;
    }

    public QBRTCTypes.QBConferenceType getConferenceType() {
        return conferenceType;
    }

    public void hangUp(Map<String, String> userInfo) {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }
}
