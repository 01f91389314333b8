package com.symetix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Profile Details
 */
public class ProfileData {
    @Expose
    public String userid;
    @Expose
    public String qb_id;
    @Expose
    public String username;
    @Expose
    public String email;
    @Expose
    public String first_name;
    @Expose
    public String last_name;
    @Expose
    public String gender;
    @Expose
    public String dob;
    @Expose
    public String lat;
    /**
     * Mapped to the JSON key "long", a Java keyword, so the field needs another name.
     */
    @SerializedName("long")
    @Expose
    public String longitude;
    @Expose
    public String address;
    @Expose
    public String timezone;
    @Expose
    public String country;
    @Expose
    public String image;
}
