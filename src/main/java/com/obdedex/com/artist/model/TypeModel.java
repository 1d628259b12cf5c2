package com.obdedex.com.artist.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A style, category or tag of a template (an id and a name), as the server lists it in
 * artist_style and in a store item's categorys, styles and tags. The check flag is the local
 * selection state of a tag picker and is not sent.
 */
public class TypeModel implements Parcelable {

    private int id;
    private String name;
    private transient boolean check;

    public TypeModel() {
    }

    protected TypeModel(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    public static final Creator<TypeModel> CREATOR = new Creator<TypeModel>() {
        @Override
        public TypeModel createFromParcel(Parcel in) {
            return new TypeModel(in);
        }

        @Override
        public TypeModel[] newArray(int size) {
            return new TypeModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    @Override
    public String toString() {
        return name;
    }
}
