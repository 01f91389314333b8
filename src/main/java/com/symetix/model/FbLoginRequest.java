/*
 * Request body for an Fb login, carrying location, profile fields, social_id, language, country,
 * timezone, and the device token and type, all as strings.
 */
package com.symetix.model;

/**
 * Fb login Request
 */
public class FbLoginRequest {
    public String latitude;
    public String longitude;
    public String address;
    public String username;
    public String email;
    public String image;
    public String first_name;
    public String last_name;
    public String dob;
    public String gender;
    public String social_id;
    public String language;
    public String country;
    public String timezone;
    public String deviceToken;
    public String deviceType;
}
