/*
 * Shared-book pushes, serving both as a push and as a notice-list entry. Receipt parses the
 * payload and refreshes books through ShareNoticeNavigator, and a click navigates by message type,
 * user id and book id. Display and notice visibility both follow the share-book push setting.
 */
package com.obdedex.com.noticecenter.push;

import android.content.Context;

import com.google.gson.JsonSyntaxException;
import com.obdedex.com.account.setting.push.PushSettings;
import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.myevents.sharebook.model.ShareMessageModel;

public class ShareBookPushHandler implements PushTypeHandler, NoticeClickHandler {

    @Override
    public void handleClick(Context context, String type, String data) {
        try {
            ShareMessageModel shareMessage = GsonProvider.getGson().fromJson(data, ShareMessageModel.class);

            int messageType = shareMessage.getType();
            int uid = shareMessage.getUid();
            int bookId = shareMessage.getBookId();

            // Navigation itself does nothing while either editor is open.
            ShareNoticeNavigator.navigate(context, messageType , uid, bookId);

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isPushEnabled(Context context, String pushType) {
        return PushSettings.getInstance(context).isShareBookPushEnabled();
    }
    @Override
    public boolean isVisible(Context context, String type) {
        return isPushEnabled(context, type);
    }

    @Override
    public void handleReceive(Context context, String type, String extraData) {
        try {
            // Runs on every receipt, even when the notification ends up hidden, because the
            // dispatcher calls it before applying the setting.
            ShareMessageModel shareMessage = GsonProvider.getGson().fromJson(extraData, ShareMessageModel.class);
            ShareNoticeNavigator.handleShareMessage(context, shareMessage);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }
}
