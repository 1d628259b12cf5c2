/*
 * Describes one section of the artist home list: a title, a count, the StoreDetailModel items, a
 * section type and a uid. ArtistHomeActivity builds one per template group and passes one to
 * MoreTemplateActivity.start. It implements Parcelable, and the parcel constructor and
 * writeToParcel must keep the same field order.
 */
package com.obdedex.com.artist.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdedex.com.store.model.StoreDetailModel;

import java.util.List;

public class ArtistHomeModel implements Parcelable {
    /**
     * Type codes are draft 0, verify 1 and sale 2. A new instance has mType 0, so isDraft() is
     * true until setType is called.
     */
    public static final int TYPE_DRAFT = 0;
    public static final int TYPE_SALE = 2;
    public static final int TYPE_VERIFY = 1;
    private String mTitle;
    private int mCount;
    private List<StoreDetailModel> mList;
    private int mType;
    private int mUid;

    public static final Creator<ArtistHomeModel> CREATOR = new Creator<ArtistHomeModel>() {
        @Override
        public ArtistHomeModel createFromParcel(Parcel in) {
            return new ArtistHomeModel(in);
        }

        @Override
        public ArtistHomeModel[] newArray(int size) {
            return new ArtistHomeModel[size];
        }
    };

    public ArtistHomeModel() {
    }

    /**
     * Reads back in exactly the order writeToParcel wrote: title, count, list, type, uid.
     * Reordering one side without the other shifts every later value.
     */
    protected ArtistHomeModel(Parcel in) {
        mTitle = in.readString();
        mCount = in.readInt();
        mList = in.createTypedArrayList(StoreDetailModel.CREATOR);
        mType = in.readInt();
        mUid = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
        dest.writeInt(mCount);
        // A null list is written as length -1, and createTypedArrayList then returns null, so a
        // null list survives the round trip as null.
        dest.writeTypedList(mList);
        dest.writeInt(mType);
        dest.writeInt(mUid);
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }

    public List<StoreDetailModel> getList() {
        return mList;
    }

    public void setList(List<StoreDetailModel> list) {
        mList = list;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public boolean isDraft() {
        return mType == TYPE_DRAFT;
    }

    public boolean isSale() {
        return TYPE_SALE == mType;
    }

    public boolean isVerify() {
        return TYPE_VERIFY == mType;
    }

    public int getUid() {
        return mUid;
    }

    public void setUid(int uid) {
        mUid = uid;
    }
}
