/*
 * Runs the settings screen. On creation it measures cached data in megabytes on a background
 * thread and shows the result beside the clear-cache row. It lets the user wipe that cache on a
 * worker thread, then shows the freed size in a dialog and measures again. Public handlers that
 * take a View open web pages or the share, language, about and upgrade screens, or log out.
 * Upgrade, vote and unread-feedback badges come from UpgradeUtil, SettingRedDots and FeedbackUtil
 * in onCreate and onResume. Rows tagged "cn" are hidden unless the app is the non-overseas build
 * running in a zh locale.
 */
package com.obdedex.com.account.setting;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.http.RequestManager;
import com.obdedex.com.api.model.TopicModel;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.common.WebViewActivity;
import com.obdedex.com.common.dialog.CustomDialog;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.editor.resource.PubResManager;
import com.obdedex.com.home.HomeActivity;
import com.obdedex.com.myevents.setting.lock.LockManager;
import com.obdedex.com.util.FeedbackUtil;
import com.obdedex.com.util.FileUtils;
import com.obdedex.com.util.LocaleUtils;
import com.obdedex.com.util.LogHelper;
import com.obdedex.com.util.PrefsUtil;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.StatusBarCompat;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.upgrade.UpgradeDialogActivity;
import com.obdedex.com.util.upgrade.UpgradeUtil;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.io.File;
import java.util.Locale;

public class SettingActivity extends BaseActivity2 {
    /**
     * The four page addresses here end in '?' or '&', leaving the query open, and each is passed
     * through RequestManager.appendCommonParams before launch; the policy addresses further down
     * are opened unchanged.
     */
    private static final String teamUrl = "http://notes.example/team?download=false&";
    private static final String  joinUrl = "http://notes.example/join?"; // 加入我们
    private static final String resSubmitUrl = "http://notes.example/resSubmit?"; //提交资源
    private static final String contactUrl = "http://notes.example/contact?"; // 联系我们

    private FrameLayout submitLayout, aboutMoriLayout;
    private View submitView, aboutMoriView;

    private static final String servicePolicyUrl = "https://policy.example/nwap/mori/service_policy";  //用户服务协议链接
    private static final String privatePolicyUrl =  "https://policy.example/nwap/mori/private_policy"; // 隐私政策链接
    private static final String communityNormsUrl =  "https://policy.example/nwap/mori/community_norms"; // 社区规范链接
    private TextView cacheSizeText,msgCountText;
    private View placeholderView,clearCacheItem,voteRedView, updateRedView;
    /**
     * Last measured cache size in megabytes (bytes divided by 1024*1024). calculateCacheSize
     * writes it on background threads; the main thread reads it when formatting the label and the
     * cleared dialog.
     */
    private float cacheSize;
    /**
     * Modal progress shown while clearCache deletes files.
     */
    private ProgressDialog loadingDialog;
    private File editorCacheDir,tempDir,cacheDir;
    /**
     * Visible while a size measurement runs; onClearCacheClick checks this visibility to refuse
     * clearing mid-measurement.
     */
    private ProgressBar loadCacheSizeProgress;
    /**
     * Non-null only while the measurement started by showLoading is in flight, so onDestroy can
     * cancel it; reset to null when the result arrives.
     */
    private Subscription cacheSizeSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarTranslucent(this);
        // setContentView triggers onContentChanged, so the locale-based hiding of tagged rows runs
        // here, before the view lookups below.
        setContentView(R.layout.activity_setting);
        loadingDialog=new ProgressDialog(this);
        editorCacheDir=AppState.getInstance().getEditorDir();
        tempDir= ProjectService.getTempDir();
        // cacheDir is measured separately in calculateCacheSize and deleted separately in
        // clearCache, in addition to the cache root directory.
        cacheDir=AppState.getInstance().getCacheDir();
        cacheSizeText=(TextView) findViewById(R.id.textCacheSize);
        clearCacheItem=findViewById(R.id.clearCacheItem);
        loadCacheSizeProgress = (ProgressBar) findViewById(R.id.loadCacheSizeProgress);
        // The measurement goes through the label's message queue instead of running inline, so it
        // starts only after onCreate has returned.
        cacheSizeText.post(new Runnable() {
            @Override
            public void run() {
                showLoading();
            }
        });
        msgCountText=(TextView) findViewById(R.id.msgCount);
        // Stays hidden until msgCountUpdater sees at least one unread feedback message.
        msgCountText.setVisibility(View.GONE);
        voteRedView = findViewById(R.id.vote_red_view);
        submitLayout = (FrameLayout) findViewById(R.id.layout_sumbmit);
        submitView = findViewById(R.id.view_sumbmit);
        aboutMoriLayout = (FrameLayout) findViewById(R.id.layout_aboutMori);
        aboutMoriView = findViewById(R.id.view_aboutMori);
        updateRedView = findViewById(R.id.update_red_view);
        Log.i("BaseActivity", "onCreate: " + Locale.getDefault().getLanguage());
        // The upgrade dot reflects UpgradeUtil.hasPendingUpgrade only at creation time; onResume
        // does not re-check it.
        if(UpgradeUtil.hasPendingUpgrade(this)){
            updateRedView.setVisibility(View.VISIBLE);
        }else{
            updateRedView.setVisibility(View.GONE);
        }

        // Overseas builds hide the check-update row, and onCheckUpdateClick also returns early for
        // them.
        if (AppState.isOverseasVersion()) {
            findViewById(R.id.layout_check_update).setVisibility(View.GONE);
        }
    }


    @Override
    public void onContentChanged() {
        super.onContentChanged();

        // Rows are kept only for the non-overseas build with a locale tag containing "zh". Every
        // other combination hides the tagged rows below, e.g. an overseas build in a zh locale, or
        // the domestic build in an en locale.
        if (!AppState.isOverseasVersion() && LocaleUtils.getLocaleTag(this).contains("zh")) {
            // 中文
            return;
        }

        // Only direct children of the R.id.content group are scanned, so tagged views nested
        // deeper stay visible; if the group is absent nothing is hidden.
        ViewGroup content = (ViewGroup) findViewById(R.id.content);
        if (content == null) {
            return;
        }

        for (int i = 0; i <content.getChildCount() ; i++) {
            View v = content.getChildAt(i);
            Object tag = v.getTag();
            if (tag == null) {
                continue;
            }

            // Any tag whose string form contains "cn" anywhere, e.g. "cn" or "only_cn_row", hides
            // that row; untagged rows were skipped above.
            if (TextUtils.indexOf(tag.toString(), "cn") >= 0) {
                v.setVisibility(View.GONE);
            }
        }


    }

    /**
     * calculateCacheSize runs once on the io scheduler. The label, progress bar and clear item are
     * then updated on the main thread through observeOn.
     */
    private void showLoading() {
        loadCacheSizeProgress.setVisibility(View.VISIBLE);
        cacheSizeSubscription = Observable.create(new Observable.OnSubscribe<Float>() {
            @Override
            public void call(Subscriber<? super Float> subscriber) {
                calculateCacheSize();
                // Emits the freshly computed field; the callback formats the field itself rather
                // than the emitted value, which holds the same number.
                subscriber.onNext(cacheSize);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Float>() {
            @Override
            public void call(Float aFloat) {
                // Cleared first so onDestroy won't cancel a subscription that has already
                // delivered.
                cacheSizeSubscription = null;
                loadCacheSizeProgress.setVisibility(View.GONE);
                cacheSizeText.setText(String.format(getString(R.string.text_cache_size), cacheSize));
                // The clear item is enabled only for a positive size, so 0.0 MB disables it.
                clearCacheItem.setEnabled(cacheSize > 0f);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels an in-flight measurement so its main-thread callback does not touch the views of
        // a destroyed activity.
        if (cacheSizeSubscription != null) {
            cacheSizeSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * Walks the cache directories synchronously on the calling thread, which is clearCache's
     * worker thread, then posts the view update to the main thread.
     */
    private void refreshCacheSizeView(){
        calculateCacheSize();
        cacheSizeText.post(new Runnable() {
            @Override
            public void run() {
                loadCacheSizeProgress.setVisibility(View.GONE);
                cacheSizeText.setText(String.format(getString(R.string.text_cache_size), cacheSize));
                clearCacheItem.setEnabled(cacheSize>0f);
            }
        });
    }
    /**
     * Sums four sources in bytes: the "default" and "editor" subfolders of the cache root, the
     * public resource cache and cacheDir. The total is stored in megabytes. Example: 3145728 +
     * 1048576 + 0 + 0 bytes gives 4194304 / 1048576 = 4.0.
     */
    private void calculateCacheSize(){
        File appCacheDir = AppState.getInstance().getCacheRootDir();
        long defaultCacheSize = FileUtils.getSize(new File(appCacheDir, "default"));
        long editorCacheSize = FileUtils.getSize(new File(appCacheDir, "editor"));
        long resCacheSize = PubResManager.getResourceCacheSize();
        long tempCacheSize = FileUtils.getSize(cacheDir);
        // The log line reports the default, editor and resource parts; the cacheDir part counts
        // toward the total but is not logged.
        LogHelper.Logger.log("BaseActivity","getCacheSize:default="+defaultCacheSize/(1024*1024f)+
                ", editor="+editorCacheSize/(1024*1024f)+", res="+resCacheSize/(1024*1024f));

        cacheSize = (defaultCacheSize + resCacheSize + tempCacheSize + editorCacheSize) / (1024 * 1024f);
    }

    public void onBackButtonClicked(View v){
        finish();
    }


    public void onShareClick(View v){
        ShareDialog shareDialog=new ShareDialog(this);
        shareDialog.show();
    }

    public void onClearCacheClick(View v){
        StatUtil.trackEvent(this,"EVENT_CLIKE_ME_SETTING_CLEARCACHE");
        // While the progress bar shows that a measurement is still running, clearing is refused
        // with a toast instead.
        if(loadCacheSizeProgress.getVisibility() == View.VISIBLE){
            ToastUtil.show(this,getString(R.string.msg_wait_calc_cache));
        }else{
            clearCache();
        }
    }

    /**
     * Deletes on a new plain thread, in this order: the whole cache root tree, cacheDir and the
     * directory from PubResManager.getResourceDir(null). It then calls
     * PubResManager.clearAllResources() and removes every TopicModel row from the database.
     */
    private void clearCache(){
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtils.deleteTree(AppState.getInstance().getCacheRootDir());
                FileUtils.deleteTree(cacheDir);
                FileUtils.delete(PubResManager.getResourceDir(null));
                PubResManager.clearAllResources();
                ApiManager.getDatabase().deleteAll(TopicModel.class);
                loadingDialog.dismiss();

                // Captures the size measured before deletion, so the dialog reports how much was
                // freed. refreshCacheSizeView below then overwrites cacheSize with the post-clear
                // figure; e.g. 12.5 MB before clearing shows 12.5 in the dialog while the label
                // goes to 0.0.
                final float size = cacheSize;
                cacheSizeText.post(new Runnable() {
                    @Override
                    public void run() {
                        showCacheClearedDialog(size);

                    }


                });
                // Runs on this worker thread after the dialog is queued; its own post updates the
                // label and disables the clear item when the new size is 0.
                refreshCacheSizeView();
            }
        }).start();
    }

    /**
     * The parameter shadows the field, so the message uses the size captured before clearing, not
     * the recomputed one.
     */
    private void showCacheClearedDialog(float cacheSize){
        CustomDialog customDialog=new CustomDialog(this);
        customDialog.setMessage(String.format(getString(R.string.text_cache_cleared_size),cacheSize));
        customDialog.setPositiveButton(getString(R.string.text_ok2), null);
        customDialog.show();
    }

    /**
     * Ends the user session, resets the lock state, then returns to the home screen on tab 0; the
     * event is tracked after the home launch.
     */
    public void onLogoutClick(View v){
        ApiManager.getUserSession().logout();
        LockManager.getInstance(this).reset();
        HomeActivity.launchAtTab(this,0);
        StatUtil.trackEvent(this, "EVENT_CLIKE_ME_SETTING_LOGOUT");
    }

    public void onAboutUsClicked(View v) {

        StatUtil.trackEvent(this,"EVENT_CLIKE_ME_SETTING_ABOUTUS");

        WebViewActivity.launch(this, getString(R.string.text_about_us), RequestManager.appendCommonParams(teamUrl));
    }

    public void onJoinUsClicked(View v){
        StatUtil.trackEvent(this,"EVENT_CLIKE_ME_SETTING_JOINUS");

        WebViewActivity.launch(this, getString(R.string.text_join_us), RequestManager.appendCommonParams(joinUrl));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered on each resume and removed in onStop, so the unread badge is refreshed only
        // while the screen is started.
        FeedbackUtil.getInstance().addRefreshListener(msgCountUpdater);
        SettingRedDots.isLockRedDot(this);

        // When the vote flag is set, the dot is shown for this visit and VOTE_COUNT is raised by
        // one while it is 3 or less (e.g. 0 becomes 1). Either way the flag is then cleared, so
        // the next onResume takes the hidden branch unless the flag reads true again.
        if(!SettingRedDots.isVoteRedDot(this)){
            voteRedView.setVisibility(View.GONE);
        }else{
            int voteCount = PrefsUtil.getIntPref(this, "VOTE_COUNT", 0);
            if(voteCount > 3) {
                SettingRedDots.clearVoteRedDot(this);
            }else{
                voteCount += 1;
                PrefsUtil.putIntPref(this, "VOTE_COUNT", voteCount);
            }
            voteRedView.setVisibility(View.VISIBLE);
            SettingRedDots.clearVoteRedDot(this);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        FeedbackUtil.getInstance().removeRefreshListener(msgCountUpdater);
    }

    public void onFeedbackClicked(View v){
        WebViewActivity.launchWithFlag(this, "意见反馈", "https://support.qq.com/products/YOUR_PRODUCT_ID/", true);
    }
    public void onContactClicked(View v){
        StatUtil.trackEvent(this,"EVENT_CLIKE_ME_SETTING_TALKTOEDITORS");
        // Copies a fixed editor identifier to the clipboard before opening the contact page, so it
        // is ready to paste there.
        ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        // Gets a handle to the clipboard service.
        clipboard.setText("example_editor_id");
        WebViewActivity.launch(this, getString(R.string.text_contact_author), RequestManager.appendCommonParams(contactUrl));
    }

    /**
     * Created with the activity, so it is non-null when onResume hands it to FeedbackUtil as a
     * refresh listener.
     */
    private Runnable msgCountUpdater = new Runnable() {
        @Override
        public void run() {
            // Guards against a run before onCreate has looked up the badge view.
            if (msgCountText == null) {
                return ;
            }

            int unread = FeedbackUtil.getInstance().getUnreadCount();
            // Zero or negative counts hide the badge; a count of 3 shows "3".
            if (unread > 0) {
                msgCountText.setText(String.valueOf(unread));
                msgCountText.setVisibility(View.VISIBLE);
            } else {
                msgCountText.setVisibility(View.GONE);
            }

        }
    };

    @Override
    public boolean handle(Throwable e) {
        // Any error passed to this hook closes the screen, and the hook always returns true.
        finish();
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        // onBackButtonClicked and handle both end here, so each of them gets the slide-right exit
        // animation; 0 means no enter animation for the screen revealed underneath.
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    public void onLangClicked(View view) {
        StatUtil.trackEvent(this,"EVENT_CLIKE_ME_SETTING_LANGUAGE");
        LanguageSettingActivity.start(this);
    }

    public void onVoteClicked(View view){
        StatUtil.trackEvent(this,"EVENT_CLIKE_ME_SETTING_VOTE");
        WebViewActivity.launch(this, getString(R.string.text_vote), WebViewActivity.getVoteUrl());
        // Opening the vote page also clears the vote flag, so the dot is gone on the next
        // onResume.
        SettingRedDots.clearVoteRedDot(this);
    }

    //点击提交资源
    public void commitResourcesClicked(View view){
        StatUtil.trackEvent(this,"EVENT_CLIKE_ME_SETTING_SUBMITMATERIAL");
        WebViewActivity.launch(this, getString(R.string.text_commit_resources), RequestManager.appendCommonParams(resSubmitUrl));
    }

    //点击用户服务协议
    public void commitServiceClicked(View view){
        WebViewActivity.launch(this, "Mori用户服务协议", servicePolicyUrl);
    }

    //点击社区规范
    public void commitCommunityClicked(View view){
        WebViewActivity.launch(this, "社区规范", communityNormsUrl);
    }

    //点击个人信息保护政策
    public void commitPrivateClicked(View view){
        WebViewActivity.launch(this, "Mori个人信息保护政策", privatePolicyUrl);
    }

    //点击关于Mori
    public void aboutMoriClicked(View view){
        StatUtil.trackEvent(this, "EVENT_CLIKE_ME_SETTING_ABOUTMORI");
        startActivity(new Intent(this, AboutActivity.class));

    }

    public void onCheckUpdateClick(View view) {
        // Returns early for overseas builds, even though onCreate already hides the row for them.
        if (AppState.isOverseasVersion()) {
            return;
        }
        // A pending upgrade and an available but not pending upgrade both open the upgrade dialog
        // with the downloaded APK path; the no-update toast shows only when neither holds.
        if (UpgradeUtil.hasPendingUpgrade(this)) {
            UpgradeDialogActivity.launch(this, UpgradeUtil.getDownloadedApkPath(this));
        } else if (UpgradeUtil.getAvailableUpgradeInfo() != null) {
            UpgradeDialogActivity.launch(this, UpgradeUtil.getDownloadedApkPath(this));
        } else {
            ToastUtil.show(null, "暂无更新");

        }

    }

}
