/*
 * Serializable record of a tagged user's profile: ID, qb_id, username, name parts, email, gender,
 * dob, timezone and image.
 */
package com.symetix.model;

import java.io.Serializable;

/**
 * Tagged users model
 */
public class TaggedUsers implements Serializable {
	public String gender;
	public String email;
	public String first_name;
	public String last_name;
	public String username;
	public String qb_id;
	public String dob;
	public String timezone;
	public String userid;
	public String image;


}
