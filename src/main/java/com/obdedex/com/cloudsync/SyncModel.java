package com.obdedex.com.cloudsync;

import com.google.gson.annotations.SerializedName;

/**
 * One synced item as the server keeps it: its id, the data type (1 agenda, 2 to-do), the item's JSON
 * in content, a status (-2 deleted) and the server's update time ("yyyy-MM-dd HH:mm:ss", UTC).
 */
public class SyncModel {

    private long id;
    private int type;
    private String content;
    private int status;
    @SerializedName("update_time")
    private String updateTime;

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public int getStatus() {
        return status;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    @Override
    public String toString() {
        return "SyncModel{id=" + id + ", type=" + type + ", status=" + status + ", updateTime=" + updateTime + "}";
    }
}
