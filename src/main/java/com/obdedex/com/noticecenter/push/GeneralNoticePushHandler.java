/*
 * General notices, which the dispatcher registers for both the collection and h5_url types: a
 * click parses the payload into a NoticeModel for NoticeUtil.handleNotice, and display follows the
 * system-push setting.
 */
package com.obdedex.com.noticecenter.push;

import android.content.Context;

import com.obdedex.com.account.setting.push.PushSettings;
import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.api.model.NoticeModel;
import com.obdedex.com.noticecenter.NoticeUtil;

public class GeneralNoticePushHandler implements PushTypeHandler {

	@Override
	public void handleClick(Context context, String type, String data) {
        NoticeModel notice = GsonProvider.getGson().fromJson(data, NoticeModel.class);
        NoticeUtil.handleNotice(context, notice);
	}
	
	@Override
	public boolean isPushEnabled(Context context, String pushType) {
		return PushSettings.getInstance(context).isSystemPushEnabled();
	}
	@Override
	public void handleReceive(Context context, String type, String extraData) {

	}
}
