/*
 * Handles a tap on a topic notice by parsing the payload into a NoticeModel and passing it to
 * NoticeUtil.handleNotice. It is shown while the system-notice switch is on.
 */
package com.obdedex.com.noticecenter.push;

import android.content.Context;

import com.obdedex.com.account.setting.push.PushStatusManager;
import com.obdedex.com.api.gson.GsonUtil;
import com.obdedex.com.api.model.NoticeModel;
import com.obdedex.com.noticecenter.NoticeUtil;

public class TopicNoticeClickHandler implements NoticeClickHandler {
    @Override 
    public void handleClick(Context context, String type, String data) {
        NoticeModel model = GsonUtil.getDefault().fromJson(data, NoticeModel.class);
        // The model is passed on as parsed, with no null check here.
        NoticeUtil.handleNotice(context, model);
    }

    @Override
    public boolean isVisible(Context context, String type) {
        return PushStatusManager.getInstance(context).isSystemNoticeStatus();
    }
}
