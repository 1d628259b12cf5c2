/*
 * Sends resId as the request address through the default JSON request, passing the response to
 * callback.
 */
package com.obdedex.com.chargeTemplate;

import org.json.JSONObject;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.http.HttpService;

public class TemplateRequester {

    public void request(String resId, HttpService.ResponseCallback<JSONObject> callback) {
        ApiManager.getDefaultRequest().requestJson(resId, null, null, callback);
    }
}
