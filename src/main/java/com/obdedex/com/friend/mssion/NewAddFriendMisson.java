/*
 * Fetches one page of friend requests from /api/friends/request_list and parses the "data" array
 * into a list of NewAddFriend. The page number comes from setPage or setPag, which set the same
 * field. The page size is fixed at 10.
 */
package com.obdedex.com.friend.mssion;

import com.google.gson.reflect.TypeToken;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.gson.GsonUtil;
import com.obdedex.com.api.mission.AsyncBaseDataMission;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.friend.model.NewAddFriend;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewAddFriendMisson extends AsyncBaseDataMission<List<NewAddFriend>> {
    /**
     * Stays 0 until setPage or setPag is called, so an unset mission asks for page_num 0.
     */
    int pageNum;


    @Override
    protected String getUrl() {
        return ApiUrl.buildUrlWithVersion(null, "/api/friends/request_list");
    }
    public void setPage(int page) {
        this.pageNum = page;
    }
    @Override
    protected Map<String, Object> getParams() {
        Map m = new HashMap<String,Object>();

        m.put("page_num",pageNum);
        // Always requests 10 entries per page; no setter changes it.
        m.put("per_page",10);
        return m;

    }
    public void setPag(int page) {
        this.pageNum = page;
    }
    /**
     * 子类需要重写这个方法已解析返回的数据
     *
     * @param data
     * @return
     */
    @Override
    protected ResultModel<List<NewAddFriend>> parseResponse(HttpClient.HttpResponse data) {
        ResultModel<List<NewAddFriend>> res = new ResultModel<List<NewAddFriend>>();
        JSONObject reader = null;
        // The anonymous TypeToken subclass keeps the generic List<NewAddFriend> type, so Gson
        // builds NewAddFriend objects instead of untyped maps.
        Type myType = new TypeToken<List<NewAddFriend>>() {
        }.getType();
        try {
            reader = new JSONObject(data.getString());
            // A missing "data" member gives an empty string and Gson returns null, so callers get
            // a null list. NewAddFriendAdapter.addData and setData store that null, and its
            // getCount then throws.
            List<NewAddFriend> u = GsonUtil.getDefault().fromJson(
                    reader.optString("data"), myType);
            res.setData(u);
            res.setMessage(reader.optString("msg"));
            res.setCode(reader.optInt("code"));


        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return res;
    }

}
