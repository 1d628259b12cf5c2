/*
 * Keeps one HttpClient per tag in a process-wide singleton and supplies the static helpers that
 * clients use to shape requests. setup must run before getHttpClient, which reuses the cached
 * client for a tag unless it is closed, in which case it creates a VolleyHttpClient. Common
 * headers for market channel, locale country and language are rewritten into a shared map on each
 * getExHeaders call, and buildHeaders merges the per-request headers over them. The parameter
 * helpers turn Object-valued maps into strings, drop null entries, and in the query and format
 * helpers strip keys starting with "$$", which carry options such as ignored error codes.
 */
package com.obdedex.com.api.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.obdedex.com.AppState;
import com.obdedex.com.util.LanguageUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用来管理不同的HttpRequest
 */
public class HttpClientManager {
	
	private static HttpClientManager sInstance;
	
	/**
	 * Maps each tag to its client; getHttpClient accesses it only while synchronized on this map.
	 */
	private final Map<String,HttpClient> mHttpRequestMap = new HashMap<String, HttpClient>();
	/** 配置的请求统一添加的Headers */
	private Map<String,String> mExHeaders = new ConcurrentHashMap<String, String>();
	/**
	 * Holds the application context set by setup; null means not set up.
	 */
	private Context mContext;

	/**
	 * 从参数中获取忽略的错误码信息
	 */
	static String[] getIgnoredErrs(Map<String, Object> params) {
		// For example, "401,404" gives ["401","404"]. The value must be a String or the cast
		// throws, and a missing key or null params returns null.
		if(params != null) {
			String errors = (String) params.get(HttpClient.KEY_IGNORED_ERROR);
			if(errors != null) {
				return errors.split(",");
			}
		}
		return null;
	}

	@NonNull
	static Map<String, String> buildHeaders(Map<String, Object> headers) {
		// Keeps insertion order, with common headers first and caller headers after, so a caller
		// header with the same key overwrites the common one.
		Map<String, String> mapHeaders = new LinkedHashMap<String, String>();

		Map<String, String> httpHeaders = HttpClientManager.getInstance().getExHeaders();
		if(httpHeaders != null) {
			mapHeaders.putAll(httpHeaders);
		}

		if (headers != null) {
			for (Map.Entry<String, Object> e : headers.entrySet()) {
				String key = e.getKey();
				Object o = e.getValue();
				if(key != null && o != null) {
					mapHeaders.put(key, o.toString());
				}
			}
		}
		return mapHeaders;
	}

	static Map<String, String> buildParams(Map<String, Object> params) {
		Map<String, String> mapParams = new LinkedHashMap<String, String>();

		if(params != null) {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				String key = e.getKey();
				Object o = e.getValue();
				if(key != null && o != null) {
					// Numbers, text and JSON tree types keep their toString form, while any other
					// object is serialized by Gson; for example, a List of 1 and 2 becomes
					// "[1,2]".
					if(o instanceof Number || o instanceof CharSequence
							|| o instanceof JSONObject
							|| o instanceof JSONArray
							|| o instanceof JsonElement) {
						mapParams.put(key, o.toString());
					}
					else {
						Gson gson = new Gson();
						String v = gson.toJson(o);
						mapParams.put(key, v);
					}
				}
			}
		}

		return mapParams;
	}

	public static String buildUrlWithQueryString(String url, Map<String, Object> params) {
		if(params != null) {
			StringBuilder stringBuilder = new StringBuilder(url);
			// "a/b" with {x=1} gives "a/b?x=1", and "a/b?y=2" gives "a/b?y=2&x=1" because the
			// trailing '&' is removed afterwards.
			if(url.indexOf('?') < 0) {
				stringBuilder.append('?');
			}
			else {
				stringBuilder.append('&');
			}
			paramsToString(params, stringBuilder);
			return stringBuilder.toString();
		}
		else {
			return url;
		}
	}

	/**
	 * Builds a new map and leaves the input untouched, keeping only non-null entries whose key
	 * lacks the "$$" prefix, with values unchanged.
	 */
	public static Map<String, Object> formatParams(Map<String, Object> params) {
		Map<String, Object> mapParams = new HashMap<String, Object>();
		if(params != null) {
			for (Map.Entry<String, ?> e : params.entrySet()) {
				String key = e.getKey();
				Object o = e.getValue();
				if(key != null && o != null && !key.startsWith("$$")) {
					mapParams.put(key, o);
				}
			}
		}
		return mapParams;
	}

	public static void paramsToString(Map<String, ?> params, StringBuilder stringBuilder) {
		for (Map.Entry<String, ?> e : params.entrySet()) {
			String key = e.getKey();
			Object o = e.getValue();
			if(key != null && o != null && !key.startsWith("$$")) {
				// Values are URL-encoded with the one-argument URLEncoder.encode, while keys are
				// appended as they are.
				stringBuilder.append(key).append('=').append(URLEncoder.encode(o.toString()));
				stringBuilder.append('&');
			}
		}
		// Removes the final character, which is the trailing '&' when a pair was written; in
		// buildUrlWithQueryString with only "$$" keys, it removes the separator just added.
		if(stringBuilder.length() > 0) {
			stringBuilder.deleteCharAt(stringBuilder.length()-1);
		}
	}

	/**
	 * Created lazily on first use; release() clears it, so the next call builds a fresh instance
	 * that needs setup again.
	 */
	public static HttpClientManager getInstance() {
		if(sInstance == null) {
			synchronized (HttpClientManager.class) {
				if(sInstance == null) {
					sInstance = new HttpClientManager();
				}
			}
		}
		return sInstance;
	}

	/**
	 * Appends the common headers as key=value pairs straight after url, without adding a
	 * separator.
	 */
	public static String getExHeaderParams(String url) {
		Map<String, String> headMap = HttpClientManager.getInstance().getExHeaders();
		StringBuilder stringBuilder = new StringBuilder(url == null ? "" : url);
		paramsToString(headMap, stringBuilder);
		return stringBuilder.toString();
	}

	private HttpClientManager() {
		
	}
	
	public HttpClientManager setup(Context context) {
		// Stores only the application context, not the context that was passed in.
		mContext = context.getApplicationContext();
		return this;
	}
	
	public HttpClient getHttpClient() {
		return getHttpClient("default");
	}
	
	public HttpClient getHttpClient(String tag) {
		// setup must have run, and release() clears the context again.
		if(mContext == null) {
			throw new IllegalStateException("HttpRequestManager is not setup");
		}
		if(tag == null) {
			tag = "default";
		}
		synchronized (mHttpRequestMap) {
			HttpClient request = mHttpRequestMap.get(tag);
			// A closed client is replaced under the same tag, and the put runs in either case.
			if(request == null || request.isClosed()) {
				request = newHttpClient(mContext);
			}
			mHttpRequestMap.put(tag, request);
			return request;
		}
	}

	private HttpClient newHttpClient(Context context) {
		return new VolleyHttpClient(context);
	}
	
	public Map<String,String> getExHeaders() {
		// Updates the shared concurrent map on every call so it reflects the current locale and
		// language, and returns the live map rather than a copy; a market value set earlier stays
		// in the map when the channel is later empty.
		Map<String, String> headMap = mExHeaders;
		String channel = AppState.CHANNEL;
		if(!TextUtils.isEmpty(channel)) {
			headMap.put("market", channel);
		}
		headMap.put("locale", Locale.getDefault().getCountry());
		AppState.getInstance();
		headMap.put("language", LanguageUtil.getCustomLang(AppState.getContext()));
		return mExHeaders;
	}

	/**
	 * Closes the client and removes it; an unknown tag does nothing.
	 */
	public void close(String tag) {
		HttpClient request = mHttpRequestMap.get(tag);
		if(request != null) {
			request.close();
		}
		mHttpRequestMap.remove(tag);
	}

	/**
	 * Closes every cached client, forgets the context and drops the singleton.
	 */
	public void release() {
		for (Map.Entry<String, HttpClient> e : mHttpRequestMap.entrySet()) {
			e.getValue().close();
		}
		mHttpRequestMap.clear();
		mContext = null;
		sInstance = null;
	}
}
