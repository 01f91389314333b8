/*
 * Holds one refresh flag for the recent chat list, set at construction.
 */
package com.symetix.event;

public class NotifyRecentChatList {

    public boolean isRefresh;

    public NotifyRecentChatList(boolean isRefresh){
        this.isRefresh = isRefresh;
    }
}
