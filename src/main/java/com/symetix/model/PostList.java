/*
 * Plain data holder for one wall post. Gson fills the public fields through the no-argument
 * constructor, and the 21-argument constructor rebuilds a post from the local post table's
 * columns. Every value is kept as a String, counts and flags included, so callers parse them where
 * they need numbers or booleans. Serializable lets a whole post be carried in an Intent or Bundle
 * extra.
 */
package com.symetix.model;

import java.io.Serializable;
import java.util.List;

/**
 * One wall post as the backend sends it (Gson), also stored in the local post table. The advert
 * fields are set on the post an advertisement is shown with.
 */
public class PostList implements Serializable {
    public String postId;
    public String ownerId;
    public String ownerName;
    public String ownerImage;
    public String postDetails;
    public String postType;
    public String postVideo;
    public String postImage;
    /** Unix time in seconds. */
    public String createdDate;
    /**
     * The counts arrive as text and must be parsed before any arithmetic.
     */
    public String postLikeCount;
    public String postCommentCount;
    public String isPostLiked;
    public String isReported;
    public String isInaporopriate;
    public String latitude;
    public String longitude;
    public String address;
    public String isLocationTagged;
    public String isUserTagged;
    public String isFromWall;
    public String thumbImage;
    /**
     * The table constructor never sets this list, so posts rebuilt from the table have it null.
     */
    public List<CommentList> comments;

    /**
     * The table constructor never sets the advert fields, so posts rebuilt from the table carry
     * none of them.
     */
    public String advertId;
    public String title;
    public String description;
    public String addImage;
    public String messageFrequency;
    public String dayFrequency;

    public PostList() {
    }

    /** Arguments in the column order DBAdapter.getAllPostList reads them. */
    public PostList(String postId, String ownerId, String ownerName, String ownerImage, String postDetails,
                    String postType, String postVideo, String postImage, String createdDate,
                    String postLikeCount, String postCommentCount, String isPostLiked, String isReported,
                    String isInaporopriate, String latitude, String longitude, String address,
                    String isLocationTagged, String isUserTagged, String isFromWall, String thumbImage) {
        // Each argument is copied to the field of the same name. Every parameter is a String, so
        // two swapped arguments still compile and only show up as wrong data.
        this.postId = postId;
        this.ownerId = ownerId;
        this.ownerName = ownerName;
        this.ownerImage = ownerImage;
        this.postDetails = postDetails;
        this.postType = postType;
        this.postVideo = postVideo;
        this.postImage = postImage;
        this.createdDate = createdDate;
        this.postLikeCount = postLikeCount;
        this.postCommentCount = postCommentCount;
        this.isPostLiked = isPostLiked;
        this.isReported = isReported;
        this.isInaporopriate = isInaporopriate;
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        this.isLocationTagged = isLocationTagged;
        this.isUserTagged = isUserTagged;
        this.isFromWall = isFromWall;
        this.thumbImage = thumbImage;
    }
}
