/*
 * Sends a request to add a friend: a POST to /api/friends/add carrying the target uid and a
 * message, with the reply parsed into a Status. Call setUid and setWords before loading, because
 * getParams reads both fields when the request is built.
 */
package com.obdedex.com.friend.mssion;

import com.google.gson.reflect.TypeToken;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.gson.GsonUtil;
import com.obdedex.com.api.mission.AsyncBaseDataMission;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.friend.model.Status;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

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
        // The id field is sent under the key "uid". If setWords was never called, words goes in as
        // null.
        Map m = new HashMap<String, Object>();
        m.put("uid", id);
        m.put("words", words);
        return m;
    }
   public void setUid(int id) {
        this.id = id;
    }

    public void setWords(String words) {
        this.words = words;
    }
    /**
     * 子类需要重写这个方法已解析返回的数据
     *
     * @param data
     * @return
     */
    @Override
    protected ResultModel<Status> parseResponse(HttpClient.HttpResponse data) {
        ResultModel<Status> res = new ResultModel<Status>();
        JSONObject reader = null;
        Type myType = new TypeToken<Status>() {}.getType();
        try {
            // The body is parsed as JSON and its "data" member is handed to Gson as text. If
            // "data" is missing, optString yields an empty string and Gson returns null, so the
            // result carries null data. A missing "code" becomes 0.
            reader = new JSONObject(data.getString());
            Status u = GsonUtil.getDefault().fromJson(
                    reader.optString("data"), myType);
            res.setData(u);
            res.setMessage(reader.optString("msg"));
            res.setCode(reader.optInt("code"));

        } catch (JSONException e) {
            e.printStackTrace();
            // A body that is not valid JSON gives a null result instead of a ResultModel.
            return null;
        }

        return res;
    }

}
