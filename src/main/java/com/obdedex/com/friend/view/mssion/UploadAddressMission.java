/*
 * Uploads address book entries: setData stores a list of Address, getParams serializes it into one
 * JSON string under data, and the request is a POST to the friends upload endpoint. The reply's
 * data is parsed into an AddressFriendList, which splits the returned people into joined and
 * invite lists.
 */
package com.obdedex.com.friend.view.mssion;

import com.google.gson.reflect.TypeToken;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.gson.GsonUtil;
import com.obdedex.com.api.mission.AsyncBaseDataMission;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.friend.view.model.Address;
import com.obdedex.com.friend.view.model.AddressFriendList;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 *
 *  通讯录数据上传
 */
public class UploadAddressMission extends AsyncBaseDataMission<AddressFriendList> {


    private File mCacheFile;
    int type;//类型
     List<Address> list;


    @Override
    protected String getUrl() {
        // A ts query parameter holding the current time in milliseconds is appended, so each call
        // builds a different URL.
        String url = ApiUrl.buildUrlWithVersion(null, "/api/friends/upload")+"?ts="+System.currentTimeMillis();
        return url;
    }

    @Override
    protected String getMethod() {
        return "post";
    }


    @Override
    protected Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("type", 0);
        // The whole list goes out as one JSON array string in a single parameter value, not as one
        // parameter per entry.
        params.put("data", GsonUtil.getDefault().toJson(list));
        return params;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setData(List<Address> list){
        this.list = list;
    }


    @Override
    protected ResultModel<AddressFriendList> parseResponse(HttpClient.HttpResponse data) {
        // Unlike the other missions, this catches every Exception, so a Gson failure while reading
        // data also returns null instead of being thrown.
        ResultModel<AddressFriendList> result = new ResultModel<AddressFriendList>();
        try {
            JSONObject json = new JSONObject(data.getString());
            String dataString = json.optString("data");
             AddressFriendList status = GsonUtil.getDefault().fromJson(dataString, new TypeToken<AddressFriendList>(){}.getType());
            result.setData(status);
            result.setMessage(json.optString("msg"));
            result.setCode(json.optInt("code"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }
}
