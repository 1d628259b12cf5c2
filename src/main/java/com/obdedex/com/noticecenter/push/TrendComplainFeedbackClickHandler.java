/*
 * Handles the trendComplainFeedBack type, where a tap does nothing. Unlike the other handlers, its
 * notification depends only on the global push switch.
 */
package com.obdedex.com.noticecenter.push;

import android.content.Context;

import com.obdedex.com.account.setting.push.PushStatusManager;

public class TrendComplainFeedbackClickHandler implements NoticeClickHandler {
    public static final String TYPE = "trendComplainFeedBack";
    @Override
    public void handleClick(Context context, String type, String data) {
        // 点击不做处理
    }

    @Override
    public boolean isVisible(Context context, String type) {
        return PushStatusManager.getInstance(context).isNoticeStatus();
    }
}
