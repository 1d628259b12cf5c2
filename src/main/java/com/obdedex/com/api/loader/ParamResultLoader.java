/*
 * A BaseLoader that sends one request with parameters filled in by the caller. putParam collects
 * values in a map, buildParams returns that same map to startRequest, and sendRequest parses the
 * response into getResultClass and passes it to BaseLoader's onResult. A success that arrives
 * after cancel is dropped.
 */
package com.obdedex.com.api.loader;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.http.HttpService.RequestHandle;
import com.obdedex.com.api.http.HttpService.ResponseCallback;
import com.obdedex.com.api.model.ResultModel;

import java.util.HashMap;
import java.util.Map;

public abstract class ParamResultLoader<T> extends BaseLoader<T> {

    private RequestHandle request;
    /**
     * The same map is used for every load, so values put in earlier are sent again until they are
     * replaced.
     */
    private Map<String, Object> params;

    public ParamResultLoader() {
        super();
        params = new HashMap<String, Object>();
    }

    public void putParam(String key, String value) {
        params.put(key, value);
    }

    @Override
    public Map<String, Object> buildParams() {
        return params;
    }

    protected abstract String getUrl();

    @Override
    protected void startRequest() {
        String url = getUrl();
        if (url == null) {
            return;
        }

        // The handle is kept so that cancel can stop the request while it is still running.
        request = sendRequest(url, buildParams());
    }

    private RequestHandle sendRequest(String url, Map<String, Object> params) {
        return ApiManager.getDefaultRequest().requestObject(getResultClass(), url, params, null,
                new ResponseCallback<ResultModel<T>>() {
                    @Override
                    public RequestHandle onSuccess(ResultModel<T> result) {
                        // Only the success path checks for cancellation; errors still reach
                        // onError after cancel.
                        if (isCancelled()) {
                            return null;
                        }
                        onResult(result);
                        return null;
                    }

                    @Override
                    public RequestHandle onError(String errorMsg, int errorCode) {
                        // The network callback passes the message first and the code second, while
                        // BaseLoader.onError takes the code first, so the arguments are swapped
                        // here.
                        ParamResultLoader.this.onError(errorCode, errorMsg);
                        return null;
                    }
                });
    }

    /**
     * This class tells requestObject which ResultModel subclass to build from the response.
     */
    protected abstract Class<? extends ResultModel<T>> getResultClass();

    @Override
    public void cancel() {
        // super.cancel resets the state and data and marks the loader as cancelled before the
        // running request is stopped.
        super.cancel();
        if (request != null) {
            request.cancel();
        }
    }
}
