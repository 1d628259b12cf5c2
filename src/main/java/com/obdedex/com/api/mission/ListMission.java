/*
 * Loads a server-side list page by page and reports results through callbacks; subclasses issue
 * the actual request. The three loadData variants and loadMore each cancel any earlier request.
 * They then write page-size and page-number entries into one shared parameter map, set the status
 * and store the callback before calling doLoadData or doLoadMore. Subclasses send getParams with
 * the request and route the reply to the notify methods. Those methods update status, page number
 * and the can-load-more flag, then forward to the stored callback. Because cancel nulls the
 * callbacks, a reply arriving after cancel updates state but reaches no listener.
 */
package com.obdedex.com.api.mission;

import com.obdedex.com.api.model.ListResultModel;
import com.obdedex.com.api.network.HttpClient.Task;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class ListMission<T> {

    //状态
    public final static int STATUS_NONE = 0;    //没有任何记录
    public final static int STATUS_LOADED = 1;
    public final static int STATUS_LOADING = 2;
    public final static int STATUS_LOADING_MORE = 3;

    protected ListLoadCallback<T> mLoadCallback;
    protected LoadMoreCallback<T> mLoadMoreCallback;
    protected int mPageNumber;

    /**
     * Shared by every request this instance makes; entries are overwritten by key and never
     * removed here, so custom parameters persist across loads.
     */
    private Map<String, Object> mParams = new LinkedHashMap<>();

    private boolean mCanLoadMore;
    private int mStatus;

    private Task mTask;
    private boolean mCancelled;
    private boolean mStickPageNumber;

    public ListMission() {
    }

    public void loadData(ListLoadCallback<T> listener) {
        // Cancels the previous task and drops its callbacks first; cancel also sets mCancelled,
        // which is cleared again just before the new request starts.
        cancel();

        if (getPageSizeKey() != null) {
            setParam(getPageSizeKey(), getPageSize());
        }

        if (getPageNumberKey() != null) {
            // When sticky, a reload asks for the current page again instead of page 0; e.g. after
            // page 3 has loaded, page_number is sent as 3.
            setParam(getPageNumberKey(), mStickPageNumber ? getPageNumber() : 0);
        }

        mStatus = STATUS_LOADING;
        mLoadCallback = listener;

        // Changes on every full load; loadMore does not refresh it, so load-more requests carry
        // the timestamp of the last loadData.
        setParam("ts", System.currentTimeMillis());

        mCancelled = false;
        mTask = doLoadData();
    }

    public void loadData(int pageNumber, ListLoadCallback<T> listener) {
        cancel();

        if (getPageSizeKey() != null) {
            setParam(getPageSizeKey(), getPageSize());
        }

        if (getPageNumberKey() != null) {
            setParam(getPageNumberKey(), pageNumber);
        }

        mStatus = STATUS_LOADING;
        mLoadCallback = listener;
        mCancelled = false;

        setParam("ts", System.currentTimeMillis());

        mTask = doLoadData();
    }

    public void loadData(int pageNumber, int perpage, ListLoadCallback<T> listener) {
        cancel();

        if (getPageSizeKey() != null) {
            setParam(getPageSizeKey(), perpage);
        }

        if (getPageNumberKey() != null) {
            setParam(getPageNumberKey(), pageNumber);
        }

        mStatus = STATUS_LOADING;
        mLoadCallback = listener;
        mCancelled = false;

        setParam("ts", System.currentTimeMillis());

        mTask = doLoadData();
    }

    /**
     * No cache by default; subclasses may return stored items to show before the network result
     * arrives.
     */
    public List<T> loadCache() {
        return null;
    }

    public void loadMore(LoadMoreCallback<T> listener) {
        // If nothing more can load, or a load-more is already running, the call is ignored and the
        // listener is never stored or called.
        if (canLoadMore()) {
            cancel();

            if (getPageSizeKey() != null) {
                setParam(getPageSizeKey(), getPageSize());
            }

            if (getPageNumberKey() != null) {
                // Requests the page after the last one recorded; e.g. mPageNumber 2 sends
                // page_number 3.
                setParam(getPageNumberKey(), getPageNumber() + 1);
            }

            mStatus = STATUS_LOADING_MORE;
            mLoadMoreCallback = listener;
            mCancelled = false;
            mTask = doLoadMore();
        }
    }

    public void cancel() {
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
        mLoadCallback = null;
        mLoadMoreCallback = null;
        mCancelled = true;
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    protected String getPageSizeKey() {
        return "per_page";
    }

    protected void notifyLoadDataComplete(ListResultModel<T> result) {
        mStatus = STATUS_LOADED;
        if (mLoadCallback != null) {
            // Only a zero error with data updates the page number and the flag; the flag is set
            // only when the returned list is non-empty, so an empty page stops further loadMore
            // calls.
            if (result.getError() == 0 && result.getData() != null) {
                List<T> dataList = result.getData().getDataList();
                mPageNumber = result.getData().getPageNumber();    // 初始化页码
                mCanLoadMore = dataList != null && dataList.size() > 0;
                mLoadCallback.onDataLoaded(dataList);
            } else if (result.getError() > 0) {
                mLoadCallback.onLoadError(result.getMessage(), result.getError());
            } else {
                mLoadCallback.onDataLoaded(null);
            }
        }
    }

    protected void notifyLoadMoreComplete(ListResultModel<T> result) {
        mStatus = STATUS_LOADED;
        if (mLoadMoreCallback != null) {
            if (result.getError() == 0) {
                if (result.getData() == null) {
                    mLoadMoreCallback.onMoreDataLoaded(null);
                } else {
                    List<T> dataList = result.getData().getDataList();
                    mCanLoadMore = (dataList != null && dataList.size() > 0);

                    // Uses the server's page number when positive, otherwise counts up locally;
                    // e.g. after page 1, a reply with page number 0 makes mPageNumber 2.
                    if (result.getData().getPageNumber() > 0) {
                        mPageNumber = result.getData().getPageNumber();
                    } else {
                        mPageNumber++;
                    }
                    mLoadMoreCallback.onMoreDataLoaded(dataList);
                }
            } else {
                mLoadMoreCallback.onLoadMoreError(result.getMessage(), result.getError());
            }
        }
    }

    protected void notifyError(String message, int error) {
        // Failures reset the status to STATUS_NONE rather than STATUS_LOADED, so getStatus can
        // tell a failed load from a finished one.
        mStatus = STATUS_NONE;
        if (mLoadCallback != null) {
            mLoadCallback.onLoadError(message, error);
        }
    }

    protected void notifyLoadMoreError(String message, int error) {
        mStatus = STATUS_NONE;
        if (mLoadMoreCallback != null) {
            mLoadMoreCallback.onLoadMoreError(message, error);
        }
    }

    /**
     * Must start the request with getParams and report back through the notify methods; the
     * returned Task is kept so cancel can stop it.
     */
    protected abstract Task doLoadData();

    protected abstract Task doLoadMore();

    /**
     * @return 页码
     */
    public int getPageNumber() {
        return mPageNumber;
    }

    /**
     * 设定当前页码，设定后与之相关的参数也会改变
     *
     * @param pageNumber
     */
    public void setPageNumber(int pageNumber) {
        // Also writes the parameter, so a later sticky loadData or loadMore builds on this value.
        mPageNumber = pageNumber;

        if (getPageNumberKey() != null) {
            setParam(getPageNumberKey(), pageNumber);
        }
    }

    public Map<String, Object> getParams() {
        return mParams;
    }

    public void setParam(String key, Object value) {
        mParams.put(key, value);
    }

    public int getPageSize() {
        return 20;
    }

    public String getPageNumberKey() {
        return "page_number";
    }

    public boolean isLoading() {
        // True both for a full load and for a load-more.
        return mStatus >= STATUS_LOADING;
    }

    public boolean isLoadingMore() {
        return mStatus == STATUS_LOADING_MORE;
    }

    public int getStatus() {
        return mStatus;
    }

    public boolean canLoadMore() {
        // Only a running load-more blocks this; during a full load the flag left by the previous
        // result still decides.
        return mCanLoadMore && mStatus != STATUS_LOADING_MORE;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.mCanLoadMore = canLoadMore;
    }

    /**
     * 是否将页码作为参数时保持不变
     * 默认为false，不保持不变
     *
     * @return
     */
    public boolean isStickPageNumber() {
        return mStickPageNumber;
    }

    /**
     * 是否将页码作为参数时保持不变
     *
     * @param stickPageNumber 默认为false，不保持不变
     */
    public void setStickPageNumber(boolean stickPageNumber) {
        this.mStickPageNumber = stickPageNumber;
    }

    /* 回调监听 */
    public interface ListLoadCallback<T> {
        public void onDataLoaded(List<T> data);

        public void onLoadError(String message, int error);
    }

    public interface LoadMoreCallback<T> {
        public void onMoreDataLoaded(List<T> data);

        public void onLoadMoreError(String message, int error);
    }
}
