/*
 * Decides whether each incoming notification is shown. The global push switch is checked first,
 * then the payload's type selects a PushTypeHandler from a static table. That handler may act on
 * receipt, and its setting decides whether the base handler displays the message. Missing or
 * unknown types and malformed JSON leave the message unshown.
 */
package com.obdedex.com.noticecenter.push;

import android.content.Context;
import android.text.TextUtils;

import com.obdedex.com.account.setting.push.PushSettings;
import com.obdedex.com.noticecenter.NoticeUtil;
import com.obdedex.com.util.LogHelper;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageDispatcher extends UmengMessageHandler {

    private static final String TAG = "PushHandler";
    /** The handler of each push type, under the type names NoticeUtil's click handlers use. */
    static final Map<String, PushTypeHandler> HANDLERS = new HashMap<>();
    static {
        HANDLERS.put(NoticeUtil.TYPE_COMMENT, new CommentPushHandler());
        HANDLERS.put(NoticeUtil.TYPE_EVENT_LIKE, new LikeNoticePushHandler());
        HANDLERS.put(NoticeUtil.TYPE_TREND_COMMENT, new TrendCommentPushHandler());
        HANDLERS.put(NoticeUtil.TYPE_TREND_LIKE, new TrendLikePushHandler());
        HANDLERS.put(NoticeUtil.TYPE_FRIEND_REQUEST, new AddFriendPushHandler());
        HANDLERS.put(TrendComplainPushHandler.TREND_COMPLAIN_TYPE, new TrendComplainPushHandler());
        HANDLERS.put(ResAuditPushHandler.RES_AUDIT_TYPE, new ResAuditPushHandler());
        HANDLERS.put("collection", new GeneralNoticePushHandler());
        // h5_url maps to the same instance as collection, so this line must come after the
        // collection put.
        HANDLERS.put("h5_url", HANDLERS.get("collection"));
        HANDLERS.put("share_book", new ShareBookPushHandler());
    }
    @Override
    public void dealWithNotificationMessage(Context context, UMessage message) {
        // With the global switch off, no type handler runs, not even handleReceive.
        boolean pushEnabled = PushSettings.getInstance(context).isPushEnabled();
        if (!pushEnabled) {
            // Push开关
            LogHelper.Logger.info(TAG, "Push开关已关闭");
            // 完全忽略
            return;
        }

        String custom = message.custom;
        String value = null;
        Map<String, String> params = message.extra;
        if (params != null) {
            value = params.get("data");
        }
        LogHelper.Logger.debug(TAG, "data=" + value+", custom="+custom);

        // A non-empty extra data string replaces the custom body as the JSON to parse.
        if (!TextUtils.isEmpty(value)) {
            custom = value;
        }
        try {
            JSONObject jsonObject = new JSONObject(custom);
            String type = jsonObject.optString("type");
            if (TextUtils.isEmpty(type)) {
                // 不处理
                LogHelper.Logger.info(TAG, "Umeng Push数据没有type");
                return;
            }
            PushTypeHandler handler = HANDLERS.get(type);
            boolean enable = false;
            if (handler != null) {
                enable = handler.isPushEnabled(context, type);
                // handleReceive runs before the type's setting is applied and whatever that
                // setting is. It gets the inner data field, or the whole JSON string when that
                // field is absent.
                handler.handleReceive(context, type, jsonObject.optString("data", custom));
                LogHelper.Logger.info(TAG, "Push开关：" + enable + ", type=" + type);
            }
            // Unknown types keep enable false, so they are never shown.
            if (enable) {
                super.dealWithNotificationMessage(context, message);
            }

        } catch (JSONException e) {
            // On a parse failure the error is reported to the crash reporter and the message is
            // dropped.
            CrashReport.postCatchedException(e);
            LogHelper.Logger.debug(TAG, "Umeng Push数据格式不正确", e);
        }

    }

}
