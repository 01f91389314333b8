/*
 * Holds the server base address and one endpoint address per web-service call as string constants.
 * The base is resolved once, and each endpoint is built by appending its path name to it, so every
 * call shares one host and API version path.
 */
package com.symetix.webservices;

public class RequestURL {

	/**
	 * Read from the system property symetix.base_url when the class is initialized, falling back
	 * to the default; setting the property after this class is first used changes none of these
	 * constants.
	 */
	public static final String BASE_URL = System.getProperty("symetix.base_url", "http://203.0.113.10/api_v6/version_v6/");
	
	/**
	 * Plain concatenation adds no separator, so the base must end in a slash: a base ending in
	 * "api/" gives "api/signup", while one ending in "api" gives "apisignup".
	 */
	public static final String SIGNUP_USER = BASE_URL+"signup";
	public static final String SENDCONNECTIONREQUEST = BASE_URL+"sendConnectionRequest";
	public static final String LOGIN_USER = BASE_URL+"login";
	public static final String FORGET_PASSWORD = BASE_URL+"forgotpassword";
	public static final String GET_USER_PROFILE = BASE_URL+"get_profile";
	public static final String UPDATE_USER_PROFILE = BASE_URL+"update_profile";
	public static final String USER_LIST = BASE_URL+"user_list";
	public static final String LOGOUT = BASE_URL+"logout";
	public static final String CHANGE_PASSWORD = BASE_URL+"changePassword";
	public static final String ACCEPT_REQUEST = BASE_URL+"acceptRequest";
	public static final String DECLINE_REQUEST = BASE_URL+"declineConnection";
	public static final String DELETE_REQUEST = BASE_URL+"deleteConnection";
	public static final String SEND_NOTIFICATION = BASE_URL+"send_push_notification";
	public static final String SEND_NOTIFICATION_GROUP = BASE_URL+"send_push_notification_group";
	public static final String NOTIFICATION_LIST = BASE_URL+"notificationList";
	public static final String NOTIFICATION_UNREAD_COUNT = BASE_URL+"notificationUnreadCount";
	/**
	 * Only the quoted suffix reaches the server; the constant name is just a Java identifier, so
	 * renaming a constant is harmless but editing a suffix changes the route called.
	 */
	public static final String GET_SETTING = BASE_URL+"geSettings";
	public static final String UPDATE_SETTING = BASE_URL+"saveSettings";
	public static final String STATIC_CONTENT = BASE_URL+"staticContent";
	public static final String PAYMENT = BASE_URL+"payment";
	public static final String GET_SENDER_REQUESTLIST = BASE_URL+"getSendRequest";
	public static final String GETCONNECTIONLIST = BASE_URL+"getConnectionList";
	public static final String CATEGORY_LIST = BASE_URL+"getCategoryList";
	public static final String CREATE_POST = BASE_URL+"create_post";
	public static final String CREATE_EVENT = BASE_URL+"create_event";
	public static final String CREATE_LIKE_DISLIKE = BASE_URL+"likeDislikePost";
	public static final String GET_BLOCK_USER_lIST = BASE_URL+"blockedUsers";
	public static final String GET_FOLLOWER_FOLLOWING_LIST = BASE_URL+"followerFollowing";
	public static final String EVENT_LIST = BASE_URL+"eventList";
	public static final String MY_POST_LIST = BASE_URL+"myPostList";
	public static final String CREATE_LOYALITY = BASE_URL+"createLoyality";
	public static final String POST_DETAIL = BASE_URL+"postdetail";
	public static final String COMMENT_ON_POST = BASE_URL+"commentOnPost";
	public static final String ADVERTISEMENT_LIST = BASE_URL+"advertisementList";
	public static final String REMOVE_ADVERTISEMENT = BASE_URL+"removeWallAdver";
	public static final String GET_COUNTRYLIST = BASE_URL+"getCountryList";
	public static final String POST_TAGGED_USERS = BASE_URL+"postTaggedUsers";
	public static final String GET_LOYALITY = BASE_URL+"getLoyality";
	public static final String GET_USER_BY_COUNTRY = BASE_URL+"getUsersByCountry";
	public static final String GET_USER_COUNTRY = BASE_URL+"getUsersCountry";
	public static final String TERMS_AND_CONDITIONS = BASE_URL + "termcondition";
	public static final String DELETE_LOYALITY = BASE_URL + "deleteLoyality";
	/**
	 * This suffix starts with a capital letter, unlike the others; paths are usually matched
	 * case-sensitively, so keep the casing as written.
	 */
	public static final String PRIVATE_POST_LIST= BASE_URL + "PrivatePostList";
	public static final String SOCIAL_SIGNUP = BASE_URL + "socialSignUp";
}
