/*
 * Uploads Weibo friends to the same upload endpoint that the address book upload uses. setData
 * takes WeiBo entries and at once copies each one into a private Sina object that keeps only
 * sina_id and name. getParams then sends that copy as a JSON array string together with the chosen
 * type. The reply's data is parsed into an AddressFriendList, and saveCache and loadFromCache only
 * delegate to the base class.
 */
package com.obdedex.com.friend.view.mssion;

import com.google.gson.reflect.TypeToken;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.gson.GsonUtil;
import com.obdedex.com.api.mission.AsyncBaseDataMission;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.friend.view.model.AddressFriendList;
import com.obdedex.com.util.WeiBoList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadSinaMission extends AsyncBaseDataMission<AddressFriendList> {
    int type;//类型
    List<WeiBoList.WeiBo> list;
    /**
     * Built by doData from list; this copy, not list itself, is what gets serialized.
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
        Map<String, Object> params = new HashMap<>();
        // The type set through setType is sent as given.
        params.put("type", type);
        params.put("data", GsonUtil.getDefault().toJson(mlist));
        return params;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The conversion runs here, so changes made later to the passed list are not seen by getParams
     * unless setData or doData runs again. A null list throws NullPointerException inside doData.
     */
    public void setData(List<WeiBoList.WeiBo> list) {
        this.list = list;
        doData();
    }


    @Override
    protected ResultModel<AddressFriendList> parseResponse(HttpClient.HttpResponse data) {
        ResultModel<AddressFriendList> result = new ResultModel<AddressFriendList>();
        try {
            JSONObject json = new JSONObject(data.getString());
            // data is handed to Gson directly from optString, and a JSONException from the outer
            // parse returns null.
            AddressFriendList status = GsonUtil.getDefault().fromJson(json.optString("data"), new TypeToken<AddressFriendList>(){}.getType());
            result.setData(status);
            result.setMessage(json.optString("msg"));
            result.setCode(json.optInt("code"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    /**
     * Gson serializes these fields by name, so sina_id and name become the keys of each entry in
     * the uploaded array.
     */
    private class Sina {
        long sina_id;
        String name;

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


    public void doData() {
        // mlist is replaced on each call, so repeated calls do not pile up entries; two WeiBo
        // items give exactly two Sina items, in the same order.
        mlist = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            Sina mSina = new Sina();
            WeiBoList.WeiBo mWeiBo = list.get(i);
            mSina.setSina_id(mWeiBo.getSina_id());
            mSina.setName(mWeiBo.getName());
            mlist.add(mSina);
        }
    }

    @Override
    protected void saveCache(ResultModel<AddressFriendList> result, Map<String, Object> params) {
        super.saveCache(result, params);
    }

    @Override
    protected ResultModel<AddressFriendList> loadFromCache(Map<String, Object> param) {
        return super.loadFromCache(param);
    }
}
