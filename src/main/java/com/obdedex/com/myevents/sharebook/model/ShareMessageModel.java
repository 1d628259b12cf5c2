/*
 * Message record parsed from JSON with the sender's nickname, gender, status, uid and thumbnail,
 * plus an update time string, a text, a book id and title, and an operation type. getTime turns
 * the update time string into epoch milliseconds on first use and caches the result in mTime.
 */
package com.obdedex.com.myevents.sharebook.model;

import com.google.gson.annotations.SerializedName;
import com.obdedex.com.editor.util.DensityUtil;

public class ShareMessageModel {
    @SerializedName("nickname")
    private String mName;
    @SerializedName("gender")
    private String mGender;
    @SerializedName("status")
    private int mStatus;
    @SerializedName("uid")
    private int mUid;
    @SerializedName("thumb")
    private String mThumb;
    @SerializedName("updateTime")
    private String mUpdateTime;
    @SerializedName("str")
    private String mContent;
    @SerializedName("bookId")
    private int mBookId;
    @SerializedName("bookTitle")
    private String mBookTitle;
    @SerializedName("opType")
    private int mType;

    /**
     * Has no SerializedName key; 0 means the time has not been computed yet.
     */
    private long mTime;

    public String getUpdateTime() {
        return mUpdateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.mUpdateTime = updateTime;
    }

    public int getBookId() {
        return mBookId;
    }

    public void setBookId(int bookId) {
        this.mBookId = bookId;
    }

    public String getBookTitle() {
        return mBookTitle;
    }

    public void setBookTitle(String bookTitle) {
        this.mBookTitle = bookTitle;
    }

    public String getGender() {
        return mGender;
    }

    public void setGender(String gender) {
        this.mGender = gender;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    public int getUid() {
        return mUid;
    }

    public void setUid(int uid) {
        this.mUid = uid;
    }

    public String getThumb() {
        return mThumb;
    }

    public void setThumb(String thumb) {
        this.mThumb = thumb;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public void setTime(long time) {
        this.mTime = time;
    }
    /**
     * When mTime is 0, the string is parsed with DensityUtil.DATE_FORMAT. A null or unparseable
     * string is caught and leaves 0, so parsing is retried on the next call. A nonzero value from
     * setTime skips parsing entirely, while setTime(0) makes the next call parse again.
     */
    public long getTime() {
        if (mTime == 0) {
            try {
                mTime = DensityUtil.DATE_FORMAT.parse(mUpdateTime).getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mTime;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }
}
