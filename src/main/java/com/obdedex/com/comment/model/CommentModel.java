/*
 * Holds one comment as Gson reads it from the server's JSON keys, plus display values worked out
 * on demand. Content travels URL-encoded: getDecodedContent undoes that, and getDisplayContent
 * builds on it, prefixing a colored @nickname when the comment replies to another user. The
 * derived display text and timestamp are computed on first use and cached in transient fields,
 * which Gson skips and @Ignore keeps out of the ORM table. Equality prefers server ids and falls
 * back to event id plus sort order for comments that have no id yet.
 */
package com.obdedex.com.comment.model;

import android.support.v4.content.res.ResourcesCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.google.gson.annotations.SerializedName;
import com.litesuits.orm.db.annotation.Ignore;
import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.util.TimeUtil;

import java.net.URLDecoder;

/**
 * 评论Model
 */
public class CommentModel {
    public static final int STATUS_DELETE = -1;
    public static final int STATUS_NORMAL = 1;
    @SerializedName("id")
    private long mId;
    @SerializedName("parent_id")
    private long mParentId;// 父评论ID
    @SerializedName("event_id")
    private String mEventId;// 事件ID
    @SerializedName("uid")
    private long mUid;
    @SerializedName("nickname")
    private String mNickname;// 评论者昵称
    @SerializedName("thumb")
    private String mThumb;// 头像
    @SerializedName("content")
    private String mContent;// 内容
    @SerializedName("liked_count")
    private int mLikedCount;// 点赞数
    @SerializedName("create_time")
    private String mCreateTime;// 创建时间
    @SerializedName("parent_nickname")
    private String mParentNickname;// 父评论者昵称
    @SerializedName("parent_uid")
    private int mParentUid;
    /**
     * 状态
     * @see #STATUS_DELETE -1
     * @see #STATUS_NORMAL 1
     */
    @SerializedName("status")
    private int mStatus;
    @SerializedName("image_url")
    private String mImage;

    /**
     * 顺序
     */
    @SerializedName("sort")
    private int mSort;

    /**
     * Cached result of getCreateTimestamp; 0 means it has not been parsed yet.
     */
    @Ignore
    private transient long mCreateTimestamp;


    /**
     * Cached result of getDisplayContent; null until the first call.
     */
    @Ignore
    private transient CharSequence mDisplayContent;

    /**
     * Transient, so Gson neither reads nor writes it; it changes only through setLikeStatus.
     */
    private transient int mLikeStatus;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public long getParentId() {
        return mParentId;
    }

    public void setParentId(long parentId) {
        mParentId = parentId;
    }

    public String getEventId() {
        return mEventId;
    }

    public void setEventId(String eventId) {
        mEventId = eventId;
    }

    public long getUid() {
        return mUid;
    }

    public void setUid(long uid) {
        mUid = uid;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public int getLikedCount() {
        return mLikedCount;
    }

    public void setLikedCount(int likedCount) {
        mLikedCount = likedCount;
    }

    public String getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(String createTime) {
        mCreateTime = createTime;
    }

    public String getThumb() {
        return mThumb;
    }

    public void setThumb(String thumb) {
        mThumb = thumb;
    }

    public String getNickname() {
        return mNickname;
    }

    public void setNickname(String nickname) {
        mNickname = nickname;
    }

    public String getParentNickname() {
        return mParentNickname;
    }

    public void setParentNickname(String parentNickname) {
        mParentNickname = parentNickname;
    }

    public int getParentUid() {
        return mParentUid;
    }

    public void setParentUid(int parentUid) {
        mParentUid = parentUid;
    }

    public String getDisplayTime(){
        return mCreateTime;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        mImage = image;
    }


    public CharSequence getDisplayContent(){
        // Built once and then reused; setters called afterwards do not rebuild it.
        if (mDisplayContent != null){
            return mDisplayContent;
        }
        // A positive parent uid marks a reply. A null parent nickname is replaced by an empty
        // string in the field itself, so the span length below stays valid.
        if (mParentUid > 0) {
            if (mParentNickname == null){
                mParentNickname = "";
            }
            String text = "@" + mParentNickname + " " + getDecodedContent();
            SpannableString spannableString = new SpannableString(text);

            AppState.getInstance();
            int color = ResourcesCompat.getColor(AppState.getContext().getResources(),R.color.comment_at_color,null);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
            // The span covers the '@' plus the nickname: for nickname "Ann" and content "hi" the
            // text is "@Ann hi", and indices 0 to 4 color "@Ann", leaving the space and the
            // content uncolored.
            spannableString.setSpan(colorSpan,0,mParentNickname.length()+1,Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            mDisplayContent = spannableString;
        }else {
            mDisplayContent = getDecodedContent();
        }
        return mDisplayContent;
    }

    public String getDecodedContent(){
        String content;
        if (mContent == null){
            content = "";
        }else {
            // Decoding turns %XX escapes into characters and '+' into spaces, so "a+b%21" gives "a
            // b!". A malformed escape throws, which leads to a UTF-16 attempt and then to the raw
            // text.
            try {
                content = URLDecoder.decode(mContent,"UTF-8");
            } catch (Throwable e) {
                try {
                    content = URLDecoder.decode(mContent,"UTF-16");
                }catch (Throwable t){
                    content = mContent;
                }
            }
        }
        return  content;
    }


    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    /**
     * Hash uses only the event ID: comments equal by ID may differ in sort, but share the event.
     */
    @Override
    public int hashCode() {
        int hash = getEventId() == null ? 0 : getEventId().hashCode();
        return hash;
    }

    @Override
    public boolean equals(Object o){
        if (o == this){
            return true;
        }
        if (o == null){
            return false;
        }
        if (!(o instanceof CommentModel)){
            return false;
        }
        CommentModel target = ((CommentModel) o);
        // Server ids decide when both sides have one. A comment not yet saved (id 0) matches on
        // event id and sort instead.
        if (target.getId() > 0 && this.getId() > 0){
            return target.getId() == this.getId();
        }
        return TextUtils.equals(target.getEventId(),this.getEventId())
                && mSort == target.getSort();
    }

    public long getCreateTimestamp() {
        // Parsed lazily from the create-time string. An empty string leaves 0, and a parse that
        // yields 0 is tried again on the next call.
        if(mCreateTimestamp == 0 && !TextUtils.isEmpty(mCreateTime)){
            mCreateTimestamp = TimeUtil.toTimestamp(mCreateTime);
        }
        return mCreateTimestamp;
    }

    public int getSort() {
        return mSort;
    }

    public void setSort(int sort) {
        mSort = sort;
    }

    public int getLikeStatus() {
        return mLikeStatus;
    }

    public void setLikeStatus(int likeStatus) {
        mLikeStatus = likeStatus;
    }
}
