/*
 * Drives paged list requests. refresh, loadPage and loadPageWithSize request a first or chosen
 * page and report through a PageCallback; loadNextPage asks for the page after pageNumber and
 * reports through a NextPageCallback. Each of these first cancels the running request, then writes
 * page-size and page-number entries into a shared params map, then asks a subclass hook to build
 * the request from getParams. Subclasses pass the responses to onRefreshResult, onLoadMoreResult
 * or the error methods, which update state, pageNumber and hasMore before calling the callback.
 * cancel sets both callbacks to null, and this is what keeps late responses away from the caller.
 */
package com.obdedex.com.api.loader;

import com.obdedex.com.api.http.HttpService.RequestHandle;
import com.obdedex.com.api.model.ListResultModel;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 分页数据加载器
 */
public abstract class PagedListLoader<T> {

    /**
     * isLoading compares with >=, which depends on REFRESHING and LOADING_MORE being the two
     * highest values.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADED = 1;
    public static final int STATE_REFRESHING = 2;
    public static final int STATE_LOADING_MORE = 3;

    private RequestHandle request;
    protected PageCallback<T> pageCallback;
    protected NextPageCallback<T> nextPageCallback;
    /**
     * This is the last page number reported by the server, and the next load-more request counts
     * on from it.
     */
    protected int pageNumber;
    /**
     * Entries stay in the map between requests. A key set once, such as "ts" or a filter added
     * with putParam, is sent again until it is overwritten.
     */
    private Map<String, Object> params;
    private boolean hasMore;
    private int state;
    private boolean cacheEnabled;
    private boolean cancelled;

    public interface PageCallback<T> {
        void onRefresh2(List<T> dataList);
        void onRefreshError(String errorMsg, int errorCode);
    }

    public interface NextPageCallback<T> {
        void onLoadMore(List<T> dataList);
        void onLoadMoreError(String errorMsg, int errorCode);
    }

    public PagedListLoader() {
        params = new LinkedHashMap<>();
    }

    /**
     * With caching on, refresh asks again for the remembered page instead of page 0; after
     * reaching page 3, a refresh asks for 3. cancel runs first because it clears pageCallback,
     * which must then be set to the new callback.
     */
    public void refresh(PageCallback<T> callback) {
        cancel();

        if(getPerPageKey() != null) {
            putParam(getPerPageKey(), getPageSize());
        }
        if(getPageKey() != null) {
            putParam(getPageKey(), cacheEnabled ? getPageNumber2() : 0);
        }

        state = STATE_REFRESHING;
        pageCallback = callback;
        // A new timestamp goes into the map on every refresh-type call, so each such request
        // carries a different "ts" value.
        putParam("ts", System.currentTimeMillis());
        cancelled = false;
        request = buildRefreshRequest();
    }

    /**
     * Works like refresh but asks for the given page whatever the cache setting.
     */
    public void loadPage(int page, PageCallback<T> callback) {
        cancel();

        if(getPerPageKey() != null) {
            putParam(getPerPageKey(), getPageSize());
        }
        if(getPageKey() != null) {
            putParam(getPageKey(), page);
        }

        state = STATE_REFRESHING;
        pageCallback = callback;
        putParam("ts", System.currentTimeMillis());
        cancelled = false;
        request = buildRefreshRequest();
    }

    /**
     * Works like loadPage, but maxSize replaces getPageSize for this request and stays in the map
     * afterwards.
     */
    public void loadPageWithSize(int page, int maxSize, PageCallback<T> callback) {
        cancel();

        if(getPerPageKey() != null) {
            putParam(getPerPageKey(), maxSize);
        }
        if(getPageKey() != null) {
            putParam(getPageKey(), page);
        }

        state = STATE_REFRESHING;
        pageCallback = callback;
        putParam("ts", System.currentTimeMillis());
        cancelled = false;
        request = buildRefreshRequest();
    }

    /**
     * This call returns without a callback when there are no more pages or a load-more is already
     * running. With pageNumber 2 it asks for page 3. No new "ts" is added, so the value from the
     * last refresh is sent.
     */
    public void loadNextPage(NextPageCallback<T> callback) {
        if(!canLoadMore()){
            return;
        }
        // cancel runs only after the check, and it also stops a refresh that is still running.
        cancel();

        if(getPerPageKey() != null) {
            putParam(getPerPageKey(), getPageSize());
        }
        if(getPageKey() != null) {
            putParam(getPageKey(), getPageNumber2()+1);
        }

        state = STATE_LOADING_MORE;
        nextPageCallback = callback;

        cancelled = false;
        request = buildLoadMoreRequest();
    }

    /**
     * Both callbacks become null, so a response that still arrives is dropped by the null checks
     * in the result handlers. state is left unchanged.
     */
    public void cancel() {
        if(request != null){
            request.cancel();
            request = null;
        }
        pageCallback = null;
        nextPageCallback = null;
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }


    protected abstract RequestHandle buildRefreshRequest();
    protected abstract RequestHandle buildLoadMoreRequest();

    /**
     * state becomes LOADED even when the callback was cleared by cancel.
     */
    protected void onRefreshResult(ListResultModel<T> result) {
        state = STATE_LOADED;
        if(pageCallback == null) {
            return;
        }

        // hasMore depends only on whether the page had items: 5 items allow loadNextPage, and an
        // empty page ends paging. pageNumber takes the server's value as it is, 0 included.
        if(result.getError() == 0 && result.getData() != null) {
            List<T> dataList = result.getData().getDataList();
            pageNumber = result.getData().getPageNumber();
            hasMore = (dataList != null && dataList.size() > 0);
            pageCallback.onRefresh2(dataList);
        } else if(result.getError() > 0) {
            pageCallback.onRefreshError(result.getMessage(), result.getError());
        } else {
            pageCallback.onRefresh2(null);
        }
    }

    /**
     * Unlike refresh, any non-zero error code, negative ones included, goes to onLoadMoreError.
     */
    protected void onLoadMoreResult(ListResultModel<T> result) {
        state = STATE_LOADED;
        if(nextPageCallback == null) {
            return;
        }

        if(result.getError() == 0) {
            // A result with no data gives onLoadMore(null) and leaves hasMore and pageNumber
            // unchanged.
            if(result.getData() == null) {
                nextPageCallback.onLoadMore(null);
                return;
            }

            List<T> dataList = result.getData().getDataList();
            hasMore = (dataList != null && dataList.size() > 0);
            // The server's page number is used when it is positive; otherwise the count moves up
            // locally. For example, pageNumber 2 with the server reporting 0 gives 3.
            if(result.getData().getPageNumber() > 0) {
                pageNumber = result.getData().getPageNumber();
            } else {
                pageNumber++;
            }

            nextPageCallback.onLoadMore(dataList);
        } else {
            nextPageCallback.onLoadMoreError(result.getMessage(), result.getError());
        }
    }

    /**
     * Going back to idle lets canLoadMore allow another attempt, as long as hasMore is still true.
     */
    protected void onRefreshError(String errorMsg, int errorCode) {
        state = STATE_IDLE;
        if(pageCallback != null) {
            pageCallback.onRefreshError(errorMsg, errorCode);
        }
    }

    protected void onLoadMoreError(String errorMsg, int errorCode) {
        state = STATE_IDLE;
        if(nextPageCallback != null) {
            nextPageCallback.onLoadMoreError(errorMsg, errorCode);
        }
    }

    public int getPageNumber2() {
        return pageNumber;
    }

    /**
     * setPageNumber also writes the page entry into the map, so the next request built from
     * getParams uses this number.
     */
    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
        if(getPageKey() != null) {
            putParam(getPageKey(), pageNumber);
        }
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void putParam(String key, Object value) {
        params.put(key, value);
    }

    /**
     * Subclasses can return null here to leave the page-size parameter out.
     */
    protected String getPerPageKey() {
        return "per_page";
    }

    /**
     * Subclasses can return null here to leave the page-number parameter out.
     */
    public String getPageKey() {
        return "page_number";
    }

    public int getPageSize() {
        return 20;
    }

    public boolean isLoading() {
        return state >= STATE_REFRESHING;
    }

    public boolean isLoadingMore() {
        return state == STATE_LOADING_MORE;
    }

    public int getState() {
        return state;
    }

    /**
     * A refresh that is still running does not block loadNextPage; only a load-more that is
     * running does.
     */
    public boolean canLoadMore() {
        return (hasMore && state != STATE_LOADING_MORE);
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * The base class keeps no list of its own, so this returns null unless a subclass overrides
     * it.
     */
    public List<T> getItems(){
        return null;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }
}
