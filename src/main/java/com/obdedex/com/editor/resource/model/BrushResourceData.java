package com.obdedex.com.editor.resource.model;

import com.google.gson.annotations.SerializedName;

/**
 * Keeps its own preview, pics and name alongside the parent's fields.
 */
@Deprecated
public class BrushResourceData extends ResourceData {
    @SerializedName("preview")
    private String mPreview;
    @SerializedName("pics")
    private String[] mPics;

    @SerializedName("name")
    private String mName;

    /**
     * Overridden so preview reads and writes mPreview; the parent's preview field is left
     * untouched.
     */
    @Override
    public String getPreview() {
        return mPreview;
    }

    @Override
    public void setPreview(String preview) {
        this.mPreview = preview;
    }

    public String[] getPics() {
        return mPics;
    }

    public void setPics(String[] pics) {
        this.mPics = pics;
    }

    /**
     * Copies only ResourceData fields. mPics, mName and mPreview start as null.
     */
    public BrushResourceData(ResourceData data) {
        super(data);
    }

    public BrushResourceData() {
    }


}
