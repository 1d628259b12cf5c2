/*
 * Answers a friend request by POSTing the request id and a result value to the deal endpoint, then
 * parses the reply's data into a Status inside a ResultModel. Both fields are plain ints that
 * default to 0, so setId and setResult should be called before the params are built.
 */
package com.obdedex.com.friend.view.mssion;

import com.google.gson.reflect.TypeToken;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.gson.GsonUtil;
import com.obdedex.com.api.mission.AsyncBaseDataMission;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.friend.view.model.Status;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponeRequestMisson extends AsyncBaseDataMission<Status> {
    int id;
    int result;

    @Override
    protected String getUrl() {
        return ApiUrl.buildUrlWithVersion(null, "/api/friends/deal");
    }

    @Override
    protected String getMethod() {
        return "post";
    }


    @Override
    protected Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        // The keys here are id and result, while the add mission sends uid.
        params.put("id",id);
        params.put("result",result);
        return params;
    }

    public void setId(int id){
        this.id = id;
    }

    public void setResult(int result){
        this.result = result;
    }

    @Override
    protected ResultModel<Status> parseResponse(HttpClient.HttpResponse data) {
        // This local result hides the int field of the same name, so inside this method result
        // means the ResultModel, not the value sent to the server.
        ResultModel<Status> result = new ResultModel<>();
        try {
            JSONObject json = new JSONObject(data.getString());
            String dataString = json.optString("data");
            // Status comes from the data field parsed as a separate string; a JSONException from
            // the outer parse gives null.
            Status status = GsonUtil.getDefault().fromJson(dataString, new TypeToken<Status>(){}.getType());
            result.setData(status);
            result.setMessage(json.optString("msg"));
            result.setCode(json.optInt("code"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }
}
