/*
 * Base for simple typed requests: subclasses supply the URL, params, body and result class, and
 * load or post sends them through the default request. A cancel flag suppresses callbacks after
 * cancel. One object tracks one call at a time; starting another replaces the stored handle and
 * resets the flag.
 */
package com.obdedex.com.chargeTemplate.request;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.http.HttpService;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求抽象类
 */

public abstract class TemplateRequest<T> {

	private HttpService.RequestHandle call;
	/**
	 * Set by cancel and reset by each load or post; every callback checks it first, so a cancelled
	 * request reports nothing.
	 */
	private boolean canceled;
	/**
	 * 取消请求
	 */
	public void cancel(){
		// The flag is set before the handle is cancelled, so a callback already on its way is also
		// dropped.
		canceled = true;
		if(call != null){
			call.cancel();
			call = null;
		}
	}

	public void load(final RequestCallback<T> callback){
		// Reset first, so an earlier cancel does not block this new call.
		canceled = false;
		// The returned handle is kept so cancel can stop this call.
		call = ApiManager.getDefaultRequest().requestObject(resultType(), getUrl(), getParams(),getBody(),new HttpService.ResponseCallback<T>(){
			@Override
			public HttpService.RequestHandle onSuccess(T result){
				if(canceled)return null;
				callback.onSuccess(result);
				return null;
			}

			@Override
			public HttpService.RequestHandle onError(String errorMessage, int errorCode) {
				if(canceled)return null;
				// Argument order changes here: the code comes first, the message second.
				callback.onFailure(errorCode,errorMessage);
				return null;
			}
		});
	}
	/**
	 * Same flow as load, but sent with requestTyped and the "post" method.
	 */
	public void post(final RequestCallback<T> callback){
		canceled = false;
		call = ApiManager.getDefaultRequest().requestTyped("post", getUrl(), getParams(),
				getBody(), resultType(), new HttpService.ResponseCallback<T>(){

					public HttpService.RequestHandle onSuccess(T result) {
						if(canceled)return null;
						callback.onSuccess(result);
						return null;
					}

					public HttpService.RequestHandle onError(String errorMessage,int errorCode) {
						if(canceled)return null;
						callback.onFailure(errorCode,errorMessage);
						return null;
					}
				});
	}

	protected abstract String getUrl();
	protected abstract HashMap<String, Object> getParams();
	protected abstract Class<T> resultType();
	protected abstract Map<String, Object> getBody();

}
