/*
 * Loads one page of incoming friend requests from the request list endpoint, ten entries per page,
 * and parses the data array into a list of NewAddFriend. The page is chosen through setPage or
 * setPag, which both write the same field that getParams sends as page_num.
 */
package com.obdedex.com.friend.view.mssion;

import com.google.gson.reflect.TypeToken;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.gson.GsonUtil;
import com.obdedex.com.api.mission.AsyncBaseDataMission;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.friend.view.model.NewAddFriend;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  获取好友请求列表
 */
public class NewAddFriendMisson extends AsyncBaseDataMission<List<NewAddFriend>> {
    int pageNum;

    @Override
    protected String getUrl() {
        return ApiUrl.buildUrlWithVersion(null, "/api/friends/request_list");
    }

    /**
     * setPage and setPag are interchangeable; whichever is called last sets the page.
     */
    public void setPage(int page){
        pageNum = page;
    }

    @Override
    protected Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("page_num", pageNum);
        // The page size is fixed; for example, setPage(3) sends page_num=3 and per_page=10.
        params.put("per_page",10);
        return params;
    }

    public void setPag(int num){
        this.pageNum = num;
    }

    @Override
    protected ResultModel<List<NewAddFriend>> parseResponse(HttpClient.HttpResponse data) {
        // The TypeToken keeps the element type NewAddFriend; a raw List class would make Gson
        // build generic map objects for each entry instead.
        ResultModel<List<NewAddFriend>> result = new ResultModel<>();
        try {
            JSONObject json = new JSONObject(data.getString());
            String dataString = json.optString("data");
            List<NewAddFriend> list= GsonUtil.getDefault().fromJson( dataString,new TypeToken<List<NewAddFriend>>(){}.getType());
            result.setData(list);
            result.setMessage(json.optString("msg"));
            result.setCode(json.optInt("code"));
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSONException while reading the outer reply gives null, not an empty list.
            return null;
        }
        return result;
    }

}
