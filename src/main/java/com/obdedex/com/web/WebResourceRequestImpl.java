/*
 * A plain WebResourceRequest built by hand from a URL and method, with optional headers, for code
 * that needs a request object the TBS library does not supply.
 */
package com.obdedex.com.web;

import android.net.Uri;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;

import java.util.Map;

/**
 * TBS 的一些类只有接口, 在这里添加一些简单的实现.
 */
public class WebResourceRequestImpl implements WebResourceRequest {
    private Uri url;
    private String method;
    private Map<String,String> requestHeaders;

    public WebResourceRequestImpl(Uri url, String method) {
        this.url = url;
        this.method = method;
    }

    @Override
    public Uri getUrl() {
        return url;
    }

    /**
     * The main-frame, redirect and gesture flags are fixed at false, so consumers see a
     * subresource request with no gesture or redirect.
     */
    @Override
    public boolean isForMainFrame() {
        return false;
    }

    @Override
    public boolean isRedirect() {
        return false;
    }

    @Override
    public boolean hasGesture() {
        return false;
    }

    @Override
    public String getMethod() {
        return method;
    }

    /**
     * Null until setRequestHeaders is called; the map is stored and returned as the same
     * reference.
     */
    @Override
    public Map<String, String> getRequestHeaders() {
        return requestHeaders;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setRequestHeaders(Map<String, String> requestHeaders) {
        this.requestHeaders = requestHeaders;
    }
}
