/*
 * Sends a POST to /api/friends/add by overriding AsyncFetchTask's hooks. setUserId and setWords
 * fill the fields, and buildParams copies them into the uid and words parameters. parseResponse
 * turns the reply's data, msg, code and error into a ResultModel<Status>. Set both fields before
 * the request is built, because buildParams reads them only at that point.
 */
package com.obdedex.com.friend.api;

import com.google.gson.reflect.TypeToken;
import com.obdedex.com.api.loader.AsyncFetchTask;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.api.http.HttpService.HttpResponse;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.friend.model.Status;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendRequest extends AsyncFetchTask<Status> {
	int userId;
	String words;

	@Override
	protected String getUrl() {
		return ApiUrls.buildFormattedUrl(null, "/api/friends/add");
	}

	@Override
	protected Map<String, Object> buildParams() {
		Map<String,Object>params = new HashMap<>();
		params.put("uid",userId);
		params.put("words",words);
		return params;
	}

	public void setUserId(int userId){
		this.userId = userId;
	}
	public void setWords(String words){
		this.words = words;
	}

	@Override
	protected ResultModel<Status> parseResponse(HttpResponse response) {
		ResultModel<Status> result = new ResultModel<>();
		try {
			JSONObject obj = new JSONObject(response.getText());
			// When data is a nested object, optString hands back its JSON text, which Gson then
			// maps to Status.
			result.setData(GsonProvider.getGson().fromJson(obj.optString("data"),new TypeToken<Status>(){}.getType()));
			result.setMessage(obj.optString("msg"));
			result.setCode(obj.optInt("code"));
			result.setError(obj.optInt("error"));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}

	@Override
	protected String getHttpMethod() {
		return "post";
	}
}
