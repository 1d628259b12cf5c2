/*
 * Friend-request pushes: a click opens the add-friend screen whatever the payload holds, display
 * follows the friend-push setting, and receipt does nothing.
 */
package com.obdedex.com.noticecenter.push;

import android.content.Context;

import com.obdedex.com.account.setting.push.PushSettings;
import com.obdedex.com.friend.view.NewAddFriendActivity;

public class AddFriendPushHandler implements PushTypeHandler {
    @Override
    public void handleClick(Context context, String type, String data) {
        NewAddFriendActivity.start(context);
    }

    @Override
    public boolean isPushEnabled(Context context, String pushType) {
        return PushSettings.getInstance(context).isFriendPushEnabled();
    }
    @Override
    public void handleReceive(Context context, String type, String extraData) {
    }
}
