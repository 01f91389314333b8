/*
 * Notification payload: sender ID and image, a type string and the message text.
 */
package com.symetix.model;

import java.io.Serializable;

/**
 * model for notification
 */
public class NotificationData implements Serializable {

    public String senderID;
    public String type;
    public String message;
    public String senderImage;
}
