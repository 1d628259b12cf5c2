/*
 * Holds one entrance entry read from JSON by Gson: display texts, a link, an enabled flag, icon
 * and image references, two counts, a stat key and an app version, plus raw icon bytes set in
 * code. It is Parcelable, so it can travel in a Bundle or Intent. The Parcel constructor and
 * writeToParcel handle the same thirteen fields in the same order, and that order is the parcel
 * format.
 */
package com.obdedex.com.myevents.sharebook.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class EventEntranceModel implements Parcelable {
    @SerializedName("activeId")
    private String mActiveId;
    @SerializedName("name")
    private String mName;
    @SerializedName("content")
    private String mContent;
    @SerializedName("button")
    private String mButton;
    @SerializedName("url")
    private String mUrl;
    @SerializedName("enabled")
    private boolean mEnable;
    @SerializedName("icon")
    private String icon;
    @SerializedName("appVersion")
    private String mAppVersion;
    @SerializedName("image")
    private String mImage;
    @SerializedName("showDayCount")
    private int mShowDayCount;
    @SerializedName("perDayCount")
    private int mPerDayCount;
    @SerializedName("statKey")
    private String mStatKey;

    /**
     * Has no SerializedName key of its own. It is filled through setIconBytes and carried in the
     * parcel as a length-prefixed array, which comes back as null when null was written.
     */
    private byte[] mIconBytes;

    public EventEntranceModel() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Adding or moving a field on only one side
     * shifts every later read and corrupts the rest of the object.
     */
    protected EventEntranceModel(Parcel in) {
        mActiveId = in.readString();
        mName = in.readString();
        mContent = in.readString();
        mButton = in.readString();
        mUrl = in.readString();
        mEnable = in.readByte() != 0;
        icon = in.readString();
        mAppVersion = in.readString();
        mImage = in.readString();
        mShowDayCount = in.readInt();
        mPerDayCount = in.readInt();
        mStatKey = in.readString();
        // createByteArray pairs with writeByteArray in writeToParcel. It returns null for a
        // written null and a new array otherwise.
        mIconBytes = in.createByteArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mActiveId);
        dest.writeString(mName);
        dest.writeString(mContent);
        dest.writeString(mButton);
        dest.writeString(mUrl);
        dest.writeByte((byte) (mEnable ? 1 : 0));
        dest.writeString(icon);
        dest.writeString(mAppVersion);
        dest.writeString(mImage);
        dest.writeInt(mShowDayCount);
        dest.writeInt(mPerDayCount);
        dest.writeString(mStatKey);
        dest.writeByteArray(mIconBytes);
    }

    @Override
    public int describeContents() {
        // 0 states that no file descriptors are among the parcel contents.
        return 0;
    }

    /**
     * Required by the Parcelable contract. The platform looks it up by name to rebuild single
     * instances and arrays of them.
     */
    public static final Creator<EventEntranceModel> CREATOR = new Creator<EventEntranceModel>() {
        @Override
        public EventEntranceModel createFromParcel(Parcel in) {
            return new EventEntranceModel(in);
        }

        @Override
        public EventEntranceModel[] newArray(int size) {
            return new EventEntranceModel[size];
        }
    };

    public String getActiveId() {
        return mActiveId;
    }

    public void setActiveId(String mActiveId) {
        this.mActiveId = mActiveId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String mContent) {
        this.mContent = mContent;
    }

    public String getButton() {
        return mButton;
    }

    public void setButton(String mButton) {
        this.mButton = mButton;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public boolean isEnable() {
        return mEnable;
    }

    public void setEnable(boolean mEnable) {
        this.mEnable = mEnable;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public void setAppVersion(String mAppVersion) {
        this.mAppVersion = mAppVersion;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String mImage) {
        this.mImage = mImage;
    }

    public int getShowDayCount() {
        return mShowDayCount;
    }

    public void setShowDayCount(int mShowDayCount) {
        this.mShowDayCount = mShowDayCount;
    }

    public int getPerDayCount() {
        return mPerDayCount;
    }

    public void setPerDayCount(int mPerDayCount) {
        this.mPerDayCount = mPerDayCount;
    }

    public byte[] getIconBytes() {
        return mIconBytes;
    }

    public void setIconBytes(byte[] mIconBytes) {
        this.mIconBytes = mIconBytes;
    }

    public String getStatKey() {
        return mStatKey;
    }

    public void setStatKey(String mStatKey) {
        this.mStatKey = mStatKey;
    }
}
