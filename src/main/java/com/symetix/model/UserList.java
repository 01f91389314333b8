/*
 * User list entry: Gson-exposed profile fields plus int flags is_friend, is_follow and my_isFollow
 * and a boolean is_selected.
 */
package com.symetix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * User List
 */
public class UserList {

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
	 * Private, unlike the other fields, and bound to the JSON key "long"; Gson reaches private
	 * fields by reflection.
	 */
	@SerializedName("long")
	@Expose
	private String longitude;
	@Expose
	public String address;
	@Expose
	public String timezone;
	@Expose
	public String country;
	@Expose
	public String image;
	@Expose
	public int is_friend;
	@Expose
	public int is_follow;
	@Expose
	public int my_isFollow;
	@Expose
	public boolean is_selected;
}
