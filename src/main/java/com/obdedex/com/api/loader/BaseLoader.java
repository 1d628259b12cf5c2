/*
 * Loads one value and passes the result to every callback registered while the request runs. load
 * adds the caller's callback and calls the subclass's startRequest only if no load is already
 * running, so overlapping calls share one request. The subclass reports through onResult, and
 * dispatchResult routes that to onSuccess or onError; both update state and then empty the
 * callback list. With caching on, a value that is already loaded goes straight to the caller
 * without a request.
 */
package com.obdedex.com.api.loader;

import com.obdedex.com.api.model.ResultModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 单个数据加载器
 */
public abstract class BaseLoader<T> {

    /**
     * These are the loader states. load only checks for LOADING (to avoid a second request) and
     * for LOADED (to serve cached data).
     */
    private static final int STATE_FAILED = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_LOADED = 2;

    private T data;
    private List<ResultCallback<T>> callbacks;
    private boolean cancelled;
    private boolean cacheEnabled = false;
    private int state;

    public interface ResultCallback<T> {
        void onSuccess(T data);
        void onError(int errorCode, String errorMessage);
    }

    public BaseLoader() {
        callbacks = new ArrayList<>();
    }

    /**
     * When caching is on and a non-null value is loaded, the callback runs at once and is not
     * stored. Otherwise a second call made during a load just joins the list and waits for the
     * same request.
     */
    public final void load(ResultCallback<T> callback) {
        if(state == STATE_LOADED && data != null && cacheEnabled) {
            callback.onSuccess(data);
            return;
        }
        // cancelled is reset so the new request's result is not treated as cancelled by subclasses
        // that check isCancelled.
        cancelled = false;
        addCallback(callback);

        if(state != STATE_LOADING) {
            state = STATE_LOADING;
            startRequest();
        }
    }

    protected abstract void startRequest();

    protected Map<String, Object> buildParams() {
        return new HashMap<>();
    }

    public void addCallback(ResultCallback<T> callback) {
        callbacks.add(callback);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    protected String getHttpMethod() {
        return "GET";
    }


    protected void onResult(ResultModel<T> result) {
        dispatchResult(result);
    }

    private void dispatchResult(ResultModel<T> result) {
        // An error code of 0 means success. A null result, such as a failed fetch in
        // AsyncFetchTask, becomes onError(0, null), so a code of 0 can also arrive on the error
        // path.
        if(result != null && result.getError() == 0) {
            onSuccess(result.getData());
        } else {
            int errorCode = 0;
            String errorMessage = null;
            if(result != null) {
                errorCode = result.getError();
                errorMessage = result.getMessage();
            }
            onError(errorCode, errorMessage);
        }
    }

    protected void onError(int errorCode, String errorMessage) {
        state = STATE_FAILED;
        // The callbacks are copied and the list is emptied before any are called. A callback that
        // retries by calling load then registers in the fresh list instead of changing the one
        // being iterated.
        List<ResultCallback<T>> pending = new ArrayList<>(callbacks);
        callbacks.clear();
        for (ResultCallback<T> callback : pending) {
            callback.onError(errorCode, errorMessage);
        }
    }
    /**
     * State and data are set before the callbacks run, so a callback that reads getData sees the
     * new value. Emptying the list afterwards ensures each callback is notified once.
     */
    protected void onSuccess(T data) {
        state = STATE_LOADED;
        this.data = data;
        for (ResultCallback<T> callback : callbacks) {
            callback.onSuccess(data);
        }
        callbacks.clear();
    }

    public T getData() {
        return data;
    }

    /**
     * Returns to idle and drops the data, so the next load starts a new request. Callbacks that
     * are already registered stay in the list.
     */
    public void cancel() {
        state = STATE_IDLE;
        cancelled = true;
        data = null;
    }

    /**
     * The loaded value is dropped whenever the setting changes, so switching caching on never
     * serves a value loaded before.
     */
    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
        data = null;
    }

    public void removeCallback(ResultCallback<T> callback) {
        callbacks.remove(callback);
    }
}
