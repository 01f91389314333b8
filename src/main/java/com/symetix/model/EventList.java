/*
 * Serializable event record of public strings: title, details, date-time text, category, images,
 * and the posting user's ID and name.
 */
package com.symetix.model;

import java.io.Serializable;

public class EventList implements Serializable {
    public String categoryName;
    public String eventDateTime;
    public String eventDetails;
    public String eventImage;
    public String eventTitle;
    public String image;
    public String userid;
    public String username;
}
