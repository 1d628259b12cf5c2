/*
 * Gives the envelope's data a page type so Gson can parse list answers into one object. The JSON
 * keys are mapped onto PageDataModel's fields through SerializedName.
 */
package com.obdedex.com.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A paged list in the envelope: "data" is {"list":[...],"page_number":n,"total":n}.
 */
public class ListResultModel<T> extends ResultModel<ListResultModel.PageDataModel<T>> {

    public static class PageDataModel<T> {
        /**
         * Gson leaves this null when the "list" key is absent.
         */
        @SerializedName("list")
        private List<T> dataList;
        @SerializedName("page_number")
        private int pageNumber;
        private int total;

        public List<T> getDataList() {
            return dataList;
        }

        /**
         * Replaces only the list; pageNumber and total keep their parsed values.
         */
        public void setDataList(List<T> dataList) {
            this.dataList = dataList;
        }

        public int getPageNumber() {
            return pageNumber;
        }

        public int getTotal() {
            return total;
        }
    }
}
