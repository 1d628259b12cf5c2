/*
 * Holds one like notice as Gson parses it from JSON, with SerializedName binding each field to its
 * wire key. Equality uses the server id when both sides have a positive one. Otherwise it falls
 * back to event id plus user id. The creation time arrives as a string and is parsed to a
 * timestamp only when first requested. The timestamp is then cached in a field that both Gson and
 * the ORM skip.
 */
package com.obdedex.com.noticecenter.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.litesuits.orm.db.annotation.Ignore;
import com.obdedex.com.util.TimeUtils;

public class LikeNoticeModel {

    @SerializedName("id")
    private long mId;

    @SerializedName("event_id")
    private String mEventId;

    @SerializedName("uid")
    private long mUid;

    /**
     * Filled from update_time even though the field and accessors say create time. getCreateTime,
     * getDisplayTime and getCreateTimestamp all read this value.
     */
    @SerializedName("update_time")
    private String mCreateTime;

    @SerializedName("thumb")
    private String mThumb;

    @SerializedName("nickname")
    private String mNickname;

    @SerializedName("image_url")
    private String mImage;

    @SerializedName("status")
    private int mStatus;

    @Ignore
    private transient long mCreateTimestamp;

    @Ignore
    private transient CharSequence mDisplayContent;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public String getEventId() {
        return mEventId;
    }

    public void setEventId(String eventId) {
        this.mEventId = eventId;
    }

    public long getUid() {
        return mUid;
    }

    public void setUid(long uid) {
        this.mUid = uid;
    }

    public String getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(String createTime) {
        this.mCreateTime = createTime;
    }

    public String getThumb() {
        return mThumb;
    }

    public void setThumb(String thumb) {
        this.mThumb = thumb;
    }

    public String getNickname() {
        return mNickname;
    }

    public void setNickname(String nickname) {
        this.mNickname = nickname;
    }

    /**
     * Returns the raw update_time string as received, with no formatting.
     */
    public String getDisplayTime() {
        return mCreateTime;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        this.mImage = image;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (!(o instanceof LikeNoticeModel)) {
            return false;
        }
        LikeNoticeModel model = (LikeNoticeModel) o;
        // without valid ids on both sides, compare by event and user
        if (model.getId() <= 0 || getId() <= 0) {
            // TextUtils.equals treats two null event ids as equal, so two models without ids, with
            // null events and the same uid, match.
            if (TextUtils.equals(model.getEventId(), getEventId())
                    && model.getUid() == getUid()) {
                return true;
            } else {
                return false;
            }

        } else {
            if (model.getId() == getId()) {
                return true;
            }
        }

        return false;
    }

    public long getCreateTimestamp() {
        // Parses once and caches the result. A null or empty string leaves the result at 0, and a
        // parse that yields 0 is tried again on the next call.
        if (mCreateTimestamp == 0 && !TextUtils.isEmpty(mCreateTime)) {
            mCreateTimestamp = TimeUtils.parseDateTime(mCreateTime);
        }
        return mCreateTimestamp;
    }
}
