/*
 * Base for loaders that fetch one list page and report it to a single PageListener. load() stores
 * the callback, marks the loader loading and gets the HTTP handle from the subclass's
 * createRequest(). The subclass's response code then calls onResult() or onError(), which set the
 * state and forward to the callback. cancel() aborts the request and drops the callback, so
 * onResult ignores late replies. The last successful page is kept for getItems() and getCount().
 */
package com.obdedex.com.comment.service;

import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ListResultModel;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class PagedListLoader<T> {

    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_ERROR = 2;
    public static final int STATE_SUCCESS = 3;

    public interface PageListener<T> {
        void onError(String message, int errorCode);
        void onPage(List<T> items, int page, int pageSize);
    }

    protected final Map<String, Object> params;
    protected int page;
    protected int pageSize;
    protected HttpService.RequestHandle call;
    protected PageListener<T> callback;

    private int state;
    private List<T> items;

    /**
     * Page and size go into params once, here, and load() never advances page, so repeated loads
     * fetch the same page unless a subclass changes it.
     */
    public PagedListLoader(int page, int pageSize) {
        this.page = page;
        this.pageSize = pageSize;
        this.params = new LinkedHashMap<String, Object>();
        this.params.put("per_page", pageSize);
        this.params.put("page_number", page);
    }

    protected abstract HttpService.RequestHandle createRequest();

    public void onError(String message, int errorCode) {
        state = STATE_ERROR;
        if (callback != null) {
            callback.onError(message, errorCode);
        }
    }

    public void onResult(ListResultModel<T> result) {
        if (callback == null) {
            return;
        }

        if (result != null && result.getData() != null && result.getError() == 0) {
            state = STATE_SUCCESS;

            List<T> list = result.getData().getDataList();
            this.items = list;
            callback.onPage(list, page, pageSize);
        } else {
            // Only a positive error code is forwarded with the server message, and every other
            // failure becomes onError(null, 0). For example, error -1 and error 0 with null data
            // both give onError(null, 0).
            if(result != null && result.getError() > 0){
                state = STATE_ERROR;
                callback.onError(result.getMessage(), result.getError());
            }else{
                state = STATE_ERROR;
                callback.onError(null, 0);
            }
        }
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
        callback = null;

        if (state == STATE_LOADING) {
            state = STATE_IDLE;
        }
    }

    public void load(PageListener<T> callback) {
        // A load already running wins, and the new callback is dropped rather than queued.
        if (state == STATE_LOADING) {
            return;
        }

        if (call != null) {
            call.cancel();
        }
        this.callback = callback;
        state = STATE_LOADING;
        call = createRequest();
    }

    public List<T> getItems(){
        return items;
    }

    public int getState() {
        return state;
    }

    public int getCount(){
        if(items != null){
            return items.size();
        }
        return 0;
    }

}
