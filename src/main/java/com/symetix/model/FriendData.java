/*
 * Serializable friend record with profile strings and two UI flags, isToShow and isSelected.
 */
package com.symetix.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Friend Details
 */
public class FriendData implements Serializable {
    public String userid;
    public String qb_id;
    public String username;
    public String dob;
    public String email;
    public String first_name;
    public String last_name;
    public String gender;
    public String timezone;
    @Expose
    public String country;
    public String image;

    public boolean isToShow;
    public boolean isSelected;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
