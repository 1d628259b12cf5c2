/*
 * Loads the logged-in user's artist template resources in one request and passes the parsed data,
 * or the error message and status, to the Callbacks given at construction. The running request is
 * kept as a task so that cancel can stop it.
 */
package com.obdedex.com.artist.misson;

import android.util.Log;

import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.artist.model.ArtistTemplateModel;

import java.util.HashMap;
import java.util.Map;

public class ArtistTemplateMisson {

	public interface Callbacks{
		void onDataLoaded(ArtistTemplateModel data);
		void onLoadError(String errorMsg,int statusCode);
	}

	private Callbacks mCallbacks;

	public ArtistTemplateMisson(Callbacks callbacks){
		mCallbacks = callbacks;
	}

	/**
	 * Handle of the request in flight, set by loadData and cleared by cancel.
	 */
	private HttpClient.Task mTask;

	public class ArtistResultModel extends ResultModel<ArtistTemplateModel>{}

	/**
	 * Returns without a request or a callback when uid is 0. Otherwise it queries the user's res
	 * path for all template sub-types.
	 */
	public void loadData(){
		Log.d("onResume", "loadData: ");
		int uid = Api.getUserService().getUid();
		if (uid == 0) {
			return;
		}
		Map<String,Object>params = new HashMap<>();
		params.put("type","template");
		params.put("sub_type","all");
		// The timestamp changes on every call, so no two requests carry identical parameters.
		params.put("_ts",System.currentTimeMillis());
		mTask = Api.getHttpClient(null).getModel(ArtistResultModel.class, 
				ApiUrl.buildUrl("artists/%d/res",uid), params, null, new HttpClient.Callback<ArtistResultModel>() {
			@Override
			public HttpClient.Task onResponse(ArtistResultModel data) {
				// A null parsed result is forwarded as null data rather than as an error.
				mCallbacks.onDataLoaded(data == null ? null : data.getData());
				Log.d("onResume", "onResponse: ");
				return null;
			}

			@Override
			public HttpClient.Task onError(String message, int statusCode) {
				mCallbacks.onLoadError(message,statusCode);
				Log.d("onResume", "onError: ");
				return null;
			}
		});
	}

	/**
	 * Works when nothing is running; it then only clears the field.
	 */
	public void cancel() {
		if (mTask != null) {
			mTask.cancel();
		}
		mTask = null;
	}
}
