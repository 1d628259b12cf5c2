package com.obdedex.com.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * A system notice from the notify list or a push: its type tells how a click opens it
 * ("h5_url" a web page, "collection" the notice's template list, "res_audit", "artist_audit").
 */
public class NoticeModel {

    private int id;
    private String title;
    private String url;
    private String type;
    @SerializedName("res_id")
    private String resId;
    @SerializedName("create_time")
    private String createTime;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public String getResId() {
        return resId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public boolean isH5Url() {
        return "h5_url".equals(type);
    }

    public boolean isCollection() {
        return "collection".equals(type);
    }
}
