/*
 * Empty marker object whose type alone carries the meaning; it has no fields.
 */
package com.symetix.event;

public class ChatRefreshData {

    public ChatRefreshData() {

    }
}
