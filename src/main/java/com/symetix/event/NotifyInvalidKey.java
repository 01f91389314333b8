/*
 * Carries an invalid-key flag and an optional unread-count flag.
 */
package com.symetix.event;

public class NotifyInvalidKey {

    public boolean isInvalid,isUnreadCount;

    /**
     * Leaves isUnreadCount false.
     */
    public NotifyInvalidKey(boolean isInvalid){
        this.isInvalid = isInvalid;
    }

    public NotifyInvalidKey(boolean isInvalid,boolean isUnreadCount){
        this.isInvalid = isInvalid;
        this.isUnreadCount = isUnreadCount;
    }
}
