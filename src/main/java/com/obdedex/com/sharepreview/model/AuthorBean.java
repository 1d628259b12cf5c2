package com.obdedex.com.sharepreview.model;

import com.google.gson.annotations.SerializedName;

/**
 * A user in a trend's liked list, filled by Gson.
 */
public class AuthorBean {
    @SerializedName("uid")
    private int userId;
    @SerializedName("nickname")
    private String nickname;
    @SerializedName("thumb")
    private String thumb;

    public int getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getThumb() {
        return thumb;
    }
}
