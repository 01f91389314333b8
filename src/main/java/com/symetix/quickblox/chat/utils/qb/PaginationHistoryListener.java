package com.symetix.quickblox.chat.utils.qb;

/**
 * Asked for the next (older) page of chat history.
 */
public interface PaginationHistoryListener {

    void downloadMore();
}
