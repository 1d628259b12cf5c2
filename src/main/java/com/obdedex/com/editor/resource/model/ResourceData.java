/*
 * Describes one editor resource, with its identity, price and purchase state, type, style values
 * and runtime download state. Gson maps it from server JSON through the SerializedName keys, and
 * LiteOrm stores it in t_resource through the Column annotations. Two instances are equal when
 * their resIds match; when both resIds are empty, equality falls back to the source arrays, and
 * hashCode follows the same rule. Type-specific settings live in the styles map and are read
 * through typed getters that take a default. Download status, progress and its listener exist only
 * at runtime.
 */
package com.obdedex.com.editor.resource.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Default;
import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.MapCollection;
import com.litesuits.orm.db.annotation.NotNull;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;
import com.obdedex.com.editor.EditorDateUtil.ColorParser;
import com.obdedex.com.editor.EditorDateUtil.DensityUtil;
import com.obdedex.com.util.annotation.JsonExclude;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 资源数据：通过资源类型（type）区分具体的资源，通过资源风格（styles）扩展样式
 */
@Table("t_resource")
public class ResourceData implements Serializable {
    /**
     * Values kept in mDownloadStatus; status below is a separate field.
     */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_ERROR = -1;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_DOWNLOADED = 2;

    // 样式相关字段
    public static final String STYLE_FONT_NAME = "fontName";
    /**
     * A brush whose sub type equals this value is treated as needing no texture download.
     */
    public static final String STYLE_COLOR = "color";
    public static final String STYLE_WIDTH = "width";
    public static final String STYLE_HEIGHT = "height";
    public static final String STYLE_BG_MODE = "bg_mode";

    // Frame样式字段
    public static final String FRAME_HOR = "horizontal";
    public static final String FRAME_VER = "vertical";
    public static final String FRAME_SQR = "square";

    /**
     * Values of type; the download helper branches on the brush, stick and background values.
     */
    public static final String TYPE_FONT = "font";
    public static final String TYPE_PASTER = "stick";
    public static final String TYPE_BG = "background";
    public static final String TYPE_BRUSH = "brush";
    public static final String TYPE_SHAPE = "shape";
    public static final String TYPE_CARD = "card";
    public static final String TYPE_FRAME = "photoframe";

    // 资源的类型
    public static final String UNKNOWN = "unknown";


    /**
     * AssignType.BY_MYSELF means the app must set id before saving; it is distinct from resId, the
     * server id used for equality.
     */
    @Column("id")
    @PrimaryKey(AssignType.BY_MYSELF)
    private String id;
    @SerializedName("cate_id")
    @Column("cate_id")
    private int cateId;// 所属分类
    /**
     * Transient keeps it out of Java serialization and Gson's default mapping, while the column
     * annotation still maps it to _sort.
     */
    @Column("_sort")
    private transient int sort = 0;
    @SerializedName("res_id")
    private String resId; // 服务器id
    @SerializedName("sub_type")
    @Column("sub_type")
    private String subType;// 子类
    private String name;
    @SerializedName("cate_name")
    @Column("cate_name")
    private String cateName;// 分类名称
    private String type;// 资源类型，见TYPE_*常量
    @SerializedName("price")
    private float price;// 价格

    /**
     * Transient, so it stays out of JSON and serialized copies.
     */
    @Column("who")
    @NotNull
    @Default("\"\"")
    private transient String who;

    @SerializedName("poster")
    private String mPoster;
    @SerializedName("saled_count")
    private int salsed;// 售出量
    /**
     * Gson reads either "buyed" or "is_buyed" from the server JSON.
     */
    @SerializedName(value = "buyed", alternate = "is_buyed")
    private boolean buyed;// 是否已购买
    @SerializedName("preview")
    private String preview;//预览图

    @SerializedName("simple_view")
    private String simpleview;//简版预览图

    private boolean collected = false; // 是否收藏
    private boolean lock = false; // 锁定

    private String[] source;

    /**
     * Stored through LiteOrm's map support; it may be null, and the style getters and setStyle
     * handle that case.
     */
    @Column("styles")
    @MapCollection(HashMap.class)
    private HashMap<String, Object> styles;

    /**
     * 下载状态：{@link #STATUS_NONE},{@link #STATUS_ERROR},{@link #STATUS_DOWNLOADING},{@link #STATUS_DOWNLOADED}
     */
    @JsonExclude
    private int mDownloadStatus = STATUS_NONE;

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public int getCateId() {
        return cateId;
    }

    public void setCateId(int cateId) {
        this.cateId = cateId;
    }

    public String getCateName() {
        return cateName;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public boolean getBuyed() {
        return buyed;
    }

    public void setBuyed(boolean buyed) {
        this.buyed = buyed;
    }

    public String[] getSource() {
        return source;
    }

    public void setSource(String[] source) {
        this.source = source;
    }

    /**
     * Returns null for a null array or an out-of-range index; for example, with two sources, index
     * 2 or -1 gives null.
     */
    public String getSourceAt(int index) {
        if (source == null) return null;
        if (index >= 0 && index < source.length) {
            return source[index];
        }
        return null;
    }

    public HashMap<String, Object> getStyles() {
        return styles;
    }

    public void setStyles(HashMap<String, Object> styles) {
        this.styles = styles;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * With a null map this returns null, not v; the int and double getters below return their
     * defaults instead.
     */
    public String getStrStyle(String k, String v) {
        if (styles == null) return null;
        return DensityUtil.getStyleString(styles, k, v);
    }

    public int getIntStyle(String k, int dfValue) {
        if (styles == null) return dfValue;
        return DensityUtil.getStyleInt(styles, k, dfValue);
    }

    public double getFloatStyle(String k, double v) {
        if (styles == null) return v;
        return DensityUtil.getStyleDouble(styles, k, v);
    }

    @Override
    public String toString() {
        return preview;
    }

    /**
     * Matches equals: a non-empty resId decides the hash, otherwise the contents of source do, so
     * equal objects hash alike.
     */
    @Override
    public int hashCode() {
        if (TextUtils.isEmpty(resId)) {
            return Arrays.hashCode(source);
        } else {
            return resId.hashCode();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) return false;

        if (this == o) return true;
        if (!(o instanceof ResourceData)) {
            return false;
        }

        ResourceData resourceData = (ResourceData) o;
        // Both resIds null or empty: the objects are equal only when this source is non-null and
        // has the same contents. If just one resId is empty, they are never equal, for example ""
        // against "5".
        if (TextUtils.isEmpty(this.resId) && TextUtils.isEmpty(resourceData.resId)) {
            if (source != null && Arrays.equals(source, resourceData.getSource())) {
                return true;
            } else {
                return false;
            }
        } else {
            return TextUtils.equals(resId, resourceData.resId);
        }
    }

    public ResourceData() {

    }

    /**
     * Copies the listed fields only; id, name, type, poster, sale count, collected, lock, status,
     * sort and download state keep their defaults. The source array and the style map are new
     * containers, but the style values inside are shared.
     */
    public ResourceData(ResourceData d) {
        resId = d.resId;
        subType = d.subType;
        cateId = d.cateId;
        cateName = d.cateName;
        price = d.price;
        buyed = d.buyed;
        preview = d.preview;
        simpleview = d.simpleview;
        if (d.source != null) {
            source = Arrays.copyOf(d.source, d.source.length);
        }
        if (d.styles != null) {
            styles = new HashMap<>(d.styles);
        }
    }

    public void setStyle(String key, Object object) {
        // The map is created on first write, so a resource loaded without styles can still take
        // one.
        if (styles == null) styles = new HashMap<>();
        styles.put(key, object);

        // reset
        mColor = 0;
    }

    /**
     * 获取下载状态:{@link #STATUS_NONE},{@link #STATUS_ERROR},{@link #STATUS_DOWNLOADING},{@link #STATUS_DOWNLOADED}
     */
    public int getDownloadStatus() {
        return mDownloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.mDownloadStatus = downloadStatus;
    }

    public boolean isEmptyFrame() {
        return "0".equals(resId) || "1".equals(resId) || "2".equals(resId);
    }

    @Ignore
    private transient int mColor;

    public int getColor() {
        // Zero doubles as "not parsed", so a colour that parses to 0, or a missing one that falls
        // back to 0, is parsed again on every call.
        if (mColor == 0) {
            mColor = ColorParser.parseColor(getStrStyle(STYLE_COLOR, ""), 0);
        }
        return mColor;
    }

    public String getFontName() {
        // The "font_name" value is passed as the default when reading "fontName", so the
        // camel-case key wins when both keys hold a value.
        return getStrStyle(STYLE_FONT_NAME, getStrStyle("font_name", null));
    }

    @Ignore
    private transient Object tag;

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    @Ignore
    private transient float mDownloadProgress;

    public float getDownloadProgress() {
        return mDownloadProgress;
    }

    public void setDownloadProgress(float downloadProgress) {
        // The listener is called synchronously on whatever thread sets the progress.
        this.mDownloadProgress = downloadProgress;
        if (mOnDownloadProgressListener != null) {
            mOnDownloadProgressListener.onProgressChanged(this, downloadProgress);
        }
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sortIndex) {
        this.sort = sortIndex;
    }

    /**
     * Transient, so a serialized or persisted copy carries no listener.
     */
    private transient OnDownloadProgressListener mOnDownloadProgressListener;

    public interface OnDownloadProgressListener {
        void onProgressChanged(ResourceData resource, float progress);
    }

    public OnDownloadProgressListener getOnDownloadProgressListener() {
        return mOnDownloadProgressListener;
    }

    public void setOnDownloadProgressListener(OnDownloadProgressListener mOnDownloadProgressListener) {
        this.mOnDownloadProgressListener = mOnDownloadProgressListener;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getWho() {
        return who;
    }

    public void setWho(String who) {
        this.who = who;
    }

    public String getPoster() {
        return mPoster;
    }

    public void setPoster(String mPoster) {
        this.mPoster = mPoster;
    }

    public int getSalsed() {
        return salsed;
    }

    public void setSalsed(int salsed) {
        this.salsed = salsed;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Plain int with no JSON name or column annotation, separate from the download status.
     */
    private int status;

    public String getSimpleview() {
        return simpleview;
    }

    public void setSimpleview(String simpleview) {
        this.simpleview = simpleview;
    }

    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public boolean isCollected() {
        return collected;
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }



}
