/*
 * Fetches one page of NewAddFriend entries from /api/friends/request_list. setPageNum or
 * resetPageNum picks the page, and buildParams sends it with a fixed page size. parseResponse maps
 * the data array to a List<NewAddFriend>. getHttpMethod is not overridden, so the base class's
 * default method applies.
 */
package com.obdedex.com.friend.api;

import com.google.gson.reflect.TypeToken;
import com.obdedex.com.api.loader.AsyncFetchTask;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.api.http.HttpService.HttpResponse;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.friend.model.NewAddFriend;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestListRequest extends AsyncFetchTask<List<NewAddFriend>> {
	int pageNum;
	@Override
	protected String getUrl() {
		return ApiUrls.buildFormattedUrl(null, "/api/friends/request_list");
	}

	public void setPageNum(int pageNum){
		this.pageNum = pageNum;
	}

	@Override
	protected Map<String,Object>buildParams(){
		HashMap<String,Object>params = new HashMap<>();
		params.put("page_num",pageNum);
		// The page size is fixed at 10, so pageNum 3 sends page_num=3 and per_page=10.
		params.put("per_page",10);
		return params;
	}

	/**
	 * Behaves exactly like setPageNum: both only store the value that the next buildParams will
	 * read.
	 */
	public void resetPageNum(int pageNum){
		this.pageNum = pageNum;
	}

	@Override
	protected ResultModel<List<NewAddFriend>> parseResponse(HttpResponse response) {
		ResultModel<List<NewAddFriend>> result = new ResultModel<>();
		try {
			JSONObject obj = new JSONObject(response.getText());
			// The TypeToken keeps the List<NewAddFriend> element type that erasure would drop, so
			// Gson builds NewAddFriend objects rather than plain maps.
			result.setData(GsonProvider.getGson().fromJson(obj.optString("data"),new TypeToken<List<NewAddFriend>>(){}.getType()));
			result.setMessage(obj.optString("msg"));
			result.setCode(obj.optInt("code"));
			result.setError(obj.optInt("error"));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}

}
