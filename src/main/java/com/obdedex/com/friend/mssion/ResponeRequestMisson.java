/*
 * Posts a decision on a friend request to /api/friends/deal: the request's id plus a result code,
 * where NewAddFriendAdapter sends 1 to accept and 2 to reject. The reply's "data" is parsed into a
 * Status, and the adapter reads that Status's ret to set the row's new status. Call setId and
 * setResult before load, because getParams reads both fields.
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

public class ResponeRequestMisson extends AsyncBaseDataMission<Status> {
    /**
     * Request id taken from NewAddFriend.getId(), not the user's uid.
     */
    int id;
    /**
     * Left at 0 unless setResult is called. The adapter only ever passes 1 or 2.
     */
    int result;

    @Override
    protected String getUrl() {
        return ApiUrl.buildUrlWithVersion(null, "/api/friends/deal");
    }
    @Override
    protected String getMethod() {
        return "post";
    }
    public void setId(int id) {
        this.id = id;
    }

    public void setResult(int result) {
        this.result = result;
    }
    @Override
    protected Map<String, Object> getParams() {
        Map m = new HashMap<String, Object>();
        m.put("id", id);
        m.put("result", result);
        return m;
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
            reader = new JSONObject(data.getString());
            // A missing "data" member gives null Status data. NewAddFriendAdapter.onLoadSuccess
            // calls getRet() on that data without a null check.
            Status u = GsonUtil.getDefault().fromJson(
                    reader.optString("data"), myType);
            res.setData(u);
            res.setMessage(reader.optString("msg"));
            res.setCode(reader.optInt("code"));

        } catch (JSONException e) {
            e.printStackTrace();
            // Invalid JSON makes the result null.
            return null;
        }

        return res;
    }

}
