/*
 * Requests the JSON object at a template's URL and hands the result or error straight to the
 * caller's callback.
 */
package com.obdedex.com.chargeTemplate;

import com.obdedex.com.api.Api;
import com.obdedex.com.api.network.HttpClient;

import org.json.JSONObject;

/**
 * 通过模板的json路径获取模板
 */

public class GetTemplateJsonMission {
    public void getTemplateJson(String jsonUrl,HttpClient.Callback<JSONObject> call){
        Api.getHttpClient().getJSONObject(jsonUrl,null,null,call);
    }
}
