/*
 * Handles a tap on a creation-comment push by opening the trend's web page with the comment id as
 * a query parameter. It is shown while the comment-notice switch is on.
 */
package com.obdedex.com.noticecenter.push;

import android.content.Context;

import com.obdedex.com.account.setting.push.PushStatusManager;
import com.obdedex.com.util.log.Lg;
import com.obdedex.com.web.WebViewHost;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 好友创作评论
 */
public class TrendCommentClickHandler implements NoticeClickHandler {

    @Override
    public void handleClick(Context context, String type, String data) {
        try {
            JSONObject pushJson = new JSONObject(data);

            HashMap<String, String> querys = new HashMap<>();
            // optString yields "" for a missing key. For {"id":"7","trendId":"42"}, comment_id is
            // "7" and "42" is the argument for the %s in "trend/%s".
            querys.put("comment_id", pushJson.optString("id"));
            WebViewHost.open(context, "", querys, "trend/%s", pushJson.optString("trendId"));
        } catch (Exception e) {
            Lg.e(TAG, "handleClick", e);
            CrashReport.postCatchedException(e);
        }
    }

    @Override
    public boolean isVisible(Context context, String type) {
        return PushStatusManager.getInstance(context).isCommentNoticeStatus();
    }

    private static final String TAG = "TrendCommentClickHandler";
}
