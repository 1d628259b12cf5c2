/*
 * Hosts a two-panel home screen: a store fragment in squareLayout and a personal fragment in
 * mineLayout, which slides up over it as a drag handle is pulled. A single float progress from 0
 * to 1 drives all three views: ProgressMapper turns the handle's Y translation into progress,
 * onDragProgress positions the views from it, and touch release, back presses, new intents and
 * restored state end by animating or jumping to 0 or 1. Positions are computed only once
 * contentLayout has a non-zero height, so the touch listener is installed from that layout
 * callback. On start, a delayed chain shows at most one prompt before a storage check, and refresh
 * can offer to resume or discard an unsaved editing project.
 */
package com.obdedex.com.ui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.api.service.ResponseHandler;
import com.obdedex.com.common.NetworkReceiver;
import com.obdedex.com.common.dialog.CustomDialog;
import com.obdedex.com.common.fragment.BaseFragment;
import com.obdedex.com.common.fragment.ProjectPickListener;
import com.obdedex.com.common.fragment.TemplateListFragment;
import com.obdedex.com.editor.EditorActivity;
import com.obdedex.com.editor.EditorConfig;
import com.obdedex.com.editor.EditorController;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.home.HomeActivity;
import com.obdedex.com.login.BindNuberActivity;
import com.obdedex.com.myevents.cover.CoverFragment;
import com.obdedex.com.myevents.setting.lock.LockManager;
import com.obdedex.com.util.LogHelper;
import com.obdedex.com.util.PrefsUtil;
import com.obdedex.com.util.FileUtils;
import com.obdedex.com.util.Interpolators;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.permission.PermissionManager;
import com.obdedex.com.web.WebPageListener;
import com.obdedex.com.web.WebViewFragment;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.json.JSONObject;

/**
 * Home screen activity whose store and personal panels are switched by dragging a handle, and
 * which also runs the start-up prompts, the back-to-exit logic and the network listener.
 */
@Deprecated
public class MainActivity extends BaseProjectActivity implements ProjectPickListener,
        NetworkReceiver.NetworkListener, CoverFragment.CoverHostCallback, WebPageListener {

    /**
     * Fragment tags, declared for callers; this class finds its fragments by layout id instead.
     */
    public static final String TAG_STORE_FRAGMENT = "StoreFragment";

    public static final String TAG_PERSONAL_FRAGMENT = "PersonalFragment";

    public static final String EXTRA_TAB_INDEX = "tabIndex";

    /**
     * The tab constants are also used as progress values: TAB_STORE (1) and TAB_PERSONAL (0) are
     * compared directly against the 0..1 drag progress in onDragProgress.
     */
    public static final int TAB_STORE = 1;

    public static final int TAB_PERSONAL = 0;
    /**
     * 是否显示过新手指引
     */
    public static final String KEY_GUIDE_SHOWN = "is_guide_shown";
    /**
     * Default for the KEY_GUIDE_SHOWN preference.
     */
    protected static final boolean GUIDE_SHOWN_DEFAULT = false;
    /**
     * Extra that makes onNewIntent finish this instance and relaunch the home screen at tab 0.
     */
    private static final String EXTRA_REOPEN = "REOPEN";
    /**
     * Pending request for the guide configuration; cleared in its callbacks and cancelled in
     * onDestroy.
     */
    private HttpService.RequestHandle newerLeadRequest;
    /**
     * Created lazily by the delayed task in onStart and released in onStop, so each start gets a
     * fresh prompter.
     */
    private UnsavedWorkPrompter unsavedWorkPrompter;
    private View contentLayout;
    /**
     * Last contentLayout height used for the position math; a layout pass with the same height
     * skips recalculation.
     */
    private int contentHeight;

    private ImageView dragHandle;
    private View squareLayout;
    private View mineLayout;

    /**
     * Opens the home screen at tab index 0.
     */
    public static void launch(Activity activity) {
        launchAtTab(activity, 0);
    }

    /**
     * Starts HomeActivity with the tab index extra; CLEAR_TOP removes activities above an existing
     * instance in the task.
     */
    public static void launchAtTab(Activity activity, int position) {
        Intent launcher = new Intent(activity, HomeActivity.class);
        launcher.putExtra(EXTRA_TAB_INDEX, position);
        launcher.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(launcher);
    }

    /**
     * Same as launchAtTab, but NEW_TASK lets it start from a non-activity Context.
     */
    public static void launchAtTabNewTask(Context context, int position) {
        Intent launcher = new Intent(context, HomeActivity.class);
        launcher.putExtra(EXTRA_TAB_INDEX, position);
        launcher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(launcher);
    }

    /**
     * Relaunches the home screen with the REOPEN extra, which onNewIntent turns into finishing and
     * relaunching at tab 0.
     */
    public static void restartHome(Context context) {
        Intent launcher = new Intent(context, HomeActivity.class);
        launcher.putExtra(EXTRA_TAB_INDEX, 0);
        launcher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launcher.putExtra("REOPEN", true);
        context.startActivity(launcher);
    }


    private BaseFragment storeFragment;
    private BaseFragment personalFragment;
    private NetworkReceiver connectivityMonitor;
    /**
     * Time in ms of the previous back press that reached the exit check; two within 3000 ms exit.
     */
    private long lastBackPressTime;
    /**
     * Cross-fades between the notebook and explore icons on the handle; its direction is tracked
     * by the handle's selected state.
     */
    private TransitionDrawable handleDrawable;
    private CustomDialog unsavedDraftDialog;
    /**
     * Holds the pixel end points that onDragProgress interpolates between; filled by
     * calculatePositionInfo.
     */
    private final MainActivity.ProgressMapper positionMapper = new MainActivity.ProgressMapper();
    /**
     * Posted to the current fragment on back press; runs the same collapse-or-exit logic as a
     * direct back press.
     */
    private final Runnable collapseRunnable = new Runnable() {

        @Override
        public void run() {
            handleBackExit();
        }
    };
    /**
     * Updated as a side effect of computeEndProgress, so it follows the side the drag would settle
     * on, not only explicit tab changes.
     */
    private int currentTab = TAB_STORE;
    /**
     * Current panel position, 0 for the handle at its lowest point and 1 for the personal panel
     * fully raised.
     */
    private float dragProgress = 1f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogHelper.Logger.debug("MainActivity", "sdk level=" + Build.VERSION.SDK_INT);
        // markStart and markEnd bracket onCreate, with the label passed to markEnd.
        DensityUtil.markStart();

        setContentView(R.layout.activity_main);

        LogHelper.Logger.debug("MainActivity", "onCreate:" + savedInstanceState);

        // Both fragments are declared in the layout, so they exist once setContentView returns.
        FragmentManager fm = getSupportFragmentManager();
        storeFragment = (BaseFragment) fm.findFragmentById(R.id.store_fragment);
        personalFragment = (BaseFragment) fm.findFragmentById(R.id.personal_fragment);

        if (storeFragment instanceof WebViewFragment) {
            ((WebViewFragment) storeFragment).setPageName("EVENT_ACTIVE_SQUARE");
        }

        // Registers this activity for connectivity callbacks; onDestroy unregisters it.
        connectivityMonitor = NetworkReceiver.register(this, this);

        contentLayout = findViewById(R.id.contentLayout);
        dragHandle = (ImageView) findViewById(R.id.drag_handler);
        mineLayout = findViewById(R.id.mineLayout);
        squareLayout = findViewById(R.id.squareLayout);

        // Index 0 is shown before the transition and index 1 after it; crossfade makes the first
        // image fade out as the second fades in.
        Drawable[] drawables = {
                getResources().getDrawable(R.drawable.ic_notebook),
                getResources().getDrawable(R.drawable.ic_explor)
        };
        handleDrawable = new TransitionDrawable(drawables);
        this.dragHandle.setImageDrawable(handleDrawable);
        handleDrawable.setCrossFadeEnabled(true);
        // The tab index maps to the starting progress as in onNewIntent: TAB_STORE gives progress
        // 0 and any other index gives progress 1. A missing extra means TAB_STORE, progress 0.
        this.dragProgress = this.getIntent().getIntExtra(EXTRA_TAB_INDEX, TAB_STORE) == TAB_STORE ? TAB_PERSONAL : TAB_STORE;

        // Positions depend on the content height, which is unknown until layout, and may change
        // later; recompute only when the height differs from the cached one.
        this.contentLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (MainActivity.this.contentHeight != contentLayout.getHeight()) {
                    calculatePositionInfo();
                }
            }
        });
        DensityUtil.markEnd("MainActivity.onCreate");
        // Refresh the user only on a fresh create, not when the activity is recreated from saved
        // state.
        if (savedInstanceState == null) {
            ApiManager.getUserService().refreshUserInfo();
        }
        // For a logged-in user without a mobile number, open the phone-binding screen once per
        // date-and-user key: the formatted current date plus the user id is compared with the
        // stored key, and a new key is saved after launching.
        if (ApiManager.getUserService().getUser() != null && TextUtils.isEmpty(ApiManager.getUserService().getUser().getMobile())) {
            String beforeDateStr = PrefsUtil.getStringPref(this, "ISSHOWBINDNUBER", "");
            Date currentDate = new Date();
            String currentDateStr = DensityUtil.DATE_FORMAT.format(currentDate) + ApiManager.getUserService().getUser().getId();
            Log.i("textDate", "onLoginSuccess: " + beforeDateStr + "---" + currentDateStr);
            if (!currentDateStr.equals(beforeDateStr)) {
                StatUtil.trackEvent(null, "EVENT_ACTIVE_BINDING_PHONE", new String[]{"source", "from_daily_openapp"});
                Intent intent = new Intent(this, BindNuberActivity.class);
                intent.putExtra("uid", ApiManager.getUserService().getUser().getId());
                startActivity(intent);
                PrefsUtil.putStringPref(this, "ISSHOWBINDNUBER", currentDateStr);
            }
        }
    }

    /**
     * Derives every pixel end point from the content height and pushes the views to the current
     * progress. Example with height 1000, handle 90, title bar 120, book offset 200, shadow 20:
     * maxHandleY 940, minHandleY 75, bottomOffset -300, mineLayoutStartY 780, mineLayoutEndY -20,
     * mine height 1020.
     */
    private void calculatePositionInfo() {
        this.contentHeight = contentLayout.getHeight();
        // A zero height would collapse all end points onto each other, so wait for a later layout
        // pass.
        if (this.contentHeight == 0) {
            return;
        }

        Log.i("BaseActivity", "calcPositionInfo:" + this.contentHeight);

        // At progress 0 the handle sits low enough that a third of its height extends past the
        // content bottom.
        positionMapper.maxHandleY = this.contentHeight - dragHandle.getMeasuredHeight() * 2f / 3f;
        // Requires personalFragment to be a CoverFragment; the handle's centre lines up with the
        // bottom of its title bar at progress 1.
        positionMapper.minHandleY = ((CoverFragment) personalFragment).getTitleBarHeight() - dragHandle.getMeasuredHeight() / 2;

        positionMapper.topOffset = 0;
        int shadowHeight = findViewById(R.id.mineLayoutTopShadowView).getMeasuredHeight();
        int bookOffsetTop = this.getResources().getDimensionPixelOffset(R.dimen.my_book_page_offset);
        // At progress 1 the store panel moves up by half the content height less the book offset.
        positionMapper.bottomOffset = -this.contentHeight * 0.5f + bookOffsetTop;
        positionMapper.mineLayoutStartY = this.contentHeight - bookOffsetTop - shadowHeight;
        positionMapper.mineLayoutEndY = -shadowHeight;

        // Reset to the progress-0 positions before onDragProgress below reapplies the stored
        // progress.
        mineLayout.setTranslationY(positionMapper.mineLayoutStartY);
        this.dragHandle.setTranslationY(positionMapper.maxHandleY);

        if (mineLayout != null) {
            // The mine panel is made taller by the shadow height so that, at mineLayoutEndY =
            // -shadowHeight, it still reaches the content bottom.
            mineLayout.getLayoutParams().height = this.contentHeight + shadowHeight;
            mineLayout.requestLayout();
        }

        // Dragging is enabled only from here, so the handle ignores touches until the first
        // non-zero layout.
        this.dragHandle.setOnTouchListener(dragTouchListener);
        this.onDragProgress(this.dragProgress);
    }

    /**
     * Handle translation when the current drag began; shared with settleAfterFling to find the
     * drag direction.
     */
    float dragStartTranslation;
    /**
     * Drags the handle vertically using raw screen Y, so moving the handle itself does not shift
     * the touch coordinates.
     */
    private View.OnTouchListener dragTouchListener = new View.OnTouchListener() {
        boolean dragging;
        // One tracker for the life of the listener; every event of every gesture is added to it.
        VelocityTracker velocityTracker = VelocityTracker.obtain();
        float downY;
        float lastY;
        float dragStartProgress;
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            float curY = event.getRawY();
            velocityTracker.addMovement(event);

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    downY = curY;
                    dragStartTranslation = dragHandle.getTranslationY();
                    // Progress at touch down becomes the reference that computeEndProgress
                    // compares against while the finger moves.
                    dragStartProgress = positionMapper.progressFromY(dragHandle.getTranslationY());
                    positionMapper.startProgress = dragStartProgress;
                    dragging = false;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Velocity in px per second, capped at twice the content height.
                    velocityTracker.computeCurrentVelocity(1000, contentHeight << 1);
                    float currentProgress = positionMapper.progressFromY(dragHandle.getTranslationY());
                    float yVelocity = velocityTracker.getYVelocity();
                    // A tap without drag toggles: from progress above 0.5 go to 0, otherwise to 1,
                    // over 200 ms.
                    if (!dragging) {
                        animateDragProgress(currentProgress, currentProgress > 0.5f ? 0f : 1f, 200);
                    } else {
                        settleAfterFling(dragStartProgress, currentProgress, yVelocity);
                    }
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!dragging) {
                        // Movement must exceed 8 px before dragging starts; the reference point
                        // and start progress are then re-taken so the handle does not jump by
                        // those 8 px.
                        if (Math.abs(curY - downY) > 8) {
                            dragging = true;
                            downY = curY;
                            dragStartProgress = positionMapper.progressFromY(dragHandle.getTranslationY());
                            positionMapper.startProgress = dragStartProgress;
                            dragStartTranslation = dragHandle.getTranslationY();
                        }
                    } else {
                        // The handle follows the finger relative to where it was when dragging
                        // started, clamped to the range between minHandleY and maxHandleY.
                        float translationY = curY - downY + dragStartTranslation;
                        if (translationY <= positionMapper.minHandleY) {
                            translationY = positionMapper.minHandleY;
                        }
                        if (translationY >= positionMapper.maxHandleY) {
                            translationY = positionMapper.maxHandleY;
                        }
                        float progress = positionMapper.progressFromY(translationY);
                        onDragProgress(progress);
                    }
                    lastY = curY;
                    break;
            }
            // The listener consumes every event so the gesture stays with the handle.
            return true;
        }
    };

    /**
     * Linear mapping between the handle's Y translation and drag progress; minHandleY is smaller
     * than maxHandleY, so moving up raises progress.
     */
    private static class ProgressMapper {
        public float topOffset;
        public float bottomOffset;
        public float mineLayoutStartY;
        public float mineLayoutEndY;
        public float maxHandleY;
        public float minHandleY;
        /**
         * Reference progress for computeEndProgress, set when a drag starts and by setCurrentTab.
         */
        public float startProgress;

        /**
         * Example with maxHandleY 940 and minHandleY 75: Y 940 gives 0, Y 75 gives 1, Y 507.5
         * gives 0.5.
         */
        public float progressFromY(float translationY) {
            return (translationY - maxHandleY) / (minHandleY - maxHandleY);
        }
    }

    /**
     * Picks the end side after a real drag. A negative direction means the handle moved up, toward
     * progress 1; settling follows that direction unless the velocity points the other way by 8
     * px/s or more, in which case computeEndProgress decides.
     */
    private void settleAfterFling(float startProgress, float currentProgress, float velocity) {
        int dragDirection = (int) Math.signum(dragHandle.getTranslationY() - dragStartTranslation);
        float endProgress;
        if (dragDirection < 0 && velocity < 8) {
            endProgress = 1f;
        } else if (dragDirection > 0 && velocity > -8) {
            endProgress = 0f;
        } else {
            endProgress = computeEndProgress(startProgress, currentProgress);
        }

        // Duration scales with the distance left, 300 ms for a full swing, never under 100 ms:
        // from 0.6 to 1 gives 120 ms, from 0.9 to 1 gives 30 raised to 100.
        long duration = (long) (300 * Math.abs(currentProgress - endProgress));
        animateDragProgress(currentProgress, endProgress, duration < 100 ? 100 : duration);
    }

    /**
     * Returns 0 or 1 and stores it in currentTab. Any movement away from the start flips to the
     * opposite side: start 0 with current 0.02 gives 1; start 0 with current 0 gives 0; start 1
     * with current 0.7 gives 0.
     */
    private float computeEndProgress(float startProgress, float currentProgress) {
        float delta = Math.abs(startProgress - currentProgress);
        float endProgress;
        // Moved away from the start: settle on the opposite side, otherwise stay on the start side
        if (delta > 0.00001f) {
            endProgress = startProgress > 0.5f ? 0 : 1;
        } else {
            endProgress = startProgress > 0.5f ? 1 : 0;
        }
        currentTab = (int) endProgress;
        return endProgress;
    }

    private ValueAnimator.AnimatorUpdateListener animatorUpdateListener;

    /**
     * Each call starts a new animator from progress to endProgress; all of them share one lazily
     * created update listener that feeds every frame into onDragProgress.
     */
    private void animateDragProgress(float progress, float endProgress, long duration) {
        ValueAnimator animator = ValueAnimator.ofFloat(progress, endProgress);
        if (animatorUpdateListener == null) {
            animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float currentProgress = (Float) animation.getAnimatedValue();
                    onDragProgress(currentProgress);
                }
            };
        }
        animator.addUpdateListener(animatorUpdateListener);
        animator.setInterpolator(Interpolators.STANDARD);
        animator.setDuration(duration);
        animator.start();
    }

    /**
     * Applies a progress to all three views by linear interpolation: at 0.5 with the example end
     * points the store panel sits at -150, the mine panel at 380 and the handle at 507.5. It then
     * updates the handle icon and fragment visibility hints from the side the drag would settle
     * on.
     */
    private void onDragProgress(float progress) {
        dragProgress = progress;
        float storeY = positionMapper.topOffset + (positionMapper.bottomOffset - positionMapper.topOffset) * progress;
        squareLayout.setTranslationY(storeY);

        float mineY = positionMapper.mineLayoutStartY + (positionMapper.mineLayoutEndY - positionMapper.mineLayoutStartY) * progress;
        mineLayout.setTranslationY(mineY);

        float handleY = positionMapper.maxHandleY + (positionMapper.minHandleY - positionMapper.maxHandleY) * progress;
        dragHandle.setTranslationY(handleY);

        // Also overwrites currentTab on every call, since computeEndProgress stores its result.
        float endProgress = computeEndProgress(positionMapper.startProgress, this.dragProgress);
        Log.i("BaseActivity", "onDragProgress:currentProgress=" + progress + ", endProgress=" + endProgress);
        // The selected flag makes each icon transition fire once per side change; without it,
        // every frame would restart the transition.
        if (endProgress == TAB_STORE && !this.dragHandle.isSelected()) {
            handleDrawable.startTransition(200);
            this.dragHandle.setSelected(true);
            // The personal panel becomes the visible fragment as soon as the drag heads for
            // progress 1.
            storeFragment.setUserVisibleHint(false);
            personalFragment.setUserVisibleHint(true);
        } else if (endProgress <= 0.5f && this.dragHandle.isSelected()) {
            this.dragHandle.setSelected(false);
            handleDrawable.reverseTransition(200);
        }
        // The store fragment becomes visible again only once progress reaches exactly 0, not while
        // still animating down.
        if (endProgress == TAB_PERSONAL && progress == TAB_PERSONAL) {
            storeFragment.setUserVisibleHint(true);
            personalFragment.setUserVisibleHint(false);
        }
    }

    /**
     * Jumps without animation, using the tab value as the target progress. Setting startProgress
     * to the current progress keeps currentTab equal to tab after the jump: from 1 to 0 the start
     * is above 0.5 and moved, giving 0.
     */
    private void setCurrentTab(int tab) {
        currentTab = tab;
        positionMapper.startProgress = dragProgress;
        onDragProgress(tab);
    }

    /**
     * Stops connectivity callbacks and cancels the guide request before the fragment references
     * are dropped.
     */
    @Override
    protected void onDestroy() {
        if (connectivityMonitor != null) {
            connectivityMonitor.unregister(this);
        }
        if (newerLeadRequest != null) {
            newerLeadRequest.cancel();
        }
        super.onDestroy();
        personalFragment = null;
        storeFragment = null;
    }

    private boolean shouldShowNewerGuide() {
        return false;
    }

    /**
     * Shows a non-cancellable guide dialog. If show throws, no listeners are attached and nothing
     * is recorded. Either button records the guide as shown; only accepting runs onAccept.
     */
    private void showNewerGuide(final Runnable onAccept) {
        if (isDestroyed()) {
            return;
        }
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.dialog)
                .setView(R.layout.dialog_newer_lead).setCancelable(false)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        try {
            dialog.show();
        } catch (Exception e) {
            return;
        }

        // The buttons are looked up after show, once the dialog's content view is in place.
        dialog.findViewById(R.id.buttonAccept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                PrefsUtil.putBooleanPref(getApplicationContext(), KEY_GUIDE_SHOWN, true);
                StatUtil.trackEvent(null, "agree_show_guide", new String[0]);
                onAccept.run();
            }
        });
        dialog.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                StatUtil.trackEvent(null, "reject_show_guide", new String[0]);
                PrefsUtil.putBooleanPref(getApplicationContext(), KEY_GUIDE_SHOWN, true);
            }
        });
    }

    /**
     * Fetches the guide configuration only if the cache directory is writable; a true "show" flag
     * opens the guide with the returned event id.
     */
    private void loadNewerLead() {
        LogHelper.Logger.debug("BaseActivity", "loadNewerLead");
        if (!this.checkSdcardWritable()) {
            return;
        }
        LogHelper.Logger.debug("BaseActivity", "loadNewerLead---");
        newerLeadRequest = ApiManager.getHttpService().requestJson(
                "http://res.notebook.example/common/show_newer_teach.json",
                null, null, new HttpService.ResponseCallback<JSONObject>() {
                    @Override
                    public HttpService.RequestHandle onSuccess(JSONObject response) {
                        LogHelper.Logger.debug("BaseActivity", "loadNewerLead---onResponse:" + (response != null));
                        // A response for a request already cancelled in onDestroy is ignored.
                        if (newerLeadRequest != null && newerLeadRequest.isCancelled()) {
                            return null;
                        }
                        newerLeadRequest = null;
                        if (response != null) {
                            final String eventId = response.optString("event_id");
                            boolean show = response.optBoolean("show");
                            if (show) {
                                showNewerGuide(new Runnable() {
                                    @Override
                                    public void run() {
                                        createEventFromGuide(eventId);
                                    }
                                });
                            }
                        }
                        // Reached whether or not the guide was shown, and also for a null
                        // response.
                        onGuideChecked();
                        return null;
                    }

                    @Override
                    public HttpService.RequestHandle onError(String msg, int code) {
                        if (newerLeadRequest != null && newerLeadRequest.isCancelled()) {
                            return null;
                        }
                        newerLeadRequest = null;
                        showProgressDialog(false);
                        LogHelper.Logger.debug("BaseActivity", "loadNewerLead---onError:" + msg + ",code=" + code);
                        onGuideChecked();
                        return null;
                    }
                });
    }

    /**
     * Returns true when EditorConfig.cacheDir exists and is writable; otherwise shows a dialog
     * with a dismiss button and returns false.
     */
    private boolean checkSdcardWritable() {
        if (EditorConfig.cacheDir != null
                && EditorConfig.cacheDir.exists()
                && EditorConfig.cacheDir.canWrite()) {
            return true;
        }
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.msg_sdcard_unwritable))
                .setPositiveButton(R.string.text_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
        return false;
    }

    private void onGuideChecked() {
    }

    /**
     * Builds a new local project from a remote event in two requests: project details, then its
     * JSON from the project's URL. The progress dialog is hidden at each end point: success,
     * either error, or a null project.
     */
    private void createEventFromGuide(final String eventId) {
        this.showProgressDialog(true);
        final ProjectService service = ApiManager.getProjectService();
        service.fetchProject(eventId, new ResponseHandler<ProjectModel>() {
            @Override
            public HttpService.RequestHandle handle(final ProjectModel project) {

                if (project != null) {
                    ApiManager.getHttpService().requestString(project.getJsonUrl(),
                            null, null,
                            new HttpService.ResponseCallback<String>() {

                                @Override
                                public HttpService.RequestHandle onSuccess(String response) {
                                    showProgressDialog(false);

                                    // A fresh project records the remote event as its template,
                                    // with the remote page size, an empty event id, and the remote
                                    // title or a default title.
                                    ProjectModel eventModel = ProjectService.createProject();
                                    if (!TextUtils.isEmpty(project.getTitle())) {
                                        eventModel.setTitle(project.getTitle());
                                    } else {
                                        eventModel.setTitle(getString(R.string.title_my_first_event));
                                    }
                                    eventModel.setTemplateId(project.getEventId());
                                    eventModel.setJsonData(response);
                                    eventModel.setPageWidth(project.getPageWidth());
                                    eventModel.setPageHeight(project.getPageHeight());
                                    eventModel.setEventId("");
                                    // The guide counts as shown only when the project saved; then
                                    // the editor opens with source "create_from_guide".
                                    if (ApiManager.getProjectService().saveProject(eventModel)) {
                                        PrefsUtil.putBooleanPref(getApplicationContext(), KEY_GUIDE_SHOWN, true);
                                        EditorActivity.openWithSource(MainActivity.this,
                                                eventModel, "create_from_guide");
                                    } else {
                                        ToastUtil.showText(MainActivity.this, "打开失败!");
                                    }
                                    return null;
                                }

                                @Override
                                public HttpService.RequestHandle onError(String msg, int code) {
                                    ToastUtil.show(
                                            MainActivity.this,
                                            R.string.msg_network_error);
                                    showProgressDialog(false);
                                    return null;
                                }
                            });
                } else {
                    ToastUtil.show(MainActivity.this, R.string.msg_data_error);
                    showProgressDialog(false);
                }
                return null;
            }
        });
    }

    @Override
    public void onVisibilityChanged(boolean visible) {

    }

    @Override
    public boolean handle(Throwable e) {
        return false;
    }

    /**
     * Saves currentTab under the same key used for the launch extra.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_TAB_INDEX, currentTab);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Keeps the current value when the bundle lacks the key; the tab is applied through
        // enqueueTask, with the tab value used as progress.
        currentTab = savedInstanceState.getInt(EXTRA_TAB_INDEX, currentTab);
        this.enqueueTask(new Runnable() {
            @Override
            public void run() {
                setCurrentTab(currentTab);
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A REOPEN intent replaces this instance with a fresh launch at tab 0.
        boolean reopen = intent.getBooleanExtra(EXTRA_REOPEN, false);
        if (reopen) {
            this.finish();
            launchAtTab(this, 0);
            return;
        }
        // Maps the tab index to progress as in onCreate: TAB_STORE goes to progress 0,
        // TAB_PERSONAL to progress 1. Any other value, including -1 for a missing extra, stays in
        // currentTab and the panels do not move.
        currentTab = intent.getIntExtra(EXTRA_TAB_INDEX, -1);
        if (currentTab == TAB_STORE) {
            setCurrentTab(TAB_PERSONAL);
        } else if (currentTab == TAB_PERSONAL) {
            setCurrentTab(TAB_STORE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs 200 ms after start. The prompts are tried in order and the first one that returns
        // true ends the chain, so at most one appears per start.
        this.postDelayedTask(new Runnable() {
            @Override
            public void run() {
                if (unsavedWorkPrompter == null) {
                    unsavedWorkPrompter = new UnsavedWorkPrompter(MainActivity.this);
                }
                if (unsavedWorkPrompter.promptArtistCertification()) {
                    return;
                }
                if (unsavedWorkPrompter.promptEditingWorkAudit()) {
                    return;
                }
                if (unsavedWorkPrompter.promptUnsavedProject()) {
                    return;
                }

                // 新手导航
                if (shouldShowNewerGuide()) {
                    LogHelper.Logger.debug("BaseActivity", "shouldShowNewerGuide");
                    enqueueTask(new Runnable() {
                        @Override
                        public void run() {
                            loadNewerLead();
                        }
                    });
                } else {
                    LogHelper.Logger.debug("BaseActivity", "shouldShowNewerGuide=false");
                    checkSdcardWritable();
                    onGuideChecked();
                }
            }
        }, 200);
    }

    @Override
    protected void onStop() {
        // Closes any open prompt and drops the prompter; onStart makes a new one.
        if (unsavedWorkPrompter != null) {
            unsavedWorkPrompter.dismissPrompt();
            unsavedWorkPrompter = null;
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Returns false when not logged in, when no editing project id is stored or when that project
     * is not found. Otherwise shows a non-cancellable dialog about the unsaved project and returns
     * true.
     */
    protected boolean refresh() {

        if (!ApiManager.getUserService().isLoggedIn()) {
            return false;
        }
        // Dismissing the previous dialog first keeps at most one such dialog on screen.
        if (this.unsavedDraftDialog != null) {
            unsavedDraftDialog.dismiss();
            unsavedDraftDialog = null;
        }
        String editingId = EditorController.getEditingProjectId(this);

        LogHelper.Logger.info("MainActivity", "未保存的项目:" + editingId);
        if (!TextUtils.isEmpty(editingId)) {
            final ProjectModel project = ApiManager.getProjectService().getProject(editingId);
            if (project == null) {
                return false;
            }
            final File dataFile = new File(
                    ProjectService.getProjectDir(project), "data.json");
            // A version-1 project with no copied id is labelled for deletion rather than cancel,
            // and is deleted on cancel instead of having its draft saved.
            final boolean existCopy = project.getVersion() == 1
                    && project.getCopiedId() == null;
            unsavedDraftDialog = new CustomDialog(MainActivity.this)
                    .setMessage(getString(R.string.msg_unsaving_event_tip))
                    .setTitleText(getString(R.string.title_tip))
                    .setNeutralButton(R.string.text_edit, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // If reading data.json fails, the project keeps its current JSON
                                // and the editor still opens in restore mode.
                                String jsonData = FileUtils.readFile(dataFile);
                                project.setJsonData(jsonData);
                            } catch (IOException e) {
                                LogHelper.Logger.error("MainActivity", "读取未保存的数据失败", e);
                            }
                            project.setHasDraft(true);
                            EditorActivity.openRestore(MainActivity.this, project, true);
                        }
                    })
                    .setPositiveButton(existCopy ? R.string.text_delete : R.string.text_cancel, null);
            final boolean hasOldVersion = existCopy;

            // On cancel the editing id is cleared first, so the dialog is not offered again; the
            // project is then deleted or its non-empty draft saved.
            unsavedDraftDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    ProjectService.clearEditingProjectId(
                            MainActivity.this.getApplicationContext());
                    if (hasOldVersion) {
                        ApiManager.getProjectService().deleteProject(project, (HttpService.ResponseCallback) null);
                    } else {
                        try {
                            String draft = FileUtils.readFile(dataFile);
                            if (!TextUtils.isEmpty(draft)) {
                                project.setJsonData(draft);
                                project.setHasDraft(true);
                                ApiManager.getProjectService().saveProject(project);
                            }
                        } catch (Exception e) {
                            LogHelper.Logger.error("MainActivity", "读取草稿数据失败", e);
                        }
                    }
                }
            });
            unsavedDraftDialog.show();
            unsavedDraftDialog.setCanceledOnTouchOutside(false);
            unsavedDraftDialog.setCancelable(false);
            return true;

        } else {
            return false;
        }
    }

    @Override
    public void onConnectivityChanged(boolean wifiConnected, boolean mobileConnected) {
        // Any connection refreshes both fragments; losing every connection only shows a toast.
        if (wifiConnected || mobileConnected) {
            if (storeFragment != null) {
                storeFragment.refresh(); // 刷新商店页面
            }
            if (personalFragment != null) {
                personalFragment.refresh();
            }
        } else {
            Toast.makeText(this, "网络连接已断开", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onProjectPicked2(ProjectModel pickedModel) {
        super.onProjectPicked2(pickedModel);
    }

    @Override
    public void onCancelPick() {

    }

    @Override
    protected TemplateListFragment getTemplateListFragment() {
        return null;
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected String getPageName() {
        return "主页";
    }

    /**
     * Gives the current fragment the chance to take the back press by posting collapseRunnable; if
     * it declines, the collapse-or-exit logic runs at once.
     */
    @Override
    public void onBackPressed() {

        boolean handle = false;

        if (this.currentTab == TAB_STORE) {
            handle = storeFragment.postRunnable(collapseRunnable);
        } else if (this.currentTab == TAB_PERSONAL) {
            handle = personalFragment.postRunnable(collapseRunnable);
        }

        if (handle) {
            return;
        }

        this.handleBackExit();
    }

    /**
     * Shows the handle and personal panel again. If the panels are not at progress 1, the first
     * press animates them there; once at 1, a second press within 3000 ms locks the app and
     * finishes, otherwise a hint toast appears.
     */
    protected void handleBackExit() {

        dragHandle.setVisibility(View.VISIBLE);
        mineLayout.setVisibility(View.VISIBLE);

        if (this.dragProgress != 1f) {
            MainActivity.this.animateDragProgress(dragProgress, 1f, 200);
            return;
        }

        long now = System.currentTimeMillis();
        if (now - lastBackPressTime < 3000) {
            LockManager.getInstance(this).setLocked(true);
            System.gc();
            super.onBackPressed();
        } else {
            ToastUtil.show(this, R.string.msg_press_back_again_to_exit);
        }
        // Updated on every press that reaches the timing check, so the window is measured from the
        // latest one.
        lastBackPressTime = now;
    }

    @Override
    protected boolean isLockEnabled() {
        return false;
    }

    /**
     * Jumps to progress 1, TAB_STORE's value, then hides the handle and personal panel so they
     * cannot be dragged.
     */
    public void resetToStoreTab() {
        setCurrentTab(TAB_STORE);

        dragHandle.setVisibility(View.GONE);
        mineLayout.setVisibility(View.GONE);
    }

    @Override
    public void onLoadStarted() {
        // Posting runs the change on the UI thread after the current message finishes.
        mineLayout.post(new Runnable() {
            @Override
            public void run() {

                dragHandle.setVisibility(View.VISIBLE);
                mineLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onLoadFinished() {
        // The reset is queued only while currentTab equals TAB_STORE; onLoadStarted makes the
        // views visible again.
        if (currentTab == TAB_STORE) {

            mineLayout.post(new Runnable() {
                @Override
                public void run() {
                    resetToStoreTab();
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are passed on to PermissionManager after the base class handles them.
        PermissionManager.getInstance().onRequestPermissionsResult(permissions, grantResults);
    }
}
