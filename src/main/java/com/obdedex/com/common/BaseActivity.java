/*
 * Base activity that sets up push start, density padding and locale on create, and fits the
 * content view to the status bar once. Work passed to enqueueTask or postDelayedTask is held on a
 * stack while the activity is not resumed, then drained onto the main handler in onResume.
 * onResume first checks the app lock, and while locked the queue stays held. The same lifecycle
 * calls start and end analytics pages, and an optional launch rectangle in the intent drives a
 * scale-up animation. Subclasses tune behaviour through hooks such as getPageTagName,
 * getLaunchView, shouldShowLock and the per-activity meta-data flags.
 */
package com.obdedex.com.common;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;

import com.obdedex.com.AppState;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.home.AppLockActivity;
import com.obdedex.com.myevents.setting.lock.LockManager;
import com.obdedex.com.ui.LoginDialog;
import com.obdedex.com.util.CrashHandler;
import com.obdedex.com.util.Interpolators;
import com.obdedex.com.util.LocaleUtils;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.ViewUtils;
import com.obdedex.com.util.image.ImageLoader;
import com.obdedex.com.util.image.ImageLoaderFactory;
import com.obdedex.com.util.Logger;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.UMShareAPI;

import rx.functions.Func1;

import java.util.Stack;

public class BaseActivity extends AppCompatActivity {
    public final static String LOG_TAG = "BaseActivity";

    public static final String EXTRA_START_RECT = "start_rect";

    /**
     * Holds a runnable waiting for the activity to resume; delayMillis stays 0 for the
     * one-argument constructor, so onResume posts it with no delay.
     */
    public static class PendingTask {
        private Runnable runnable;
        private long delayMillis;

        public PendingTask(Runnable runnable) {
            this.runnable = runnable;
        }

        public PendingTask(Runnable runnable, long delayMillis) {
            this.runnable = runnable;
            this.delayMillis = delayMillis;
        }
    }

    /** Presses back on the activity when run. */
    static class OnBackPressedRunnable implements Runnable {
        /**
         * Kept so the runnable can be posted to a handler and still press back on this specific
         * activity later.
         */
        final BaseActivity activity;

        OnBackPressedRunnable(BaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            this.activity.onBackPressed();
        }
    }

    /**
     * Queued work is pushed here, but onResume drains it with remove(0), so tasks run in the order
     * they were queued, not stack order.
     */
    private Stack<PendingTask> pendingTasks = new Stack<>();

    /**
     * True from creation until onResume and again from onPause on, so only a resumed activity runs
     * tasks at once.
     */
    private boolean queueing = true;

    private Handler handler = new Handler();

    private int screenWidth;

    /**
     * Obtained when the activity is constructed, not in onCreate.
     */
    private VelocityTracker velocityTracker = VelocityTracker.obtain();

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set again because the field starts true and onPause may have left it true; tasks queued
        // during creation wait for onResume.
        queueing = true;

        // Cached so the launch animation can turn the start rectangle width into a scale factor.
        screenWidth = getResources().getDisplayMetrics().widthPixels;


        // Push start-up errors of any kind, even Errors, are printed and ignored so they never
        // stop the activity from being created.
        try {
            PushAgent mPushAgent = PushAgent.getInstance(this);
            mPushAgent.onAppStart();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // 16 dp converted to pixels for this screen density.
        defaultPadding = DensityUtil.dp2px(this, 16.0F);

        // Re-applies the saved locale on every creation so the new activity's resources use the
        // chosen language.
        LocaleUtils.applyLocale(this, LocaleUtils.getCurrentLocale(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is set after the check whether or not a rectangle was given, so a later
        // onStart, such as returning from another activity, never replays the animation.
        if (!launchAnimationPlayed) {
            Intent intent = getIntent();
            Rect rect = intent.getParcelableExtra(EXTRA_START_RECT);
            if (rect != null && !rect.isEmpty()) {
                playLaunchAnimation(rect);
            }
        }
        launchAnimationPlayed = true;
    }

    private View contentView;

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        initContentView();
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        initContentView();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initContentView();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initContentView();
    }

    /**
     * All setContentView overloads and onContentChanged end here; the null check means only the
     * first call finds the root and fits the status bar, so padding is not applied twice.
     */
    private void initContentView() {
        if (contentView != null) {
            return;
        }
        // android.R.id.content is the frame holding the layout; the decor view's first child is
        // the fallback when that id cannot be found.
        contentView = findViewById(android.R.id.content);
        if (contentView == null) {
            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            contentView = decorView.getChildAt(0);
        }

        adjustForStatusBar(contentView);
    }


    protected void adjustForStatusBar(View root) {
        ViewUtils.fitStatusBar(root);
    }

    private Bundle metaData;

    /**
     * Reads this activity's manifest meta-data once and caches it; if the lookup fails the field
     * stays null and the next call tries again.
     */
    protected Bundle getMetaData() {
        if (metaData == null) {
            try {
                ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
                metaData = info.metaData;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return metaData;
    }


    /**
     * While queueing, the runnable is stored and returned so removeTask can cancel it; when
     * resumed it runs at once on the calling thread and null is returned.
     */
    protected PendingTask enqueueTask(Runnable runnable) {
        if (queueing) {
            PendingTask task = new PendingTask(runnable);
            pendingTasks.push(task);
            return task;
        }
        runnable.run();
        return null;
    }

    /**
     * Like enqueueTask, but when resumed it posts to the handler with the delay instead of running
     * inline; a queued task keeps its delay and is posted with it in onResume.
     */
    protected PendingTask postDelayedTask(Runnable task, long delayMillis) {
        if (queueing) {
            PendingTask pendingTask = new PendingTask(task, delayMillis);
            pendingTasks.push(pendingTask);
            return pendingTask;
        }
        handler.postDelayed(task, delayMillis);
        return null;
    }

    protected PendingTask runDelayed(Runnable task, long delayMillis) {
        return postDelayedTask(task, delayMillis);
    }

    /**
     * Only removes a task still waiting in the queue; once onResume has posted it to the handler
     * it can no longer be cancelled here, and null (the result when nothing was queued) is
     * ignored.
     */
    protected void removeTask(PendingTask task) {
        if (task != null) {
            pendingTasks.remove(task);
        }
    }

    protected void startLockActivity() {
        AppLockActivity.launch(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Cleared before the lock check, so tasks enqueued from here on run immediately even if
        // the lock screen is launched below.
        queueing = false;
        String page = getPageTagName();
        if (!TextUtils.isEmpty(page)) {
            StatUtil.startEvent(page);
        }


        MobclickAgent.onPageStart(getPageName());
        MobclickAgent.onResume(this);

        // isLockEnabled is only consulted when LockManager says an unlock is due; its meta-data
        // flag defaults to true, so every activity locks unless its manifest entry sets "lock" to
        // false.
        if (shouldShowLock() && isLockEnabled()) {
            Logger.info(LOG_TAG, getClass().getName() + ": LOCK");
            startLockActivity();
            // Returning here skips the drain below, so queued tasks stay stored until the activity
            // resumes again after unlocking.
            return;
        }

        Logger.debug(LOG_TAG, "==========mResumeTasks:" + pendingTasks.size());
        while (pendingTasks.size() > 0) {
            try {
                // Each task is posted instead of run inline, so it runs after onResume returns; an
                // exception while posting is logged and the loop goes on with the next task.
                PendingTask task = pendingTasks.remove(0);
                if (task != null && task.runnable != null) {

                    handler.postDelayed(task.runnable, task.delayMillis);

                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.info(LOG_TAG, "error while run resume tasks", e);
            }
        }

        Logger.debug(LOG_TAG, "==========mResumeTasks:" + pendingTasks.size());
    }

    @Override
    protected void onPause() {
        // Set before super.onPause so any task posted during the pause is queued for the next
        // resume instead of run.
        queueing = true;
        super.onPause();

        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(getPageName());
        // Marks this activity as paused with LockManager, which its shouldRequireUnlock check on
        // the next resume relies on.
        unregisterLockListener();
        String page = getPageTagName();
        if (!TextUtils.isEmpty(page)) {
            StatUtil.endEvent(page);
        }
    }

    protected void unregisterLockListener() {
        LockManager.markPaused(this);
    }

    public boolean isQueuing() {
        return queueing;
    }

    protected String getPageTagName() {
        return null;
    }

    protected String getPageName() {
        return String.valueOf(getTitle());
    }

    /**
     * Returns true when the user is not logged in and a login dialog was shown; the runnable then
     * runs only after a login with no error, and otherwise the error is shown as a toast. Returns
     * false when already logged in, and the runnable is not run, so the caller must run its own
     * action in that case.
     */
    protected boolean checkLogin(Runnable run) {
        final Runnable callback = run;
        if (!ApiManager.getUserSession().isLoggedIn()) {
            LoginDialog dialog = new LoginDialog(BaseActivity.this);
            dialog.showIfNotLoggedIn();
            dialog.setCallback(new LoginDialog.LoginResultListener() {
                @Override
                public void onLoginResult(String error) {
                    if (error == null) {
                        callback.run();
                    } else {
                        ToastUtil.show(BaseActivity.this, error);
                    }
                }
            });
            return true;
        }
        return false;
    }

    /**
     * 拖拽的距离
     */
    private float dragDistance;

    private boolean launchAnimationPlayed;

    /**
     * Default target of the launch animation is the root content view found by initContentView;
     * subclasses may return another view, or null to skip the animation.
     */
    protected View getLaunchView(Rect rect) {
        return contentView;
    }

    /**
     * Places the view at the start rectangle with a top-left pivot and shrinks it so its width
     * matches the rectangle, then animates scale back to 1 and translation back to 0 over 400 ms.
     */
    private void playLaunchAnimation(Rect rect) {
        Logger.debug(LOG_TAG, "playLaunchAnimate:rect=" + rect);

        final View view = getLaunchView(rect);
        if (view == null) {
            return;
        }
        view.setTranslationX(rect.left);
        view.setTranslationY(rect.top);

        // Only the width sets the scale, used for both axes, so the aspect ratio of the view is
        // kept; for example, a 270 px wide rectangle on a 1080 px screen gives a start scale of
        // 0.25.
        float startScale = (float) rect.width() / screenWidth;

        view.setPivotX(0);
        view.setPivotY(0);
        view.setScaleX(startScale);
        view.setScaleY(startScale);


        onLaunchAnimationStart();

        // Called from onStart while queueing is still true, so the animation is stored and starts
        // once onResume drains the queue, after the view is on screen.
        enqueueTask(new Runnable() {
            @Override
            public void run() {
                view.animate()
                        .scaleX(1)
                        .scaleY(1)
                        .translationX(0)
                        .translationY(0)
                        .setDuration(400L)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                onLaunchAnimationEnd();
                            }
                        })
                        .setInterpolator(Interpolators.LAUNCH)
                        .start();
            }
        });
    }

    protected void onLaunchAnimationStart() {

    }

    protected void onLaunchAnimationEnd() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug(LOG_TAG, "onActivityResult:requestCode=" + requestCode + ",resultCode=" + resultCode + ",data=" + data);
        handleUmengResult(requestCode, resultCode, data);
    }

    /**
     * Forwards every activity result to the sharing SDK so its login or share callbacks complete;
     * any throwable it raises is logged and swallowed.
     */
    protected void handleUmengResult(int requestCode, int resultCode, Intent data) {
        try {
            UMShareAPI.get(BaseActivity.this).onActivityResult(requestCode, resultCode, data);
        } catch (Throwable e) {
            Logger.info(LOG_TAG, "umengHandleActivityResult", e);
        }
    }

    public ImageLoader getActivityHelper() {
        return ImageLoaderFactory.get(this);
    }


    /**
     * Uses the cached manifest meta-data; a missing bundle or missing "lock" key both count as
     * enabled.
     */
    protected boolean isLockEnabled() {
        Bundle metaData = getMetaData();
        if (metaData == null) return true;
        return metaData.getBoolean("lock", true);
    }

    protected boolean shouldShowLock() {
        return LockManager.shouldRequireUnlock(this);
    }

    protected boolean needLogin() {
        Bundle metaData = getMetaData();
        if (metaData == null) return true;
        return metaData.getBoolean("need_login", true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    protected void onSwipeOffset(float percent) {
    }

    protected void onSwipeRelease() {
    }

    private int defaultPadding;

    private boolean swipeFinishing;

    private boolean destroyed;

    private float swipeProgress;


    /**
     * Wraps normal touch dispatch so a StackOverflowError raised in the view tree does not crash
     * the app: it is reported to analytics and the crash handler on an IO thread, and the event is
     * marked as not handled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        isSwipeCloseEnabled();
        boolean handled;
        try {
            handled = super.dispatchTouchEvent(ev);
        } catch (StackOverflowError error) {
            // report the overflow off the main thread
            rx.Observable.just((Object) error)
                    .map(new Func1<Object, Object>() {
                        @Override
                        public Object call(Object o) {
                            return report((StackOverflowError) o);
                        }

                        public StackOverflowError report(StackOverflowError throwable) {
                            MobclickAgent.reportError(BaseActivity.this, throwable);
                            CrashHandler.saveException(throwable);
                            return null;
                        }
                    })
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new rx.functions.Action1<Object>() {
                        @Override
                        public void call(Object o) {
                            ignore((StackOverflowError) o);
                        }

                        public void ignore(StackOverflowError throwable) {
                        }
                    });
            // The result subscriber on the main thread does nothing; the work done in map is only
            // the reporting.
            handled = false;
        }
        return handled;
    }

    private boolean mSwiping;

    /**
     * The app-wide "swipeClose" meta-data gives the default, and this activity's own value
     * overrides it. It reads the cached field rather than getMetaData, so the per-activity value
     * only counts once getMetaData has already loaded it.
     */
    protected boolean isSwipeCloseEnabled() {
        Bundle metaData = AppState.getInstance().getMetaData();
        boolean enabled = metaData != null && metaData.getBoolean("swipeClose", false);

        if (this.metaData == null) return enabled;
        return this.metaData.getBoolean("swipeClose", enabled);
    }

    @Override
    public void finish() {
        Intent parentIntent = getSupportParentActivityIntent();

        // When this is the only activity counted by AppState and a parent is declared, the parent
        // is started first so finishing does not leave the task empty.
        if (parentIntent != null && AppState.getInstance().getActivityCount() == 1) {


            startActivity(parentIntent);
        }

        // Feeds the pre-API-17 isDestroyed fallback below, which therefore reports true from
        // finish onwards, not only after onDestroy.
        destroyed = true;

        super.finish();
    }

    @Override
    public boolean isDestroyed() {
        // Platform isDestroyed exists from API 17; older versions rely on the flag set in finish
        // and onDestroy.
        if (Build.VERSION.SDK_INT >= 17) {
            return super.isDestroyed();
        }
        return destroyed;
    }

    @Override
    protected void onDestroy() {
        // Drops this activity's image loader before teardown so it is not kept after destruction.
        ImageLoaderFactory.removeFor(this);

        destroyed = true;
        // Drops tasks that never got posted; the handler is then nulled, so nothing may call
        // postDelayedTask after this point.
        pendingTasks.clear();
        handler = null;

        AppState.getInstance();
        UMShareAPI.get(AppState.getAppContext()).release();
        // A throwable from the framework's onDestroy is printed and swallowed so the stats watch
        // below still runs.
        try {
            super.onDestroy();
        } catch (Throwable tt) {
            tt.printStackTrace();
        }

        AppState.getInstance().getStatsTracker().watch(this);
    }

}
