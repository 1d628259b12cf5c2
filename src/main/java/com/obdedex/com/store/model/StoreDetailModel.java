/*
 * Holds one store item as parsed from JSON and passed between Android components in a Parcel. Most
 * fields keep the server's snake_case key names, three use @SerializedName, and public camelCase
 * getters and setters wrap them. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, so the two must change together. equals treats two items as the same
 * when either their id or their res_id matches, and the hash code is the id alone. A transient
 * invalidation flag sits beside the data and is neither read by Gson nor written to the Parcel.
 */
package com.obdedex.com.store.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.obdedex.com.artist.model.TypeModel;

import java.util.List;

public class StoreDetailModel implements Parcelable {

    /**
     * Serves as the hash code and as one of the two keys that equals accepts.
     */
    private int id;
    /**
     * The other key that equals accepts. It is compared with TextUtils.equals, so two null values
     * also match.
     */
    private String res_id;
    private String type;
    private String owner;
    private int uid;
    private String name;
    private int pages;
    private int version;
    private int price;
    private int saled_count;
    private int collected_count;
    private int status;
    private String json_url;

    private List<String> images_url;
    private String res_path;
    private String nickname;
    private String thumb;
    private String author_description;

    /**
     * These three lists are parceled as typed lists through TypeModel.CREATOR, so their order in
     * the Parcel must also stay fixed.
     */
    private List<TypeModel> categorys;
    private List<TypeModel> styles;
    private List<TypeModel> tags;
    private int res_count;
    private String description;

    /**
     * Parceled as one byte: 1 for true and 0 for false.
     */
    private boolean is_buyed;
    /**
     * Gson maps the JSON keys page_width and page_height onto these camelCase fields.
     */
    @SerializedName("page_width")
    private int pageWidth;
    @SerializedName("page_height")
    private int pageHeight;
    @SerializedName("sort")
    private int sort;


    public StoreDetailModel() {
    }

    // --------------- Parcelable 实现 --------------

    protected StoreDetailModel(Parcel in) {
        id = in.readInt();
        res_id = in.readString();
        type = in.readString();
        owner = in.readString();
        uid = in.readInt();
        name = in.readString();
        pages = in.readInt();
        version = in.readInt();
        price = in.readInt();
        saled_count = in.readInt();
        collected_count = in.readInt();
        status = in.readInt();
        json_url = in.readString();
        images_url = in.createStringArrayList();
        res_path = in.readString();
        nickname = in.readString();
        thumb = in.readString();
        author_description = in.readString();
        categorys = in.createTypedArrayList(TypeModel.CREATOR);
        styles = in.createTypedArrayList(TypeModel.CREATOR);
        tags = in.createTypedArrayList(TypeModel.CREATOR);
        res_count = in.readInt();
        description = in.readString();
        // Any non-zero byte reads back as true.
        is_buyed = in.readByte() != 0;
        pageWidth = in.readInt();
        pageHeight = in.readInt();
        sort = in.readInt();
    }

    /**
     * Android uses this creator to rebuild items from a Parcel, either one at a time or as typed
     * arrays.
     */
    public static final Creator<StoreDetailModel> CREATOR = new Creator<StoreDetailModel>() {
        @Override
        public StoreDetailModel createFromParcel(Parcel in) {
            return new StoreDetailModel(in);
        }

        @Override
        public StoreDetailModel[] newArray(int size) {
            return new StoreDetailModel[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns zero because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(res_id);
        dest.writeString(type);
        dest.writeString(owner);
        dest.writeInt(uid);
        dest.writeString(name);
        dest.writeInt(pages);
        dest.writeInt(version);
        dest.writeInt(price);
        dest.writeInt(saled_count);
        dest.writeInt(collected_count);
        dest.writeInt(status);
        dest.writeString(json_url);
        dest.writeStringList(images_url);
        dest.writeString(res_path);
        dest.writeString(nickname);
        dest.writeString(thumb);
        dest.writeString(author_description);
        // List order here matches the reads of categorys, styles and tags in the Parcel
        // constructor.
        dest.writeTypedList(categorys);
        dest.writeTypedList(styles);
        dest.writeTypedList(tags);
        dest.writeInt(res_count);
        dest.writeString(description);
        dest.writeByte((byte) (is_buyed ? 1 : 0));
        dest.writeInt(pageWidth);
        dest.writeInt(pageHeight);
        dest.writeInt(sort);
    }


    // ------------ set/get 方法 ------------

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getResId() {
        return res_id;
    }

    public void setResId(String res_id) {
        this.res_id = res_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getSaledCount() {
        return saled_count;
    }

    public void setSaledCount(int saled_count) {
        this.saled_count = saled_count;
    }

    public int getCollectedCount() {
        return collected_count;
    }

    public void setCollectedCount(int collected_count) {
        this.collected_count = collected_count;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getJsonUrl() {
        return json_url;
    }

    public void setJsonUrl(String json_url) {
        this.json_url = json_url;
    }

    public List<String> getImagesUrl() {
        return images_url;
    }

    public void setImagesUrl(List<String> images_url) {
        this.images_url = images_url;
    }

    public String getResPath() {
        return res_path;
    }

    public void setResPath(String res_path) {
        this.res_path = res_path;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getAuthorDescription() {
        return author_description;
    }

    public void setAuthorDescription(String author_description) {
        this.author_description = author_description;
    }

    public List<TypeModel> getCategorys() {
        return categorys;
    }

    public void setCategorys(List<TypeModel> types) {
        this.categorys = types;
    }

    public List<TypeModel> getStyles() {
        return styles;
    }

    public void setStyles(List<TypeModel> types) {
        this.styles = types;
    }

    public List<TypeModel> getTags() {
        return tags;
    }

    public void setTags(List<TypeModel> types) {
        this.tags = types;
    }

    public int getResCount() {
        return res_count;
    }

    public void setResCount(int res_count) {
        this.res_count = res_count;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isBuyed() {
        return is_buyed;
    }

    public void setIsBuyed(boolean is_buyed) {
        this.is_buyed = is_buyed;
    }

    @Override
    public boolean equals(Object o) {
        if(o == this)return true;
        if(!(o instanceof StoreDetailModel)){
            return false;
        }

        StoreDetailModel om = (StoreDetailModel)o;

        // Either key is enough. Items with id 3 and res_id "a" and "b" are equal, and so are items
        // with ids 3 and 7 that share res_id "a". Two items built by the default constructor both
        // have id 0 and are equal.
        if(id == om.id || TextUtils.equals(res_id,om.res_id)){
            return true;
        }

        return false;
    }

    // ---------- 失效标记 --------------
    private transient boolean mInvalidate;
    /**
     * The flag is not written to the Parcel, so a copy rebuilt from a Parcel always starts with it
     * false.
     */
    public boolean isInvalidate() {
        return mInvalidate;
    }
    public void setInvalidate(boolean invalidate) {
        this.mInvalidate = invalidate;
    }

    public int getPageWidth() {
        return pageWidth;
    }

    public void setPageWidth(int pageWidth) {
        this.pageWidth = pageWidth;
    }

    public int getPageHeight() {
        return pageHeight;
    }

    public void setPageHeight(int pageHeight) {
        this.pageHeight = pageHeight;
    }

    @Override
    public int hashCode() {
        // Uses the id only, which is the first key checked by equals.
        return id;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
