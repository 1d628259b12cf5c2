/*
 * One named upload item holding either text or bytes plus a MIME type, storable by the ORM in
 * t_upload_param and passable between Android components as a Parcelable. The factory methods fix
 * the MIME type: the JPEG ones keep their string in text, while the JSON one stores UTF-8 bytes in
 * data.
 */
package com.obdedex.com.api.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.litesuits.orm.db.annotation.Table;
import com.obdedex.com.util.annotation.JsonExclude;

import java.io.UnsupportedEncodingException;

@Table("t_upload_param")
public class UploadParam implements Parcelable {
    public String name;

    @JsonExclude
    public String mimeType;

    @JsonExclude
    public byte[] data;
    @JsonExclude
    public String text;

    @JsonExclude
    public String objectKey;

    @JsonExclude
    public boolean needsUpload = true;

    /**
     * Reads name, text, data and mimeType in exactly the order writeToParcel writes them;
     * objectKey is not parceled and needsUpload returns to its default of true.
     */
    protected UploadParam(Parcel in) {
        name = in.readString();
        text = in.readString();
        data = in.createByteArray();
        mimeType = in.readString();
    }

    public UploadParam(String name, String text) {
        this.name = name;
        this.text = text;
        this.data = null;
    }

    public UploadParam(String name, byte[] data) {
        this.name = name;
        this.data = data;
        this.text = null;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    /**
     * Delegates to createJpegFileParam; the file path is kept in text, not read into data.
     */
    public static UploadParam createJpegParam(String name, String filePath) {
        return createJpegFileParam(name, filePath);
    }

    public static UploadParam createJpegFileParam(String name, String filePath) {
        UploadParam param = new UploadParam(name, filePath);
        param.mimeType = "image/jpg";
        return param;
    }

    public static UploadParam createJpegStringParam(String name, String data) {
        UploadParam param = new UploadParam(name, data);
        param.mimeType = "image/jpg";
        return param;
    }

    public static UploadParam createJsonParam(String name, String data) {
        try {
            // Returns null only if UTF-8 is unsupported; a null data string throws
            // NullPointerException.
            UploadParam param = new UploadParam(name, data.getBytes("utf-8"));
            param.mimeType = "text/json";
            return param;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(text);
        dest.writeByteArray(data);
        dest.writeString(mimeType);
    }

    public static final Creator<UploadParam> CREATOR = new Creator<UploadParam>() {
        @Override
        public UploadParam createFromParcel(Parcel in) {
            return new UploadParam(in);
        }

        @Override
        public UploadParam[] newArray(int size) {
            return new UploadParam[size];
        }
    };
}
