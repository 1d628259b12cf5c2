/*
 * Holds one user's profile as Gson fills it from JSON, with is_artist and is_master mapped onto
 * camel-case fields, and carries it between Android components as a Parcelable. writeToParcel and
 * the Parcel constructor handle the nine fields in the same order, and the two must stay matched.
 * status starts as STATUS_NONE and is the only field a setter changes after creation.
 */
package com.obdedex.com.myevents.sharebook.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A user as a shared book lists it: a member (joined or waiting to confirm) or a user who can be invited.
 */
public class BookMember implements Parcelable {
    /** invited, waiting to confirm */
    public static final int STATUS_CONFIRM = 0;
    public static final int STATUS_JOINED = 1;
    /** not in the book: can be invited */
    public static final int STATUS_NONE = 4;

    private int uid;
    private String nickname;
    private String thumb;
    private String gender;
    private String age;
    private String location;
    @SerializedName("is_artist")
    private int isArtist;
    @SerializedName("is_master")
    private int isMaster;
    /**
     * Gson runs the no-argument constructor, so this default stays whenever the JSON has no status
     * key.
     */
    private int status = STATUS_NONE;

    public BookMember() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. A field added at different positions on the
     * two sides shifts every later read onto the wrong value.
     */
    protected BookMember(Parcel in) {
        uid = in.readInt();
        nickname = in.readString();
        thumb = in.readString();
        gender = in.readString();
        age = in.readString();
        location = in.readString();
        isArtist = in.readInt();
        isMaster = in.readInt();
        status = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uid);
        dest.writeString(nickname);
        dest.writeString(thumb);
        dest.writeString(gender);
        dest.writeString(age);
        dest.writeString(location);
        dest.writeInt(isArtist);
        dest.writeInt(isMaster);
        dest.writeInt(status);
    }

    @Override
    public int describeContents() {
        // No file descriptors are among the fields, so no content flags are set.
        return 0;
    }

    public static final Creator<BookMember> CREATOR = new Creator<BookMember>() {
        @Override
        public BookMember createFromParcel(Parcel in) {
            return new BookMember(in);
        }

        @Override
        public BookMember[] newArray(int size) {
            return new BookMember[size];
        }
    };

    public int getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getThumb() {
        return thumb;
    }

    public String getGender() {
        // Unlike the other string getters, this one returns an empty string rather than null when
        // the gender is missing.
        return gender == null ? "" : gender;
    }

    public String getAge() {
        return age;
    }

    public String getLocation() {
        return location;
    }

    public int getIsArtist() {
        return isArtist;
    }

    public int getIsMaster() {
        return isMaster;
    }

    public int getStatus() {
        return status;
    }

    /**
     * The only setter; the value is not checked against the STATUS constants.
     */
    public void setStatus(int status) {
        this.status = status;
    }
}
