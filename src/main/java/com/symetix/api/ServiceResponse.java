/*
 * Gson-mapped reply body; only status, message and responseCode carry @Expose, so a Gson set to
 * skip unexposed fields fills just those three.
 */
package com.symetix.api;

import com.google.gson.annotations.Expose;
import com.symetix.model.ProfileData;
import com.symetix.model.UserList;

import java.io.Serializable;
import java.util.List;

public class ServiceResponse implements Serializable {

    @Expose
    public String status;

    @Expose
    public String message;

    @Expose
    public String responseCode;

    public String responseMessage;

    public List<UserList> user_list;

    public ProfileData profile;

    public String userid;

    public String api_key;

}
