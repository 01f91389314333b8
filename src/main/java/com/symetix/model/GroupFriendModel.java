package com.symetix.model;

/**
 * A group member tile: the drawable resource id of its picture.
 */
public class GroupFriendModel {
    private int image;

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }
}
