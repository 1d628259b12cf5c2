/*
 * Describes one printed page as a type constant plus an image URL, a resource id and an event id.
 * It is serialized to JSON under the KEY_* names and passed between Android components as a
 * Parcelable; the parcel constructor reads the four strings in exactly the order writeToParcel
 * writes them.
 */
package com.obdedex.com.print.preview.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 打印书#page#data
 */
public class PageData implements Parcelable{
    /**
     * 内容页
     */
    public static final String TYPE_CONTENT = "content";

    /**
     * 封页
     */
    public static final String TYPE_COVER = "cover";

    /**
     * 首页正面
     */
    public static final String TYPE_HEAD_PAGE_FRONT = "head_page_front";

    /**
     * 首页反面
     */
    public static final String TYPE_HEAD_PAGE_BACK = "head_page_back";

    /**
     * 尾页
     */
    public static final String TYPE_LAST_PAGE = "last_page";

    /**
     * 封底
     */
    public static final String TYPE_BACK_COVER = "back_cover";

    /**
     * 空白页
     */
    public static final String TYPE_BLANK = "blank";

    /**
     * These are the JSON names used by the SerializedName annotations below. Renaming one changes the
     * serialized key.
     */
    public static final String KEY_URL = "url";
    public static final String KEY_TYPE = "type";
    public static final String KEY_RES_ID = "res_id";
    public static final String KEY_EVENT_ID = "eventId";


    /**
     * 内容类型，使用常量TYPE_*
     * {@link #TYPE_COVER}
     * {@link #TYPE_CONTENT}
     * {@link #TYPE_BACK_COVER}
     * {@link #TYPE_BLANK}
     * {@link #TYPE_HEAD_PAGE_FRONT}
     * {@link #TYPE_HEAD_PAGE_BACK}
     * {@link #TYPE_LAST_PAGE}
     */
    @SerializedName(KEY_TYPE)
    public String type;

    /**
     * 图片url
     */
    @SerializedName(KEY_URL)
    public String url;

    /**
     * 图片资源id
     */
    @SerializedName(KEY_RES_ID)
    public String resId;

    /**
     * 事件Id
     */
    @SerializedName(KEY_EVENT_ID)
    public String eventId;


    /**
     * Empty constructor used by EventPageLoader, which then fills the public fields directly.
     */
    public PageData(){}

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    /**
     * The read order url, type, resId, eventId must match writeToParcel exactly, or the values
     * land in the wrong fields; fields added by subclasses are not read.
     */
    protected PageData(Parcel in) {
        url = in.readString();
        type = in.readString();
        resId = in.readString();
        eventId = in.readString();
    }

    /**
     * Required static CREATOR for Parcelable; it always builds a plain PageData, so a parcelled
     * EventPageData comes back as its base class.
     */
    public static final Creator<PageData> CREATOR = new Creator<PageData>() {
        @Override
        public PageData createFromParcel(Parcel in) {
            return new PageData(in);
        }

        @Override
        public PageData[] newArray(int size) {
            return new PageData[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because only strings are written and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any of these strings may be null; writeString and readString carry null through
        // unchanged.
        dest.writeString(url);
        dest.writeString(type);
        dest.writeString(resId);
        dest.writeString(eventId);
    }


}
