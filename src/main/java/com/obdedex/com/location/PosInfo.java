/*
 * Holds a place as a plain value that can travel between screens in an Intent or Bundle. Its uid,
 * name, address, city, latitude and longitude are written to and read from a Parcel in one fixed
 * order.
 */
package com.obdedex.com.location;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A place: a located position or a point of interest near it.
 */
public class PosInfo implements Parcelable {
    public String uid;
    public String name;
    public String addr;
    public String city;
    public double lat;
    public double lng;

    public PosInfo() {
    }

    protected PosInfo(Parcel in) {
        uid = in.readString();
        name = in.readString();
        addr = in.readString();
        city = in.readString();
        lat = in.readDouble();
        lng = in.readDouble();
    }

    public static final Creator<PosInfo> CREATOR = new Creator<PosInfo>() {
        @Override
        public PosInfo createFromParcel(Parcel in) {
            return new PosInfo(in);
        }

        @Override
        public PosInfo[] newArray(int size) {
            return new PosInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the reads in the Parcel constructor. Changing one without the
        // other shifts every field after it.
        dest.writeString(uid);
        dest.writeString(name);
        dest.writeString(addr);
        dest.writeString(city);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
    }
}
