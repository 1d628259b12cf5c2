/*
 * Holds the detail of an article as mapped by Gson: a privacy flag, a list of TrendBean under the
 * key "trend", and a list of CommentBean under "commentList". It also keeps a separate comment
 * list that the hot-comment accessors read and write. It is Parcelable so it can be passed between
 * Android components: writeToParcel writes privacy, trends and comments, and the Parcel
 * constructor reads them back in the same order. The hot-comment list is not parcelled, so a copy
 * rebuilt from a Parcel has it null. The nested TrendBean carries the fields of one trend, with
 * LikedBarBean entries and a field-less TopicNameBean, and each has its own matching write and
 * read order.
 */
package com.obdedex.com.sharepreview.model;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ArticalDetailModel implements Parcelable {
    @SerializedName("privacy")
    private boolean privacy;

    @SerializedName("trend")
    private List<TrendBean> trends;
    @SerializedName("commentList")
    private List<CommentBean> comments;

    /**
     * Has no SerializedName, so Gson matches it by its field name. It is left out of the parcel.
     */
    private List<CommentBean> pendingComments;

    public ArticalDetailModel() {

    }

    public boolean getPrivacy() {
        return privacy;
    }

    /**
     * Reads in the same order writeToParcel writes. A list written as null comes back as null from
     * createTypedArrayList.
     */
    protected ArticalDetailModel(Parcel in) {
        privacy = in.readByte() != 0;
        trends = in.createTypedArrayList(TrendBean.CREATOR);
        comments = in.createTypedArrayList(CommentBean.CREATOR);
    }

    public void setPrivacy(boolean privacy) {
        this.privacy = privacy;
    }

    public List<TrendBean> getTrends() {
        return trends;
    }

    public void setTrends(List<TrendBean> trends) {
        this.trends = trends;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this model.
     */
    public List<CommentBean> getCommentList() {
        return this.comments;
    }

    public void setCommentList(List<CommentBean> list) {
        this.comments = list;
    }

    /**
     * Backed by pendingComments, which has no parcel support.
     */
    public List<CommentBean> getHotComments() {
        return this.pendingComments;
    }

    public void setHotComments(List<CommentBean> pendingComments) {
        this.pendingComments = pendingComments;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean is stored as one byte, 1 or 0, and read back as "not zero".
        dest.writeByte((byte) (this.privacy ? 1 : 0));
        dest.writeTypedList(this.trends);
        dest.writeTypedList(this.comments);
    }

    /**
     * The Android Parcelable contract requires this CREATOR to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Creator<ArticalDetailModel> CREATOR = new Creator<ArticalDetailModel>() {
        @Override
        public ArticalDetailModel createFromParcel(Parcel in) {
            return new ArticalDetailModel(in);
        }

        @Override
        public ArticalDetailModel[] newArray(int size) {
            return new ArticalDetailModel[size];
        }
    };

    /**
     * The fields of one trend, read from JSON by Gson and carried through a Parcel in a fixed
     * field order.
     */
    public static class TrendBean implements Parcelable {

        @SerializedName("status")
        private int status;
        @SerializedName("uid")
        private int uid;
        @SerializedName("trendId")
        private String trendId;
        @SerializedName("eventId")
        private String eventId;
        @SerializedName("template_id")
        private String templateId;
        @SerializedName("event_status")
        private int eventStatus;
        @SerializedName("eventTitle")
        private String eventTitle;
        /**
         * TopicNameBean declares no fields, so Gson and the parcel both give only an empty object
         * here.
         */
        @SerializedName("topicName")
        private TopicNameBean topicName;
        @SerializedName("createTime")
        private String createTime;
        @SerializedName("likedNum")
        private int likedNum;
        @SerializedName("commentNum")
        private int commentNum;
        @SerializedName("use_num")
        private int useNum;
        /**
         * pvShow and mainCommentNum are kept as strings, while likedNum, commentNum and useNum are
         * ints.
         */
        @SerializedName("pvShow")
        private String pvShow;
        @SerializedName("mainCommentNum")
        private String mainCommentNum;
        @SerializedName("showLikeComment")
        private boolean showLikeComment;
        @SerializedName("authName")
        private String authName;
        @SerializedName("isLiked")
        private boolean isLiked;
        @SerializedName("authThumb")
        private String authThumb;
        @SerializedName("image")
        private List<String> image;
        /**
         * Has no SerializedName, so Gson uses the field name. It is the last value written to and
         * read from the parcel.
         */
        private long timestamp;
        @SerializedName("type")
        private String type;

        @SerializedName("likedBar")
        private List<LikedBarBean> likedBar;

        /**
         * A list of android.graphics.Rect with no JSON key of its own. It is parcelled through
         * Rect's own CREATOR.
         */
        private List<Rect> rects;

        /**
         * The accessors are plural, but they read and write the likedBar field.
         */
        public List<LikedBarBean> getLikedBars() {
            return likedBar;
        }

        public void setLikedBars(List<LikedBarBean> likedBar) {
            this.likedBar = likedBar;
        }

        public String getPvShow() {
            return pvShow;
        }

        public void setPvShow(String pvShow) {
            this.pvShow = pvShow;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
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

        public String getEventId() {
            return eventId;
        }

        public void setEventId(String eventId) {
            this.eventId = eventId;
        }

        public String getEventTitle() {
            return eventTitle;
        }

        public void setEventTitle(String eventTitle) {
            this.eventTitle = eventTitle;
        }

        public TopicNameBean getTopicName() {
            return topicName;
        }

        public void setTopicName(TopicNameBean topicName) {
            this.topicName = topicName;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public int getLikedNum() {
            return likedNum;
        }

        public void setLikedNum(int likedNum) {
            this.likedNum = likedNum;
        }

        public int getCommentNum() {
            return commentNum;
        }

        public void setCommentNum(int commentNum) {
            this.commentNum = commentNum;
        }

        public boolean isShowLikeComment() {
            return showLikeComment;
        }

        public void setShowLikeComment(boolean showLikeComment) {
            this.showLikeComment = showLikeComment;
        }

        public String getAuthName() {
            return authName;
        }

        public void setAuthName(String authName) {
            this.authName = authName;
        }

        public boolean isLiked() {
            return isLiked;
        }

        public void setLiked(boolean isLiked) {
            this.isLiked = isLiked;
        }

        public List<String> getImages() {
            return image;
        }

        public void setImages(List<String> image) {
            this.image = image;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public int getUseNum() {
            return useNum;
        }

        public void setUseNum(int useNum) {
            this.useNum = useNum;
        }

        public String getTemplateId() {
            return templateId;
        }

        public void setTemplateId(String templateId) {
            this.templateId = templateId;
        }

        public int getEventStatus() {
            return eventStatus;
        }

        public void setEventStatus(int eventStatus) {
            this.eventStatus = eventStatus;
        }

        public String getMainCommentNum() {
            return mainCommentNum;
        }

        public void setMainCommentNum(String mainCommentNum) {
            this.mainCommentNum = mainCommentNum;
        }

        public String getAuthThumb() {
            return authThumb;
        }

        public void setAuthThumb(String authThumb) {
            this.authThumb = authThumb;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public List<Rect> getRects() {
            return rects;
        }

        public void setRects(List<Rect> rects) {
            this.rects = rects;
        }

        public TrendBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The write order must match TrendBean(Parcel) field for field. type goes third here even
         * though it is declared later, so any added field has to go into the same place in both
         * methods.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.status);
            dest.writeInt(this.uid);
            dest.writeString(this.type);
            dest.writeString(this.trendId);
            dest.writeString(this.eventId);
            dest.writeString(this.templateId);
            dest.writeInt(this.eventStatus);
            dest.writeString(this.eventTitle);
            // writeParcelable also records the class, so the read side passes TopicNameBean's
            // class loader to resolve it.
            dest.writeParcelable(this.topicName, flags);
            dest.writeString(this.createTime);
            dest.writeString(this.mainCommentNum);
            dest.writeInt(this.likedNum);
            dest.writeInt(this.commentNum);
            dest.writeInt(this.useNum);
            dest.writeString(this.pvShow);
            dest.writeByte((byte) (this.showLikeComment ? 1 : 0));
            dest.writeString(this.authName);
            dest.writeString(this.authThumb);
            dest.writeByte((byte) (this.isLiked ? 1 : 0));
            // writeStringList pairs with createStringArrayList, and writeTypedList pairs with
            // createTypedArrayList and the element's CREATOR.
            dest.writeStringList(this.image);
            dest.writeTypedList(this.likedBar);
            dest.writeTypedList(this.rects);
            dest.writeLong(this.timestamp);
        }

        /**
         * Mirrors writeToParcel exactly; one field read out of order would shift every value after
         * it.
         */
        protected TrendBean(Parcel in) {
            this.status = in.readInt();
            this.uid = in.readInt();
            this.type = in.readString();
            this.trendId = in.readString();
            this.eventId = in.readString();
            this.templateId = in.readString();
            this.eventStatus = in.readInt();
            this.eventTitle = in.readString();
            // The class loader lets the Parcel load the class name that writeParcelable recorded.
            this.topicName = in.readParcelable(TopicNameBean.class.getClassLoader());
            this.createTime = in.readString();
            this.mainCommentNum = in.readString();
            this.likedNum = in.readInt();
            this.commentNum = in.readInt();
            this.useNum = in.readInt();
            this.pvShow = in.readString();
            this.showLikeComment = in.readByte() != 0;
            this.authName = in.readString();
            this.authThumb = in.readString();
            this.isLiked = in.readByte() != 0;
            this.image = in.createStringArrayList();
            this.likedBar = in.createTypedArrayList(LikedBarBean.CREATOR);
            this.rects = in.createTypedArrayList(Rect.CREATOR);
            this.timestamp = in.readLong();
        }

        public static final Creator<TrendBean> CREATOR = new Creator<TrendBean>() {
            @Override
            public TrendBean createFromParcel(Parcel source) {
                return new TrendBean(source);
            }

            @Override
            public TrendBean[] newArray(int size) {
                return new TrendBean[size];
            }
        };


        /**
         * One user entry in the like bar: id, nickname and thumbnail. The parcel order is id,
         * nickname, thumb, not the order the fields are declared in.
         */
        public static class LikedBarBean implements Parcelable {

            @SerializedName("nickname")
            private String nickname;

            @SerializedName("id")
            private int id;

            @SerializedName("thumb")
            private String thumb;

            public LikedBarBean() {
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(this.id);
                dest.writeString(this.nickname);
                dest.writeString(this.thumb);
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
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

            @Override
            public int describeContents() {
                return 0;
            }


            /**
             * Reads id, nickname and thumb in the order writeToParcel writes them.
             */
            protected LikedBarBean(Parcel in) {
                this.id = in.readInt();
                this.nickname = in.readString();
                this.thumb = in.readString();
            }

            public static final Creator<LikedBarBean> CREATOR = new Creator<LikedBarBean>() {
                @Override
                public LikedBarBean createFromParcel(Parcel source) {
                    return new LikedBarBean(source);
                }

                @Override
                public LikedBarBean[] newArray(int size) {
                    return new LikedBarBean[size];
                }
            };
        }

        /**
         * Has no fields, so both Gson and the parcel produce an empty object.
         */
        public static class TopicNameBean implements Parcelable {
            public TopicNameBean() {
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
            }

            protected TopicNameBean(Parcel in) {
            }

            public static final Creator<TopicNameBean> CREATOR = new Creator<TopicNameBean>() {
                @Override
                public TopicNameBean createFromParcel(Parcel source) {
                    return new TopicNameBean(source);
                }

                @Override
                public TopicNameBean[] newArray(int size) {
                    return new TopicNameBean[size];
                }
            };
        }
    }

}
