/*
 * Uploads a list of Address entries to /api/friends/upload as a POST and parses the reply into an
 * AddressFriendList. The list set through setData is serialized by Gson into one JSON string sent
 * as "data". The "type" parameter is always sent as the literal 0.
 */
package com.obdedex.com.friend.mssion;

import com.google.gson.reflect.TypeToken;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.gson.GsonUtil;
import com.obdedex.com.api.mission.AsyncBaseDataMission;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.friend.model.Address;
import com.obdedex.com.friend.model.AddressFriendList;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UploadAddressMission extends AsyncBaseDataMission<AddressFriendList> {
    List<Address> list;
    int type;
    private File mCacheFile;
    @Override
    protected String getUrl() {
        // The current time in milliseconds is added as a "ts" query parameter, so each built URL
        // differs from the last.
        return ApiUrl.buildUrlWithVersion(null, "/api/friends/upload")+"?ts="+System.currentTimeMillis();
    }

    @Override
    protected String getMethod() {
        return "post";
    }

    @Override
    protected Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        // The type field set by setType is not used here; 0 is sent every time.
        params.put("type", 0);
        // Gson turns a null list into the text "null", so an unset mission still sends a "data"
        // value.
        params.put("data", GsonUtil.getDefault().toJson(list));

        return params;
    }
    public void setType(int type) {
        this.type = type;
    }
    public void setData(List<Address> list) {
        this.list = list;
    }
    @Override
    protected ResultModel<AddressFriendList> parseResponse(HttpClient.HttpResponse response) {
        ResultModel<AddressFriendList> result = new ResultModel<>();
        try {
            JSONObject root = new JSONObject(response.getString());
            String data = root.optString("data");
            Type myType = new TypeToken<AddressFriendList>() {}.getType();
            AddressFriendList addressFriendList = GsonUtil.getDefault().fromJson(data, myType);
            result.setData(addressFriendList);
            result.setMessage(root.optString("msg"));
            result.setCode(root.optInt("code"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return result;
    }
}
