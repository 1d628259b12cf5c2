/*
 * Describes a book sent for printing: its ids, foreword, author, title, ordered page list and
 * chosen print goods, with JSON names taken from the KEY_* constants. It is a Parcelable that
 * writes every field except version. It also offers a page lookup that can count from the end and
 * a count of the pages past the fifth.
 */
package com.obdedex.com.print.preview.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.obdedex.com.print.goods.PrintGoodsItem;
import com.obdedex.com.util.annotation.JsonExclude;

import java.util.ArrayList;
import java.util.List;

/**
 * 打印书籍封装模型
 */
public class PrintBook implements Parcelable{
    public static final String KEY_BOOK_ID = "bookId";
    public static final String KEY_UID = "uid";
    public static final String KEY_FOREWORD = "foreword";
    public static final String KEY_AUTHOR = "author";
    public static final String KEY_TITLE = "title";
    public static final String KEY_PAGES = "pages";


    public static final int STATE_NORMAL = 0;
    public static final int STATE_TWO = 1;
    public static final int STATE_THREE = 2;
    public static final int STATE_FOUR = 3;
    public static final int STATE_MINUS_TWO = -2;
    public static final int STATE_MINUS_ONE = -1;

    /**
     * 书籍id
     */
    @SerializedName(KEY_BOOK_ID)
    private int bookId;

    /**
     * 用户ID
     */
    @SerializedName(KEY_UID)
    private int uid;

    /**
     * 序言
     */
    @SerializedName(KEY_FOREWORD)
    private String foreword;

    @SerializedName(KEY_AUTHOR)
    private String author;

    /**
     * 标题
     */
    @SerializedName(KEY_TITLE)
    private String title;

    /**
     * 页数列表
     */
    @SerializedName(KEY_PAGES)
    private List<PageData> pages = new ArrayList<>();

    /**
     * Marked JsonExclude and not written to the parcel, so an unparcelled copy always has version
     * 0.
     */
    @JsonExclude
    private int version;

    /** 印刷品配置信息 {@link PrintGoodsItem} */
    @JsonExclude
    private PrintGoodsItem goods;

    public PrintBook(){}

    /**
     * Reads fields in the same order writeToParcel writes them; pages use PageData.CREATOR, so
     * every entry comes back as a plain PageData, and goods is read with its own class loader.
     */
    protected PrintBook(Parcel in) {
        bookId = in.readInt();
        uid = in.readInt();
        foreword = in.readString();
        author = in.readString();
        title = in.readString();
        pages = in.createTypedArrayList(PageData.CREATOR);
        goods = in.readParcelable(PrintGoodsItem.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(bookId);
        dest.writeInt(uid);
        dest.writeString(foreword);
        dest.writeString(author);
        dest.writeString(title);
        // writeTypedList writes a null list as null, so a book parcelled with null pages comes
        // back with null pages rather than an empty list.
        dest.writeTypedList(pages);
        dest.writeParcelable(goods, flags);
    }

    public static final Creator<PrintBook> CREATOR = new Creator<PrintBook>() {
        @Override
        public PrintBook createFromParcel(Parcel in) {
            return new PrintBook(in);
        }

        @Override
        public PrintBook[] newArray(int size) {
            return new PrintBook[size];
        }
    };

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getForeword() {
        return foreword;
    }

    public void setForeword(String foreword) {
        this.foreword = foreword;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<PageData> getPages() {
        return pages;
    }

    public void setPages(List<PageData> pages) {
        this.pages = pages;
    }

    /**
     * Counts the pages beyond the first five: 8 pages gives 3, five or fewer gives 0, and a null
     * list counts as empty.
     */
    public int getOverflowCount(){
        // 超出5页的页数
        if(pages == null || pages.size() < 5){
            return 0;
        }

        return pages.size() - 5;
    }

    /**
     * 根据索引返回对应的页
     * @param index <0时使用从后面数的规则，最小为-2
     * @return
     */
    public PageData getPage(int index) {
        if (this.pages == null) return null;

        if(pages.size() == 0){
            return null;
        }

        // Only -1 and -2 are accepted from the end: with 10 pages, -1 maps to 9 and -2 maps to 8,
        // while -3 or lower returns null.
        if(index < -2){
            return null;
        }else if(index < 0){
            index = pages.size() + index;
        }

        // Catches both a negative index that maps past the start, such as -2 on a one-page book
        // giving -1, and an index at or past the size.
        if(index < 0 || index > pages.size() -1){
            return null;
        }
        return pages.get(index);
    }

    public PrintGoodsItem getGoods() {
        return goods;
    }

    public void setGoods(PrintGoodsItem goods) {
        this.goods = goods;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

}
