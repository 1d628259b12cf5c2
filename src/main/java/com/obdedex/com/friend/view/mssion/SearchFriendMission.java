/*
 * Searches users by keyword through the users endpoint one page at a time, and parses the reply's
 * data object into SearchData. setPage and setWords fill the two fields that getParams sends as
 * page_num and words.
 */
package com.obdedex.com.friend.view.mssion;

import com.google.gson.reflect.TypeToken;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.gson.GsonUtil;
import com.obdedex.com.api.mission.AsyncBaseDataMission;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.friend.view.model.SearchData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchFriendMission extends AsyncBaseDataMission<SearchData> {
    int page_num;
    String words;//关键字

    @Override
    protected String getUrl() {
        return ApiUrl.buildUrlWithVersion(null, "/api/users");
    }

    public void setPage(int num){
        this.page_num = num;
    }
    public void setWords(String words){
        this.words =words;
    }

    @Override
    protected Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        // No page size is sent, unlike the request list mission; until set, page_num is 0 and
        // words is null.
        params.put("page_num", page_num);
        params.put("words",words);
        return params;
    }


    @Override
    protected ResultModel<SearchData> parseResponse(HttpClient.HttpResponse data) {
        // Parsing follows the other missions: Gson reads data into SearchData, msg and code come
        // from the top level, and a JSONException gives null.
        ResultModel<SearchData> result = new ResultModel<>();
        try {
            JSONObject json = new JSONObject(data.getString());
            String dataString = json.optString("data");
            SearchData list= GsonUtil.getDefault().fromJson( dataString,new TypeToken<SearchData>(){}.getType());
            result.setData(list);
            result.setMessage(json.optString("msg"));
            result.setCode(json.optInt("code"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

}
