/*
 * Builds and sends a feedback post: it writes the platform, an empty device id, the user id and a
 * device description in front of the content into the caller's own map, then posts it to the log
 * URL through the default request, whose two callbacks ignore the reply.
 */
package com.obdedex.com.api.service;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;

import java.util.HashMap;

public class FeedbackService {

    /**
     * 添加反馈
     */
    public HttpService.RequestHandle postFeedback(final HashMap params, HashMap headers) {
        params.put("platform_type", "android");
        params.put("device_id", "");
	    String brand=android.os.Build.BRAND;
        String model=android.os.Build.MODEL;
        // With brand X, model Y and release 10 the prefix is "device_type =X,Y,10," and sits
        // directly before the user's text, or before "null" if no content was given.
        String device_type="device_type ="+brand+","+model+","+android.os.Build.VERSION.RELEASE+",";

        params.put("content",
                device_type
                        + params.get("content"));
        params.put("user_id", ApiManager.getUserSession().getUserId());
        return ApiManager.getDefaultRequest().requestTyped("post",
                ApiUrls.UserUrls.getLogUrl(), params, headers, String.class, new HttpService.ResponseCallback<String>() {
                    @Override
                    public HttpService.RequestHandle onSuccess(String result) {
                        return null;
                    }

                    @Override
                    public HttpService.RequestHandle onError(String reason, int statusCode) {
                        return null;
                    }

                });

    }
}
