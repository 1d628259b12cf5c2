/*
 * Fetches one trend by id and delivers it to a BaseDataMission.Callback. loadData stores the
 * callback, clears the cancel flag and issues a JSON request. Both HTTP callbacks deliver only
 * while a callback is set and cancel() has not been called since. On success, the first element of
 * data.trend is mapped to TrendResult with the shared Gson.
 */
package com.obdedex.com.trend.mission;

import com.google.gson.Gson;
import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.gson.GsonUtil;
import com.obdedex.com.api.mission.BaseDataMission;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.trend.model.TrendResult;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrendMission {
    private final String mUrl;
    private String mTrendId;
    private BaseDataMission.Callback<TrendResult> mCallback;
    /**
     * Set by cancel() and reset by each loadData call, so a cancelled mission can be started
     * again.
     */
    private boolean mCanncelled;

    public void cancel() {
        mCanncelled = true;
    }

    private HashMap<String, Object> paramsMap;

    public TrendMission(String trendId) {
        mTrendId = trendId;
        // The URL is built once here, so the trend id is fixed for the life of the mission.
        mUrl = ApiUrl.buildUrlWithVersion(null, "api/trend/%s", mTrendId);
    }

    public void loadData(final BaseDataMission.Callback<TrendResult> callback) {
        mCallback = callback;
        mCanncelled = false;
        Api.getHttpClient().getJSONObject(mUrl, null, null, new HttpClient.Callback<JSONObject>() {
            @Override
            public HttpClient.Task onResponse(JSONObject obj) {
                if (mCallback != null && !mCanncelled) {
                    try {
                        JSONArray array = obj.optJSONObject("data").optJSONArray("trend");
                        JSONObject trend = array.optJSONObject(0);
                        Gson gson = GsonUtil.getDefault();
                        TrendResult result = gson.fromJson(trend.toString(), TrendResult.class);
                        mCallback.onLoadSuccess(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mCallback.onLoadError(0, AppState.getInstance().getContext().getString(R.string.msg_data_error));
                    }
                }
                return null;
            }

            @Override
            public HttpClient.Task onError(String message, int code) {
                if (mCallback != null && !mCanncelled) {
                    mCallback.onLoadError(code, message);
                }
                return null;
            }
        });
    }
}
