/*
 * Holds one refresh flag for friend requests, set at construction.
 */
package com.symetix.event;

public class NotifyFriendRequest {

    public boolean isRefresh;

    public NotifyFriendRequest(boolean isRefresh){
        this.isRefresh = isRefresh;
    }
}
