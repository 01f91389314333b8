/*
 * Holds one refresh flag for wall posts, set at construction.
 */
package com.symetix.event;

public class NotifyWallPost {

    public NotifyWallPost(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    public boolean isRefresh;

}
