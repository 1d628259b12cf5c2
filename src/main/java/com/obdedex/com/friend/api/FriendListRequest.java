package com.obdedex.com.friend.api;

import com.google.gson.reflect.TypeToken;
import com.obdedex.com.api.loader.AsyncFetchTask;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.api.http.HttpService.HttpResponse;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.friend.model.Friends;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendListRequest extends AsyncFetchTask<Friends> {
	@Override
	protected String getUrl() {
		return ApiUrls.buildFormattedUrl(null, "api/friends/friend_list");
	}

	/**
	 * Returns null when the body is not valid JSON. A missing code or error reads as 0 (the loader
	 * treats error 0 as success), and a Gson error on
	 * data is not caught here.
	 */
	@Override
	protected ResultModel<Friends> parseResponse(HttpResponse response) {
		ResultModel<Friends> result = new ResultModel<>();
		try {
			JSONObject obj = new JSONObject(response.getText());
			result.setData(GsonProvider.getGson().fromJson(obj.optString("data"),new TypeToken<Friends>(){}.getType()));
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
