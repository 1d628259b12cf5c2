package com.obdedex.com.recycle.model;

import com.google.gson.annotations.SerializedName;

/**
 * The trash's answer to a delete: code 200 and data true when the journals are gone for good.
 */
public class RecycleDeleResult {

    private int code;
    @SerializedName(value = "msg", alternate = "message")
    private String msg;
    private boolean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isData() {
        return data;
    }
}
