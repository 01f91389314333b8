/*
 * Serializable record of a single comment: body, date-time text, and the poster's name and image.
 */
package com.symetix.model;

import java.io.Serializable;

public class CommentList implements Serializable {
    public String body;
    public String datetime;
    public String userImage;
    public String userName;
}
