/*
 * A minimal web resource request carrying a URI, method and optional headers; it always reports
 * not main frame, no gesture and no redirect.
 */
package com.obdedex.com.web;

import android.net.Uri;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;

import java.util.Map;

public class MoriWebResourceRequest implements WebResourceRequest {

    private Uri mUri;
    private String mMethod;
    /**
     * Stays null until setRequestHeaders is called, so getRequestHeaders can return null.
     */
    private Map<String, String> mRequestHeaders;

    public MoriWebResourceRequest(Uri uri, String method) {
        mUri = uri;
        mMethod = method;
    }



    @Override
    public Uri getUrl() {
        return mUri;
    }

    @Override
    public boolean isForMainFrame() {
        return false;
    }

    @Override
    public boolean hasGesture() {
        return false;
    }

    @Override
    public boolean isRedirect() {
        return false;
    }

    @Override
    public String getMethod() {
        return mMethod;
    }

    @Override
    public Map<String, String> getRequestHeaders() {
        return mRequestHeaders;
    }

    /**
     * The method and headers can be changed after construction, but the URI cannot.
     */
    public void setMethod(String method) {
        mMethod = method;
    }

    public void setRequestHeaders(Map<String, String> headers) {
        mRequestHeaders = headers;
    }
}
