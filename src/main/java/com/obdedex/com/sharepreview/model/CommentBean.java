/*
 * Holds one trend comment in two forms that must stay in step. Gson fills the fields by their
 * serialized names. The Parcel constructor and writeToParcel carry the same eleven fields in the
 * same order, so the comment can ride in a Bundle, as CommentListActivity passes it to its
 * fragment. Because of the id-only equals and hashCode, a list can find a comment again after its
 * like state or counts change.
 */
package com.obdedex.com.sharepreview.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One top-level comment on a trend with the first of its replies, filled by Gson and passed as a
 * Parcelable. Identity is its id alone, like ChildCommentBean.
 */
public class CommentBean implements Parcelable {

    @SerializedName("id")
    private String id;
    @SerializedName("uid")
    private int uid;
    @SerializedName("trendId")
    private String trendId;
    @SerializedName("content")
    private String content;
    @SerializedName("createTime")
    private String createTime;
    @SerializedName("nickname")
    private String nickname;
    @SerializedName("thumb")
    private String thumb;
    @SerializedName("isLiked")
    private boolean isLiked;
    @SerializedName("likedNum")
    private int likedNum;
    /**
     * The server's reply count; nothing here keeps it in step with the size of childComments,
     * which holds only the replies sent along.
     */
    @SerializedName("childNum")
    private int childNum;
    /**
     * Stays null after Gson when the key is missing from the JSON.
     */
    @SerializedName("childComment")
    private List<ChildCommentBean> childComments;

    public CommentBean() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Reordering either side
     * alone shifts every later value, for example reading uid's int as trendId's string.
     */
    protected CommentBean(Parcel in) {
        id = in.readString();
        uid = in.readInt();
        trendId = in.readString();
        content = in.readString();
        createTime = in.readString();
        nickname = in.readString();
        thumb = in.readString();
        // The boolean travels as one byte: 1 for true, 0 for false.
        isLiked = in.readByte() != 0;
        likedNum = in.readInt();
        childNum = in.readInt();
        // A null list is written as a null marker and comes back null here, not empty, which is
        // why getChildComments checks for null.
        childComments = in.createTypedArrayList(ChildCommentBean.CREATOR);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getTrendId() {
        return trendId;
    }

    public void setTrendId(String trendId) {
        this.trendId = trendId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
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

    public boolean isLiked() {
        return isLiked;
    }

    public void setLiked(boolean liked) {
        isLiked = liked;
    }

    public int getLikedNum() {
        return likedNum;
    }

    public void setLikedNum(int likedNum) {
        this.likedNum = likedNum;
    }

    public int getChildNum() {
        return childNum;
    }

    public void setChildNum(int childNum) {
        this.childNum = childNum;
    }

    /** Never null, so a reply can always be added locally. */
    public List<ChildCommentBean> getChildComments() {
        // The first call on a null list creates an empty one and stores it, so later calls and
        // local additions share that same list.
        if (childComments == null) {
            childComments = new ArrayList<>();
        }
        return childComments;
    }

    public void setChildComments(List<ChildCommentBean> childComments) {
        this.childComments = childComments;
    }

    public static final Creator<CommentBean> CREATOR = new Creator<CommentBean>() {
        @Override
        public CommentBean createFromParcel(Parcel source) {
            return new CommentBean(source);
        }

        @Override
        public CommentBean[] newArray(int size) {
            return new CommentBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(uid);
        dest.writeString(trendId);
        dest.writeString(content);
        dest.writeString(createTime);
        dest.writeString(nickname);
        dest.writeString(thumb);
        dest.writeByte((byte) (isLiked ? 1 : 0));
        dest.writeInt(likedNum);
        dest.writeInt(childNum);
        dest.writeTypedList(childComments);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CommentBean)) return false;
        // Two comments that both lack an id count as equal, since TextUtils.equals treats two
        // nulls as equal.
        return TextUtils.equals(id, ((CommentBean) o).id);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: a null id hashes to 0, so equal comments always share a hash.
        return id == null ? 0 : id.hashCode();
    }
}
