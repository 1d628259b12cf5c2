package com.obdedex.com.comment.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 举报原因. Serializable: ReportListMission keeps the list in a cache file.
 */
public class ReportModel implements Serializable {
    @SerializedName("id")
    private int mId;
    @SerializedName("content")
    private String mContent;

    public int getId() {
        return mId;
    }

    public String getContent() {
        return mContent;
    }
}
