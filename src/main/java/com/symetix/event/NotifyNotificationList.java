/*
 * Holds one refresh flag for the notification list, set at construction.
 */
package com.symetix.event;

public class NotifyNotificationList {

    public boolean isRefresh;

    public NotifyNotificationList(boolean isRefresh){
        this.isRefresh = isRefresh;
    }
}
