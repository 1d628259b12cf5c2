/*
 * Holds one reply to a comment, mapped from JSON by Gson and passed between components as a
 * Parcelable. Replies are equal, and hash alike, by id alone, so lists and sets treat two
 * instances with the same id as the same reply even when their other fields differ. Some accessors
 * use names other than their fields: getUid reads userId and getPid reads parentId. Two accessor
 * pairs read and write the same liked flag.
 */
package com.obdedex.com.sharepreview.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class ChildCommentBean implements Parcelable {

    @SerializedName("id")
    private String id;
    /**
     * The JSON key "uid" is an int here, while likedUid and targetUid are strings.
     */
    @SerializedName("uid")
    private int userId;
    @SerializedName("pid")
    private String parentId;

    @SerializedName("content")
    private String content;
    @SerializedName("createTime")
    private String createTime;
    @SerializedName("likedUid")
    private String likedUid;

    @SerializedName("targetUid")
    private String targetUid;

    @SerializedName("revertId")
    private String revertId;

    @SerializedName("nickname")
    private String nickname;

    @SerializedName("thumb")
    private String thumb;

    @SerializedName("targetName")
    private String targetName;

    @SerializedName("isLiked")
    private boolean isLiked;
    @SerializedName("likedNum")
    private int likedNum;

    public ChildCommentBean() {

    }

    /**
     * Reads thirteen values in the same order writeToParcel writes them.
     */
    protected ChildCommentBean(Parcel in) {
        this.id = in.readString();
        this.userId = in.readInt();
        this.parentId = in.readString();
        this.content = in.readString();
        this.createTime = in.readString();
        this.likedUid = in.readString();
        this.targetUid = in.readString();
        this.revertId = in.readString();
        this.nickname = in.readString();
        this.thumb = in.readString();
        this.targetName = in.readString();
        // The liked flag travels as one byte, where any value other than zero means true.
        this.isLiked = in.readByte() != 0;
        this.likedNum = in.readInt();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getUid() {
        return userId;
    }

    public void setUid(int userId) {
        this.userId = userId;
    }

    public String getPid() {
        return parentId;
    }

    public void setPid(String parentId) {
        this.parentId = parentId;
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

    public String getLikedUid() {
        return likedUid;
    }

    public void setLikedUid(String likedUid) {
        this.likedUid = likedUid;
    }

    public String getTargetUid() {
        return targetUid;
    }

    public void setTargetUid(String targetUid) {
        this.targetUid = targetUid;
    }

    public String getRevertId() {
        return revertId;
    }

    public void setRevertId(String revertId) {
        this.revertId = revertId;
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

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public void setLiked(boolean isLiked) {
        this.isLiked = isLiked;
    }

    /**
     * A second accessor pair for the same isLiked field, so setting either pair changes what both
     * return.
     */
    public boolean isLikedFlag() {
        return isLiked;
    }

    public void setLikedFlag(boolean likedFlag) {
        this.isLiked = likedFlag;
    }

    public int getLikedNum() {
        return likedNum;
    }

    public void setLikedNum(int likedNum) {
        this.likedNum = likedNum;
    }

    public static final Creator<ChildCommentBean> CREATOR = new Creator<ChildCommentBean>() {
        @Override
        public ChildCommentBean createFromParcel(Parcel source) {
            return new ChildCommentBean(source);
        }

        @Override
        public ChildCommentBean[] newArray(int size) {
            return new ChildCommentBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must stay in step with ChildCommentBean(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeInt(this.userId);
        dest.writeString(this.parentId);
        dest.writeString(this.content);
        dest.writeString(this.createTime);
        dest.writeString(this.likedUid);
        dest.writeString(this.targetUid);
        dest.writeString(this.revertId);
        dest.writeString(this.nickname);
        dest.writeString(this.thumb);
        dest.writeString(this.targetName);
        dest.writeByte((byte) (this.isLiked ? 1 : 0));
        dest.writeInt(this.likedNum);
    }

    /**
     * Only id is compared. Example: two beans with id "7" but likedNum 2 and 5 are equal.
     * TextUtils.equals treats two null ids as equal, so all replies without an id equal each
     * other.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        // instanceof already rejects null and accepts subclasses, so a subclass instance with the
        // same id is equal.
        if (o == null || !(o instanceof ChildCommentBean)) {
            return false;
        }

        ChildCommentBean bean = (ChildCommentBean) o;
        return TextUtils.equals(this.id, bean.id);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which fits equals, since all beans with a null id are equal to
        // each other.
        if (this.id == null) return 0;
        return this.id.hashCode();
    }
}
