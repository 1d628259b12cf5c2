/*
 * Likes on trends: a click opens the payload's url in the web view, and display follows the
 * liked-push setting.
 */
package com.obdedex.com.noticecenter.push;

import android.content.Context;
import android.text.TextUtils;

import com.obdedex.com.account.setting.push.PushSettings;
import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.noticecenter.model.TrendLikeNoticeModel;
import com.obdedex.com.web.WebHelper;

public class TrendLikePushHandler implements PushTypeHandler {

	@Override
	public void handleClick(Context context, String type, String data) {
        TrendLikeNoticeModel model = GsonProvider.getGson().fromJson(data, TrendLikeNoticeModel.class);
        // Gson returns null for empty data, so such a click opens nothing.
        if (model == null) {
            return ;
        }
        String trendId = model.getTrendId();
        String url = model.getUrl();

		// 兼容旧的点赞只有TrendId的情况
        WebHelper.openWebView(context, "", TextUtils.isEmpty(url) ? "trend/"+trendId : url);
	}
	
	@Override
	public boolean isPushEnabled(Context context, String pushType) {
		return PushSettings.getInstance(context).isLikedPushEnabled();
	}
	@Override
	public void handleReceive(Context context, String type, String extraData) {

	}
}
