/*
 * Carries a refresh flag together with an unread count held as a string.
 */
package com.symetix.event;

public class NotifyUnreadCount {

    public boolean isRefresh;
    public String count;

    public NotifyUnreadCount(boolean isRefresh,String count){
        this.count = count;
        this.isRefresh = isRefresh;
    }

}
