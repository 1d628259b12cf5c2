/*
 * Describes one printable product: its cover images, title, description and freight, plus several
 * per-option values that the server sends as JSON array strings. getPageNums parses those strings
 * on first use into PageNum objects, pairing the arrays index by index. It keeps the result in
 * pageNums so later calls reuse it. Every field, including the cached pageNums, travels through
 * Parcel in a fixed order that the Parcel constructor and writeToParcel must keep identical. Two
 * items count as equal when their itemId strings match.
 */
package com.obdedex.com.print.goods;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.util.annotation.JsonExclude;
import com.obdedex.com.util.LogHelper;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

/**
 * 印刷资源
 */

public class PrintGoodsItem implements Parcelable {
    /**
     * Only this field decides equals; the sample data sends it as a JSON number, which Gson reads
     * into this String.
     */
    @SerializedName("id")
    private String itemId;
    @SerializedName("cover_front")
    private String frontCover;
    @SerializedName("cover_back")
    private String backCover;

    // 封面印刷背景
    @SerializedName("cover_front_print")
    private String frontPrint;
    // 封底印刷背景
    @SerializedName("cover_back_print")
    private String backPrint;
    @SerializedName("cover_name")
    private String coverName;
    @SerializedName("cover_thumb")
    private String coverThumb;
    @SerializedName("cover_preview")
    private String coverPreview;
    @SerializedName("cover_head")
    private String coverHead;
    @SerializedName("res_pid")
    private int resPid;
    @SerializedName("title")
    private String title;
    @SerializedName("desc")
    private String desc;
    /**
     * A JSON array string such as "[8880, 10000, 13680]", one entry per page option; getPageNums
     * reads it as int[], so a decimal entry makes parsing fail.
     */
    @SerializedName("price")
    private String price;
    /**
     * Array string of option ids such as "[1,2,3]"; its length sets how many PageNum entries
     * getPageNums builds.
     */
    @SerializedName("page_num_id")
    private String pageNumId;
    /**
     * Array string of option labels, read as String[] and matched to the ids by index.
     */
    @SerializedName("page_num_des")
    private String pageNumDes;
    /**
     * Array string of page counts per option, e.g. "[32,64,96]".
     */
    @SerializedName("page_num")
    private String pageNum;
    @SerializedName("freight")
    private float freight;
    /**
     * Optional array string; getPageNums uses it only when it parses and its length equals the
     * number of ids.
     */
    @SerializedName("old_price")
    private String oldPrice;

    /**
     * Null until getPageNums builds it, or until a Parcel brings back a list that was already
     * built.
     */
    @JsonExclude
    private List<PageNum> pageNums;

    public PrintGoodsItem() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reading any value out of order
     * would shift every later field.
     */
    protected PrintGoodsItem(Parcel in) {
        itemId = in.readString();
        frontCover = in.readString();
        backCover = in.readString();
        frontPrint = in.readString();
        backPrint = in.readString();
        coverName = in.readString();
        coverThumb = in.readString();
        coverPreview = in.readString();
        coverHead = in.readString();
        resPid = in.readInt();
        title = in.readString();
        desc = in.readString();
        price = in.readString();
        pageNumId = in.readString();
        pageNumDes = in.readString();
        pageNum = in.readString();
        freight = in.readFloat();
        oldPrice = in.readString();
        // Comes back null if null was written, in which case getPageNums rebuilds the list from
        // the raw strings.
        pageNums = in.createTypedArrayList(PageNum.CREATOR);
    }

    public static final Creator<PrintGoodsItem> CREATOR = new Creator<PrintGoodsItem>() {
        @Override
        public PrintGoodsItem createFromParcel(Parcel in) {
            return new PrintGoodsItem(in);
        }

        @Override
        public PrintGoodsItem[] newArray(int size) {
            return new PrintGoodsItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(itemId);
        dest.writeString(frontCover);
        dest.writeString(backCover);
        dest.writeString(frontPrint);
        dest.writeString(backPrint);
        dest.writeString(coverName);
        dest.writeString(coverThumb);
        dest.writeString(coverPreview);
        dest.writeString(coverHead);
        dest.writeInt(resPid);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(price);
        dest.writeString(pageNumId);
        dest.writeString(pageNumDes);
        dest.writeString(pageNum);
        dest.writeFloat(freight);
        dest.writeString(oldPrice);
        // Written last, after the raw strings, so the receiver gets both the source strings and
        // any list already built.
        dest.writeTypedList(pageNums);
    }

    public String getFrontPrint() {
        return frontPrint;
    }

    public void setFrontPrint(String frontPrint) {
        this.frontPrint = frontPrint;
    }

    public String getBackPrint() {
        return backPrint;
    }

    public void setBackPrint(String backPrint) {
        this.backPrint = backPrint;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getFrontCover() {
        return frontCover;
    }

    public void setFrontCover(String frontCover) {
        this.frontCover = frontCover;
    }

    public String getBackCover() {
        return backCover;
    }

    public void setBackCover(String backCover) {
        this.backCover = backCover;
    }

    public String getCoverName() {
        return coverName;
    }

    public void setCoverName(String coverName) {
        this.coverName = coverName;
    }

    public String getCoverThumb() {
        return coverThumb;
    }

    public void setCoverThumb(String coverThumb) {
        this.coverThumb = coverThumb;
    }

    public String getCoverPreview() {
        return coverPreview;
    }

    public void setCoverPreview(String coverPreview) {
        this.coverPreview = coverPreview;
    }

    public String getCoverHead() {
        return coverHead;
    }

    public void setCoverHead(String coverHead) {
        this.coverHead = coverHead;
    }

    /**
     * Only itemId is compared, via TextUtils.equals, so two items whose ids are both null count as
     * equal and all other fields are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj == null) {
            return false;
        }
        if(this == obj) {
            return true;
        }
        if(!(obj instanceof PrintGoodsItem)) {
            return false;
        }

        return TextUtils.equals(((PrintGoodsItem) obj).itemId, itemId);
    }

    /**
     * Synchronized so that concurrent callers on one item don't build the list twice; the first
     * caller fills it and every caller gets the same instance.
     */
    public synchronized List<PageNum> getPageNums() {
        // Runs once per object while pageNums is null; an empty or partial list left by a failure
        // is kept and never rebuilt.
        if(pageNums == null) {
            pageNums = new ArrayList<>();
            try {
                // Ids, prices and page counts must all parse as int arrays; a null source string
                // gives a null array and a malformed one throws, and both end in the catch below.
                int[] pageNumIds = GsonProvider.getGson().fromJson(pageNumId, int[].class);
                int[] prices = GsonProvider.getGson().fromJson(price, int[].class);
                int[] pageNums1 = GsonProvider.getGson().fromJson(pageNum, int[].class);
                int[] prices_old = null;
                if(oldPrice != null) {
                    try {
                        // A bad oldPrice is swallowed on its own so the other values still build.
                        prices_old = GsonProvider.getGson().fromJson(oldPrice, int[].class);
                    } catch (Exception e) {
                        // ignore
                    }

                }

                String[] pageNumDes = GsonProvider.getGson().fromJson(this.pageNumDes, String[].class);
                // The ids array sets the count, so prices, labels and page counts need at least as
                // many entries or an index exception stops the loop. With ids "[1,2,3]", price
                // "[8880, 10000, 13680]" and pages "[32,64,96]", the second entry gets pageId 2,
                // price 10000.0 and pageCount 64.
                for(int i=0; i<pageNumIds.length; i++) {
                    PageNum item = new PageNum();
                    item.pageId = pageNumIds[i];
                    // The int price widens to the float field without any scaling.
                    item.price = prices[i];
                    item.description = pageNumDes[i];
                    item.pageCount = pageNums1[i];
                    // oldPrice stays 0 unless the old price array matches the ids in length; for
                    // example, two old prices for three ids are all dropped.
                    if(prices_old != null && prices_old.length == pageNumIds.length) {
                        item.oldPrice = prices_old[i];
                    }
                    pageNums.add(item);
                }
            } catch (Exception e) {
                // The failure is logged and reported through CrashReport, and the caller gets
                // whatever entries were added before the error instead of an exception.
                LogHelper.e("PrintGoods", "getPageNums", e);
                CrashReport.postCatchedException(e);
            }
        }
        return pageNums;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPageNumId() {
        return pageNumId;
    }

    public void setPageNumId(String pageNumId) {
        this.pageNumId = pageNumId;
    }

    public String getPageNumDes() {
        return pageNumDes;
    }

    public void setPageNumDes(String pageNumDes) {
        this.pageNumDes = pageNumDes;
    }

    public String getPageNum() {
        return pageNum;
    }

    public void setPageNum(String pageNum) {
        this.pageNum = pageNum;
    }

    public float getFreight() {
        return freight;
    }

    public void setFreight(float freight) {
        this.freight = freight;
    }

    public int getResPid() {
        return resPid;
    }

    public void setResPid(int resPid) {
        this.resPid = resPid;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public void setOldPrice(String oldPrice) {
        this.oldPrice = oldPrice;
    }

    /**
     * One page option built by getPageNums. Its Parcel order is pageId, description, price,
     * pageCount, oldPrice in both directions, which differs from the order the fields are declared
     * in.
     */
    public static class PageNum implements  Parcelable{
        public int pageId;          // id
        public String description;  // 描述
        public float price;         // 价格
        public float oldPrice;      // 原价
        public int pageCount;       // 总页数

        public PageNum() {
        }

        protected PageNum(Parcel in) {
            pageId = in.readInt();
            description = in.readString();
            price = in.readFloat();
            pageCount = in.readInt();
            oldPrice = in.readFloat();
        }

        public static final Creator<PageNum> CREATOR = new Creator<PageNum>() {
            @Override
            public PageNum createFromParcel(Parcel in) {
                return new PageNum(in);
            }

            @Override
            public PageNum[] newArray(int size) {
                return new PageNum[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(pageId);
            dest.writeString(description);
            dest.writeFloat(price);
            dest.writeInt(pageCount);
            dest.writeFloat(oldPrice);
        }
    }
}
