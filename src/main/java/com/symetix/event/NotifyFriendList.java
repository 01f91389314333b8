/*
 * Holds one refresh flag for the friend list, set at construction.
 */
package com.symetix.event;

public class NotifyFriendList {

    public boolean isRefresh;

    public NotifyFriendList(boolean isRefresh){
        this.isRefresh = isRefresh;
    }
}
