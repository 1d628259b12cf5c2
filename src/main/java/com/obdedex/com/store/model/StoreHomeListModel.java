/*
 * Holds one page of store items: the page size, the page number and the StoreDetailModel entries.
 * It has plain setters and getters and no logic of its own.
 */
package com.obdedex.com.store.model;

import java.util.List;

public class StoreHomeListModel {

    /**
     * per_page : 每页的内容数量
     * page_number : 页码
     * list : 每页的内容
     */
    private int per_page;
    private int page_number;
    private List<StoreDetailModel> list;

    public void setPer_page(int per_page) {
        this.per_page = per_page;
    }

    public void setPage_number(int page_number) {
        this.page_number = page_number;
    }

    public void setList(List<StoreDetailModel> list) {
        this.list = list;
    }

    public int getPer_page() {
        return per_page;
    }

    public int getPage_number() {
        return page_number;
    }

    public List<StoreDetailModel> getList() {
        return list;
    }

}
