/*
 * Event-like pushes: a click opens the like-notice list, and display follows the liked-push
 * setting.
 */
package com.obdedex.com.noticecenter.push;

import android.content.Context;
import android.content.Intent;

import com.obdedex.com.account.setting.push.PushSettings;
import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.noticecenter.TrendLikeNoticeActivity;
import com.obdedex.com.noticecenter.model.LikeNoticeModel;

@Deprecated
public class LikeNoticePushHandler implements PushTypeHandler {

	@Override
	public void handleClick(Context context, String type, String data) {
        // The parsed model is only checked for presence and its fields are never read; Gson
        // returns null for empty data, which stops the click here.
        LikeNoticeModel model = GsonProvider.getGson().fromJson(data, LikeNoticeModel.class);
        if (model == null) {
            return;
        }
        Intent intent = new Intent(context, TrendLikeNoticeActivity.class);
        // Starting an activity from a context that is not an activity requires NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
	}
	
	@Override
	public boolean isPushEnabled(Context context, String pushType) {
		return PushSettings.getInstance(context).isLikedPushEnabled();
	}

	@Override
	public void handleReceive(Context context, String type, String data) {

	}
}
