/*
 * Uploads Weibo contacts to /api/friends/upload as a POST and parses the reply into an
 * AddressFriendList. setData stores the WeiBo list and at once copies each entry into a Sina
 * carrying only name and sina_id. getParams then serializes that copied list as a JSON string
 * under "data", alongside the type chosen by setType. Call setData before loading: mlist exists
 * only after doData runs, and an unset list is sent as "null". The cache hooks only delegate to
 * the base class.
 */
package com.obdedex.com.friend.mssion;

import com.google.gson.reflect.TypeToken;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.gson.GsonUtil;
import com.obdedex.com.api.mission.AsyncBaseDataMission;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.friend.model.AddressFriendList;
import com.obdedex.com.util.WeiBoList;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadSinaMission extends AsyncBaseDataMission<AddressFriendList> {
    /**
     * The source list as given. Only mlist is sent.
     */
    List<WeiBoList.WeiBo> list;
    int type;
    /**
     * The payload built by doData. Each entry is a copy taken when setData ran, so later changes
     * to the WeiBo objects are not sent.
     */
    List<Sina> mlist;
    @Override
    protected String getUrl() {
        return ApiUrl.buildUrlWithVersion(null, "/api/friends/upload");
    }

    @Override
    protected String getMethod() {
        return "post";
    }

    @Override
    protected Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        // Unlike UploadAddressMission, this sends the value set by setType, which defaults to 0.
        params.put("type", type);
        params.put("data", GsonUtil.getDefault().toJson(mlist));

        return params;
    }
    public void setType(int type) {
        this.type = type;
    }
    public void setData(List<WeiBoList.WeiBo> list) {
        this.list = list;
        // The payload is rebuilt on every setData call, replacing any earlier mlist.
        doData();
    }
    @Override
    protected ResultModel<AddressFriendList> parseResponse(HttpClient.HttpResponse data) {
        ResultModel<AddressFriendList> res = new ResultModel<AddressFriendList>();
        JSONObject reader = null;
        Type myType = new TypeToken<AddressFriendList>() {}.getType();
        try {
            reader = new JSONObject(data.getString());
            // A missing "data" member yields null data, and a missing "code" yields 0.
            AddressFriendList u = GsonUtil.getDefault().fromJson(
                    reader.optString("data"), myType);
            res.setData(u);
            res.setMessage(reader.optString("msg"));
            res.setCode(reader.optInt("code"));

        } catch (JSONException e) {
            // Only JSONException is caught. A Gson failure on a malformed "data" value propagates
            // to the caller.
            e.printStackTrace();
            return null;
        }

        return res;
    }
    // Converts the Weibo entries into the upload payload (name and sina_id only)
    public void doData(){
        mlist = new ArrayList<Sina>();
        // A null list throws here, so setData must receive a non-null list.
        for (int i = 0; i < list.size(); i++) {
            UploadSinaMission.Sina sina = new UploadSinaMission.Sina();
            WeiBoList.WeiBo weiBo = list.get(i);
            sina.setSina_id(weiBo.getSina_id());
            sina.setName(weiBo.getName());
            mlist.add(sina);
        }
    }

    /**
     * 通道异步请求数据，保存到缓存里面
     *
     * @param result
     */
    @Override
    protected void saveCache(ResultModel<AddressFriendList> result, Map<String, Object> params) {
        // Only delegates, so caching behaves exactly as in the base class.
        super.saveCache(result, params);
    }

    /**
     * 加载缓存
     *
     * @param param
     * @return
     */
    @Override
    protected ResultModel<AddressFriendList> loadFromCache(Map<String, Object> param) {
        // Only delegates to the base class's cache lookup.
        return super.loadFromCache(param);
    }

    /**
     * Gson writes the field names as the JSON keys, so each uploaded entry carries "name" and
     * "sina_id".
     */
    private class Sina{
        String name;
        /**
         * Kept as long to match what WeiBo.getSina_id returns.
         */
        long sina_id;

        public long getSina_id() {
            return sina_id;
        }

        public void setSina_id(long sina_id) {
            this.sina_id = sina_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
