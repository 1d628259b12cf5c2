/*
 * Holds one project record and carries it across three boundaries: JSON through the Gson
 * annotations, a local LiteOrm table through the Column and Ignore annotations, and Android
 * Parcels through the hand-written constructor and writeToParcel. Remote locations for the
 * project's JSON, cover image and page images are derived from uid, eventId, type and version.
 * They are then cached in resPath, jsonUrl, imageUrl and mImageUrls until incVersion clears them.
 * Version changes also reset the synced and resource-uploaded flags, so the record counts as not
 * yet uploaded. The mark time is resolved lazily from markTime, createTime or updateTime and
 * cached with its epoch timestamp, while the nested UserFile tracks per-file upload state keyed by
 * file name.
 */
package com.obdedex.com.api.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Default;
import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.NotNull;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.util.annotation.JsonExclude;
import com.obdedex.com.util.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Rows live in table t_mori_event keyed by mLocalId, while equals and hashCode use eventId only,
 * so table identity and in-memory identity can differ for a project that has no eventId yet.
 */
@Table("t_mori_event")
public class ProjectModel implements Parcelable {

    /**
     * Parses the year-month-day hour:minute:second strings held in markTime, createTime and
     * updateTime; Joda formatters are immutable, so one static instance serves every call.
     */
    private static final DateTimeFormatter FORMATTER = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");

    @SerializedName("event_id")
    @Column("event_id")
    private String eventId;

    @SerializedName("template_id")
    @Column("template_id")
    private String templateId;

    /**
     * The source template is kept only in memory and inside Parcels: it is neither a table column
     * nor written to JSON.
     */
    @Expose(serialize = false, deserialize = false)
    @Ignore
    @JsonExclude
    private ProjectModel template;

    @SerializedName("copied_id")
    @Column("copied_id")
    private String copiedId;
    /**
     * uid is also part of every derived resource path; with the default 0, getResPathNoHost
     * returns null and no path can be built.
     */
    @NotNull
    private int uid;
    /**
     * Accepts either title or name from JSON input and writes title on output.
     */
    @SerializedName(value = "title", alternate = "name")
    private String title;
    @SerializedName("thumb")
    private String thumb;
    private int version;
    private int price;

    /**
     * Counters marked Ignore come from the server only and are not stored in the local table.
     */
    @SerializedName("used_count")
    @Ignore
    private String usedCount;

    @SerializedName("saled_count")
    @Ignore
    private int saledCount;

    @SerializedName("collected_count")
    @Ignore
    private int collectedCount;

    @SerializedName("likedNum")
    @Column("likedNum")
    private String likedCount; //点赞数

    @SerializedName("total_liked")
    @Ignore
    private String totalLiked; //总点赞数

    @SerializedName("page_width")
    @Column("page_width")
    private int pageWidth;
    @SerializedName("page_height")
    @Column("page_height")
    private int pageHeight;
    private int status;
    @SerializedName("create_time")
    @Column("create_time")
    private String createTime;
    @SerializedName("update_time")
    @Column("update_time")
    private String updateTime;
    private String tags; //标签
    /**
     * Left null to be derived by getJsonUrl; once derived or set, the value sticks until
     * incVersion clears it.
     */
    @SerializedName("json_url")
    @Column("json_url")
    private String jsonUrl; //数据JSON地址
    @SerializedName("image_url")
    @Column("image_url")
    private String imageUrl; //预览图地址
    /**
     * May hold a full URL: getResPathNoHost strips it down to its path without the leading slash,
     * and getResPath derives and caches it when null.
     */
    @SerializedName("res_path")
    @Column("res_path")
    private String resPath; //数据资源的路径前缀
    @SerializedName("public")
    private int publicState; //是否被分享到广场
    private String priceId;
    /**
     * The JSON key event_type fills this field, which is stored in column type as non-null with an
     * empty-string default, and the value template switches getResPathNoHost to the artist path;
     * the JSON key type goes to pageType instead.
     */
    @SerializedName("event_type")
    @Column("type")
    @Default("\"\"")
    @NotNull
    private String type;
    @SerializedName("type")
    @Ignore
    private String pageType;

    /**
     * 缩略图在本地文件系统中的地址。
     */
    @Column("localThumb")
    @Expose(serialize = false, deserialize = false)
    private String localCoverImage;
    @Expose(serialize = false, deserialize = false)
    private String shareImage;
    /**
     * The primary key is supplied by the app rather than the database; getLocalId fills it from
     * eventId or the current time when it is first read.
     */
    @Column("local_id")
    @PrimaryKey(AssignType.BY_MYSELF)
    @Expose(serialize = false, deserialize = false)
    private String mLocalId;
    @Expose(serialize = false, deserialize = false)
    private boolean needSave; //等待数据保存
    /**
     * Read and written through isSaved and setSaved, and cleared whenever the version changes.
     */
    @Column("synced")
    @Expose(serialize = false, deserialize = false)
    private boolean synced; //是否已经保存在服务端
    @SerializedName("share_url")
    private String shareUrl; //分享地址
    /**
     * Cleared by setVersion and incVersion, so a new version counts as not uploaded.
     */
    @Column("res_uploaded")
    @Expose(serialize = false, deserialize = false)
    private boolean mResourceUploaded; //资源是否已经上传
    /**
     * Kept in memory only: excluded from the table, from JSON and from the Parcel.
     */
    @Expose(serialize = false, deserialize = false)
    @JsonExclude
    @Ignore
    private ArrayList<UserFile> userFiles; //用户文件

    /**
     * Deprecated and not stored in the table, yet still written first in the Parcel, so its slot
     * there must stay in place.
     */
    @Deprecated
    @Ignore
    private int id;

    @SerializedName("nickname")
    @Column("userName")
    private String userName;

    @SerializedName("is_collected")
    @Ignore
    private boolean collected;

    @SerializedName("is_buyed")
    @Ignore
    private boolean bought;

    @Ignore
    private boolean recommend;

    @SerializedName("mark_time")
    @Column("mark_time")
    private String markTime;

    /**
     * Epoch milliseconds of the resolved mark date, refreshed by getMarkDate whenever one of the
     * time strings parses.
     */
    @Expose(serialize = false, deserialize = false)
    @Column("mark_timestamp")
    private long markTimestamp;

    @Expose(serialize = false, deserialize = false)
    @Column("has_draft")
    private boolean hasDraft;

    @Column("need_update")
    private int needUpdate;


    @SerializedName("pool")
    @Column("pool")
    private int mPool;
    @SerializedName("commentNum")
    @Column("comment_count")
    private String mCommentCount; //评论数目
    @SerializedName("pages")
    @Column("pages")
    private int mPageCount;
    /**
     * One preview URL per page, built by rebuildImageUrls and set back to null by incVersion.
     */
    @SerializedName("images_url")
    @Column("images_url")
    private String[] mImageUrls; //图片列表

    @SerializedName("description")
    @Column("description")
    private String mDescription;

    public static final int STATUS_LOCAL_DEL = -100; //本地删除标记

    private String categorys;
    private String styles;
    @SerializedName("remarks")
    @Column("remarks")
    private String remarks;
    @SerializedName("author_description")
    @Ignore
    private String mAuthorDesc;

    @SerializedName("share_trend_id")
    @Column("share_trend_id")
    private String mShareTrendId;
    @SerializedName("book_id")
    @Column("book_id")
    private int mBookId;

    @SerializedName("share_book_id")
    @Column("share_book_id")
    private int mShareBookId;

    @SerializedName("book_name")
    @Column("book_name")
    private String mBookName;

    @SerializedName("system_trend_id")
    @Column("system_trend_id")
    private String mSystemTrendId;

    public ProjectModel() {
    }

    public boolean isRecommend() {
        return recommend;
    }

    public void setRecommend(boolean recommend) {
        this.recommend = recommend;
    }

    public String getLocalCoverImage() {
        return localCoverImage;
    }

    public void setLocalCoverImage(String localCoverImage) {
        this.localCoverImage = localCoverImage;
    }

    @Deprecated
    public int getId() {
        return id;
    }

    @Deprecated
    public void setId(int id) {
        this.id = id;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getCopiedId() {
        return copiedId;
    }

    public void setCopiedId(String copiedId) {
        this.copiedId = copiedId;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Setting the same version is a no-op, so the flags below only drop on a real change. Unlike
     * incVersion, it leaves the cached resPath, jsonUrl, imageUrl and mImageUrls untouched.
     */
    public void setVersion(int version) {
        if (this.version == version) {
            return;
        }
        this.version = version;
        // 重置资源标志
        setResourceUploaded(false);
        // 重置数据标志
        setSaved(false);
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getUsedCount() {
        // A count the server left out becomes "0", so callers can display it without a null check.
        if (usedCount == null) {
            return "0";
        }
        return usedCount;
    }

    public void setUsedCount(String usedCount) {
        this.usedCount = usedCount;
    }

    public int getSaledCount() {
        return saledCount;
    }

    public void setSaledCount(int saledCount) {
        this.saledCount = saledCount;
    }

    public int getCollectedCount() {
        return collectedCount;
    }

    public void setCollectedCount(int collectedCount) {
        this.collectedCount = collectedCount;
    }

    public String getLikedCount() {
        return likedCount;
    }

    public void setLikedCount(String likedCount) {
        this.likedCount = likedCount;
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }


    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }


    public String getJsonUrl() {
        // Built only while jsonUrl is null, then cached. Example: uid 42, eventId abc, a
        // non-template type and version 3 give the resource host, then user/42/event/abc/, then
        // abc_v3.json.
        if (jsonUrl == null) {
            jsonUrl = getResPath() + getEventId() + "_v" + getVersion() + ".json";
        }
        return jsonUrl;
    }

    public void setJsonUrl(String jsonUrl) {
        this.jsonUrl = jsonUrl;
    }

    public String getImageUrl() {
        // Same caching as getJsonUrl but rooted at getImgResPath, so eventId abc at version 3 ends
        // in abc_v3.jpg. imageUrl is null at this point, so getImgResPath takes its
        // ApiUrls.getImgUrl branch.
        if (imageUrl == null) {
            imageUrl = getImgResPath() + getEventId() + "_v" + getVersion() + ".jpg";
        }
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getResPath() {
        // Joins the configured resource host with getResPathNoHost and caches the result. It stays
        // null while eventId or uid is missing, so a later call tries again.
        if (resPath == null) {
            String path = getResPathNoHost();
            if (path != null) {
                resPath = ApiUrls.getResUrl() + path;
            }
        }
        return resPath;
    }

    public String getImgResPath(){
        if(!TextUtils.isEmpty(imageUrl)){
            Uri uri = Uri.parse(imageUrl);
            if(!TextUtils.isEmpty(uri.getScheme()) || !TextUtils.isEmpty(uri.getHost())){
                return uri.getScheme() + "://" + uri.getHost() + "/"+ getResPathNoHost();
            }
        }
        // Otherwise falls back to the configured image host; returns null when no relative path
        // can be built.
        String path = getResPathNoHost();
        if (path != null) {
            return ApiUrls.getImgUrl() + path;
        }else {
            return null;
        }
    }

    public void setResPath(String resPath) {
        this.resPath = resPath;
    }

    @Nullable
    public String getResPathNoHost() {
        // Requires both a non-empty eventId and a non-zero uid; without them no path exists, and
        // every URL getter that depends on this one gets null input.
        if (TextUtils.isEmpty(eventId) || uid == 0) {
            return null;
        }
        // An explicit resPath wins: its URL path without the leading slash is used, so a path of
        // /user/42/event/abc/ yields user/42/event/abc/. Any exception, such as a URL with no
        // path, falls through to the derived form below.
        if (!TextUtils.isEmpty(resPath)) {
            try {
                return Uri.parse(resPath).getPath().substring(1);
            } catch (Exception e) {
            }
        }
        String pth;
        // Type template gives artist/42/res/abc/ for uid 42 and eventId abc. Any other type,
        // including the empty default, gives user/42/event/abc/.
        if ("template".equals(type)) {
            pth = "artist/" + uid + "/res/" + eventId + "/";
        } else {
            pth = "user/" + uid + "/event/" + eventId + "/";
        }
        return pth;
    }

    @Override
    public int hashCode() {
        // Hashes only eventId, to match equals; every model without an eventId hashes to 0.
        if (eventId == null) {
            return 0;
        }
        return eventId.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true; // shortcut
        }
        if (!(o instanceof com.obdedex.com.api.model.ProjectModel)) {
            return false;
        }
        com.obdedex.com.api.model.ProjectModel project = (com.obdedex.com.api.model.ProjectModel) o;
        // Only eventId counts, so two models that both lack an eventId compare equal.
        return TextUtils.equals(eventId, project.eventId);
    }

    public String getLocalId() {
        if (mLocalId == null) { // 服务端已经保存过的，本地也使用服务端的ID
            mLocalId = getEventId();
        }
        // With no eventId either, the decimal string of the current time in milliseconds becomes
        // the id. Because it is kept in mLocalId, later calls return that same value even after an
        // eventId arrives.
        if (mLocalId == null) {
            mLocalId = System.currentTimeMillis() + "";
        }
        return mLocalId;
    }

    public void setLocalId(String id) {
        this.mLocalId = id;
    }

    /**
     * Bumps the version and drops every cached URL so the getters rebuild them with the new
     * number; version 3 to 4 turns abc_v3.json into abc_v4.json on the next getJsonUrl. Clearing
     * resPath also replaces a server-supplied path with the derived one.
     */
    public void incVersion() {
        version++;
        resPath = null;
        imageUrl = null;
        jsonUrl = null;
        mImageUrls = null;
        // 重置资源标志
        setResourceUploaded(false);
        // 重置数据标志
        setSaved(false);
    }

    public boolean isSaved() {
        return synced;
    }

    public void setSaved(boolean saved) { //本地和服务端数据是否一致
        this.synced = saved;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    /**
     * Held only in memory: transient keeps Gson's default settings and Java serialization off it,
     * and Ignore keeps it out of the table despite the Column name. It is not written to the
     * Parcel either.
     */
    @Column("json_data")
    @Ignore
    @Expose(serialize = false, deserialize = false)
    private transient String jsonData;

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public boolean isResourceUploaded() {
        return mResourceUploaded;
    }

    public void setResourceUploaded(boolean mResourceUploaded) {
        this.mResourceUploaded = mResourceUploaded;
    }

    public static final String LOCAL_COVER_ID = "thumb_image.jpg";


    public String getShareImage() {
        return shareImage;
    }

    public void setShareImage(String shareImage) {
        this.shareImage = shareImage;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTotalLiked() {
        // Follows the same null-to-"0" rule as getUsedCount.
        if (totalLiked == null) {
            return "0";
        }
        return totalLiked;
    }

    public void setTotalLiked(String totalLiked) {
        this.totalLiked = totalLiked;
    }

    public boolean isCollected() {
        return collected;
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }

    public boolean isBought() {
        return bought;
    }

    public void setBought(boolean bought) {
        this.bought = bought;
    }

    public boolean isNeedSave() {
        return needSave;
    }

    public void setNeedSave(boolean needSave) {
        this.needSave = needSave;
    }

    public int getPublicState() {
        return publicState;
    }

    public void setPublicState(int publicState) {
        this.publicState = publicState;
    }

    public ArrayList<UserFile> getUserFiles() {
        return userFiles;
    }

    public void setUserFiles(ArrayList<UserFile> userFiles) {
        this.userFiles = userFiles;
    }


    public com.obdedex.com.api.model.ProjectModel getTemplate() {
        return template;
    }

    public void setTemplate(com.obdedex.com.api.model.ProjectModel template) {
        this.template = template;
    }

    /**
     * Rows of t_user_file, one per file name; because the file name is the primary key, a name can
     * belong to only one eventId in that table.
     */
    @Table("t_user_file")
    public static class UserFile {

        /**
         * Name strings matching the filename, eventId and uploaded fields; Ignore keeps these
         * statics out of the table columns.
         */
        @Ignore
        public static String FILENAME = "filename";
        @Ignore
        public static String EVENT_ID = "eventId";
        @Ignore
        public static String UPLOAED = "uploaded";

        @PrimaryKey(AssignType.BY_MYSELF)
        private String filename;
        private String eventId;

        public UserFile() {
        }

        public UserFile(String filename, String eventId) {
            this.filename = filename;
            this.eventId = eventId;
        }

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public String getEventId() {
            return eventId;
        }

        public void setEventId(String eventId) {
            this.eventId = eventId;
        }

        /**
         * Renders as eventId/filename, for example abc/page1.jpg.
         */
        public String toString() {
            return eventId + "/" + filename;
        }

        @Override
        public int hashCode() {
            if (filename == null) {
                return 0;
            }
            return filename.hashCode();
        }

        /**
         * Identity is the file name alone, and a String equal to the file name also counts as
         * equal from this side. hashCode hashes the same name, so the two stay consistent.
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (o instanceof String) {
                return filename.equals(o);
            }
            if (o instanceof UserFile) {
                return TextUtils.equals(((UserFile) o).filename, filename);
            }
            return false;
        }

        private boolean uploaded;

        public boolean isUploaded() {
            return uploaded;
        }

        public void setUploaded(boolean uploaded) {
            this.uploaded = uploaded;
        }
    }


    @Override
    public String toString() {
        // Calls getLocalId, so printing a model can assign and keep a local id as a side effect.
        StringBuilder buf = new StringBuilder();
        buf.append("{");
        buf.append("title:").append(title);
        buf.append("pages:").append(getPageCount());
        buf.append(",local_id:").append(getLocalId());
        buf.append(",res_uploaded:").append(isResourceUploaded());
        buf.append(",synced:").append(isSaved());
        buf.append(",version:").append(getVersion());
        buf.append(",needSave:").append(needSave);
        buf.append(",needUpdate:").append(needUpdate);
        buf.append(",hasDraft:").append(hasDraft);
        return buf.toString();
    }

    /**
     * Key strings that mirror the Column and SerializedName names above, such as event_id,
     * json_data and likedNum.
     */
    public static final String PUBLIC = "public";

    public static final String TITLE = "title";

    public static final String IMAGE_URL = "image_url";

    public static final String VERSION = "version";

    public static final String JSON_DATA = "json_data";

    public static final String EVENT_ID = "event_id";

    public static final String BOOK_ID = "book_id";

    public static final String PAGE_COUNT = "pages";

    public static final String JSON_URL = "json_url";

    public static final String TEMPLATE_ID = "template_id";

    public static final String COPIED_ID = "copied_id";

    public static final String LOCAL_ID = "local_id";

    public static final String STATUS = "status";

    public static final String UPDATE_TIME = "update_time";

    public static final String CREATE_TIME = "create_time";

    public static final String MARK_TIME = "mark_time";

    public static final String PAGE_WIDTH = "page_width";

    public static final String PAGE_HEIGHT = "page_height";

    public static final String THUMB = "thumb";

    public static final String RES_PATH = "res_path";

    public static final String USED_COUNT = "used_count";

    public static final String SALED_COUNT = "saled_count";

    public static final String COLLECTED_COUNT = "collected_count";

    public static final String LIKED_COUNT = "likedNum";

    public static final String TAGS = "tags";

    public static final String PREVIEWS = "previews";

    private static final String MARK_TIMESTAMP = "mark_timestamp";

    public static final String OBJECT_KEY = "project";

    public static final int PUB_STATE_NO = -1; // 私有，未申请分享
    public static final int PUB_STATE_UNSET = 0; // 未设置
    public static final int PUB_STATE_YES = 1; // 公共分享

    public String getMarkTime() {
        return markTime;
    }

    /**
     * Clears the cached date and resolves it again at once, so markTimestamp follows the new
     * string immediately. If the string does not parse, getMarkDate may replace it with createTime
     * or updateTime.
     */
    public void setMarkTime(String markTime) {
        this.markTime = markTime;
        // 清空缓存
        mMarkDate = null;
        getMarkDate();
    }

    public int getNeedUpdate() {
        return needUpdate;
    }

    public void setNeedUpdate(int needUpdate) {
        this.needUpdate = needUpdate;
    }

    @Expose(serialize = false, deserialize = false)
    @Ignore
    private Date mMarkDate;

    /**
     * Returns the cached date when present. Otherwise it tries markTime, then createTime, then
     * updateTime, and copies whichever later source it tried into markTime.
     */
    public Date getMarkDate() {
        if (mMarkDate != null) {
            return mMarkDate;
        }
        mMarkDate = parseDateTime(markTime);
        // When markTime fails, it is overwritten with createTime even if createTime fails too; the
        // next block may then overwrite it again with updateTime.
        if (mMarkDate == null) {
            mMarkDate = parseDateTime(createTime);
            markTime = createTime; // use createTime
        }
        if (mMarkDate == null) {
            mMarkDate = parseDateTime(updateTime);
            markTime = updateTime; // use updateTime
        }
        // markTimestamp only changes on a successful parse. If all three strings fail, the result
        // is null, nothing is cached, and every call tries again.
        if (mMarkDate != null) {
            markTimestamp = mMarkDate.getTime();
        }
        return mMarkDate;
    }

    /**
     * Interprets the text in the device's default time zone through LocalDateTime.toDate. Null
     * input gives null without logging; text not matching the pattern is passed to Logger and
     * gives null.
     */
    private Date parseDateTime(String s) {
        if (s == null) {
            return null;
        }
        try {
            LocalDateTime dateTime = LocalDateTime.parse(s, FORMATTER);
            return dateTime.toDate();
        } catch (Exception e) {
            Logger.d("ProjectModel", "parseDateTime:" + s, e);
        }
        return null;
    }

    public boolean isHasDraft() {
        return hasDraft;
    }

    public void setHasDraft(boolean hasDraft) {
        this.hasDraft = hasDraft;
    }

    /**
     * Resolves the mark date first so the timestamp reflects the strings. When none of them parse,
     * the value loaded from the table or set through setMarkTimestamp is returned unchanged.
     */
    public long getMarkTimestamp() {
        getMarkDate();
        return markTimestamp;
    }

    public void setMarkTimestamp(long markTimestamp) {
        this.markTimestamp = markTimestamp;
    }

    public static final String LOCAL_SHARE_IMAGE = "share_image.jpg";

    public int getPool() {
        return mPool;
    }

    public void setPool(int pool) {
        mPool = pool;
    }

    public String getCommentCount() {
        return mCommentCount;
    }

    public void setCommentCount(String commentCount) {
        mCommentCount = commentCount;
    }

    public int getPageCount() {
        return mPageCount;
    }

    public void setPageCount(int pageCount) {
        mPageCount = pageCount;
    }

    public String[] getImageUrls() {
        return mImageUrls;
    }

    public void setImageUrls(String[] imageUrls) {
        mImageUrls = imageUrls;
    }

    /**
     * Does nothing for zero pages, and keeps an existing array whose length already equals the
     * page count. Only a null array or a page-count change triggers a rebuild, and incVersion
     * nulls the array when the version changes.
     */
    public void rebuildImageUrls() {
        if (mPageCount == 0) {
            return;
        }
        if (mImageUrls == null || mImageUrls.length != mPageCount) {
            mImageUrls = new String[mPageCount];
            for (int i = 0; i < mImageUrls.length; i++) {
                // Each entry is the image root plus eventId_vVERSION-INDEX.jpg, so 2 pages of abc
                // at version 3 give abc_v3-0.jpg and abc_v3-1.jpg. Locale.ENGLISH keeps the digits
                // ASCII whatever the device locale.
                mImageUrls[i] = String.format(Locale.ENGLISH, "%s%s_v%d-%d.jpg",
                        getImgResPath(), getEventId(), getVersion(), i);
            }
        }
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getCategorys() {
        return categorys;
    }

    public void setCategorys(String categorys) {
        this.categorys = categorys;
    }

    public String getStyles() {
        return styles;
    }

    public void setStyles(String styles) {
        this.styles = styles;
    }

    public String getPriceId() {
        return priceId;
    }

    public void setPriceId(String priceId) {
        this.priceId = priceId;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getAuthorDesc() {
        return mAuthorDesc;
    }

    public void setAuthorDesc(String authorDesc) {
        mAuthorDesc = authorDesc;
    }

    public String getPageType() {
        return pageType;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public String getShareTrendId() {
        return mShareTrendId;
    }

    public void setShareTrendId(String trendId) {
        mShareTrendId = trendId;
    }
    public int getBookId() {
        return mBookId;
    }

    public void setBookId(int bookId) {
        mBookId = bookId;
    }
    public String getSystemTrendId() {
        return mSystemTrendId;
    }

    public void setSystemTrendId(String systemTrendId) {
        mSystemTrendId = systemTrendId;
    }

    public int getShareBookId() {
        return mShareBookId;
    }

    public void setShareBookId(int shareBookId) {
        mShareBookId = shareBookId;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Any field that is added,
     * removed or moved must change at the same position in both methods, or every later field is
     * read from the wrong slot.
     */
    protected ProjectModel(Parcel in) {
        this.id = in.readInt();
        this.eventId = in.readString();
        this.templateId = in.readString();
        // The template is read back recursively through this class's CREATOR, and a null template
        // written by writeParcelable comes back as null.
        this.template = in.readParcelable(ProjectModel.class.getClassLoader());
        this.copiedId = in.readString();
        this.uid = in.readInt();
        this.title = in.readString();
        this.thumb = in.readString();
        this.version = in.readInt();
        this.price = in.readInt();
        this.usedCount = in.readString();
        this.saledCount = in.readInt();
        this.collectedCount = in.readInt();
        this.likedCount = in.readString();
        this.totalLiked = in.readString();
        this.pageWidth = in.readInt();
        this.pageHeight = in.readInt();
        this.status = in.readInt();
        this.createTime = in.readString();
        this.updateTime = in.readString();
        this.tags = in.readString();
        this.jsonUrl = in.readString();
        this.imageUrl = in.readString();
        this.resPath = in.readString();
        this.publicState = in.readInt();
        this.priceId = in.readString();
        this.type = in.readString();
        this.pageType = in.readString();
        this.localCoverImage = in.readString();
        this.shareImage = in.readString();
        this.mLocalId = in.readString();
        // Booleans travel as one byte each, 1 for true and 0 for false.
        this.needSave = in.readByte() != 0;
        this.synced = in.readByte() != 0;
        this.shareUrl = in.readString();
        this.mResourceUploaded = in.readByte() != 0;
        this.userName = in.readString();
        this.collected = in.readByte() != 0;
        this.bought = in.readByte() != 0;
        this.markTime = in.readString();
        this.markTimestamp = in.readLong();
        this.hasDraft = in.readByte() != 0;
        this.needUpdate = in.readInt();
        this.recommend = in.readByte() != 0;
        this.mPool = in.readInt();
        this.mCommentCount = in.readString();
        this.mPageCount = in.readInt();
        // createStringArray pairs with writeStringArray and gives back null for a null array.
        this.mImageUrls = in.createStringArray();
        this.mDescription = in.readString();
        this.categorys = in.readString();
        this.styles = in.readString();
        this.remarks = in.readString();
        this.mAuthorDesc = in.readString();
        this.mShareTrendId = in.readString();
        this.mBookId = in.readInt();
        this.mShareBookId = in.readInt();
        this.mBookName = in.readString();
        this.mSystemTrendId = in.readString();
    }

    /**
     * jsonData, userFiles and the cached mMarkDate are not written, so a copy built from a Parcel
     * starts without them; the mark date is derived again on demand.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.eventId);
        dest.writeString(this.templateId);
        dest.writeParcelable(this.template, flags);
        dest.writeString(this.copiedId);
        dest.writeInt(this.uid);
        dest.writeString(this.title);
        dest.writeString(this.thumb);
        dest.writeInt(this.version);
        dest.writeInt(this.price);
        dest.writeString(this.usedCount);
        dest.writeInt(this.saledCount);
        dest.writeInt(this.collectedCount);
        dest.writeString(this.likedCount);
        dest.writeString(this.totalLiked);
        dest.writeInt(this.pageWidth);
        dest.writeInt(this.pageHeight);
        dest.writeInt(this.status);
        dest.writeString(this.createTime);
        dest.writeString(this.updateTime);
        dest.writeString(this.tags);
        dest.writeString(this.jsonUrl);
        dest.writeString(this.imageUrl);
        dest.writeString(this.resPath);
        dest.writeInt(this.publicState);
        dest.writeString(this.priceId);
        dest.writeString(this.type);
        dest.writeString(this.pageType);
        dest.writeString(this.localCoverImage);
        dest.writeString(this.shareImage);
        dest.writeString(this.mLocalId);
        dest.writeByte(this.needSave ? (byte) 1 : (byte) 0);
        dest.writeByte(this.synced ? (byte) 1 : (byte) 0);
        dest.writeString(this.shareUrl);
        dest.writeByte(this.mResourceUploaded ? (byte) 1 : (byte) 0);
        dest.writeString(this.userName);
        dest.writeByte(this.collected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.bought ? (byte) 1 : (byte) 0);
        dest.writeString(this.markTime);
        dest.writeLong(this.markTimestamp);
        dest.writeByte(this.hasDraft ? (byte) 1 : (byte) 0);
        dest.writeInt(this.needUpdate);
        dest.writeByte(this.recommend ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mPool);
        dest.writeString(this.mCommentCount);
        dest.writeInt(this.mPageCount);
        dest.writeStringArray(this.mImageUrls);
        dest.writeString(this.mDescription);
        dest.writeString(this.categorys);
        dest.writeString(this.styles);
        dest.writeString(this.remarks);
        dest.writeString(this.mAuthorDesc);
        dest.writeString(this.mShareTrendId);
        dest.writeInt(this.mBookId);
        dest.writeInt(this.mShareBookId);
        dest.writeString(this.mBookName);
        dest.writeString(this.mSystemTrendId);
    }

    /**
     * Used by Android to rebuild instances from a Parcel, including the nested template.
     */
    public static final Parcelable.Creator<ProjectModel> CREATOR = new Parcelable.Creator<ProjectModel>() {
        public ProjectModel createFromParcel(Parcel source) {
            return new ProjectModel(source);
        }

        public ProjectModel[] newArray(int size) {
            return new ProjectModel[size];
        }
    };
}
