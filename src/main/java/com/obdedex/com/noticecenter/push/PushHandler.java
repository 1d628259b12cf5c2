/*
 * Filters notification messages before the base handler displays them. The global switch in
 * PushStatusManager is checked first. The payload is then taken from the extra "data" entry, or
 * from msg.custom when that is empty, and parsed as JSON. Its "type" selects a NoticeClickHandler
 * through NoticeUtil, and the message reaches super only when such a handler exists and its
 * isVisible returns true.
 */
package com.obdedex.com.noticecenter.push;

import android.content.Context;
import android.text.TextUtils;

import com.obdedex.com.account.setting.push.PushStatusManager;
import com.obdedex.com.noticecenter.NoticeUtil;
import com.obdedex.com.util.log.Lg;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushHandler extends UmengMessageHandler{

    private static final String TAG = "PushHandler";

    @Override
    public void dealWithNotificationMessage(Context context, UMessage msg) {
        if(!PushStatusManager.getInstance(context).isNoticeStatus()) {
            // 总开关关闭
            Lg.w(TAG, "Push开关已关闭");
            return;
        }
        String custom = msg.custom;
        Map<String, String> extras = msg.extra;
        //自定义消息的点击的数据
        String data = extras == null ? null : extras.get("data");

        Lg.i(TAG, "data="+data+", custom="+custom);
        // For example, extras {"data": ""} with custom {"type":"res_audit"} falls back to the
        // custom string.
        if (TextUtils.isEmpty(data)) {
            data = custom;
        }

        try {
            // Malformed JSON throws JSONException, which is logged and reported, and the message
            // is dropped.
            JSONObject pushJson = new JSONObject(data);
            String type = pushJson.optString("type");
            if(TextUtils.isEmpty(type)) {
                Lg.w(TAG, "Umeng Push数据没有type");
                return;
            }

            // This starts false, so a type with no registered handler is never displayed.
            boolean needAllow = false;
            NoticeClickHandler handler = NoticeUtil.getClickHandler(type);
            if(handler != null) {
                needAllow = handler.isVisible(context, type);
                Lg.w(TAG, "Push开关："+needAllow+", type="+type);
            }

            if(needAllow) {
                super.dealWithNotificationMessage(context, msg);
            }

        } catch (JSONException e) {
            CrashReport.postCatchedException(e);
            Lg.e(TAG, "Umeng Push数据格式不正确", e);
        }
    }
}
