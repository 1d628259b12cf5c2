package com.obdedex.com.share.model;

import com.google.gson.annotations.SerializedName;

/**
 * A journal's like and comment counts, as GET api/event/{id}/commentlike answers them.
 */
public class LikeAndComment {
    @SerializedName("liked_num")
    private int likedNum;
    @SerializedName("comment_num")
    private int commentNum;

    public int getLikedNum() {
        return likedNum;
    }

    public int getCommentNum() {
        return commentNum;
    }
}
