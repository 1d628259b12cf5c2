/*
 * Shows a dialog asking the user to allow notifications, but only when notifications are off, no
 * such dialog is already showing, and the stored choice allows it. Each button press saves its
 * type and time to preferences, and checkNeedShow reads them back: after cancel it waits 7 days,
 * after later (or back/outside) 1 hour, and after OK it never asks again. Pressing OK, or cancel
 * twice in a row, sets a disable flag that stops all further prompts. init clears all three keys
 * after an app upgrade.
 */
package com.obdedex.com.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.util.PrefrenceUtil;
import com.obdedex.com.util.SystemUtils;
import com.obdedex.com.util.log.Lg;

public class NotifyAlertHelper {

	public static final String KEY_ALERT_CLICK = "notice_alert_click";
	private static final String KEY_ALERT_CLICK_TIME = "notice_alert_click_time";
	public static final String KEY_ALERT_DISABLE = "notice_alert_disable";
	public static final int CLICK_CANCEL = 1;
	public static final int CLICK_LATER = 2;
	public static final int CLICK_OK = 3;
	public static final String TAG = "ScoreAlertHelper";
	
	/**
	 * Static so that repeated showIfNeed calls from any screen see the same open dialog. It is
	 * cleared on dismiss and in release.
	 */
	private static AlertDialog sAlertDialog;
	private boolean mShowing;
	/**
	 * In-memory copy of the last click type. It stays 0 until loaded from preferences in
	 * checkNeedShow or set by a button.
	 */
	private static int sClickType;
	
	private NotifyAlertHelper(Context context) {
		
	}
	
	/**
	 * Clearing the click type, time and disable flag after an upgrade makes the prompt eligible
	 * again, even for users who had turned it off.
	 */
	public static void init(Context context){
		boolean isUpgrade =  AppState.isUpgrade(context);
		if (isUpgrade) {
			PrefrenceUtil.removeKey(context, KEY_ALERT_CLICK);
			PrefrenceUtil.removeKey(context, KEY_ALERT_CLICK_TIME);
			PrefrenceUtil.removeKey(context, KEY_ALERT_DISABLE);
		}
	}
	
	public static void showIfNeed(final Context context) {
		Lg.d("ScoreAlertDialog", "showIfNeed");
		// Returns at once when notifications are already allowed, so no stored state is read or
		// changed.
		boolean enabled = SystemUtils.isNotificationEnabled(context);
		if (enabled) {
			return;
		}
		
		if (sAlertDialog != null && sAlertDialog.isShowing()) {
			return;
		}
		
		if (!checkNeedShow()) {
			return;
		}
		
		sAlertDialog = new AlertDialog.Builder(context)
		.setMessage("MORI手帐会定期推送各种好玩的活动和消息，需要你允许通知才行哦")
		.setNegativeButton(R.string.text_canel_score, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				saveClickType(CLICK_CANCEL);
				
			}
		})
		.setPositiveButton(R.string.text_ok2, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				saveClickType(CLICK_OK);
				
				openNoticeSetting(context);
			}
		})
		.setNeutralButton(R.string.text_try_next, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				saveClickType(CLICK_LATER);
				
			}
		})
		.show();
		
		// The owner activity is set only when the given context is an Activity.
		if (context instanceof Activity) {
			sAlertDialog.setOwnerActivity((Activity) context);
		}
		
		// Dismissal by back press or an outside touch counts as "later", giving the 1-hour delay.
		// Button presses dismiss without calling this listener.
		sAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				saveClickType(CLICK_LATER);
			}
		});
		
		// Clearing the reference on every dismissal lets the next showIfNeed build a new dialog.
		sAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				sAlertDialog = null;
			}
		});
		
	}
	
	/**
	 * Returns true only when a showing dialog was dismissed here. The static reference is cleared
	 * in both branches.
	 */
	public static boolean release(Activity activity) {
		boolean isShowing = false;
		if (sAlertDialog != null && sAlertDialog.isShowing()) {
			sAlertDialog.dismiss();
			sAlertDialog = null;
			isShowing = true;
		}else{
			sAlertDialog = null;
		}
		
		return isShowing;
	}
	
	/**
	 * Exceptions from opening the app details screen are swallowed, so the OK button cannot throw.
	 */
	public static void openNoticeSetting(Context context){
		try {
			SystemUtils.openApplicationDetailView(context);
		} catch (Exception e) {
		}
	}
	
	private static boolean checkNeedShow() {
		boolean res  = true;
		boolean isOver = PrefrenceUtil.getValue(AppState.getInstance().getContext(), KEY_ALERT_DISABLE, false);
		if (isOver) {
			return false;
		}
		
		// Read from preferences only while the cached value is 0, so later clicks in this process
		// win over the stored value.
		if(sClickType ==0){
		    sClickType = PrefrenceUtil.getValue(AppState.getInstance().getContext(), KEY_ALERT_CLICK, 0);
		}
		long clickTime = PrefrenceUtil.getValue(AppState.getInstance().getContext(), KEY_ALERT_CLICK_TIME, 0L);
		
		Lg.d(TAG, "checkNeedShow:clickTime="+ clickTime+", clickType="+sClickType);
		switch (sClickType) {
		case CLICK_CANCEL:
			// 7*24*3600*1000 is 604,800,000 ms, which fits in an int. A cancel pressed 3 days ago
			// gives false here. A stored type of 0 (never clicked) falls to default and shows.
			res = (System.currentTimeMillis() - clickTime) > 7 * 24 * 3600 * 1000;
			break;
		case CLICK_LATER:
			res = (System.currentTimeMillis() - clickTime) > 3600 * 1000;
			break;
		case CLICK_OK:
			res = false;
			break;
		default:
			break;
		}
		return res;
	}
	
	private static void saveClickType(int clickType){
		sClickType = clickType;
		int prevType = PrefrenceUtil.getValue(AppState.getInstance().getContext(), KEY_ALERT_CLICK, 0);
		// prevType is read before KEY_ALERT_CLICK is overwritten; otherwise the new value would be
		// compared with itself. For example, cancel now and cancel again a week later sets the
		// disable flag.
		if ((prevType == CLICK_CANCEL && sClickType ==CLICK_CANCEL) || sClickType == CLICK_OK) {
			PrefrenceUtil.setValue(AppState.getInstance().getContext(), KEY_ALERT_DISABLE, true);
		}
		PrefrenceUtil.setValue(AppState.getInstance().getContext(), KEY_ALERT_CLICK, sClickType);
		PrefrenceUtil.setValue(AppState.getInstance().getContext(), KEY_ALERT_CLICK_TIME,System.currentTimeMillis());
	}
}
