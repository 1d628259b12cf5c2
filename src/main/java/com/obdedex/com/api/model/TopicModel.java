/*
 * Topic data that Gson reads, LiteOrm stores in t_topic, and Parcel carries between screens. Most
 * fields map by their field name in both JSON and the table. Only totalNum needs explicit names to
 * match "total_num". Fields are set only through these three paths; the class has no setters.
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
 * A square topic (campaign): a list of works, or a web page when its type is "h5_url".
 */
@Table("t_topic")
public class TopicModel implements Parcelable {

    /**
     * The server's id is the key (BY_MYSELF), so saving a topic again with the same id targets the
     * same row.
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    @Column("id")
    private int id;
    @Column("title")
    private String title;
    @Column("type")
    private String type;
    @Column("url")
    private String url;
    @Column("thumb")
    private String thumb;
    /**
     * Without this name Gson would look for "totalNum", and the field would stay 0.
     */
    @SerializedName("total_num")
    @Column("total_num")
    private int totalNum;

    public TopicModel() {
    }

    /**
     * Order mirrors writeToParcel: an int, four strings, then an int; both must change together.
     */
    protected TopicModel(Parcel in) {
        id = in.readInt();
        title = in.readString();
        type = in.readString();
        url = in.readString();
        thumb = in.readString();
        totalNum = in.readInt();
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getThumb() {
        return thumb;
    }

    /**
     * 0 when the answer has no "total_num".
     */
    public int getTotalNum() {
        return totalNum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(type);
        dest.writeString(url);
        dest.writeString(thumb);
        dest.writeInt(totalNum);
    }

    public static final Creator<TopicModel> CREATOR = new Creator<TopicModel>() {
        @Override
        public TopicModel createFromParcel(Parcel source) {
            return new TopicModel(source);
        }

        @Override
        public TopicModel[] newArray(int size) {
            return new TopicModel[size];
        }
    };
}
