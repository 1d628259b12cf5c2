/*
 * Fetches the user's friend list from api/friends/friend_list, sending no parameters and using the
 * base class's request method. The reply's "data", "msg" and "code" members are copied into a
 * ResultModel holding Friends.
 */
package com.obdedex.com.friend.mssion;

import com.google.gson.reflect.TypeToken;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.gson.GsonUtil;
import com.obdedex.com.api.mission.AsyncBaseDataMission;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.friend.model.Friends;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendListMission extends AsyncBaseDataMission<Friends> {
    @Override
    protected String getUrl() {
        return ApiUrl.buildUrlWithVersion(null, "api/friends/friend_list");
    }

    /**
     * 子类需要重写这个方法已解析返回的数据
     *
     * @param data
     * @return
     */
    @Override
    protected ResultModel<Friends> parseResponse(HttpClient.HttpResponse data) {
        ResultModel<Friends> res = new ResultModel<Friends>();
        JSONObject reader = null;
        Type myType = new TypeToken<Friends>() {}.getType();
        try {
            // "data" is read as text and deserialized by Gson. A missing member gives an empty
            // string, which Gson turns into null data, while code falls back to 0.
            reader = new JSONObject(data.getString());
            Friends u = GsonUtil.getDefault().fromJson(
                    reader.optString("data"), myType);
            res.setData(u);
            res.setMessage(reader.optString("msg"));
            res.setCode(reader.optInt("code"));


        } catch (JSONException e) {
            e.printStackTrace();
            // Invalid JSON yields null rather than a result with an error code.
            return null;
        }

        return res;
    }
}
