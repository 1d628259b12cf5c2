/*
 * Trend-complaint feedback pushes are shown whenever the global push switch is on, since no
 * per-type setting applies; clicks and receipt do nothing.
 */
package com.obdedex.com.noticecenter.push;

import android.content.Context;

import com.obdedex.com.account.setting.push.PushSettings;

public class TrendComplainPushHandler implements PushTypeHandler {
	public static final String TREND_COMPLAIN_TYPE = "trendComplainFeedBack";
	

	@Override
	public boolean isPushEnabled(Context context, String pushType) {
        // 只检查总开关
		return PushSettings.getInstance(context).isPushEnabled();
	}
	@Override
    public void handleClick(Context context, String type, String data) {
		
    }
	@Override
	public void handleReceive(Context context, String type, String extraData) {
	}
}
