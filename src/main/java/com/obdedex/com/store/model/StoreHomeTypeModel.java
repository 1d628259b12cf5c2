package com.obdedex.com.store.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A store category (a tab of the market, the template store or the font store), as the server
 * lists it under store/template/cates and store/font/cates. The local "print" tab has type "print".
 */
public class StoreHomeTypeModel implements Parcelable {

    private int cate_id;
    private String cate_name;
    private String type;

    public StoreHomeTypeModel() {
    }

    protected StoreHomeTypeModel(Parcel in) {
        cate_id = in.readInt();
        cate_name = in.readString();
        type = in.readString();
    }

    public static final Creator<StoreHomeTypeModel> CREATOR = new Creator<StoreHomeTypeModel>() {
        @Override
        public StoreHomeTypeModel createFromParcel(Parcel in) {
            return new StoreHomeTypeModel(in);
        }

        @Override
        public StoreHomeTypeModel[] newArray(int size) {
            return new StoreHomeTypeModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cate_id);
        dest.writeString(cate_name);
        dest.writeString(type);
    }

    public int getCateId() {
        return cate_id;
    }

    public String getCateName() {
        return cate_name;
    }

    public void setCateName(String cateName) {
        this.cate_name = cateName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
