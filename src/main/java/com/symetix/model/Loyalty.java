/*
 * Serializable user profile plus loyalty fields (description, loyalityId, loyalityImage), mapped
 * by Gson with @Expose on most fields.
 */
package com.symetix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Loyalty implements Serializable {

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
	public String description;
	@Expose
	public String loyalityId;
	@Expose
	public String loyalityImage;
    public String isReported;

}
