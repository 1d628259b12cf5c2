/*
 * Fetches the friend list from the friends list endpoint, sending no parameters of its own, and
 * parses the JSON reply into a ResultModel of Friends.
 */
package com.obdedex.com.friend.view.mssion;

import com.google.gson.reflect.TypeToken;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.gson.GsonUtil;
import com.obdedex.com.api.mission.AsyncBaseDataMission;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.friend.view.model.Friends;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendListMission extends AsyncBaseDataMission<Friends> {



    @Override
    protected String getUrl() {
        return ApiUrl.buildUrlWithVersion(null, "api/friends/friend_list");
    }



    @Override
    protected ResultModel<Friends> parseResponse(HttpClient.HttpResponse data) {
        // The data object is parsed by Gson into Friends, and msg and code are taken from the top
        // level, with code defaulting to 0 through optInt when missing. A JSONException from the
        // outer parse returns null instead of a result.
        ResultModel<Friends> result = new ResultModel<>();
        try {
            JSONObject json = new JSONObject(data.getString());
            String dataString = json.optString("data");
            Friends status = GsonUtil.getDefault().fromJson(dataString, new TypeToken<Friends>(){}.getType());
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
