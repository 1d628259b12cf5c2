/*
 * Pairs a major's id and name, both strings, and carries them between Android components as a
 * Parcelable. The two fields are written and read back in the same order, id then name.
 */
package com.obdedex.com.myevents.sharebook.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A major (profession) from the bundled school_profession.csv: one "id,name" line.
 */
public class SchoolProfessionModel implements Parcelable {
    private String id;
    private String name;

    public SchoolProfessionModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Must read id before name to match writeToParcel. Swapping the order on one side would
     * exchange the two values.
     */
    protected SchoolProfessionModel(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        // No file descriptors are held, so there are no content flags.
        return 0;
    }

    public static final Creator<SchoolProfessionModel> CREATOR = new Creator<SchoolProfessionModel>() {
        @Override
        public SchoolProfessionModel createFromParcel(Parcel in) {
            return new SchoolProfessionModel(in);
        }

        @Override
        public SchoolProfessionModel[] newArray(int size) {
            return new SchoolProfessionModel[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
