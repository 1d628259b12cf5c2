/*
 * Fetches one trend by id. The constructor builds the request URL from the id, and load sends a
 * JSON request and parses the first trend in the response into a TrendResult. cancel suppresses
 * any result that arrives afterwards, and a loader can be reused because each load stores the new
 * callback and clears the cancelled flag.
 */
package com.obdedex.com.trend.request;

import com.obdedex.com.R;
import com.obdedex.com.AppState;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.api.http.HttpService.RequestHandle;
import com.obdedex.com.api.http.HttpService.ResponseCallback;
import com.obdedex.com.api.request.BaseRequest.ResultCallback;
import com.obdedex.com.trend.model.TrendResult;

import java.util.HashMap;

import org.json.JSONObject;

public class TrendDetailLoader {

    private String trendId;
    private final String url;
    private HashMap<String,Object> params;
    private ResultCallback<TrendResult> callback;
    private boolean cancelled;

    public void cancel(){
        this.cancelled= true;
    }

    public TrendDetailLoader(String trendId) {
        this.trendId = trendId;
        // Formats the id into "api/trend/%s", e.g. id "42" gives the path api/trend/42, which
        // ApiUrls resolves.
        this.url = ApiUrls.buildFormattedUrl(null, "api/trend/%s", new Object[]{this.trendId});
    }

    public void load(ResultCallback<TrendResult> callback){
        this.callback = callback;
        this.cancelled = false;
        ApiManager.getDefaultRequest().requestJson(url, this.params, null,
                new ResponseCallback<JSONObject>(){
                    @Override
                    public RequestHandle onSuccess(JSONObject result) {
                        // Results are delivered only while a callback is set and cancel has not
                        // been called since this load began.
                        if(TrendDetailLoader.this.callback!=null&&!cancelled){
                            try{
                                // Reads data.trend[0]. If any level is missing, the null from
                                // optJSONObject or optJSONArray makes the next call throw, and the
                                // catch reports it as error code 0 with the msg_data_error text.
                                JSONObject trendJson = result.optJSONObject("data").optJSONArray("trend").optJSONObject(0);
                                TrendResult trendResult = GsonProvider.getGson().fromJson(trendJson.toString(), TrendResult.class);
                                TrendDetailLoader.this.callback.onSuccess(trendResult);
                            }catch (Exception e){
                                e.printStackTrace();
                                TrendDetailLoader.this.callback.onError(0, AppState.getInstance().getAppContext().getString(R.string.msg_data_error));
                            }
                        }
                        return null;
                    }

                    @Override
                    public RequestHandle onError(String msg, int errorCode) {
                        if(TrendDetailLoader.this.callback!=null&&!cancelled){
                            TrendDetailLoader.this.callback.onError(errorCode,msg);
                        }
                        return null;
                    }
                });
    }
}
