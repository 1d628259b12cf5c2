/*
 * Resource-audit pushes, registered under res_audit: a click parses the payload and opens the
 * detail screen for its resource id, and display follows the system-push setting.
 */
package com.obdedex.com.noticecenter.push;

import android.content.Context;

import com.google.gson.JsonSyntaxException;
import com.obdedex.com.account.setting.push.PushSettings;
import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.noticecenter.model.ResAuditNoticeModel;
import com.obdedex.com.store.ui.HotDetailActivity;

public class ResAuditPushHandler implements PushTypeHandler {
    public static final String RES_AUDIT_TYPE = "res_audit";

    @Override
    public void handleClick(Context context, String type, String data) {
        // Malformed JSON is caught and printed, and a null result from empty data skips the
        // launch, so a bad payload makes the click do nothing.
        try {
            ResAuditNoticeModel resAuditNotice = GsonProvider.getGson().fromJson(data, ResAuditNoticeModel.class);
            if (resAuditNotice != null) {
                HotDetailActivity.start(context, resAuditNotice.getRes_id());
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isPushEnabled(Context context, String pushType) {
        return PushSettings.getInstance(context).isSystemPushEnabled();
    }
    @Override
    public void handleReceive(Context context, String type, String extraData) {
    }
}
