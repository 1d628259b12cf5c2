/*
 * Base for one-shot requests whose subclasses supply only the URL and the result class. loadData
 * issues a single GET through the shared HTTP client with this class's own parameter map. A
 * successful reply goes to notifyDataLoaded unless the mission was cancelled, and an error goes to
 * dispatchErrorCallback. cancel runs the parent's cancel and then stops the HTTP task.
 */
package com.obdedex.com.api.mission;

import com.obdedex.com.api.Api;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.api.network.HttpClient.Callback;
import com.obdedex.com.api.network.HttpClient.Task;

import java.util.HashMap;
import java.util.Map;

/**
 * 简单的请求任务
 */
public abstract class SimpleBaseDataMission<T> extends BaseDataMission<T> {
    private Task mCall;
    /**
     * Overrides the parent's getParams, so every request from this class sends this map.
     */
    private Map<String, Object> mParams = new HashMap<String, Object>();

    /**
     * Only String values can be added here, although the map is typed for any object.
     */
    public void setParam(String key, String value) {
        mParams.put(key, value);
    }

    @Override
    public Map<String, Object> getParams() {
        return mParams;
    }

    /**
     * 获取数据类型
     *
     * @return
     */
    protected abstract Class<? extends ResultModel<T>> getDataType();

    /**
     * 请求URL
     *
     * @return
     */
    protected abstract String getUrl();

    @Override
    protected void loadData() {
        String url = getUrl();
        // With a null URL no request is made and the previous task reference stays in mCall.
        if (url != null) {
            mCall = loadDefault(url, this.getParams());
        }
    }

    private Task loadDefault(String url, Map<String, Object> params) {
        HttpClient httpClient = Api.getHttpClient();
        Task task = httpClient.getModel(getDataType(), url, params, null, new HttpClient.Callback<ResultModel<T>>() {
            @Override
            public Task onResponse(ResultModel<T> response) {
                // A reply that arrives after cancel is dropped here instead of reaching
                // notifyDataLoaded.
                if (!isCancelled()) {
                    notifyDataLoaded(response);
                }
                return null;
            }

            @Override
            public Task onError(String message, int error) {
                dispatchErrorCallback(error, message);
                return null;
            }
        });

        return task;
    }

    @Override
    public void cancel() {
        super.cancel();
        // mCall keeps its last task after cancelling, so repeated cancel calls cancel the same
        // task again.
        if (mCall != null) {
            mCall.cancel();
        }
    }
}
