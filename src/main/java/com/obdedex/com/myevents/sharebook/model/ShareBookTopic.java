/*
 * Parcelable holder for a topic entry read from JSON: a tag name, an id, an icon, a default
 * privacy value, a default title and a cover id. Instances come from Gson or from a Parcel. The
 * protected Parcel constructor is the only constructor declared here, and it reads the six fields
 * in the same order writeToParcel writes them.
 */
package com.obdedex.com.myevents.sharebook.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ShareBookTopic implements Parcelable {
    /**
     * These three fields have no SerializedName, so their JSON keys follow the Gson field naming
     * policy, which by default is the field name itself.
     */
    private String tag_name;
    private int id;
    private String icon;
    @SerializedName("default_privacy")
    private int mDefaultPrivacy;
    @SerializedName("default_title")
    private String mDefaultTitle;
    @SerializedName("bookcover_id")
    private String mBookCoverId;

    /**
     * Must read in the same order as writeToParcel: string, int, string, int, string, string. Any
     * change on one side shifts all later values.
     */
    protected ShareBookTopic(Parcel in) {
        tag_name = in.readString();
        id = in.readInt();
        icon = in.readString();
        mDefaultPrivacy = in.readInt();
        mDefaultTitle = in.readString();
        mBookCoverId = in.readString();
    }

    /**
     * Used by the platform to rebuild topics and topic arrays from a Parcel.
     */
    public static final Creator<ShareBookTopic> CREATOR = new Creator<ShareBookTopic>() {
        @Override
        public ShareBookTopic createFromParcel(Parcel in) {
            return new ShareBookTopic(in);
        }

        @Override
        public ShareBookTopic[] newArray(int size) {
            return new ShareBookTopic[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tag_name);
        dest.writeInt(id);
        dest.writeString(icon);
        dest.writeInt(mDefaultPrivacy);
        dest.writeString(mDefaultTitle);
        dest.writeString(mBookCoverId);
    }

    public String getTag_name() {
        return tag_name;
    }

    public void setTag_name(String tag_name) {
        this.tag_name = tag_name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getDefaultPrivacy() {
        return mDefaultPrivacy;
    }

    public void setDefaultPrivacy(int defaultPrivacy) {
        this.mDefaultPrivacy = defaultPrivacy;
    }

    public String getDefaultTitle() {
        return mDefaultTitle;
    }

    public void setDefaultTitle(String defaultTitle) {
        this.mDefaultTitle = defaultTitle;
    }

    public String getBookCoverId() {
        return mBookCoverId;
    }

    public void setBookCoverId(String bookCoverId) {
        this.mBookCoverId = bookCoverId;
    }
}
