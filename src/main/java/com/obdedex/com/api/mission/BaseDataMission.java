/*
 * Provides the loading state machine that missions share. load either answers at once from the
 * in-memory copy or queues the callback and starts loadData. notifyDataLoaded later turns a
 * ResultModel into success or error callbacks for every queued caller. Status moves from pending
 * to loading and then to loaded or error. While a load is running, further load calls only join
 * the queue, so one request serves them all.
 */
package com.obdedex.com.api.mission;

import com.obdedex.com.api.model.ResultModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseDataMission<T> {
    private static final int STATUS_PEDING = 0;
    private static final int STATUS_ERROR = -1;
    private static final int STATUS_LOADING = 1;
    private static final int STATUS_LOADED = 2;

    private T mData;
    private int mStatus;
    private boolean mMemCache = true;
    private List<Callback<T>> mCallbacks = new ArrayList<>();

    private boolean mCancelled;

    public final void load(Callback<T> callback) {
        // A cache hit needs a finished load, non-null data and the memory cache enabled. The
        // callback then runs synchronously and is not queued.
        if (mStatus == STATUS_LOADED && (mData != null) && mMemCache) {
            callback.onLoadSuccess(mData);
        } else {
            mCancelled = false;
            addCallback(callback);
            if (mStatus == STATUS_LOADING) {
                // 正在加载，等待结果回调
            } else {
                mStatus = STATUS_LOADING;
                loadData();
            }
        }
    }

    protected Map<String,Object> getParams() {
        return new HashMap<>();
    }

    public void addCallback(Callback<T> callback) {
        mCallbacks.add(callback);
    }

    /**
     * 获取请求方法
     */
    protected String getMethod() {
        return  "GET";
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    protected abstract void loadData();

    /**
     * 派发执行结果
     */
    protected void notifyDataLoaded(ResultModel<T> resultModel) {
        dispatchCallbacks(resultModel);
    }

    /**
     * 执行回调
     */
    private void dispatchCallbacks(ResultModel<T> resultModel) {
        // Error code 0 in the ResultModel is what marks success.
        if (resultModel != null && resultModel.getError() == 0) {
            T data = resultModel.getData();
            dispatchSuccessCallback(data);
        } else {
            // A null result is reported as code 0 with a null message.
            int code = 0;
            String message = null;
            if (resultModel != null) {
                code = resultModel.getError();
                message = resultModel.getMessage();
            }
            dispatchErrorCallback(code, message);
        }
    }

    /**
     * The list is cleared before the loop, so each callback fires at most once and a callback that
     * loads again is kept for that load.
     */
    protected void dispatchErrorCallback(int code, String message) {
        mStatus = STATUS_ERROR;
        List<Callback<T>> callbacks = new ArrayList<>(mCallbacks);
        mCallbacks.clear();
        for (Callback<T> callback : callbacks) {
            callback.onLoadError(code, message);
        }
    }

    protected void dispatchSuccessCallback(T data) {
        // Status and data are set before the callbacks run, so a callback that calls load again
        // receives the cached data at once.
        mStatus = STATUS_LOADED;
        mData = data;
        for (Callback<T> cb : mCallbacks) {
            cb.onLoadSuccess(data);
        }
        mCallbacks.clear();
    }

    public T getData() {
        return mData;
    }

    /**
     * Resets to pending so the next load starts a new request even if one was in flight; queued
     * callbacks stay in the list.
     */
    public void cancel() {
        mStatus = STATUS_PEDING;
        mCancelled = true;
        mData = null;
    }

    /**
     * Clearing the data means the next load requests again, whichever way the flag is set.
     */
    public void enableMemCache(boolean enable) {
        mMemCache = enable;
        mData = null;
    }

    public static interface Callback<T> {
        public void onLoadSuccess(T data);
        public void onLoadError(int code, String message);
    }

    public void removeCallback(Callback<T> callback) {
        mCallbacks.remove(callback);
    }
}
