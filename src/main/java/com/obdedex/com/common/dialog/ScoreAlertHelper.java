/*
 * Shows a rate-the-app dialog, one at a time, and decides from a stored click type and click time
 * whether it may appear. showIfNeed clears that stored state when AppState reports an upgrade. It
 * then returns early if a dialog is already up or checkNeedShow says no; otherwise it builds the
 * dialog. Every button, and cancelling, goes through saveClickType, which saves the type and the
 * time and can set a permanent disable flag. The live dialog sits in a static field shared with
 * release and is cleared on dismiss.
 */
package com.obdedex.com.common.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.util.PrefrenceUtil;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.log.Lg;

/**
 * 内部使用{@link AlertDialog}，请传入Activity
 * 
 *
 */

public class ScoreAlertHelper {
	public static final String TAG = "ScoreAlertHelper";
	
	public final static int CLICK_CANCEL = 1;
	public final static int CLICK_LATER = 2;
	public final static int CLICK_OK = 3;
	
	public final static String SCORE_ALERT_CLICK = "score_alert_click";
	private final static String SCORE_ALERT_CLICK_TIME = "score_alert_click_time";
	public final static String SCORE_ALERT_DISABLE = "score_alert_disable";

	private static AlertDialog sAlertDialog;

	private static int sClickType;

	private boolean mShowing;

	public ScoreAlertHelper(Context context) {

	}
	
	/**
	 * 显示前检查下保存的状态
	 * @param context
	 */
	public static void showIfNeed(final Context context) {
		Lg.d("ScoreAlertDialog", "showIfNeed");
		boolean upgrade = AppState.isUpgrade(context);
		// An upgrade wipes all three keys, so the prompt cycle starts over for the new version.
		if (upgrade) {
			PrefrenceUtil.removeKey(context, SCORE_ALERT_CLICK);
			PrefrenceUtil.removeKey(context, SCORE_ALERT_CLICK_TIME);
			PrefrenceUtil.removeKey(context, SCORE_ALERT_DISABLE);
		}
		// A dialog that is still showing makes this call do nothing, so two prompts never stack.
		if (sAlertDialog == null || !sAlertDialog.isShowing()) {
			if (!checkNeedShow()) {
				return;
			}
		}
		else {
			return;
		}
		
		sAlertDialog = new AlertDialog.Builder(context)
		.setMessage(R.string.content_score)
		.setTitle(R.string.title_score)
		.setNegativeButton(R.string.text_canel_score, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				saveClickType(CLICK_CANCEL);
			}
		})
		.setPositiveButton(R.string.text_score, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				saveClickType(CLICK_OK);
				openMarket(context);
			}
		})
		.setNeutralButton(R.string.text_score_later, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				saveClickType(CLICK_LATER);
			}
		}).show();
		
		if (context instanceof Activity) {
			sAlertDialog.setOwnerActivity((Activity) context);
		}
		
		// Dismissing with back or a touch outside counts as "later", not as a refusal.
		sAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				saveClickType(CLICK_LATER);
			}
		});
		
		sAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Clearing the field lets the next showIfNeed build a fresh dialog.
				sAlertDialog = null;
			}
		});
	}

	/**
	 * Returns true only when a visible dialog was dismissed; the field is nulled in both branches.
	 */
	public static boolean release(Activity activity) {
		boolean r = false;
		if (sAlertDialog != null && sAlertDialog.isShowing()) {
			sAlertDialog.dismiss();
			sAlertDialog = null;
			r = true;
		}
		else {
			sAlertDialog = null;
		}
		return r;
	}
	
	public static void openMarket(Context context) {
		Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// NEW_TASK is needed because the context passed in may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		}
		catch (Exception e) {
			ToastUtil.toast(context, context.getString(R.string.msg_no_app_market_found));
		}
	}
	
	private static boolean checkNeedShow() {
		boolean shouldShow = true;

		// The disable flag overrides every click rule below.
		boolean disable = PrefrenceUtil.getValue(AppState.getInstance()
				.getContext(), SCORE_ALERT_DISABLE, false);
		if (disable) {
			return false;
		}
		// The static type is read from preferences only while it is still 0, i.e. once per process
		// unless a click has set it.
		if (sClickType == 0) {
			sClickType = PrefrenceUtil.getValue(AppState.getInstance()
					.getContext(), SCORE_ALERT_CLICK, 0);
		}
		long clickTime = PrefrenceUtil.getValue(AppState.getInstance()
				.getContext(), SCORE_ALERT_CLICK_TIME, 0L);
		Lg.d(TAG, "checkNeedShow:clickTime=" + clickTime + ", clickType="
				+ sClickType);
		switch (sClickType) {
		case CLICK_CANCEL:
			// 7 days is 604,800,000 ms, which still fits in an int; a cancel 3 days ago hides the
			// prompt, one 8 days ago shows it.
			if ((System.currentTimeMillis() - clickTime) <= 7 * 24 * 60 * 60 * 1000) {
				shouldShow = false;
			}
			break;

		case CLICK_LATER:
			// One hour is 3,600,000 ms; type 0 or any unknown type falls through and shows.
			if ((System.currentTimeMillis() - clickTime) <= 60 * 60 * 1000) {
				shouldShow = false;
			}
			break;
		case CLICK_OK:
			shouldShow = false;
			break;
		}
		return shouldShow;
	}
	
	private static void saveClickType(int clickType) {
		sClickType = clickType;
		
		// The previous type must be read before the new one is written below, or a repeat cancel
		// could not be detected; cancel, then cancel again a week later, disables the prompt for
		// good, as does a single OK.
		int lastClickType = PrefrenceUtil.getValue(AppState.getInstance()
				.getContext(), SCORE_ALERT_CLICK, 0);
		
		if ((lastClickType == CLICK_CANCEL && sClickType == CLICK_CANCEL)
				|| sClickType == CLICK_OK) {
			PrefrenceUtil.setValue(AppState.getInstance().getContext(),
					SCORE_ALERT_DISABLE, true);
		}
		
		PrefrenceUtil.setValue(AppState.getInstance().getContext(),
				SCORE_ALERT_CLICK, sClickType);
		PrefrenceUtil.setValue(AppState.getInstance().getContext(),
				SCORE_ALERT_CLICK_TIME,
				System.currentTimeMillis());
	}
}
