/*
 * Serves three mappers at once. Gson reads id, name and image under either key; LiteOrm stores
 * rows in t_tag; Parcelable carries tags between screens. type has no SerializedName, so Gson maps
 * it by the field name, and setType lets callers stamp it after parsing.
 */
package com.obdedex.com.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 * A user tag: read from the tag lists, kept in the database (stamped with the list it came from)
 * and sent back in the user's tags as tag_id / tag_name / tag_image. Two tags are equal by id.
 */
@Table("t_tag")
public class TagModel implements Parcelable {

    /**
     * BY_MYSELF makes the ORM use the server's id as the key instead of generating one, so saving
     * a tag with a known id targets that row.
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    @SerializedName(value = "id", alternate = "tag_id")
    @Column("id")
    private int id;

    /**
     * Gson accepts either key when reading but always writes the value key, here "name".
     */
    @SerializedName(value = "name", alternate = "tag_name")
    @Column("name")
    private String name;

    @SerializedName(value = "image", alternate = "tag_image")
    @Column("image")
    private String image;

    @Column("type")
    private String type;

    public TagModel() {
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them; changing one order without
     * the other scrambles the fields.
     */
    protected TagModel(Parcel in) {
        id = in.readInt();
        name = in.readString();
        image = in.readString();
        type = in.readString();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        // Only id is compared, so tags with the same id but different names are equal; null or
        // another type is never equal.
        return o instanceof TagModel && ((TagModel) o).id == id;
    }

    @Override
    public int hashCode() {
        // Returning id keeps hashCode consistent with equals, so tags with equal ids also land
        // together in hash sets and maps.
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeString(type);
    }

    public static final Creator<TagModel> CREATOR = new Creator<TagModel>() {
        @Override
        public TagModel createFromParcel(Parcel source) {
            return new TagModel(source);
        }

        @Override
        public TagModel[] newArray(int size) {
            return new TagModel[size];
        }
    };
}
