/*
 * Tracks one paged list request. A subclass issues the request in doLoadData and reports back
 * through notifyDataLoaded or notifyError, which update mStatus and forward to the current
 * Listener. load refuses to start while a request is loading and cancels any earlier task. cancel
 * drops the listener and puts a loading mission back to pending so it can be loaded again.
 */
package com.obdedex.com.comment.mission;

import com.obdedex.com.api.model.ListResultModel;
import com.obdedex.com.api.network.HttpClient;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class PagedListMission<T> {

    protected HttpClient.Task mTask;

    public static final int STATUS_PENDING = 0;
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_ERROR = 2;
    public static final int STATUS_LOADED = 3;

    protected int mPage;
    protected int mPageSize;

    /**
     * 查询的参数
     */
    protected final Map<String, Object> mParams;

    private List<T> mData;

    private int mStatus;

    protected Listener<T> mListener;

    public interface Listener<T> {
        void onError(String msg, int code);

        void onDataLoaded(List<T> data, int page, int pageSize);
    }

    public PagedListMission(int page, int pageSize) {
        this.mPage = page;
        this.mPageSize = pageSize;
        // Insertion order is kept, so page 2 with size 20 yields per_page=20 and then
        // page_number=2; subclasses may add more entries.
        mParams = new LinkedHashMap<>();
        mParams.put("per_page", pageSize);
        mParams.put("page_number", page);
    }

    public void notifyError(String msg, int code) {
        mStatus = STATUS_ERROR;
        if (mListener != null) {
            mListener.onError(msg, code);
        }
    }

    public void notifyDataLoaded(ListResultModel<T> data) {
        // With no listener attached, neither status nor data changes.
        if (mListener != null) {
            if (data != null && data.getData() != null && data.getError() == 0) {
                mStatus = STATUS_LOADED;
                mData = data.getData().getDataList();
                mListener.onDataLoaded(mData, mPage, mPageSize);
            } else if (data != null && data.getError() > 0) {
                mStatus = STATUS_ERROR;
                mListener.onError(data.getMessage(), data.getError());
            } else {
                mStatus = STATUS_ERROR;
                mListener.onError(null, 0);
            }
        }
    }

    public void cancel() {
        if (mTask != null) {
            mTask.cancel();
        }
        mListener = null;
        // Only a loading mission is reset; a loaded or errored status stays.
        if (mStatus == STATUS_LOADING) {
            mStatus = STATUS_PENDING;
        }
    }


    public void load(Listener<T> listener) {
        // A second load while one is running is ignored, and its listener is not kept.
        if (mStatus == STATUS_LOADING) {
            return;
        }
        if (mTask != null) {
            mTask.cancel();
        }
        this.mListener = listener;
        mStatus = STATUS_LOADING;
        mTask = doLoadData();
    }

    /**
     * 发起具体的加载请求
     *
     * @return 请求任务
     */
    protected abstract HttpClient.Task doLoadData();

    public List<T> getData() {
        return mData;
    }

    public int getStatus() {
        return mStatus;
    }

    public int getDataSize() {
        return mData != null ? mData.size() : 0;
    }

}
