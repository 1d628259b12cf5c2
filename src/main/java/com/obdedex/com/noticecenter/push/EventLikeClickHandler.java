/*
 * Handles a tap on a like push by opening the like-notice list. It is shown while the like-notice
 * switch is on.
 */
package com.obdedex.com.noticecenter.push;

import android.content.Context;
import android.content.Intent;

import com.obdedex.com.account.setting.push.PushStatusManager;
import com.obdedex.com.api.gson.GsonUtil;
import com.obdedex.com.noticecenter.TrendLikeNoticeActivity;
import com.obdedex.com.noticecenter.model.LikeNoticeModel;

/**
 * EventLike
 */
@Deprecated
public class EventLikeClickHandler implements NoticeClickHandler {

    @Override
    public void handleClick(Context context, String type, String data) {
        LikeNoticeModel model = GsonUtil.getDefault().fromJson(data, LikeNoticeModel.class);
        // None of the model's fields are read: the payload only has to parse to a non-null object
        // for the list to open.
        if(model != null) {
            Intent i = new Intent(context, TrendLikeNoticeActivity.class);
            // This flag is needed because the Context passed in may not be an Activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    @Override
    public boolean isVisible(Context context, String type) {
        return PushStatusManager.getInstance(context).isLikeNoticeStatus();
    }
}
