/*
 * Searches users at /api/users by keyword with paging. It sends "words" and "page_num" and parses
 * the reply's "data" into SearchData. Set the keyword and page through the setters before loading;
 * getParams reads them when the request is built.
 */
package com.obdedex.com.friend.mssion;

import com.google.gson.reflect.TypeToken;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.gson.GsonUtil;
import com.obdedex.com.api.mission.AsyncBaseDataMission;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.friend.model.SearchData;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchFriendMission extends AsyncBaseDataMission<SearchData> {
    /**
     * Default 0 until setPage is called.
     */
    int page_num;
    String words;

    @Override
    protected String getUrl() {
        return ApiUrl.buildUrlWithVersion(null, "/api/users");
    }

    public void setPage(int page_num) {
        this.page_num = page_num;
    }
    public void setWords(String words) {
        this.words = words;
    }

    @Override
    protected Map<String, Object> getParams() {
        Map m = new HashMap<String, Object>();
        m.put("page_num", page_num);
        // If setWords was never called, the keyword goes in as null.
        m.put("words", words);
        return m;

    }

    @Override
    protected ResultModel<SearchData> parseResponse(HttpClient.HttpResponse data) {
        ResultModel<SearchData> res = new ResultModel<SearchData>();
        JSONObject reader = null;
        Type myType = new TypeToken<SearchData>() {}.getType();
        try {
            reader = new JSONObject(data.getString());
            // As in the other missions here, a missing "data" member yields null data and a
            // missing "code" yields 0.
            SearchData u = GsonUtil.getDefault().fromJson(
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
