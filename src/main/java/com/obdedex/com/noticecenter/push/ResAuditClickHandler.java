/*
 * Handles a tap on a resource-audit push by opening the detail screen for the payload's res_id. It
 * is shown while the system-notice switch is on.
 */
package com.obdedex.com.noticecenter.push;

import android.content.Context;

import com.google.gson.JsonSyntaxException;
import com.obdedex.com.account.setting.push.PushStatusManager;
import com.obdedex.com.api.gson.GsonUtil;
import com.obdedex.com.noticecenter.model.ResAuditNoticeModel;
import com.obdedex.com.store.ui.HotDetailActivity;

/**
 * 素材审核推送点击处理
 */
public class ResAuditClickHandler implements NoticeClickHandler {
    public static final String TYPE_NAME = "res_audit";
    @Override
    public void handleClick(Context context, String type, String data) {
        // Unparseable JSON is printed and the tap ignored. Gson returns null for empty input,
        // which also ends here without opening anything.
        try {
            ResAuditNoticeModel model = GsonUtil.getDefault().fromJson(data, ResAuditNoticeModel.class);
            if (model == null) {
                return;
            }
            HotDetailActivity.startFromNotice(context, model.getRes_id());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isVisible(Context context, String type) {
        return PushStatusManager.getInstance(context).isSystemNoticeStatus();
    }
}
