/*
 * Account page activity that shows the session user's profile summary, coin count,
 * profile-completeness tip, unread message badge and settings red dots, and sends taps on to other
 * screens. onCreate itself sends the user to HomeActivity's default tab and finishes; the refresh
 * path runs from onNewIntent and onResume, which read the session user through ApiManager into the
 * user field and redraw views via refreshUser, refreshUserViews and updateInfoCompleteness. View
 * fields are bound in onContentChanged, so they must be set before those refresh methods touch
 * them. Two Runnables act as listeners: userRefreshTask on the user session, removed in onDestroy,
 * and unreadMsgTask on FeedbackUtil, added in onResume and removed in onStop. Most click handlers
 * put their action behind LoginDialog and run it directly when no dialog is returned.
 */
package com.obdedex.com.account;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.account.setting.SettingActivity;
import com.obdedex.com.account.setting.SettingRedDots;
import com.obdedex.com.account.setting.ShareDialog;
import com.obdedex.com.account.setting.push.PushSettingActivity;
import com.obdedex.com.account.setting.secret.PrivateSettingActivity;
import com.obdedex.com.account.setting.space.SpacePowerActivity;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.model.TagModel;
import com.obdedex.com.api.model.UserModel;
import com.obdedex.com.artist.ui.ArtistActivity;
import com.obdedex.com.artist.ui.ArtistAuthenticatingActivity;
import com.obdedex.com.artist.ui.ArtistCertificationActivity;
import com.obdedex.com.artist.ui.ArtistHomeActivity;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.common.WebViewActivity;
import com.obdedex.com.common.dialog.CustomDialog;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.common.utils.ScoreAlertHelper;
import com.obdedex.com.home.HomeActivity;
import com.obdedex.com.myevents.setting.BookSettingActivity;
import com.obdedex.com.store.ui.PurchasedActivity;
import com.obdedex.com.ui.LoginDialog;
import com.obdedex.com.util.FeedbackUtil;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.ViewUtils;
import com.obdedex.com.util.image.ImageLoader;
import com.obdedex.com.util.image.ImageLoaderFactory;
import com.obdedex.com.util.Logger;
import com.obdedex.com.web.WebHelper;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 个人帐户信息页
 */
public class AccountActivity extends BaseActivity2 {
	/**
	 * Cached copy of the session user, reloaded from ApiManager in many places; null means no
	 * logged-in user, and refreshUserViews hides the user detail views in that case.
	 */
	private UserModel user;

	private ImageView avatarView;

	private TextView genderView;
	private TextView ageView;
	private TextView cityView;
	private TextView nameView;
	private TextView descView;
	private TextView msgCountView;
	private TextView tipDesView;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
	 * a recharge result from a profile-edit result.
	 */
	public static final int REQUEST_RECHARGE = 1;
	public static final int REQUEST_PROFILE = 2;
	/**
	 * Red-dot badges whose visibility mirrors flags kept by SettingRedDots; each is hidden and its
	 * flag cleared when the matching entry is tapped.
	 */
	private View accountRedView;
	private View purchasedRedView;
	private View artistRedView;
	private View artistIconView;
	private View pushRedView;
	private View accountManagerRedView;
	private View spacePowerRedView;
	private View privateRedView;
	private RelativeLayout tipLayout;

	/**
	 * Registered on the user session in refreshUser and removed in onDestroy; when the session
	 * runs its listeners it reloads the user and redraws only the coin count, leaving the other
	 * profile views to refreshUserViews.
	 */
	private final Runnable userRefreshTask = new Runnable() {
		@Override
		public void run() {
			user = ApiManager.getUserSession().getUser();
			if (user != null) {
				showCoinCount(user.getGoldCount());
			}
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The activity does not stay on screen when created: it opens HomeActivity at its default
        // tab and finishes at once, so the finish override's exit animation runs here too.
        super.onCreate(savedInstanceState);

        HomeActivity.launchAtTab(this, HomeActivity.defaultTab);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // When an intent reaches an existing instance, a logged-out user is shown the login
        // dialog. Cancelling it closes this page, and a successful login reloads the user and
        // refreshes the views.
        super.onNewIntent(intent);

        user = ApiManager.getUserSession().getUser();
        if (user == null) {
            LoginDialog dialog = LoginDialog.showLoginDialog(this, new Runnable() {
                @Override
                public void run() {
                    user = ApiManager.getUserSession().getUser();
                    refreshUser();
                }
            });
            // A null dialog is treated as meaning no prompt was needed, so the views are refreshed
            // straight away.
            if (dialog != null) {
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						AccountActivity.this.finish();
					}
				});
			} else {
                refreshUser();
            }
        } else {
            refreshUser();
            updateInfoCompleteness();
        }
    }

    /**
     * Shows the one-time notice only while its SettingRedDots flag is set, and clears the flag
     * right after showing so later calls do nothing.
     */
    private void showTemplateGoneDialog() {
	    if (SettingRedDots.isMyTemplateToast(this)) {
	        CustomDialog dialog = new CustomDialog(this)
                    .setTitleText(getString(R.string.text_warm_prompt))
                    .setMessage(R.string.msg_my_template_gone)
                    .setNeutralButton(getString(R.string.text_i_known), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            dialog.show();
            SettingRedDots.clearMyTemplateToast(this);
        }
	}

	/**
	 * Reloads the user from the session. When one exists it shows the cached coin count, asks the
	 * session for fresh data, loads the avatar and fills the profile views; otherwise it hides the
	 * extra info block and description. It registers userRefreshTask on the session in either
	 * case.
	 */
	private void refreshUser() {
		user = ApiManager.getUserSession().getUser();
		if (user != null) {
            refreshGoldCount();
			showCoinCount(user.getGoldCount());
			loadAvatar();

			refreshUserViews();
		}else {
			findViewById(R.id.userExInfos).setVisibility(View.GONE);
			descView.setVisibility(View.GONE);
		}

		ApiManager.getUserSession().addListener(userRefreshTask);
	}

	/**
	 * Shows the cached gold count first, then asks the session to refresh user info so that
	 * userRefreshTask can redraw the count when the session calls its listeners. It does nothing
	 * while logged out.
	 */
	private void refreshGoldCount() {
		user = ApiManager.getUserSession().getUser();
		if (user == null){
			return;
		}
		showCoinCount(user.getGoldCount());

		ApiManager.getUserSession().refreshUserInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Redraws the profile, registers for unread-count updates and asks FeedbackUtil to
		// recount. It then syncs every red dot with its stored flag, so a flag cleared on another
		// screen disappears on return.
		refreshUserViews();

		FeedbackUtil feedbackUtil = FeedbackUtil.getInstance();
		feedbackUtil.addRefreshListener(unreadMsgTask);
		feedbackUtil.refreshUnreadCount();


		if (SettingRedDots.isPurchaseRedDot(this)) {
			purchasedRedView.setVisibility(View.VISIBLE);
		} else {
			purchasedRedView.setVisibility(View.GONE);
		}
		if (SettingRedDots.isArtistRedDot(this)){
			artistRedView.setVisibility(View.VISIBLE);
		} else {
			artistRedView.setVisibility(View.GONE);
		}

		pushRedView.setVisibility(SettingRedDots.isPushSettingRedDot(this)?View.VISIBLE:View.GONE);
		accountManagerRedView.setVisibility(SettingRedDots.isAccountManagerRed(this)? View.VISIBLE:View.GONE);
		spacePowerRedView.setVisibility(SettingRedDots.isSpacePowerSetting(this)?View.VISIBLE:View.GONE);
		privateRedView.setVisibility(SettingRedDots.isPrivateSetting(this)?View.VISIBLE:View.GONE);

        // If no user was cached yet, the full refreshUser path runs (it also registers
        // userRefreshTask); otherwise only the coin count and completeness tip are refreshed.
        if (user == null) {
            refreshUser();
        } else {
            refreshGoldCount();
            updateInfoCompleteness();
        }
    }

	@Override
	protected void onStop() {
		super.onStop();

        // Unregistering in onStop pairs with the registration in onResume, so the badge is only
        // updated while the page is visible.
        FeedbackUtil.getInstance().removeRefreshListener(unreadMsgTask);
	}

	@Override
    protected void onDestroy(){
		// Removed before super.onDestroy so the session no longer calls back into a destroyed
		// activity's views.
		ApiManager.getUserSession().removeListener(userRefreshTask);

		super.onDestroy();
	}

	@Override
	public void onContentChanged() {
		// Called after the content view is set; every view field used by the refresh methods is
		// bound here, so those methods must not run before this point.
		super.onContentChanged();

		genderView = (TextView)findViewById(R.id.userGender);
		ageView = (TextView)findViewById(R.id.userAge);
		cityView = (TextView)findViewById(R.id.userCity);
		avatarView = (ImageView) findViewById(R.id.avatarImage);
		nameView = (TextView) findViewById(R.id.userNameView);
		descView = (TextView) findViewById(R.id.userDesc);
		artistIconView = findViewById(R.id.artist_icon);
		msgCountView = (TextView)findViewById(R.id.msgCount);
		// The message badge starts hidden until unreadMsgTask reports a count above zero.
		msgCountView.setVisibility(View.GONE);
		accountRedView = findViewById(R.id.account_red_view);
		purchasedRedView = findViewById(R.id.purchased_red_view);
		artistRedView = findViewById(R.id.artist_red_view);
		spacePowerRedView = findViewById(R.id.space_power_red_view);
		privateRedView = findViewById(R.id.private_red_view);
		tipLayout = (RelativeLayout) findViewById(R.id.layout_tip);
		tipDesView = (TextView) findViewById(R.id.layout_tip_des);
		pushRedView = findViewById(R.id.push_red_view);
		accountManagerRedView = findViewById(R.id.account_manager_red_view);

		updateInfoCompleteness();

	}

	/**
	 * Counts how many of nine profile items are filled and shows a prompt when the profile is less
	 * than 80% complete. It returns quietly when not logged in or when the session has no user.
	 */
	private void updateInfoCompleteness(){
		if (!ApiManager.getUserSession().isLoggedIn()){
			return;
		}

		UserModel model = ApiManager.getUserSession().getUser();
		if (model == null) {
			return;
		}

		int complete = 0;
		String nickname = model.getNickname();
		String gender = model.getGender();
		String age = model.getAge();
		String location = model.getLocation();
		String blood = model.getBlood();
		List<TagModel> tags = model.getTagModels();
		String desc = model.getDescription();
		String thumb = model.getThumb();

		if (!TextUtils.isEmpty(nickname)){
			complete ++;
		}
		// Gender "none" and age "0" are the values treated as unset, so they do not count toward
		// completeness.
		if (!gender.equals("none")){
			complete ++;
		}
		if (!age.equals("0")){
			complete ++;
		}
		if (!TextUtils.isEmpty(location)){
			complete ++;
		}
		if (!TextUtils.isEmpty(blood)){
			complete ++;
		}
		if (tags != null && tags.size() > 0){
			complete ++;
		}
		if (!TextUtils.isEmpty(desc)){
			complete ++;
		}
		// A thumb that still points to the default image counts as no avatar.
		if (!TextUtils.isEmpty(thumb) && !thumb.contains("default_thumb.jpg")){
			complete ++;
		}
		if (model.getSchool() != null &&
				model.getSchool().size() > 0){
			complete ++;
		}

		// Integer percent of nine items, truncated: 8 of 9 gives 88 and hides the tip, 7 gives 77
		// and shows the fixed under-80 text, and 5 gives 55 and shows the text with "55%".
		int percent = (int) ((float) (complete/9.0)*100);

		if (percent >= 80){
			tipLayout.setVisibility(View.GONE);
		}else if (percent >= 60 && percent <80){
			tipDesView.setText(R.string.text_info_less_eight);
			tipLayout.setVisibility(View.VISIBLE);
		}else if (percent <60){
			tipDesView.setText(getString(R.string.text_perfect_info,String.valueOf(percent)+"%"));
			tipLayout.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void adjustForStatusBar(View view) {
		// Lets ViewUtils pad the given view to fit under the status bar.
		ViewUtils.fitStatusBar(view, true);
	}



	/**
	 * Fills the name, artist badge, description, city, age and gender from the cached user, or
	 * hides the user-only views when it is null.
	 */
	protected void refreshUserViews() {
		if (user == null) {
			artistIconView.setVisibility(View.GONE);
			findViewById(R.id.userExInfos).setVisibility(View.GONE);
			descView.setVisibility(View.GONE);
			return;
		}
		findViewById(R.id.userExInfos).setVisibility(View.VISIBLE);
		descView.setVisibility(View.VISIBLE);
		nameView.setText(user.getNickname());
		// Only isArtist value 2 shows the artist badge; onArtistClicked treats the same value as a
		// certified artist.
		if (user.getIsArtist() == 2){
			artistIconView.setVisibility(View.VISIBLE);
		} else {
			artistIconView.setVisibility(View.GONE);
		}
		String desc = user.getDescription();
		// An empty description is replaced by a default text, so the description view is never
		// blank while a user exists.
		if (TextUtils.isEmpty(desc)) {
			desc = getString(R.string.text_default_artist_desc);
		}
		descView.setText(desc);

		String location = user.getLocation();
		if (location != null) {
			// A three-part location such as "A-B-C" is shortened to its last two parts, "B-C"; any
			// other shape is shown unchanged.
			String[] lctTokens = location.split("-");
			if (lctTokens.length == 3) {
				location = lctTokens[1] + "-" + lctTokens[2];
			}
		}
		cityView.setText(location);
		ageView.setText(getString(R.string.text_user_age_unit, user.getAge()));
		// Any gender other than "female", including "none", is shown as male.
		if (TextUtils.equals(user.getGender(), "female")) {
			this.genderView.setText(R.string.gender_women);
		}else {
			this.genderView.setText(R.string.text_gender_male);
		}


	}

	/**
	 * Uses the cached user, so callers must ensure user is non-null. noCache is set so the loader
	 * is told not to serve the avatar from its cache.
	 */
	protected void loadAvatar() {
		String thumb = user.getThumbDisplay();
		ImageLoader.LoadOptions options = new ImageLoader.LoadOptions();
		options.noCache = true;
		ImageLoaderFactory.get(this).display(thumb, avatarView, options);
	}

	/**
	 * Looks the coin TextView up on each call and puts the count string into the formatted
	 * resource text.
	 */
	protected void showCoinCount(String count) {
		TextView tv = (TextView)findViewById(R.id.textCoin);
		tv.setText(String.format(getString(R.string.text_my_coin_count), count));
	}


	/**
	 * Opened for result so that a RESULT_OK return triggers refreshGoldCount in onActivityResult.
	 */
	public void onChargeClicked(View v) {
		Intent intent = new Intent(this, RechargeActivity.class);
		startActivityForResult(intent, REQUEST_RECHARGE);
		overridePendingTransition(R.anim.slide_right_in, 0);
	}

	public void onTaskClicked(View v) {
		Intent taskIntent = new Intent(this, TaskCenterActivity.class);
		startActivity(taskIntent);
	}

	public void onSettingClicked(View v) {
		// Hides the badge and clears its stored flag before opening settings, so the dot stays
		// gone when the page resumes.
		accountRedView.setVisibility(View.GONE);
		SettingRedDots.clearAccountMoreSetting(this);
		StatUtil.trackEvent(this,"EVENT_CLIKE_ME_SETTING");
		Intent intent = new Intent(this, SettingActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_right_in, 0);
	}

	/**
	 * 鼓励我们
	 */
	public void onScoreClicked(View v) {
		StatUtil.trackEvent(this,"EVENT_CLIKE_ME_ENCOURAGE");
		ScoreAlertHelper.openMarket(this);
	}

	/**
	 * 联系作者
	 */
	public void onContactClicked(View v) {
		// Copies a fixed contact text to the clipboard before opening the contact web page, so the
		// user can paste it there.
		ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText("contact_user_01");

		WebViewActivity.open(this, getString(R.string.text_contact_author), "http://viewer.app.example/H5share/10020_FDC5R6KWXW?app=demo");
	}
	/**
	 * Opens a fixed external URI; any failure to start an activity for it is printed and otherwise
	 * ignored.
	 */
	private void openWechatArticle(){
		Intent intent = new Intent();
		intent.setData(Uri.parse("https://mp.weixin.qq.com/mp/profile_ext?action=home&__biz=YOUR_BIZ_ID&from=timeline&isappinstalled=0#wechat_redirect"));
		try {
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Builds a deep-link URI by appending key to a fixed prefix. It returns true once an activity
	 * starts, and false with a toast when startActivity throws, for example when no app handles
	 * the URI.
	 */
	public boolean openQqChat(String key) {
		String url = "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key;
		Intent i = new Intent();
		i.setData(Uri.parse(url));
		try {
			startActivity(i);
			return true;
		} catch (Exception ignored) {
			ToastUtil.showToast(this, getString(R.string.tip_qq_unsupport));
			return false;
		}
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A recharge result only refreshes the coin count; a profile result reads the serialized
		// "info" map and passes it on, and a null map ends here.
		if (requestCode == REQUEST_RECHARGE && resultCode == RESULT_OK) {
			refreshGoldCount();
		} else if (requestCode == REQUEST_PROFILE && resultCode == RESULT_OK) {
			@SuppressWarnings("unchecked")
			Map<String, Object> newInfo = (Map<String, Object>) data.getSerializableExtra("info");
			if (newInfo == null) {
				return;
			}
			onProfileEdited(newInfo);
		}
	}

	/**
	 * Reloads the avatar when the edited map has a "thumb" key, and redraws the text views when
	 * either "nickname" or "description" is present. The views are filled from the cached user
	 * field, not from the map values.
	 */
	protected void onProfileEdited(Map<String, Object> newInfo) {
		String thumb = (String) newInfo.get("thumb");
		if (thumb != null) {
			loadAvatar();
		}

		String nickname = (String)newInfo.get("nickname");
		String desc = (String)newInfo.get("description");
		if (nickname != null || desc != null) {
			refreshUserViews();
		}
	}

	@Override
	public void finish() {
		// Every finish, including the one in onCreate, runs the slide-out exit animation.
		super.finish();
		overridePendingTransition(0, R.anim.slide_right_out);
	}

	public void onBackButtonClicked(View view) {
		finish();
	}

	public void onToProfileClick(View view) {
		Intent intent = new Intent(this, ProfileActivity.class);
		startActivityForResult(intent, REQUEST_PROFILE);
		// Tagged with its source so statistics can tell this entry from the completeness tip,
		// which logs the same event in onCompleteInfo.
		StatUtil.trackEvent(this, "EVENT_ACTIVE_ME_SETTING","source", "from_profile_photo");
	}

	public static void start(Context context) {
		Intent intent = new Intent(context, AccountActivity.class);
		context.startActivity(intent);
		StatUtil.trackEvent(context, "EVENT_ACTIVE_ME_SETTING");
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP makes Android clear activities above an existing instance in the
	 * task instead of stacking a new one; unlike start, no statistics event is logged.
	 */
	public static void startClearTop(Context context) {
		Intent intent = new Intent(context, AccountActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	public void onMyLikedClicked(View view) {
		// On login the callback only reloads the user; the likes page opens only when the user was
		// already logged in, so a second tap is needed after logging in.
		LoginDialog dialog = LoginDialog.showLoginDialog(this, new Runnable() {
			@Override
			public void run() {
				user = ApiManager.getUserSession().getUser();
			}
		});
		if (dialog != null) {
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {

				}
			});
		} else {
			WebHelper.openWebView(this, "", "mylikes");
		}
	}

	public void onFeedbackClicked(View view) {
        StatUtil.trackEvent(this, "EVENT_CLIKE_ME_FEEDBACK");
		// The Google channel sends feedback by mail with zipped logs, and other channels open a
		// web feedback page.
		if (AppState.isGoogleChannel()) {
            sendFeedbackMail();
        } else {
            WebViewActivity.open(this, "意见反馈","https://support.qq.com/products/YOUR_PRODUCT_ID/",true);
        }
	}

	private void sendFeedbackMail() {
        // The progress dialog stays up while logs are zipped; cancelling it unsubscribes, so the
        // mail chooser never opens after a cancel.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.show();
        // Zip the logs in the background, then open a mail chooser with the archive attached
        Subscription sub = Observable.create(new Observable.OnSubscribe<File>() {
            @Override
            public void call(Subscriber<? super File> subscriber) {

                // Runs on the io scheduler: it zips the logs into log.zip in the app file folder
                // and emits that file once.
                File folder = AppState.getInstance().getAppFileFolder();
                File zipFile = new File(folder, "log.zip");

                FeedbackUtil.zipLogs(zipFile);

                subscriber.onNext(zipFile);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<File>() {
                    @Override
                    public void call(File zipFile) {
                        // Runs on the main thread, builds a SENDTO mail intent with CC, subject,
                        // the device and user summary as body, and the zip as a file attachment,
                        // then shows a chooser.
                        progressDialog.dismiss();

                        Uri uri = Uri.parse("mailto:feedback@app.example");
                        Intent intent = new Intent(Intent.ACTION_SENDTO, uri );
                        intent.putExtra(Intent.EXTRA_CC, new String[] { "developer@app.example" });
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback about Mori");
                        intent.putExtra(Intent.EXTRA_TEXT, buildFeedbackInfo());

                        if (zipFile != null) {
                            Logger.log("BaseActivity", "sendMail with attach:" + zipFile);
                            intent.putExtra(Intent.EXTRA_STREAM, android.net.Uri.fromFile(zipFile));
                        }
                        startActivity(Intent.createChooser(intent, "Select..."));
                    }
                });
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                sub.unsubscribe();
            }
        });
    }

	@NonNull
	private static String buildFeedbackInfo() {
		return "UID:" + ApiManager.getUserSession().getUid()
                + "\nVersion:" + AppState.getInstance().getVersionName()
                + "\nProduct Model: " + Build.MANUFACTURER + " " + Build.MODEL + "," + Build.VERSION.SDK_INT + "," + Build.VERSION.RELEASE
                + "\n-------------------------------------\n" +
                "MyViewPagerAdapter feedback:\n\n";
	}



    public void onShareClick(View v) {
    	StatUtil.trackEvent(this, "EVENT_CLIKE_ME_SHARE");
		ShareDialog shareDialog = new ShareDialog(this);
		shareDialog.show();

	}

    /**
     * The user info refresh and red-dot clearing happen on every tap, before the login check.
     */
    public void onArtistClicked(View view) {
        StatUtil.trackEvent(this,"EVENT_CLIKE_ME_ARTIST");
        ApiManager.getUserSession().refreshUserInfo();
        SettingRedDots.clearArtistRedDot(this);
        LoginDialog dialog = LoginDialog.showLoginDialog(this, new Runnable() {
            @Override
            public void run() {
                user = ApiManager.getUserSession().getUser();
            }
        });
        if (dialog != null) {
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
        } else {
            // Routes on the artist state: -1 opens certification, 0 the artist square, 1 the
            // review page and 2 the artist home; any other value does nothing.
            int isArtist = user.getIsArtist();
            if (isArtist == -1){
                ArtistCertificationActivity.start(this,"account");//启动认证
            }else if (isArtist == 0) {
                ArtistActivity.start(this);//启动创客广场
            } else if (isArtist == 1) {
                ArtistAuthenticatingActivity.start(this);//启动审核页面
            } else if (isArtist == 2) {
                ArtistHomeActivity.start(this, "me");//启动作者中心
            }
        }
    }

    public void onPurchasedClicked(View view) {
        SettingRedDots.clearPurchaseRedDot(this);
        LoginDialog dialog = LoginDialog.showLoginDialog(this, new Runnable() {
            @Override
            public void run() {
                user = ApiManager.getUserSession().getUser();
            }
        });
        if (dialog != null) {
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
        } else {
            PurchasedActivity.start(this);
        }
    }

	public void onAuthConsoleClicked(View view) {
		AuthConsoleActivity.start(this);
	}

	public void onPushClicked(View view) {
		// The same steps run either in the login callback after a successful login or directly
		// when no dialog is returned; the two copies must be kept in step when changed.
		LoginDialog dialog = LoginDialog.showLoginDialog(this, new Runnable() {
			@Override
			public void run() {
				StatUtil.trackEvent(AccountActivity.this,"EVENT_CLIKE_ME_SETTING_PUSHSETTING");
				// The stored flag is cleared only if the badge is showing, so repeated taps do not
				// clear it again.
				if (pushRedView.getVisibility()==View.VISIBLE){
					SettingRedDots.clearPushSettingRedDot(AccountActivity.this);
					pushRedView.setVisibility(View.GONE);
				}
				Intent intent = new Intent(AccountActivity.this, PushSettingActivity.class);
				startActivity(intent);
			}
		});
		if (dialog != null) {
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
		} else {
			StatUtil.trackEvent(this,"EVENT_CLIKE_ME_SETTING_PUSHSETTING");
			if (pushRedView.getVisibility()==View.VISIBLE){
				SettingRedDots.clearPushSettingRedDot(this);
				pushRedView.setVisibility(View.GONE);
			}
			Intent intent = new Intent(this, PushSettingActivity.class);
			startActivity(intent);
		}

	}

    public void onBookSettingClicked(View v) {
		// Unlike most settings entries here, this one opens without a login check.
		SettingRedDots.clearBookSetting(this);
        Intent intent = new Intent(this, BookSettingActivity.class);
        startActivity(intent);
    }

    public void onPrivateSettingClicked(View view) {
		// Clears the private-setting flag and badge in both the login callback and the direct
		// path, then opens the private settings page.
		LoginDialog dialog = LoginDialog.showLoginDialog(this, new Runnable() {
			@Override
			public void run() {
				SettingRedDots.clearPrivateSetting(AccountActivity.this);
				privateRedView.setVisibility(View.GONE);
				Intent intent = new Intent(AccountActivity.this, PrivateSettingActivity.class);
				startActivity(intent);
			}
		});
		if (dialog != null) {
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {

				}
			});
		} else {
			SettingRedDots.clearPrivateSetting(this);
			privateRedView.setVisibility(View.GONE);
			Intent intent = new Intent(this, PrivateSettingActivity.class);
			startActivity(intent);
		}
    }

	public void spacePowerClicked(View view) {
		// Same login-gated pattern: hide the badge, clear its flag, open the space power page.
		LoginDialog dialog = LoginDialog.showLoginDialog(this, new Runnable() {
			@Override
			public void run() {
				spacePowerRedView.setVisibility(View.GONE);
				SettingRedDots.clearSpacePowerSetting(AccountActivity.this);
				Intent intent = new Intent(AccountActivity.this, SpacePowerActivity.class);
				startActivity(intent);
			}
		});
		if (dialog != null) {
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {

				}
			});
		} else {
			spacePowerRedView.setVisibility(View.GONE);
			SettingRedDots.clearSpacePowerSetting(this);
			Intent intent = new Intent(this, SpacePowerActivity.class);
			startActivity(intent);
		}
	}

	public void adminAccountClicked(View view) {
		// Same login-gated pattern for the account manager entry, clearing its badge and flag
		// first.
		LoginDialog dialog = LoginDialog.showLoginDialog(this, new Runnable() {
			@Override
			public void run() {
				SettingRedDots.clearAccountManagerRed(AccountActivity.this);
				accountManagerRedView.setVisibility(View.GONE);
				Intent intent = new Intent(AccountActivity.this, AccountManagerActivity.class);
				startActivity(intent);
			}
		});
		if (dialog != null) {
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {

				}
			});
		} else {
			SettingRedDots.clearAccountManagerRed(this);
			accountManagerRedView.setVisibility(View.GONE);
			Intent intent = new Intent(this, AccountManagerActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Opens the profile editor from the completeness tip; unlike onToProfileClick it does not
	 * request a result, so onProfileEdited is not called on return.
	 */
	public void onCompleteInfo(View view) {
		StatUtil.trackEvent(this, "EVENT_ACTIVE_ME_SETTING","source", "from_tooltip");
		LoginDialog dialog = LoginDialog.showLoginDialog(this, new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(AccountActivity.this, ProfileActivity.class);
				startActivity(intent);
			}
		});
		if (dialog != null) {
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {

				}
			});
		} else {
			Intent intent = new Intent(this, ProfileActivity.class);
			startActivity(intent);
		}
	}

    /**
     * Registered with FeedbackUtil while resumed; it shows the unread count on the badge when
     * above zero and hides it otherwise. The null check covers a run before onContentChanged has
     * bound the view.
     */
    private Runnable unreadMsgTask = new Runnable() {
        @Override
        public void run() {
            final int unreadCount = FeedbackUtil.getInstance().getUnreadCount();
            if (AccountActivity.this.msgCountView != null) {
                if (unreadCount > 0) {
                    msgCountView.setText(String.valueOf(unreadCount));
                    msgCountView.setVisibility(View.VISIBLE);
                } else {
                    msgCountView.setVisibility(View.GONE);
                }
            }
        }
    };

}
