package com.obdedex.com.editor.resource.model;

import com.google.gson.annotations.SerializedName;

/**
 * Adds pics to the parent's fields; preview and name are the parent's.
 */
@Deprecated
public class BrushResourceData extends ResourceData {
    @SerializedName("pics")
    private String[] mPics;

    public String[] getPics() {
        return mPics;
    }

    public void setPics(String[] pics) {
        this.mPics = pics;
    }

    /**
     * Copies only ResourceData fields. mPics starts as null.
     */
    public BrushResourceData(ResourceData data) {
        super(data);
    }

    public BrushResourceData() {
    }


}
