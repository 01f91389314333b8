/*
 * Serializable chat list entry with a category label and an int strImages, both readable through
 * getters.
 */
package com.symetix.model;

import java.io.Serializable;

/**
 * Bean class for user chat details
 */
public class UserChatListModel implements Serializable {
    public String strCategory;
    public int strImages;

    public String getStrCategory() {
        return strCategory;
    }

    public int getStrImages() {
        return strImages;
    }
}
