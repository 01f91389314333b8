/*
 * Carries a refresh flag; isUnreadCount is never set by the constructor, so it stays false.
 */
package com.symetix.event;

public class NotifyMyLoyalityEvent {

    public boolean isRefresh,isUnreadCount;

    public NotifyMyLoyalityEvent(boolean isRefresh){
        this.isRefresh = isRefresh;
    }
}
