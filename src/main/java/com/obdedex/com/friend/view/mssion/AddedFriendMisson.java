/*
 * Sends a friend request by POSTing a target uid and a message to the friends add endpoint, then
 * turns the JSON reply into a ResultModel holding a Status. getParams reads both fields when it
 * builds the body, so setUid and setWords must be called before the params are built.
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

/**
 * 加好友
 */
public class AddedFriendMisson extends AsyncBaseDataMission<Status> {
    int id;
    String words;

    @Override
    protected String getUrl() {
        return ApiUrl.buildUrlWithVersion(null, "/api/friends/add");
    }

    @Override
    protected String getMethod() {
        return "post";
    }


    @Override
    protected Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        // Without the setters, uid is sent as 0 and words as null.
        params.put("uid",id);
        params.put("words",words);
        return params;
    }

    public void setUid(int id){
        this.id = id;
    }

    public void setWords(String words){
        this.words = words;
    }

    @Override
    protected ResultModel<Status> parseResponse(HttpClient.HttpResponse data) {
        // The data field is read as a string and parsed by Gson on its own, while msg and code
        // come from the top level; optInt gives 0 when code is absent. Only JSONException is
        // caught here, and it yields null rather than a result.
        ResultModel<Status> result = new ResultModel<Status>();
        try {
            JSONObject json = new JSONObject(data.getString());
            String dataString = json.optString("data");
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
