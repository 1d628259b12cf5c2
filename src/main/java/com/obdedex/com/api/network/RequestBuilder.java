/*
 * Collects a client name, URL, method, parameters and headers through chained setters, then send
 * passes them to the HttpClient that HttpClientManager holds under that name. Both maps keep
 * insertion order, so a repeated key keeps its first position but takes the last value.
 */
package com.obdedex.com.api.network;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestBuilder {

    private String mName;
    private String mUrl;
    private String mMethod;

    private Map<String, Object> mParams = new LinkedHashMap<>();
    private Map<String, Object> mHeaders = new LinkedHashMap<>();

    public RequestBuilder(String name) {
        mName = name;
    }

    public RequestBuilder addParam(String key, Object value) {
        mParams.put(key, value);
        return this;
    }

    public RequestBuilder addParams(Map<String, ?> params) {
        mParams.putAll(params);
        return this;
    }

    public RequestBuilder addHeader(String key, Object value) {
        mHeaders.put(key, value);
        return this;
    }

    public RequestBuilder addHeaders(Map<String, ?> headers) {
        mHeaders.putAll(headers);
        return this;
    }

    public RequestBuilder setUrl(String url) {
        mUrl = url;
        return this;
    }

    public RequestBuilder setMethod(String method) {
        mMethod = method;
        return this;
    }

    public <T> HttpClient.Task send(Class<T> clazz, HttpClient.Callback<T> callback) {
        // The client is looked up when send runs, not at construction; a null method makes
        // sendData issue a GET.
        return HttpClientManager.getInstance().getHttpClient(mName).sendData(mMethod, mUrl, mParams, mHeaders, clazz, callback);
    }

}
