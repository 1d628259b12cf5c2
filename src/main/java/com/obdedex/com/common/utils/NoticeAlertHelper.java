/*
 * Asks the user to turn on notifications with an AlertDialog and remembers the answer across
 * launches in preferences. showIfNeeded stops when notifications are already on or a prompt is
 * already open, then asks shouldShow, which reads the disable flag, the last choice and that
 * choice's timestamp. The button and cancel listeners call recordClick, which writes those same
 * three keys. All calls share a static dialog reference and a static cached clickType; the dismiss
 * listener and dismissDialog clear the reference. clearPrefs resets the stored answer, but only
 * when AppState reports a version upgrade.
 */
package com.obdedex.com.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.util.LogHelper;
import com.obdedex.com.util.PrefsUtil;
import com.obdedex.com.util.SystemUtils;

/**
 * 通知提示
 *      （1）如果是点击"确定"按钮，则此弹窗提示之后再也不会弹出
 *      （2）如果是点击了“取消”按钮，则1个星期之后再提示，连续两次取消则不再提示
 *      （3）如果是点击了中间按钮或其他区域取消，则1个小时之后再提示
 *      （4）如果之前放弃，版本升级后，需重新提示一次（需要在版本升级时更新清理缓存，调用clearPrefs()）
 *
 */
public class NoticeAlertHelper {

    public static final String TAG = "ScoreAlertHelper";

    public static final String KEY_DISABLE = "notice_alert_disable";     // 是否关闭提示
    public static final String KEY_CLICK = "notice_alert_click";        // 点击情况
    private static final String KEY_CLICK_TIME = "notice_alert_click_time";      // 点击时间

    public static final int CLICK_CANCEL = 1;
    public static final int CLICK_TRY_NEXT = 2;
    public static final int CLICK_OK = 3;

    /**
     * One dialog is shared across calls. It is non-null only while a prompt created here has not
     * been dismissed, and that is what stops showIfNeeded from stacking a second one.
     */
    private static AlertDialog dialog;

    /**
     * Last choice, cached in memory. 0 means it has not been read yet: shouldShow loads it from
     * KEY_CLICK only while it is 0, and recordClick overwrites it directly.
     */
    private static int clickType;
    private boolean shown;

    private NoticeAlertHelper(Context context) {

    }

    /**
     * Removing all three keys makes shouldShow reach its default case and prompt again. Nothing
     * happens unless AppState reports that the version was upgraded, and the in-memory clickType
     * is left as it is.
     */
    public static void clearPrefs(Context context) {
        // 清除提示设置
        if (AppState.isVersionUpgraded(context)) {
            PrefsUtil.removePref(context, KEY_CLICK);
            PrefsUtil.removePref(context, KEY_CLICK_TIME);
            PrefsUtil.removePref(context, KEY_DISABLE);
        }
    }

    /**
     * 显示提示弹窗，内部判断是否需要重新提示
     */
    public static void showIfNeeded(Context context) {

        LogHelper.Logger.debug("ScoreAlertDialog", "showIfNeed");

        // 如果已经开启通知则不提示
        if (SystemUtils.isNotificationEnabled(context)) {
            return;
        }

        // 正在显示则不做处理
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        if (!shouldShow()) {
            return;
        }

        String message = "MORI手帐会定期推送各种好玩的活动和消息，需要你允许通知才行哦";
        dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setNegativeButton(R.string.text_canel_score, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        recordClick(CLICK_CANCEL);
                    }
                })
                .setPositiveButton(R.string.text_ok2, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        recordClick(CLICK_OK);
                        openMarket(context);
                    }
                })
                .setNeutralButton(R.string.text_try_next, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        recordClick(CLICK_TRY_NEXT);
                    }
                })
                .show();

        // Ties the dialog to its activity only when an Activity was passed; other contexts have no
        // owner to set.
        if (context instanceof Activity) {
            dialog.setOwnerActivity((Activity) context);
        }

        // The back key or a tap outside counts as "try next", which gives a one-hour retry instead
        // of the one-week or permanent outcome of the buttons.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

                recordClick(CLICK_TRY_NEXT);
            }
        });
        // Runs after every close, button clicks included, so the shared reference never points at
        // a closed dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                NoticeAlertHelper.dialog = null;
            }
        });
    }

    /**
     * 关闭弹窗，返回是否处理了
     */
    public static boolean dismissDialog(Activity activity) {
        // Returns true only when a visible dialog was actually closed; the reference is cleared in
        // both cases.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
            return true;
        }

        dialog = null;

        return false;
    }

    public static void openMarket(Context context) {
        // Any failure to open the settings screen is swallowed. The OK click has already been
        // recorded before this runs, so the prompt stays disabled either way.
        try {
            SystemUtils.openAppSettings(context);
        } catch (Exception e) {

        }
    }

    /**
     * 检查是否需要弹窗
     *
     * @return true，需要显示弹窗
     */
    private static boolean shouldShow() {
        Context context = AppState.getInstance().getAppContext();

        // 已经关闭了则不显示
        boolean isDisable = PrefsUtil.getBooleanPref(context, KEY_DISABLE, false);
        if (isDisable) {
            return false;
        }

        if (clickType == 0) {
            clickType = PrefsUtil.getIntPref(AppState.getInstance().getAppContext(), KEY_CLICK, 0);
        }

        // A missing timestamp reads as 0, so any elapsed-time check against it passes at once.
        long clickTime = PrefsUtil.getLongPref(AppState.getInstance().getAppContext(), KEY_CLICK_TIME, 0L);

        LogHelper.Logger.debug(TAG, "checkNeedShow:" + "clickTime=" + clickTime + ", clickType=" + clickType);

        // Example: a cancel recorded at time T returns true only once now - T exceeds 604,800,000
        // ms (7 days), and a "try next" needs more than 3,600,000 ms (1 hour). A value of 0 or any
        // unknown value falls through to the final return and shows the prompt.
        switch (clickType) {
            case CLICK_CANCEL: {
                // 取消按钮，一周后再次提示
                return System.currentTimeMillis() - clickTime > (1000L * 60 * 60 * 24 * 7);
            }
            case CLICK_TRY_NEXT: {
                // 点击中间按钮或按钮以外的任意区域，则1小时后重新提示
                return System.currentTimeMillis() - clickTime > (1000L * 60 * 60);
            }
            case CLICK_OK: {
                // 已点击确定，则直接关闭
                return false;
            }
            default:
                break;
        }

        return true;
    }

    private static void recordClick(int clickType) {
        NoticeAlertHelper.clickType = clickType;
        // The previous choice has to be read before KEY_CLICK is overwritten below. A first cancel
        // finds 0 and stores 1; a second cancel finds 1 and sets KEY_DISABLE. A "try next" in
        // between stores 2, which restarts that count.
        int preClickType = PrefsUtil.getIntPref(AppState.getInstance().getAppContext(), KEY_CLICK, 0);

        // 连续两次取消 或 点击确定，则禁用提示
        if ((preClickType == CLICK_CANCEL && NoticeAlertHelper.clickType == CLICK_CANCEL)
                || (NoticeAlertHelper.clickType == CLICK_OK)) {
            PrefsUtil.putBooleanPref(AppState.getInstance().getAppContext(), KEY_DISABLE, true);
        }

        PrefsUtil.putIntPref(AppState.getInstance().getAppContext(), KEY_CLICK, NoticeAlertHelper.clickType);
        PrefsUtil.putLongPref(AppState.getInstance().getAppContext(), KEY_CLICK_TIME, System.currentTimeMillis());
    }


}
