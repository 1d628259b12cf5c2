package com.obdedex.com.noticecenter.model;

import com.google.gson.annotations.SerializedName;

/**
 * A like on one of my trends: who liked it, when, the trend and the page that shows it.
 */
public class TrendLikeNoticeModel {
    @SerializedName("trend_id")
    private String trendId;
    @SerializedName("url")
    private String url;
    @SerializedName("nickname")
    private String nickname;
    @SerializedName("thumb")
    private String thumb;
    @SerializedName("image")
    private String image;
    @SerializedName("create_time")
    private String createTime;

    public String getTrendId() {
        return trendId;
    }

    public String getUrl() {
        return url;
    }

    public String getNickname() {
        return nickname;
    }

    public String getThumb() {
        return thumb;
    }

    public String getImage() {
        return image;
    }

    public String getCreateTime() {
        return createTime;
    }
}
