/*
 * Queries /api/users with a search string and a page number and parses the reply into a
 * ResultModel<SearchData>. No HTTP method is overridden, so the base class default is used.
 */
package com.obdedex.com.friend.api;

import com.google.gson.reflect.TypeToken;
import com.obdedex.com.api.loader.AsyncFetchTask;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.api.http.HttpService.HttpResponse;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.friend.model.SearchData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SearchUserRequest extends AsyncFetchTask<SearchData> {
	String words;
	int pageNum;

	@Override
	protected String getUrl() {
		return ApiUrls.buildFormattedUrl(null, "/api/users");
	}

	public void setPageNum(int pageNum){
		this.pageNum = pageNum;
	}

	public void setWords(String words){
		this.words = words;
	}

	@Override
	protected Map<String,Object> buildParams(){
		HashMap<String,Object> params = new HashMap<>();
		params.put("page_num",pageNum);
		// words is put into the map as given, so a word string that was never set goes in as null.
		params.put("words",words);
		return params;
	}

	@Override
	protected ResultModel<SearchData> parseResponse(HttpResponse response) {
		ResultModel<SearchData> result = new ResultModel<>();
		try {
			JSONObject obj = new JSONObject(response.getText());
			result.setMessage(obj.optString("msg"));
			result.setCode(obj.optInt("code"));
			result.setError(obj.optInt("error"));
			// data is parsed last, after msg, code and error are already stored on result.
			result.setData(GsonProvider.getGson().fromJson(obj.optString("data"),new TypeToken<SearchData>(){}.getType()));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return result;
	}

}
