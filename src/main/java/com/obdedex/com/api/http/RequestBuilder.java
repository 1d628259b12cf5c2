/*
 * Collects a URL, method, parameters and headers for one request, then execute sends them through
 * requestTyped on the service RequestManager returns for the base URL. Both maps keep insertion
 * order; adding a name again overwrites its value but keeps its first position.
 */
package com.obdedex.com.api.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestBuilder {
    private Map<String, Object> params = new LinkedHashMap<>();
    private Map<String, Object> headers = new LinkedHashMap<>();
    private String url;
    private String method;
    private String baseUrl;
    public RequestBuilder(String base){
        this.baseUrl = base;
    }
    public RequestBuilder addParam(String name, Object value){
        params.put(name, value);
        return this;
    }

    public RequestBuilder addParams(Map<String, ?> map){
        params.putAll(map);
        return this;
    }

    public RequestBuilder addHeader(String name, Object value){
        headers.put(name, value);
        return this;
    }

    public RequestBuilder addHeaders(Map<String, ?> map){
        headers.putAll(map);
        return this;
    }

    public RequestBuilder setUrl(String url){
        this.url = url;
        return this;
    }

    public RequestBuilder setMethod(String method){
        this.method = method;
        return this;
    }

    /**
     * A method or url never set is passed as null, and buildCall treats a null method as GET with
     * params in the query string.
     */
    public <T> HttpService.RequestHandle execute(Class<T> claxx, HttpService.ResponseCallback<T> callback){
        HttpService service = RequestManager.getInstance().getService(baseUrl);
        return service.requestTyped(method, url, params, headers, claxx, callback);
    }
}
