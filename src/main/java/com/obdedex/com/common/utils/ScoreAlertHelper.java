/*
 * Asks the user to rate the app, offering feedback as an alternative, and keeps the answer in
 * preferences so the request is not repeated. showIfNeeded checks shouldShow and, when it passes,
 * launches ScoreAlertActivity. createScoreDialog builds and shows the dialog for a given activity.
 * Its listeners call recordClick, which writes the disable flag, the choice and the choice's time.
 * A static dialog reference and a cached clickType are shared across calls, and clearPrefs wipes
 * the stored answer after a version upgrade.
 */
package com.obdedex.com.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.common.WebViewActivity;
import com.obdedex.com.common.dialog.CustomDialog;
import com.obdedex.com.util.LogHelper;
import com.obdedex.com.util.PrefsUtil;
import com.obdedex.com.util.ToastUtil;

/**
 * 评分提示
 *      （1）如果是点击"评分"按钮、“意见反馈”或“取消”按钮，则此弹窗提示之后再也不会弹出
 *      （2）如果是点击了其他区域取消，则1个小时之后再提示
 *      （3）如果之前放弃，版本升级后，需重新提示一次（需要在版本升级时更新清理缓存，调用clearPrefs()）
 */
public class ScoreAlertHelper {

    public static final String TAG = "ScoreAlertHelper";

    public static final String KEY_DISABLE = "score_alert_disable";     // 是否关闭提示
    public static final String KEY_CLICK = "score_alert_click";        // 点击情况
    private static final String KEY_CLICK_TIME = "score_alert_click_time";      // 点击时间

    public static final int CLICK_CANCEL = 1;
    public static final int CLICK_FEEDBACK = 2;
    public static final int CLICK_SCORE = 3;

    private static Dialog dialog;

    /**
     * Cached choice. 0 means it has not been read yet, and only then does shouldShow load it from
     * KEY_CLICK.
     */
    private static int clickType;
    private boolean shown;

    public ScoreAlertHelper(Context context) {

    }

    public static void clearPrefs(Context context) {
        // 清除提示设置
        if(AppState.isVersionUpgraded(context)) {
            PrefsUtil.removePref(context, KEY_CLICK);
            PrefsUtil.removePref(context, KEY_CLICK_TIME);
            PrefsUtil.removePref(context, KEY_DISABLE);
        }
    }

    /**
     * 显示提示弹窗，内部判断是否需要重新提示
     */
    public static void showIfNeeded(Context context) {

        LogHelper.Logger.info("ScoreAlertHelper", "showIfNeed");

        // A null context returns before any preference is read.
        if(context == null) {
            LogHelper.Logger.warn("ScoreAlertHelper", "showIfNeed: context is null");
            return;
        }

        if(!shouldShow()) {
            LogHelper.Logger.info("ScoreAlertHelper", "showIfNeed: false");
            return;
        }

        ScoreAlertActivity.start(context);
    }

    /**
     * Shows the dialog at once and returns it. Both rating and feedback record CLICK_SCORE, and
     * the cancel button records CLICK_CANCEL; recordClick turns either into a permanent disable.
     * Only closing with back or an outside tap records CLICK_FEEDBACK, which allows another prompt
     * after an hour.
     */
    public static Dialog createScoreDialog(final Activity activity) {
        Dialog dialog;

        dialog = new CustomDialog(activity)
                .setMessage(R.string.content_score)
                .setTitleRes(R.string.title_score)
                .setNegativeButton(R.string.text_canel_score, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        recordClick(CLICK_CANCEL);
                    }
                })
                .setPositiveButton(R.string.text_score, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        recordClick(CLICK_SCORE);
                        openMarket(activity);
                    }
                })
                .setNeutralButton(R.string.text_score_feedback, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        recordClick(CLICK_SCORE);
                        WebViewActivity.start(activity, "意见反馈", "https://support.qq.com/products/YOUR_PRODUCT_ID/", true);
                    }
                });

        dialog.show();
        // Stored after show so dismissDialog can close it later; the dismiss listener below clears
        // it again.
        ScoreAlertHelper.dialog = dialog;

        if(activity instanceof Activity) {
            dialog.setOwnerActivity(activity);
        }

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

                recordClick(CLICK_FEEDBACK);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ScoreAlertHelper.dialog = null;
            }
        });

        return dialog;
    }

    /**
     * 关闭弹窗，返回是否处理了
     */
    public static boolean dismissDialog(Activity activity) {
        // Returns true only when a visible dialog was actually closed; the reference is cleared in
        // both cases.
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
            return true;
        }

        dialog = null;

        return false;
    }

    public static void openMarket(Context context) {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtil.show(context, context.getString(R.string.msg_no_app_market_found));
        }
    }

    /**
     * 检查是否需要弹窗
     * @return true，需要显示弹窗
     */
    private static boolean shouldShow() {
        Context context = AppState.getInstance().getAppContext();

        // 已经关闭了则不显示
        boolean isDisable = PrefsUtil.getBooleanPref(context, KEY_DISABLE, false);
        if(isDisable) {
            return false;
        }

        if(clickType == 0) {
            clickType = PrefsUtil.getIntPref(AppState.getInstance().getAppContext(), KEY_CLICK, 0);
        }

        long clickTime = PrefsUtil.getLongPref(AppState.getInstance().getAppContext(), KEY_CLICK_TIME, 0L);

        LogHelper.Logger.debug(TAG, "checkNeedShow:" + "clickTime=" + clickTime
            + ", clickType=" + clickType);

        // Example: after a CLICK_FEEDBACK at time T, this returns true only once now - T exceeds
        // 3,600,000 ms (1 hour). With no stored choice (0), it falls through to the final return
        // true.
        switch (clickType) {
            case CLICK_CANCEL: {
                // 取消按钮，一周后再次提示
                return System.currentTimeMillis() - clickTime > (1000L * 60 * 60 * 24 * 7);
            }
            case CLICK_FEEDBACK: {
                // 点击除了按钮以外的任意区域，则1小时后重新提示
                return System.currentTimeMillis() - clickTime > (1000L * 60 * 60);
            }
            case CLICK_SCORE:{
                // 给予评价或意见，则直接关闭
                return false;
            }
            default:
                break;
        }

        return true;
    }

    /**
     * Choices 1 and 3 set KEY_DISABLE, so from then on shouldShow stops at the disable check. The
     * choice and the current time are saved in every case.
     */
    private static void recordClick(int clickType) {
        ScoreAlertHelper.clickType = clickType;
        PrefsUtil.getIntPref(AppState.getInstance().getAppContext(), KEY_CLICK, 0);

        // 取消 或 给予评分、意见，则禁用提示
        if(ScoreAlertHelper.clickType == CLICK_CANCEL || ScoreAlertHelper.clickType == CLICK_SCORE) {
            PrefsUtil.putBooleanPref(AppState.getInstance().getAppContext(), KEY_DISABLE, true);
        }

        PrefsUtil.putIntPref(AppState.getInstance().getAppContext(), KEY_CLICK, ScoreAlertHelper.clickType);
        PrefsUtil.putLongPref(AppState.getInstance().getAppContext(), KEY_CLICK_TIME, System.currentTimeMillis());
    }


}
