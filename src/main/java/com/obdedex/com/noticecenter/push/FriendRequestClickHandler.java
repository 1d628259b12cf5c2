/*
 * Opens the new-friend screen on any tap, ignoring type and data, and is shown only while the
 * friend-notice switch is on.
 */
package com.obdedex.com.noticecenter.push;

import android.content.Context;

import com.obdedex.com.account.setting.push.PushStatusManager;
import com.obdedex.com.friend.view.NewAddFriendActivity;

/**
 * 好友请求通知点击处理
 */
public class FriendRequestClickHandler implements NoticeClickHandler {

    @Override
    public void handleClick(Context context, String type, String data) {
        NewAddFriendActivity.start(context);
    }

    @Override
    public boolean isVisible(Context context, String type) {
        return PushStatusManager.getInstance(context).isFriendNoticeStatus();
    }
}
