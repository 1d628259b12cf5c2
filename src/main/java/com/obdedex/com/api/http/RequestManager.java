/*
 * Holds one HttpService per tag for the whole process, and offers static helpers that turn
 * parameter maps into query strings or string maps for request bodies. setup must be called with a
 * Context before getService, otherwise it throws. getCommonParams refreshes shared market, locale
 * and language entries on each call, and buildParams and appendCommonParams add those entries to
 * outgoing parameters. Keys beginning with "$$" are control entries: getIgnoredErrors reads one,
 * while appendParams and toJsonParams drop them.
 */
package com.obdedex.com.api.http;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.obdedex.com.AppState;
import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.util.LocaleUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestManager {
    private static RequestManager instance;

    /**
     * Guarded by synchronizing on the map itself in getService.
     */
    private final Map<String, HttpService> services = new HashMap<>();

    private Context context;
    /**
     * Entries are only added or overwritten, never removed, so "market" stays once set even if the
     * channel later becomes empty.
     */
    private Map<String, String> commonParams = new ConcurrentHashMap<>();

    private RequestManager() {
    }

    /**
     * "404,500" gives ["404", "500"]. The result is null when params is null or the key is absent.
     * The value must be a String, or the cast throws.
     */
    static String[] getIgnoredErrors(Map<String, Object> params) {
        if (params != null) {
            String errors = (String) params.get(HttpService.IGNORED_ERROR_KEY);
            if (errors != null) {
                return errors.split(",");
            }
        }
        return null;
    }

    @NonNull
    static Map<String, String> buildParams(Map<String, Object> params) {
        Map<String, String> result = new LinkedHashMap<>();

        Map<String, String> commonParams = RequestManager.getInstance().getCommonParams();
        if (commonParams != null) {
            result.putAll(commonParams);
        }

        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                String name = e.getKey();
                Object value = e.getValue();
                if (name != null && value != null) {
                    result.put(name, value.toString());
                }
            }
        }
        return result;
    }

    static Map<String, String> toStringParams(Map<String, Object> params) {
        Map<String, String> result = new LinkedHashMap<>();
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                String name = e.getKey();
                Object value = e.getValue();
                if (name != null && value != null) {
                    if (value instanceof Number || value instanceof CharSequence || value instanceof JSONObject || value instanceof JSONArray || value instanceof JsonElement) {
                        result.put(name, value.toString());
                    } else {
                        // A fresh default Gson is used here, so any adapters configured in
                        // GsonProvider do not apply, unlike in toJsonParams.
                        Gson gson = new Gson();
                        String data = gson.toJson(value);
                        result.put(name, data);
                    }
                }
            }
        }
        return result;
    }

    public static String appendQuery(String url, Map<String, Object> params) {
        if (params == null) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        // For "a/b" with {x:1} the result is "a/b?x=1", and for "a/b?y=2" it is "a/b?y=2&x=1". An
        // empty map adds a separator that appendParams then deletes, giving back the original URL.
        if (url.indexOf('?') < 0) {
            sb.append('?');
        } else {
            sb.append('&');
        }
        appendParams(params, sb);
        return sb.toString();
    }

    /**
     * Unlike toStringParams, this drops "$$" control keys and uses the shared GsonProvider
     * instance. The result is a HashMap, so entry order is not kept, and null input gives an empty
     * map.
     */
    public static Map<String, Object> toJsonParams(Map<String, Object> params) {
        Map<String, Object> result = new HashMap<>();
        if (params == null) {
            return result;
        }
        for (Map.Entry<String, Object> e : params.entrySet()) {
            String name = e.getKey();
            Object value = e.getValue();
            if (name != null && value != null && !name.startsWith("$$")) {
                if (value instanceof Number || value instanceof CharSequence || value instanceof JSONObject || value instanceof JSONArray || value instanceof JsonElement) {
                    result.put(name, value.toString());
                } else {
                    Gson gson = GsonProvider.getGson();
                    String data = gson.toJson(value);
                    result.put(name, data);
                }
            }
        }
        return result;
    }

    public static void appendParams(Map<String, ?> params, StringBuilder sb) {
        for (Map.Entry<String, ?> e : params.entrySet()) {
            String name = e.getKey();
            Object value = e.getValue();
            if (name != null && value != null && !name.startsWith("$$")) {
                // Only the value is URL-encoded, and the one-argument encode uses the platform
                // default encoding. Names are appended as they are.
                sb.append(name)
                        .append('=')
                        .append(URLEncoder.encode(value.toString()))
                        .append('&');
            }
        }
        // 移除最后一个字符
        if (sb.length() > 0) {
            // Removes the trailing '&' after the last pair. When nothing was appended, it removes
            // the separator that appendQuery just added instead.
            sb.deleteCharAt(sb.length() - 1);
        }
    }

    public static RequestManager getInstance() {
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager();
                }
            }
        }
        return instance;
    }

    /**
     * No separator is added before the parameters, so the url must already end with '?' or '&'.
     */
    public static String appendCommonParams(String url) {
        Map<String, String> params = RequestManager.getInstance().getCommonParams();
        StringBuilder sb = new StringBuilder(url == null ? "" : url);
        RequestManager.appendParams(params, sb);
        return sb.toString();
    }

    public RequestManager setup(Context context) {
        // Keeping the application context means the manager never holds on to a shorter-lived
        // Activity context.
        this.context = context.getApplicationContext();
        return this;
    }

    public HttpService getDefaultService() {
        return getService("default");
    }

    public HttpService getService(String tag) {
        if (context == null) {
            throw new IllegalStateException("HttpRequestManager is not setup");
        }
        if (tag == null) {
            tag = "default";
        }

        HttpService service;
        synchronized (services) {
            service = services.get(tag);
            // A missing or idle service is replaced by a new client stored under the same tag.
            // Callers still holding the old instance keep using it.
            if (service == null || service.isIdle()) {
                service = createService(context);
            }
            services.put(tag, service);
        }
        return service;
    }

    private HttpService createService(Context context) {
        return new VolleyHttpClient(context);
    }

    public Map<String, String> getCommonParams() {
        // This mutates and returns the live shared map, not a copy, so later calls also change
        // maps returned earlier.
        Map<String, String> commonParams = this.commonParams;
        String channel = AppState.channel;
        if (!TextUtils.isEmpty(channel)) {
            commonParams.put("market", channel);
        }
        commonParams.put("locale", Locale.getDefault().getCountry());
        AppState.getInstance();
        commonParams.put("language", LocaleUtils.getLocaleTag(AppState.getAppContext()));
        return this.commonParams;
    }

    public void closeService(String tag) {
        HttpService service = services.get(tag);
        if (service != null) {
            service.cancelAll();
        }
        services.remove(tag);
    }

    /**
     * Afterwards getInstance builds a fresh manager, which must be set up again before getService.
     */
    public void release() {
        for (Map.Entry<String, HttpService> e : services.entrySet()) {
            e.getValue().cancelAll();
        }
        services.clear();

        context = null;
        instance = null;
    }
}
