/*
 * Runs the home screen's startup checks and its event-entrance popup for a HomeView. start prompts
 * phone binding at most once per day per user and requests red-dot counts. It then loads the
 * entrance config on an io thread and decides on the main thread whether to show the icon and
 * popup, using counters kept in the PREF_FILE_EVENT_ENTRANCE preferences file. start registers
 * this object on EventBus so the @Subscribe methods receive login, red-dot and sign-up events;
 * detach unregisters it and nulls mContext and mView, which the async callbacks check.
 * checkNewerGuide runs a chain of prompts, then a storage check, then the upgrade dialog.
 */
package com.obdedex.com.home;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.account.setting.SettingRedDots;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.common.dialog.CustomDialog;
import com.obdedex.com.editor.EditorConfig;
import com.obdedex.com.editor.EditorDateUtil.DensityUtil;
import com.obdedex.com.login.BindNuberActivity;
import com.obdedex.com.login.model.LoginEvent;
import com.obdedex.com.myevents.sharebook.model.EventEntranceModel;
import com.obdedex.com.myevents.sharebook.model.SignUpEvent;
import com.obdedex.com.myevents.sharebook.ui.InvateMemberActivity;
import com.obdedex.com.noticecenter.RedDotNumEvent;
import com.obdedex.com.ui.UnsavedWorkPrompter;
import com.obdedex.com.util.LogHelper;
import com.obdedex.com.util.NetworkUtils;
import com.obdedex.com.util.PrefsUtil;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.TimeUtils;
import com.obdedex.com.util.upgrade.UpgradeDialogActivity;
import com.obdedex.com.util.upgrade.UpgradeUtil;
import com.obdedex.com.web.WebHelper;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomePresenter {

    /**
     * Name of the preferences file that holds every entrance counter and flag below; the public
     * keys are shared with other classes.
     */
    public static final String PREF_FILE_EVENT_ENTRANCE = "file_event_entrance";
    public static final String KEY_CLICK_ENTRANCE = "key_click_entrance";
    public static final String KEY_ENTRANCE_DOT_COUNT = "key_entrance_dot_count";
    public static final String KEY_CLICK_RED_DOT = "key_click_red_dot";
    public static final String KEY_STAT_KEY = "statKey";

    private static final String TAG = "HomePresenter";
    /**
     * Number of distinct calendar days on which the popup has been counted, compared against
     * getShowDayCount.
     */
    private static final String KEY_ENTRANCE_SHOW_COUNT = "key_entrance_show_count";
    /**
     * Popups shown on the current day; reset to 0 whenever a new day is detected.
     */
    private static final String KEY_PER_SHOW_COUNT = "key_per_show_count";
    /**
     * Millisecond timestamp, stored as a string, of the first load on the current day; used to
     * detect a new calendar day.
     */
    private static final String KEY_SHOW_ENTRANCE_TIME = "key_show_entrance_time";
    private Context mContext;

    private HomeView mView;

    /**
     * Created lazily by checkNewerGuide and dismissed in onPause.
     */
    private UnsavedWorkPrompter mNewerGuide;
    private boolean mGuideShown;

    public HomePresenter(Context context, HomeView view) {
        mContext = context;
        mView = view;
    }

    /**
     * Register is last, after the synchronous checks. Calling start again without detach makes
     * EventBus throw because the subscriber is already registered.
     */
    public void start() {
        showBindPhoneIfNeeded();
        RedDotNumEvent.checkRedDot("api/message/reddot");
        loadEventEntrance();
        EventBus.getDefault().register(this);
    }

    /**
     * Prompts only when a user is logged in and has an empty mobile number. The stored value is
     * today's formatted date followed by the user id, so the same user is prompted once per day,
     * and a different user logging in on the same day is prompted again.
     */
    public void showBindPhoneIfNeeded() {
        if (ApiManager.getUserSession().getUser() != null && TextUtils.isEmpty(ApiManager.getUserSession().getUser().getMobile())) {

            String showTime = PrefsUtil.getStringPref(mContext, "ISSHOWBINDNUBER", "");
            Date nowTime = new Date();
            String nowDate = DensityUtil.DATE_FORMAT.format(nowTime) + ApiManager.getUserSession().getUser().getId();
            Log.i("textDate", "onLoginSuccess: " + showTime + "---" + nowDate);

            // The preference is written only after the activity is started, so the prompt is not
            // marked as shown unless it was launched.
            if (!nowDate.equals(showTime)) {
                //显示绑定手机页面
                StatUtil.trackEvent(null, "EVENT_ACTIVE_BINDING_PHONE", "source", "from_daily_openapp");
                Intent intent = new Intent(mContext, BindNuberActivity.class);
                intent.putExtra("uid", ApiManager.getUserSession().getUser().getId());
                mContext.startActivity(intent);
                PrefsUtil.putStringPref(mContext, "ISSHOWBINDNUBER", nowDate);
            }
        }
    }

    /**
     * Returns quietly without a view or a logged-in session; onLoginEvent calls this again after
     * login.
     */
    private void loadEventEntrance() {
        if (mView == null || !ApiManager.getUserSession().isLoggedIn()) {
            return;
        }

        // The request runs synchronously inside create on the io thread; an exception thrown by it
        // reaches onError.
        Observable.create(new Observable.OnSubscribe<EventEntranceModel>() {

            @Override
            public void call(Subscriber<? super EventEntranceModel> subscriber) {
                HashMap<String, Object> p = new HashMap<>();
                // A current-time parameter that makes each request URL differ.
                p.put("ts", System.currentTimeMillis());
                EventEntranceModel model = (EventEntranceModel) ApiManager.getDefaultRequest().executeSync("get", ApiUrls.getResUrl() + CONFIG_URL, p, null).getObject2(EventEntranceModel.class, null);
                subscriber.onNext(model);
            }

        }).map(new Func1<EventEntranceModel, EventEntranceModel>() {
            @Override
            public EventEntranceModel call(EventEntranceModel model) {

                // The catch covers a null model and a null icon as well, so a failed parse passes
                // null on to onNext, which checks for it.
                try {
                    // animated icons are downloaded up front
                    if (model.getIcon().toLowerCase().endsWith("gif")) {
                        model.setIconBytes(NetworkUtils.readBytes(NetworkUtils.openStream(model.getIcon(), 10)));
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                return model;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<EventEntranceModel>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        LogHelper.Logger.error(TAG, "加载活动信息失败", e);
                    }

                    @Override
                    public void onNext(EventEntranceModel model) {
                        // The view may have been detached while the request was in flight.
                        if (mView == null) {
                            return;
                        }
                        if(model == null || !model.isEnable()) {
                            return;
                        }

                        // Saved so onEntranceClick can track with the key of the last loaded
                        // config.
                        PrefsUtil.putStringPref(PREF_FILE_EVENT_ENTRANCE, mContext, KEY_STAT_KEY, model.getStatKey());

                        // The icon is always shown for an enabled model; only the popup below is
                        // limited.
                        mView.showEntranceIcon(model);

                        int count = PrefsUtil.getIntPref(PREF_FILE_EVENT_ENTRANCE, mContext, KEY_ENTRANCE_SHOW_COUNT, 0);

                        // Once the entrance has been clicked, the popup is never shown again. The
                        // popup also stops once it has been counted on getShowDayCount days.
                        if (PrefsUtil.getBooleanPref(PREF_FILE_EVENT_ENTRANCE, mContext, KEY_CLICK_ENTRANCE, false) ||
                                count >= model.getShowDayCount()) {
                            return;
                        }

                        String showTime = PrefsUtil.getStringPref(PREF_FILE_EVENT_ENTRANCE, mContext, KEY_SHOW_ENTRANCE_TIME, "");

                        // first show on a new day: count the day and reset the per-day counter
                        if (TextUtils.isEmpty(showTime) || !TimeUtils.isSameCalendarDay(Long.parseLong(showTime), System.currentTimeMillis())) {
                            PrefsUtil.putStringPref(PREF_FILE_EVENT_ENTRANCE, mContext, KEY_SHOW_ENTRANCE_TIME, "" + System.currentTimeMillis());
                            PrefsUtil.putIntPref(PREF_FILE_EVENT_ENTRANCE, mContext, KEY_ENTRANCE_SHOW_COUNT, ++count);
                            PrefsUtil.putIntPref(PREF_FILE_EVENT_ENTRANCE, mContext, KEY_PER_SHOW_COUNT, 0);
                        }

                        // Example with getShowDayCount 3 and getPerDayCount 2: on day one the
                        // first load sets the day count to 1 and the per-day count to 1 and shows
                        // the popup. A second load shows it again with per-day count 2, and a
                        // third load shows nothing. By day four the day count is 3, so the check
                        // above returns.
                        int perShowCount = PrefsUtil.getIntPref(PREF_FILE_EVENT_ENTRANCE, mContext, KEY_PER_SHOW_COUNT, 0);

                        if (perShowCount < model.getPerDayCount()) {
                            PrefsUtil.putIntPref(PREF_FILE_EVENT_ENTRANCE, mContext, KEY_PER_SHOW_COUNT, ++perShowCount);
                            mView.showEntrance(model);
                        }

                    }
                });

    }

    /**
     * Tracks with the saved stat key rather than the passed model's key. It then sets the click
     * flag, which stops future popups but not the icon, and opens the model's url.
     */
    public void onEntranceClick(EventEntranceModel model) {
        if(model == null) {
            return;
        }
        String statKey = PrefsUtil.getStringPref(PREF_FILE_EVENT_ENTRANCE, mContext, KEY_STAT_KEY, "");
        if (!TextUtils.isEmpty(statKey)) {
            StatUtil.trackEvent(mContext, statKey, "source", "popup");
        }
        PrefsUtil.putBooleanPref(PREF_FILE_EVENT_ENTRANCE, mContext, KEY_CLICK_ENTRANCE, true);
        WebHelper.openWebView(mContext, "", model.getUrl());
    }

    /**
     * Call after start and when the host goes away; later async results and events see a null view
     * and do nothing.
     */
    public void detach() {
        mContext = null;
        mView = null;
        mNewerGuide = null;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reloads the entrance after a login, since loadEventEntrance skips logged-out sessions.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent evt) {
        loadEventEntrance();
    }

    /**
     * Only non-negative counts change a dot; a negative count leaves it as it was. Any settings
     * red dot forces the new-friend dot on, even when its own count is 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRedDotEvent(RedDotNumEvent dot) {
        int total = dot.getNumber("total");
        int cntNewFriend = dot.getNumber("newFriendRedDotNum");

        if (mView != null) {
            if (total >= 0) {
                mView.setNoticeRedDot(total > 0);
            }
            if (cntNewFriend >= 0) {
                mView.setNewFriendRedDot(cntNewFriend > 0);
            }
            if (SettingRedDots.hasAnyRedDot(mContext)) {
                mView.setNewFriendRedDot(true);
            }
        }
    }

    /**
     * Always returns false.
     */
    public boolean shouldShowRedDot() {
        return false;
    }

    /**
     * The path on the resource host, chosen once, at class initialization. Changing test mode later
     * keeps the first path.
     */
    private static final String CONFIG_URL;

    static {
        if (ApiUrls.isTestMode()) {
            CONFIG_URL = "common/homeActivityIcon/config_test.json";
        } else {
            CONFIG_URL = "common/homeActivityIcon/config.json";
        }
    }

    /**
     * Implemented by the home screen; every call arrives on the main thread.
     */
    public interface HomeView {

        void setNoticeRedDot(boolean visible);

        void setSettingsRedDot(boolean visible);

        void showEntranceIcon(EventEntranceModel model);

        void showEntrance(EventEntranceModel model);

        void setEntranceDotVisible(boolean visible);
        void setNewFriendRedDot(boolean visible);
    }

    /**
     * Opens tab 0 of the home screen, then shows a dialog on mContext. The invite button casts
     * mContext to Activity, so the presenter must be built with an Activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSignUpEvent(final SignUpEvent event) {
        HomeActivity.launchAtTabNewTask(mContext, 0);
        new CustomDialog(mContext).setTitleText("报名成功").setMessage("邀请同窗好友，一起赢丰厚大奖吧").setPositiveButton("下次再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setNeutralButton("马上邀请", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                InvateMemberActivity.start((Activity) mContext, event.getBook());
            }
        }).show();
    }

    /**
     * The || chain stops at the first prompt that returns true, so at most one prompt runs. Only
     * when none shows does the storage check run, followed by the upgrade guide.
     */
    public void checkNewerGuide() {
        if (mNewerGuide == null) {
            mNewerGuide = new UnsavedWorkPrompter(mContext);
        }

        boolean shouldShowNewerGuide = mNewerGuide.promptArtistCertification()
                || mNewerGuide.promptEditingWorkAudit()
                || mNewerGuide.promptUnsavedProject();
        if (!shouldShowNewerGuide) {
            LogHelper.Logger.log(TAG, "shouldShowNewerGuide=false");
            checkSdCardWritable();
        }
    }

    /**
     * Shows an error dialog and skips the upgrade guide when the editor cache dir is null, missing
     * or not writable. Otherwise it runs showGuide and returns true.
     */
    private boolean checkSdCardWritable() {
        File cacheDir = EditorConfig.cacheDir;
        if (cacheDir == null || !cacheDir.exists() || !cacheDir.canWrite()) {
            new AlertDialog.Builder(mContext)
                    .setMessage(mContext.getString(R.string.msg_sdcard_unwritable))
                    .setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
            return false;
        } else {
            showGuide(mContext);
            return true;
        }

    }

    /**
     * Overseas builds never show the guide. A downloaded upgrade always launches the upgrade
     * dialog with the apk path. Otherwise the dialog opens without a path, but only off mobile
     * network, when upgrade info exists and shouldShowUpgrade agrees.
     */
    public void showGuide(Context context) {

        if(AppState.isOverseasVersion()) {
            return;
        }

        if(UpgradeUtil.hasPendingUpgrade(mContext)) {
            mGuideShown = true;
            UpgradeDialogActivity.launch(mContext, UpgradeUtil.getDownloadedApkPath(mContext));
        } else if (!NetworkUtils.isMobileNetwork(mContext) && UpgradeUtil.getAvailableUpgradeInfo() != null) {
            if (UpgradeUtil.shouldShowUpgrade(context)) {
                UpgradeDialogActivity.launch(mContext, null);
            }
        }
    }

    /**
     * Dismisses any prompt started by checkNewerGuide so it does not outlive the paused screen.
     */
    public void onPause() {
        if (mNewerGuide != null) {
            mNewerGuide.dismissPrompt();
        }
    }

}
