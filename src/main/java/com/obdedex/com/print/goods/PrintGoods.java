/*
 * Wraps the list of print goods items that the server sends under the JSON key "data", and carries
 * that list between Android components as a Parcelable; the Parcel constructor and writeToParcel
 * must both treat it as a typed list of PrintGoodsItem.
 */
package com.obdedex.com.print.goods;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 印刷资源
 */

public class PrintGoods implements  Parcelable{

    @SerializedName("data")
    private List<PrintGoodsItem> items;

    public PrintGoods() {
    }

    protected PrintGoods(Parcel in) {
        // Reads the list with PrintGoodsItem.CREATOR to mirror writeTypedList in writeToParcel; a
        // null list written there comes back as null here.
        items = in.createTypedArrayList(PrintGoodsItem.CREATOR);
    }

    public static final Creator<PrintGoods> CREATOR = new Creator<PrintGoods>() {
        @Override
        public PrintGoods createFromParcel(Parcel in) {
            return new PrintGoods(in);
        }

        @Override
        public PrintGoods[] newArray(int size) {
            return new PrintGoods[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(items);
    }

    public List<PrintGoodsItem> getItems() {
        return items;
    }

    public void setItems(List<PrintGoodsItem> items) {
        this.items = items;
    }


}
