/*
 * Sends a POST to /api/friends/deal carrying two ints, id and result, set through the setters. The
 * reply is parsed into a ResultModel<Status> the same way as the add request. A field never set
 * goes out as 0, since int fields default to 0.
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

public class DealFriendRequest extends AsyncFetchTask<Status> {
	int id;
	int result;
	@Override
	protected String getUrl() {
		return ApiUrls.buildFormattedUrl(null, "/api/friends/deal");
	}

	@Override
	protected Map<String,Object> buildParams(){
		HashMap<String,Object> params = new HashMap<>();
		params.put("id",id);
		params.put("result",result);
		return params;
	}

	public void setId(int id){
		this.id = id;
	}

	public void setResult(int result){
		this.result = result;
	}


	@Override
	protected ResultModel<Status> parseResponse(HttpResponse response) {
		// This local result hides the int field of the same name; only buildParams reads the
		// field, so the two never mix.
		ResultModel<Status> result = new ResultModel<>();
		try {
			JSONObject obj = new JSONObject(response.getText());
			// data arrives as an embedded object, and optString gives back its JSON text for Gson
			// to map to Status.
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
