/*
 * Comments on trends: a click opens the trend's web page with the comment id as a parameter, and
 * display follows the comment-push setting.
 */
package com.obdedex.com.noticecenter.push;

import android.content.Context;

import com.obdedex.com.account.setting.push.PushSettings;
import com.obdedex.com.util.LogHelper;
import com.obdedex.com.web.WebHelper;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TrendCommentPushHandler implements PushTypeHandler {

	@Override
	public void handleClick(Context context, String type, String data) {
        try {
            JSONObject dataJson = new JSONObject(data);
            Map<String, String> params = new HashMap<>();
            params.put("comment_id", dataJson.optString("id"));
            // optString turns a missing id or trendId into an empty string rather than failing;
            // the path pattern and trendId are passed to WebHelper separately.
            WebHelper.openWebViewWithParams(context, "",
                    params,
                    "trend/%s", dataJson.optString("trendId"));

        } catch (Exception e) {
            LogHelper.Logger.debug("TrendCommentClickHandler", "handleClick", e);
            CrashReport.postCatchedException(e);
        }
	}
	
	@Override
	public boolean isPushEnabled(Context context, String pushType) {
		return PushSettings.getInstance(context).isCommentPushEnabled();
	}
	@Override
	public void handleReceive(Context context, String type, String extraData) {

	}
}
