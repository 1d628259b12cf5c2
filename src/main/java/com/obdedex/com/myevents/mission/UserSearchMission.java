/*
 * Searches users by keyword, one page at a time, and gives each hit the status of the matching
 * entry in a member list loaded through BookMemberRequest. That list is loaded once for each
 * mission object and kept in memberMap, which getMemberMap exposes.
 */
package com.obdedex.com.myevents.mission;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.loader.AsyncFetchTask;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.myevents.sharebook.model.BookMember;
import com.obdedex.com.myevents.sharebook.request.BookMemberRequest;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UserSearchMission extends AsyncFetchTask<List<BookMember>> {

    /**
     * Sent as given in buildParams; it defaults to 0 until setPageNum is called.
     */
    int pageNum;
    private int pageSize;
    String words;
    private Map<Integer, BookMember> memberMap = new HashMap<Integer, BookMember>();

    public UserSearchMission(int pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    protected String getUrl() {
        return ApiUrls.getRawUrl("/api/users");
    }

    public void setPageNum(int pageNum){
        this.pageNum=pageNum;
    }

    public void setWords(String words){
        this.words=words;
    }

    @Override
    protected Map<String, Object> buildParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page_num", pageNum);
        params.put("words", words);
        return params;
    }

    public Map<Integer,BookMember> getMemberMap(){
        return memberMap;
    }

    @Override
    protected ResultModel<List<BookMember>> parseResponse(HttpService.HttpResponse response) {
        // The member list is fetched during parsing only while the map is empty, so if that fetch
        // returns nothing it is tried again on the next parse. Keys are uids, so for a duplicate
        // uid the last member read is kept.
        if (memberMap.size() == 0) {
            ResultModel<List<BookMember>> resultModel = new BookMemberRequest(pageSize).fetchWithCache();
            if (resultModel != null && resultModel.getData() != null) {
                for (BookMember member : resultModel.getData()) {
                    memberMap.put(member.getUid(), member);
                }
            }
        }
        ResultModel<List<BookMember>> resultModel = new ResultModel<List<BookMember>>();
        try {
            JSONObject jsonObject = new JSONObject(response.getText());
            Gson gson = GsonProvider.getGson();
            Type type = new TypeToken<List<BookMember>>() {
            }.getType();
            // Results are nested two levels deep, under data and then data again.
            List<BookMember> list = gson.fromJson(jsonObject.optJSONObject("data").optString("data"), type);
            if (list != null) {
                for (BookMember sm : list) {

                    BookMember memSm = memberMap.get(sm.getUid());
                    // Example: if uid 42 is in the map, its status is copied onto hit 42, while a
                    // hit with uid 7 that is not in the map gets STATUS_NONE.
                    if (memSm != null) {
                        sm.setStatus(memSm.getStatus());
                    } else {
                        sm.setStatus(BookMember.STATUS_NONE);
                    }
                }
            }
            resultModel.setData(list);
            resultModel.setMessage(jsonObject.optString("msg"));
            resultModel.setCode(jsonObject.optInt("code"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultModel;
    }
}
