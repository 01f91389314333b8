/*
 * Carries the details of a call request: the friend's QuickBlox ID, name, image, conference type,
 * and click and video flags.
 */
package com.symetix.event;

import com.quickblox.videochat.webrtc.QBRTCTypes;

import java.util.Map;

public class NotifyCallClick {

    /**
     * userInfo and callType are not set by the constructor and stay null and 0 unless assigned
     * directly.
     */
    public Map<String, String> userInfo;

    public boolean isClicked;
    public boolean isVideoCall;
    public String friendQBID;
    public String name;
    public String image;
    public int callType;

    public QBRTCTypes.QBConferenceType qbConferenceType;

    public NotifyCallClick(boolean isClicked, boolean isVideoCall, String friendQBID, String name, String image, QBRTCTypes.QBConferenceType qbConferenceType) {
        this.isClicked = isClicked;
        this.isVideoCall = isVideoCall;
        this.friendQBID = friendQBID;
        this.name = name;
        this.image = image;
        this.qbConferenceType = qbConferenceType;
    }

}
