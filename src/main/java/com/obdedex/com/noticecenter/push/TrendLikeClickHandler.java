/*
 * Handles a tap on a trend-like push by opening a web page. It is shown while the like-notice
 * switch is on.
 */
package com.obdedex.com.noticecenter.push;

import android.content.Context;
import android.text.TextUtils;

import com.obdedex.com.account.setting.push.PushStatusManager;
import com.obdedex.com.api.gson.GsonUtil;
import com.obdedex.com.noticecenter.model.TrendLikeNoticeModel;
import com.obdedex.com.web.WebViewHost;

/**
 * Trend 点赞
 */
public class TrendLikeClickHandler implements NoticeClickHandler {

    @Override
    public void handleClick(Context context, String type, String data) {
        TrendLikeNoticeModel model = GsonUtil.getDefault().fromJson(data, TrendLikeNoticeModel.class);
        if(model != null) {
            String trendId = model.getTrendId();
            String url = model.getUrl();
            // An explicit url in the payload takes precedence. Otherwise the path is built from
            // trendId, so "42" gives "trend/42".
            if(TextUtils.isEmpty(url)) {
                url = "trend/" + trendId;
            }
            WebViewHost.open(context, "", url);
        }
    }

    @Override
    public boolean isVisible(Context context, String type) {
        return PushStatusManager.getInstance(context).isLikeNoticeStatus();
    }
}
