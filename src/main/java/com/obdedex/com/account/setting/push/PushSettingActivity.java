/*
 * Screen with one master push switch and five per-type switches (system, comment, like, friend
 * request, shared book), all backed by the PushSettings singleton. onCreate binds the views, then
 * asks LoginDialog for a login prompt. refreshUi fills and wires the switches once the login
 * callback runs, or at once when no dialog comes back, and cancelling the dialog closes the
 * screen. Each tap changes the shared settings object and then calls syncToServer. onResume turns
 * everything off whenever system notifications are off for the app.
 */
package com.obdedex.com.account.setting.push;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.ui.LoginDialog;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.SystemUtils;
import com.obdedex.com.util.ToastUtil;

/**
 * 消息推送设置
 */
public class PushSettingActivity extends BaseActivity2{
	
	/**
	 * Shared process-wide instance; every handler below reads and writes through it instead of
	 * keeping its own state.
	 */
	private PushSettings settings;
	private CompoundButton pushSwitch,commentSwitch,systemSwitch,likeSwitch,friendSwitch,shareBookSwitch;
	/**
	 * Panel of per-type switches. refreshUi and disablePush always give it and pushOpenTipView
	 * opposite visibility.
	 */
	private View pushTypeView;
	private View pushOpenTipView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings = PushSettings.getInstance(this);
		setContentView(R.layout.activity_push_setting);
		// Views must be bound before refreshUi can run, because it touches every switch, and
		// refreshUi may run later from the login callback after onCreate has returned.
		showLoading();
		LoginDialog loginDialog = LoginDialog.showLoginDialog(PushSettingActivity.this, new Runnable() {
			@Override
			public void run() {
				refreshUi();
			}
		});
		// A null dialog means no prompt is shown, so the UI is filled right away; otherwise
		// filling waits for the login callback, and cancelling the dialog leaves the screen.
		if(loginDialog != null) {
			loginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
		} else {
			refreshUi();
		}
	}
	
	private void showLoading() {
		pushSwitch = (CompoundButton)findViewById(R.id.open_push);
		pushTypeView = findViewById(R.id.push_type);
		pushOpenTipView = findViewById(R.id.push_open_tip);
		commentSwitch = (CompoundButton)findViewById(R.id.comment_notice);
		systemSwitch = (CompoundButton)findViewById(R.id.system_notice);
		likeSwitch = (CompoundButton)findViewById(R.id.like_notice);
		friendSwitch = (CompoundButton) findViewById(R.id.sc_friend_req_notice);
		shareBookSwitch = (CompoundButton) findViewById(R.id.share_book_notice);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume. If the user comes back from the system settings with notifications
		// still blocked, the master and all type flags are forced off and synced.
		if(!SystemUtils.isNotificationEnabled(this)) {
			disablePush();
		}
	}
	
	/**
	 * Copies each stored flag into its switch, picks which panel is visible, then attaches the
	 * click listeners. These are OnClickListeners, so the setChecked calls in this class never
	 * fire them; only taps or performClick do.
	 */
	private void refreshUi() {
		PushSettings settings = this.settings;
		this.likeSwitch.setChecked(settings.isLikedPushEnabled());
		systemSwitch.setChecked(settings.isSystemPushEnabled());
		commentSwitch.setChecked(settings.isCommentPushEnabled());
		pushSwitch.setChecked(settings.isPushEnabled());
		friendSwitch.setChecked(settings.isFriendPushEnabled());
		shareBookSwitch.setChecked(settings.isShareBookPushEnabled());
		
		boolean isLogin = ApiManager.getUserSession().isLoggedIn();
		// The type panel shows only when the master flag is on and a user is logged in. For
		// example, logged out with push on still shows the tip.
		if (!settings.isPushEnabled() || !isLogin){
			pushTypeView.setVisibility(View.GONE);
			pushOpenTipView.setVisibility(View.VISIBLE);
		}else{
			pushTypeView.setVisibility(View.VISIBLE);
			pushOpenTipView.setVisibility(View.GONE);
		}
		
		pushSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isChecked already holds the new state here, because a CompoundButton toggles
				// itself before it calls its click listener.
				if (pushSwitch.isChecked()) {
					StatUtil.trackEvent(PushSettingActivity.this,"EVENT_CLIKE_ME_SETTING_PUSHSETTING_TURNONPUSH");
					// When the OS blocks notifications, the app settings screen is opened but the
					// flag is still saved as on; onResume turns it back off if the user returns
					// without enabling them.
					if (!SystemUtils.isNotificationEnabled(getApplicationContext())) {
						SystemUtils.openAppSettings(getApplicationContext());
						ToastUtil.show(null, R.string.text_push_setting_system_notification);
					}
					settings.setPushEnabled(true);
					// Turning the master switch on while logged in enables all five types and
					// mirrors them into their switches; logged out, only the master flag changes.
					if(ApiManager.getUserSession().isLoggedIn()) {
						pushTypeView.setVisibility(View.VISIBLE);
						pushOpenTipView.setVisibility(View.GONE);
						settings.setCommentPushEnabled(true);
						settings.setSystemPushEnabled(true);
						settings.setLikedPushEnabled(true);
						settings.setFriendPushEnabled(true);
						settings.setShareBookPushEnabled(true);
						PushSettings ss = settings;;
						likeSwitch.setChecked(ss.isLikedPushEnabled());
						systemSwitch.setChecked(ss.isSystemPushEnabled());
						commentSwitch.setChecked(ss.isCommentPushEnabled());
						friendSwitch.setChecked(ss.isFriendPushEnabled());
						shareBookSwitch.setChecked(ss.isShareBookPushEnabled());
					}
					// Called whether or not a user is logged in; syncToServer itself returns early
					// when there is no user model.
					settings.syncToServer();
				} else {
					StatUtil.trackEvent(PushSettingActivity.this,"EVENT_CLIKE_ME_SETTING_PUSHSETTING_TURNOFFPUSH");
					disablePush();
				}
			}
		});
		
		// Each type listener follows one pattern: record a tracking event, set its single flag,
		// then sync the full set of flags.
		systemSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (systemSwitch.isChecked()) {
					StatUtil.trackEvent(PushSettingActivity.this,"EVENT_CLIKE_ME_SETTING_PUSHSETTING_TURNONSYSTEMPUSH");
					settings.setSystemPushEnabled(true);
				} else {
					StatUtil.trackEvent(PushSettingActivity.this,"EVENT_CLIKE_ME_SETTING_PUSHSETTING_TURNOFFSYSTEMPUSH");
					settings.setSystemPushEnabled(false);
				}
				settings.syncToServer();
			}
		});
		
		commentSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (commentSwitch.isChecked()) {
					StatUtil.trackEvent(PushSettingActivity.this,"EVENT_CLIKE_ME_SETTING_PUSHSETTING_TURNONCOMMENTPUSH");
					settings.setCommentPushEnabled(true);
				} else {
					StatUtil.trackEvent(PushSettingActivity.this,"EVENT_CLIKE_ME_SETTING_PUSHSETTING_TURNOFFCOMMENTPUSH");
					settings.setCommentPushEnabled(false);
				}
				settings.syncToServer();
			}
		});
		
		likeSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (likeSwitch.isChecked()) {
					StatUtil.trackEvent(PushSettingActivity.this,"EVENT_CLIKE_ME_SETTING_PUSHSETTING_TURNONLIKEPUSH");
					settings.setLikedPushEnabled(true);
				} else {
					StatUtil.trackEvent(PushSettingActivity.this,"EVENT_CLIKE_ME_SETTING_PUSHSETTING_TURNOFFLIKEPUSH");
					settings.setLikedPushEnabled(false);
				}
				settings.syncToServer();
			}
		});
		
		friendSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(friendSwitch.isChecked()) {
					StatUtil.trackEvent(PushSettingActivity.this,"EVENT_CLIKE_ME_SETTING_PUSHSETTING_TURNONFRIENDPUSH");
					settings.setFriendPushEnabled(true);
				} else {
					StatUtil.trackEvent(PushSettingActivity.this,"EVENT_CLIKE_ME_SETTING_PUSHSETTING_TURNOFFFRIENDPUSH");
					settings.setFriendPushEnabled(false);
				}
				settings.syncToServer();
			}
		});
		
		// Unlike the other type switches, this one records no tracking event.
		shareBookSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(shareBookSwitch.isChecked()) {
					settings.setShareBookPushEnabled(true);
				} else {
					settings.setShareBookPushEnabled(false);
				}
				settings.syncToServer();
			}
		});
	}
	
	/**
	 * Used by the master switch turning off and by onResume. It unchecks only the master switch;
	 * the type switches keep their old checked state, but their panel is hidden.
	 */
	public void disablePush() {
		pushSwitch.setChecked(false);
		pushTypeView.setVisibility(View.GONE);
		pushOpenTipView.setVisibility(View.VISIBLE);
		settings.setPushEnabled(false);
		settings.setCommentPushEnabled(false);
		settings.setSystemPushEnabled(false);
		settings.setLikedPushEnabled(false);
		settings.setFriendPushEnabled(false);
		settings.setShareBookPushEnabled(false);
		settings.syncToServer();
	}
	
	public void onBackButtonClicked(View v) {
		finish();
	}
	
	/**
	 * Forwards to the switch's performClick, which toggles it and runs its listener just as a
	 * direct tap would.
	 */
	public void onPushToggleClick(View v) {
		pushSwitch.performClick();
	}
	
	public void onSystemPushClick(View v) {
		systemSwitch.performClick();
	}
	
	public void onCommentPushClick(View v) {
		commentSwitch.performClick();
	}
	
	public void onLikePushClick(View v) {
		likeSwitch.performClick();
	}
	
	public void onFriendReqClicked(View view) {
		friendSwitch.performClick();
	}
	
	public void onShareBookPushClick(View v) {
		shareBookSwitch.performClick();
	}

	
}
