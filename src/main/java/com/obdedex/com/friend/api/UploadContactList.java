/*
 * Uploads WeiBoUser contacts to /api/friends/upload by POST and parses the reply into an
 * AddressFriendList. setContacts stores the list and at once converts it into ContactItem objects.
 * buildParams serializes those items, not the raw users, with Gson under data, alongside the type.
 * setContacts must therefore run before the request is built, or contactItems is still null.
 */
package com.obdedex.com.friend.api;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.obdedex.com.api.loader.AsyncFetchTask;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.api.http.HttpService.HttpResponse;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.friend.model.AddressFriendList;
import com.obdedex.com.util.WeiBoUserList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadContactList extends AsyncFetchTask<AddressFriendList> {
	int type;
	List<WeiBoUserList.WeiBoUser> contacts;

	@Override
	protected String getUrl() {
		return ApiUrls.buildFormattedUrl(null, "/api/friends/upload");
	}

	@Override
	protected Map<String,Object> buildParams(){
		Map<String,Object> params = new HashMap<>();
		params.put("type",type);
		// Each item serializes as an object with only the sina_id and name keys, so two contacts
		// become the text of a two-element JSON array.
		params.put("data",GsonProvider.getGson().toJson(contactItems));
		return params;
	}

	public void setType(int type){
		this.type = type;
	}

	public void setContacts(List<WeiBoUserList.WeiBoUser> contacts){
		this.contacts = contacts;
		// Rebuilding here keeps contactItems in step with contacts, and a null list throws inside
		// buildContactItems because it calls size().
		buildContactItems();
	}

	@Override
	protected ResultModel<AddressFriendList> parseResponse(HttpResponse response) {
		ResultModel<AddressFriendList> result = new ResultModel<>();
		try {
			JSONObject obj = new JSONObject(response.getText());
			result.setData(GsonProvider.getGson().fromJson(obj.optString("data"),new TypeToken<AddressFriendList>(){}.getType()));
			result.setMessage(obj.optString("msg"));
			result.setCode(obj.optInt("code"));
			result.setError(obj.optInt("error"));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}

	List<ContactItem> contactItems;

	/**
	 * Copies only the user id and the name of each contact, in list order; calling it again
	 * replaces the earlier items.
	 */
	public void buildContactItems(){
		contactItems = new ArrayList<>();
		for(int i=0;i<contacts.size();i++){
			ContactItem item = new ContactItem();
			WeiBoUserList.WeiBoUser user = contacts.get(i);
			item.setSinaId(user.getUserId());
			item.setName(user.getName());
			contactItems.add(item);
		}

	}

	@Override
	protected void saveCache(ResultModel<AddressFriendList> result,
	                         Map<String, Object> params) {
		// Both cache overrides pass straight through to the base class with unchanged arguments.
		super.saveCache(result, params);
	}

	@Override
	protected ResultModel<AddressFriendList> readCache(
			Map<String, Object> params) {
		return super.readCache(params);
	}

	@Override
	protected String getHttpMethod() {
		return "post";
	}

	/**
	 * Gives the JSON shape of one uploaded contact, and SerializedName fixes its keys as sina_id
	 * and name whatever the field names or Gson naming policy.
	 */
	private class ContactItem{
		@SerializedName("sina_id")
		long sinaId;
		@SerializedName("name")
		String name;

		public long getSinaId() {
			return sinaId;
		}

		public void setSinaId(long sinaId) {
			this.sinaId = sinaId;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

}
