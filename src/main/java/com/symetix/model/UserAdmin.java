/*
 * Holder for email, api_key, access_code, paging, language, timezone, postType and userid, all as
 * strings.
 */
package com.symetix.model;

/**
 * User admin details
 */
public class UserAdmin {
    public String email;
    public String api_key;
    public String access_code;
    public String timezone;
    public String pageNo;
    public String pageSize;
    public String language;
    public String postType;
    public String userid;
}
