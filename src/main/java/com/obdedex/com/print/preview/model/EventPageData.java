/*
 * Holds one content page that EventPageLoader builds when an event has no stored page count.
 * Besides the inherited PageData fields, it keeps the path of the pre-split page image and whether
 * that image was found on the server. Every added field is marked JsonExclude, and PageData's
 * parcel methods do not write any of them, so only the inherited fields survive a parcel round
 * trip.
 */
package com.obdedex.com.print.preview.model;

import com.obdedex.com.util.annotation.JsonExclude;

public class EventPageData extends PageData{

    /**
     * 所在书的第几页
     */
    @JsonExclude
    private int pageIndex;


    /**
     * 一共有几页
     */
    @JsonExclude
    private int pageCount;

    /**
     * 图片总高度
     */
    @JsonExclude
    private int pageHeight;

    /**
     * 分页图片在OSS上的地址
     */
    @JsonExclude
    private String imagePath;

    /**
     * 标记图片的状态<br/>
     *     0 - 未确认图片是否存在<br/>
     *     1 - 服务器图片存在<br/>
     *     -1 - 服务器图片不存在<br/>
     */
    @JsonExclude
    private int status;


    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getPageHeight() {
        return pageHeight;
    }

    public void setPageHeight(int pageHeight) {
        this.pageHeight = pageHeight;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
