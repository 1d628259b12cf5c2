/*
 * Carries a topic's id and title. Gson fills it from the JSON keys, and the Parcel pair moves it
 * between screens with the same two fields in the same order.
 */
package com.obdedex.com.trend.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A trend topic (tag) from api/trend_tag, kept in a post as one of its topics.
 */
public class Topic implements Parcelable {
    @SerializedName("id")
    private int id;
    @SerializedName("title")
    private String title;

    public Topic() {
    }

    /**
     * Must read the int and then the string, matching the write order in writeToParcel.
     */
    protected Topic(Parcel in) {
        id = in.readInt();
        title = in.readString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public static final Creator<Topic> CREATOR = new Creator<Topic>() {
        @Override
        public Topic createFromParcel(Parcel in) {
            return new Topic(in);
        }

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is id and then title; the Parcel constructor depends on it.
        dest.writeInt(id);
        dest.writeString(title);
    }
}
