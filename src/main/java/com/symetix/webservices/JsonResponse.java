/*
 * Holds a web-service reply as a flat set of public fields with no logic; one class serves every
 * call, and any field a reply does not set stays null.
 */
package com.symetix.webservices;

import com.symetix.model.CategoryListData;
import com.symetix.model.CommentList;
import com.symetix.model.CountryList;
import com.symetix.model.EventList;
import com.symetix.model.FriendData;
import com.symetix.model.Loyalty;
import com.symetix.model.NotificationData;
import com.symetix.model.Pagination;
import com.symetix.model.PostList;
import com.symetix.model.ProfileData;
import com.symetix.model.TaggedUsers;
import com.symetix.model.UserList;

import java.util.List;

public class JsonResponse {

	/**
	 * The status code arrives as a string, so compare it with equals against its string form.
	 */
	public String responseCode;
	public String responseMessage;
	public ProfileData profile;
	/**
	 * Two profile fields of the same type coexist, so callers must read whichever one their reply
	 * fills.
	 */
	public ProfileData profile_data;
	public List<UserList> usersList;
	public List<CategoryListData> categoryList;
	public List<UserList> userList;
	public List<UserList> user_list;
	public List<FriendData> receivedRequest;
	public List<PostList> postList;
	public String userid;
	/**
	 * This count, unreadCount and totalPages are strings; parsing them fails on null or
	 * non-numeric text.
	 */
	public String postLikeCount;
	public String commentCount;
	public String isPostLiked;
	public List<CommentList> comments;
	public PostList post_detail;
	public List<EventList> eventList;
	public String payImage;
	public String emailID;
	public String access_code;
	public String api_key;
	public String contentDetails;
	public List<NotificationData> notificationList;
	public String unreadCount;
	public UserList userDetails;
	public String notificationType;
	public String userID;
	public List<CountryList> countryList;
	public List<TaggedUsers> taggedUsers;
	public List<Loyalty> loyalityList;
	public Pagination pagination;
	public String totalPages;
	public String visibilityType;
}
