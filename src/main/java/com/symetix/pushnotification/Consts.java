package com.symetix.pushnotification;

/**
 * Constants for push messages
 */
public class Consts 
{
	/**
	 * Raw key strings; changing one breaks any code that matches on the old value.
	 */
	public static final String EXTRA_MESSAGE = "message";
	public static final String NEW_PUSH_EVENT = "new-push-event";
}
