/*
 * One broad holder of user and request fields, from login and profile data to posts, events,
 * follows, passwords and paging; most are strings, with latitude and longitude as doubles.
 */
package com.symetix.model;

/**
 * Model for user details
 */
public class UserData {
    public String username;
    public String email;
    public String api_key;
    public String first_name;
    public String last_name;
    public String dob;
    public String gender;
    public String address;
    public String language;
    public String timezone;
    public String country;
    public String visibilityType;
    public String deviceType;
    public String deviceToken;
    public String postType;
    public String categoryID;
    public String description;
    public String userid;
    /**
     * lat is a string here, while latitude below is a double; they are separate fields.
     */
    public String lat;
    public static String lng = "long";
    public String image;
    public String otheruserid;
    public String postId;
    public String otherUid;
    public String message;
    public String action;
    public String search;
    public String eventType;
    public String eventName;
    public String dateTime;
    public String followType;
    public double longitude;
    public double latitude;
    public String notificationType;
    public String searchText;
    public String entityID;
    public String mediaFiles;
    public String requesterID;
    public String requesteeID;
    public String flagname;
    public String categoryType;
    public String newPassword;
    public String oldPassword;
    public String imageEXT;
    public String userID;
    public String loyalityId;
    public String advertId;
    public String pageNo;
    public String pageSize;
    public String type;
    public String password;
}
