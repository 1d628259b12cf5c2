/*
 * Uploads a list of Address entries to /api/friends/upload by POST and parses the reply into an
 * AddressFriendList. setAddresses supplies the list, and buildParams serializes it with Gson into
 * one JSON string under data. parseResponse reads data, msg, code and error back into a
 * ResultModel.
 */
package com.obdedex.com.friend.api;

import com.google.gson.reflect.TypeToken;
import com.obdedex.com.api.loader.AsyncFetchTask;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.api.http.HttpService.HttpResponse;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.friend.model.Address;
import com.obdedex.com.friend.model.AddressFriendList;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UploadAddressBook extends AsyncFetchTask<AddressFriendList> {
	int type;
	List<Address> addresses;
	@Override
	protected String getUrl() {
		// Appending the current time in milliseconds as ts gives every call its own URL.
		return ApiUrls.buildFormattedUrl(null, "/api/friends/upload")+"?ts="+System.currentTimeMillis();
	}

	@Override
	protected Map<String,Object> buildParams(){
		Map<String,Object> params = new HashMap<>();
		params.put("type",0);
		// The whole list becomes a single JSON text parameter, and a null list serializes to the
		// text null.
		params.put("data",GsonProvider.getGson().toJson(addresses));
		return params;
	}

	public void setType(int type){
		this.type = type;
	}

	public void setAddresses(List<Address> addresses){
		this.addresses = addresses;
	}

	@Override
	protected ResultModel<AddressFriendList> parseResponse(HttpResponse response) {
		ResultModel<AddressFriendList> result = new ResultModel<>();
		try {
			JSONObject obj = new JSONObject(response.getText());
			String s = obj.optString("data");
			// s holds the JSON text of the data member, which Gson maps to AddressFriendList.
			result.setData(GsonProvider.getGson().fromJson(s,new TypeToken<AddressFriendList>(){}.getType()));
			result.setMessage(obj.optString("msg"));
			result.setCode(obj.optInt("code"));
			result.setError(obj.optInt("error"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}

	@Override
	protected String getHttpMethod() {
		return "post";
	}

	private  File tempFile;

}
