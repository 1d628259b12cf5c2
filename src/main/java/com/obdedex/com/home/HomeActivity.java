/*
 * Builds the app's four-tab home screen: a pager over a fixed list of four fragments (cover,
 * world, market, account), tab icons that follow the current page, and a create panel that opens
 * from the add button. The tab click handlers, onNewIntent and the launch helpers move the pager.
 * The page-change listener then updates icon selection and tells fragments when they are shown or
 * hidden. A FloatTipManager queues one onboarding tip per tab; it pauses while the panel is open
 * and advances after touches and after the panel closes. HomePresenter drives red dots and event
 * entrances through the HomeView callbacks. Back presses go first to the current fragment, then to
 * a three-second double-press exit.
 */
package com.obdedex.com.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.obdedex.com.AppInitializer;
import com.obdedex.com.R;
import com.obdedex.com.account.AccountFragment;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.book.BookManager;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.common.ButterKnifeActivity;
import com.obdedex.com.common.dialog.CustomDialog;
import com.obdedex.com.common.fragment.BaseFragment;
import com.obdedex.com.common.widget.FloatTipManager;
import com.obdedex.com.common.widget.FloatTipView;
import com.obdedex.com.common.widget.MyViewPager;
import com.obdedex.com.myevents.cover.NewCoverFragment;
import com.obdedex.com.myevents.setting.lock.LockManager;
import com.obdedex.com.myevents.sharebook.model.EventEntranceModel;
import com.obdedex.com.myevents.sharebook.ui.InvateMemberActivity;
import com.obdedex.com.myevents.sharebook.ui.fragment.EventEntranceFragment;
import com.obdedex.com.noticecenter.RedDotNumEvent;
import com.obdedex.com.store.ui.MarketFragment;
import com.obdedex.com.store.ui.TemplateCenterActivity;
import com.obdedex.com.trend.view.activitys.TrendPostActivity;
import com.obdedex.com.ui.LoginDialog;
import com.obdedex.com.ui.UnsavedWorkPrompter;
import com.obdedex.com.util.KeyboardUtils;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.Logger;
import com.obdedex.com.util.permission.PermissionManager;
import com.obdedex.com.util.upgrade.UpgradeInstallEvent;
import com.tencent.bugly.crashreport.CrashReport;

import rx.Subscription;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeActivity extends ButterKnifeActivity implements View.OnClickListener, HomePresenter.HomeView {

    /**
     * Request codes checked in onActivityResult; each one picks which fragment update or dialog
     * follows a RESULT_OK.
     */
    public static final int REQUEST_REFRESH = 1;
    public static final int REQUEST_ACCOUNT_INFO = 2;
    public static final int REQUEST_CREATE_BOOK = 3;

    /**
     * Each key is used both as a tip name in showTabTips and as the argument to dismissTip in that
     * tab's click handler, so renaming only one side leaves that tip undismissed.
     */
    public static final String TAB_WORLD_TIP_KEY = "tab_world_tip";
    public static final String TAB_CREATE_TIP_KEY = "tab_create_tip";
    public static final String TAB_STORE_TIP_KEY = "tab_store_tip";
    public static final String TAB_MINE_TIP_KEY = "tab_mine_tip";
    FragmentStatePagerAdapter pagerAdapter;
    /**
     * Position in this list is the pager position: 0 cover, 1 world, 2 market, 3 account.
     * tabViews, the tab click handlers and onBackPressed all index by it.
     */
    List<BaseFragment> fragments;
    Subscription bindingHolder;
    @BindView(R.id.my_pager)
    MyViewPager mViewPager;
    @BindView(R.id.image_add)
    ImageView mAddImage;
    @BindView(R.id.layout_space)
    LinearLayout mLayoutSpace;
    @BindView(R.id.layout_store)
    LinearLayout mLayoutStore;
    @BindView(R.id.layout_mine)
    RelativeLayout mLayoutMine;
    @BindView(R.id.layout_world)
    RelativeLayout mLayoutWorld;
    @BindView(R.id.image_space)
    ImageView mImageSpace;
    @BindView(R.id.image_store)
    ImageView mImageStore;
    @BindView(R.id.image_mine)
    ImageView mImageMine;
    @BindView(R.id.image_world)
    ImageView mImageWorld;
    @BindView(R.id.world_red_view)
    View worldRedView;
    @BindView(R.id.mine_red_view)
    View mineRedView;
    private BaseFragment worldFragment;
    private NewCoverFragment coverFragment;

    private BaseFragment marketFragment;

    private AccountFragment accountFragment;

    private HomePresenter presenter;
    private UnsavedWorkPrompter dialogHelper;

    private FloatTipManager tipManager;
    /**
     * Time in milliseconds of the last back press that reached the double-press check; zero before
     * any press.
     */
    private long lastBackPressTime;

    public static int defaultTab = 3;
    /**
     * Overwritten from the "tabIndex" extra in onNewIntent, which gives -1 when the extra is
     * absent.
     */
    private int selectedTab = 1;

    /**
     * Tab icons, indexed the same way as fragments and filled in setupPages; onPageSelected marks
     * the one at the new position.
     */
    private View[] tabViews = new View[4];

    public static final String CREATE_SOURCE_TAB_BAR = "create_from_TABBAR";

    /**
     * Keeps the tab icons and fragment visibility in step with the pager.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        // Position last reported as visible. It starts at -1, so the first settled page is
        // reported shown and no fragment is reported hidden.
        int lastSelectedPosition = -1;

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // Clears all four icons first, so only the icon for the new position ends up selected.
            showLoading();
            View view = tabViews[position];
            if (view != null) {
                view.setSelected(true);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
            int position = mViewPager.getCurrentItem();
            // Visibility is reported only when scrolling has settled and the position has really
            // changed. For example, a move from 0 to 2 shows fragment 2, hides fragment 0, then
            // stores 2.
            if (i == ViewPager.SCROLL_STATE_IDLE && lastSelectedPosition != position) {
                BaseFragment fragment = fragments.get(position);
                if (fragment != null) {
                    fragment.onVisibilityChanged(true);
                }
                if (lastSelectedPosition >= 0) {
                    fragment = fragments.get(lastSelectedPosition);
                    if (fragment != null) {
                        fragment.onVisibilityChanged(false);
                    }
                }
                lastSelectedPosition = position;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        presenter = new HomePresenter(this, this);

        // showTabTips runs after setupPages, so coverFragment already exists when it is handed the
        // tip manager.
        setupPages();

        presenter.start();

        showTabTips();

    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The event is dispatched first. On finger-up, the next tip is shown 100 ms later unless
        // the create panel is visible. The runnable rechecks both fields because onDestroy or
        // unbinding may have cleared them by then.
        boolean handled = super.dispatchTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // 触摸事件完成后调用
            if (tipManager != null) {
                mLayoutCreateComment.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mLayoutCreateComment == null || tipManager == null) {
                            return;
                        }

                        if (mLayoutCreateComment.getVisibility() != View.VISIBLE) {
                            tipManager.showNext();
                        }
                    }
                }, 100);
            }
        }

        return handled;
    }

    private void showTabTips() {
        tipManager = new FloatTipManager(this, "home");
        // Auto show is off, so tips appear only when this class calls showNext: after the 200 ms
        // setup below, after a touch, and after the create panel closes.
        tipManager.setAutoShowNext(false);
        // The cover fragment gets the same manager instance that the tab tips use.
        if (coverFragment != null) {
            coverFragment.setTipManager(tipManager);
        }
        // Tips are queued 200 ms later. The runnable reads the field again because onDestroy may
        // have released and nulled the manager in the meantime.
        runDelayed(new Runnable() {
            @Override
            public void run() {
                FloatTipManager tipManager = HomeActivity.this.tipManager;
                if (tipManager == null) {
                    return;
                }

                // Each tip's name matches the key its tab dismisses. Each tip is anchored to its
                // tab icon; only the create tip keeps the default indicator position.
                FloatTipView tipView = tipManager.addTip();
                // Each tip name equals the key passed to dismissTip when its tab is opened.
                tipView.setName(TAB_WORLD_TIP_KEY);
                tipView.setText("从这里发现有趣的「新世界」");
                tipView.setTipDirection(0);
                tipView.setIndicatorPosition(0.1f);
                tipView.showAnchored(mImageWorld, 0, 0);

                tipView = tipManager.addTip();
                tipView.setName(TAB_CREATE_TIP_KEY);
                tipView.setText("这里可以「创建手帐」和「发布动态」");
                tipView.setTipDirection(0);
                tipView.showAnchored(mAddImage, 0, 0);

                tipView = tipManager.addTip();
                tipView.setName(TAB_STORE_TIP_KEY);
                tipView.setText("有空逛逛「集市」，总会有你喜欢的~");
                tipView.setTipDirection(0);
                tipView.setIndicatorPosition(0.8f);
                tipView.showAnchored(mImageStore, 0, 0);

                tipView = tipManager.addTip();
                tipView.setName(TAB_MINE_TIP_KEY);
                tipView.setText("「我的」和「设置」都搬到这里啦~");
                tipView.setTipDirection(0);
                tipView.setIndicatorPosition(0.95f);
                tipView.showAnchored(mImageMine, 0, 0);
                // The first tip is shown only after all four are queued.
                tipManager.showNext();
            }
        }, 200);
    }

    private void setupPages() {
        // The order of these adds defines the pager positions that the rest of the class assumes.
        fragments = new ArrayList<>();
        coverFragment = new NewCoverFragment();
        worldFragment = new WorldFragment();
        marketFragment = MarketFragment.newInstance("store", "long");
        accountFragment = new AccountFragment();

        fragments.add(coverFragment);
        fragments.add(worldFragment);
        fragments.add(marketFragment);
        fragments.add(accountFragment);

        tabViews[0] = mImageSpace;
        tabViews[1] = mImageWorld;
        tabViews[2] = mImageStore;
        tabViews[3] = mImageMine;

        mViewPager.addOnPageChangeListener(pageChangeListener);
        // The adapter reads straight from the fragments list, and getCount follows its size, so
        // clearing the list in onDestroy leaves the adapter with zero pages.
        pagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int arg0) {
                return getFragment(arg0);
            }

            public BaseFragment getFragment(int arg0) {
                return fragments.get(arg0);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

        };

        // A failure while attaching the adapter is logged and reported to the crash service, and
        // setup continues past it.
        try {
            mViewPager.setAdapter(pagerAdapter);
        } catch (Throwable e) {
            Logger.error("BaseActivity", "initPageAdapter", e);
            CrashReport.postCatchedException(e);
        }

        // The limit of 5 is above the four pages, so each page stays attached once created instead
        // of being torn down and restored by the state adapter.
        mViewPager.setOffscreenPageLimit(5);

        // The pager is still on page 0 here, so spaceClicked returns at once and tracks nothing;
        // the space icon is then selected by hand.
        spaceClicked(null);
        mImageSpace.setSelected(true);
        // The book and moment entries and the panel background all route to onClick.
        mImageBook.setOnClickListener(this);
        mImageMoment.setOnClickListener(this);
        mLayoutCreateComment.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both red-dot endpoints are checked again on every resume.
        RedDotNumEvent.checkRedDot("api/message/reddot");
        RedDotNumEvent.checkRedDot("api/message/reddot/friend");

        // The guard avoids registering twice, since EventBus rejects a second registration of the
        // same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (presenter != null) {
            presenter.checkNewerGuide();
        }

    }

    @Override
    protected void onPause() {
        if (presenter != null) {
            presenter.onPause();
        }
        // Unregistered on every pause, so onUpgrade is received only while the activity is
        // resumed.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpgrade(UpgradeInstallEvent e) {
        presenter.showGuide(this);
    }

    /**
     * Deselects all four tab icons; onPageSelected calls it right before selecting the icon for
     * the new page.
     */
    public void showLoading() {
        mImageSpace.setSelected(false);
        mImageStore.setSelected(false);
        mImageMine.setSelected(false);
        mImageWorld.setSelected(false);
    }

    /**
     * The tab handlers share one pattern: return if already on that page, jump without smooth
     * scrolling, dismiss that tab's tip, and track a stat event. The space tab has no tip to
     * dismiss.
     */
    public void spaceClicked(View v) {
        if (mViewPager.getCurrentItem() == 0) {
            return;
        }
        mViewPager.setCurrentItem(0, false);

        // 统计热点事件
        StatUtil.trackEvent(this, "EVENT_CLICK_TAB_HOMEPAGE");
    }

    public void worldClicked(View v) {
        if (mViewPager.getCurrentItem() == 1) {
            return;
        }
        mViewPager.setCurrentItem(1, false);
        if (tipManager != null) {
            tipManager.dismissTip(TAB_WORLD_TIP_KEY);
        }

        // 统计热点事件
        StatUtil.trackEvent(this, "EVENT_ACTIVE_SQUARE");
    }

    /**
     * The add icon keeps its rotated end state (fill-after) until the reverse animation in
     * addClickedClose. Tips are paused so none appears over the open panel.
     */
    public void addClickedOpen(View v) {
        // 创建按钮动画
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.trend_turn_right);
        animation.setInterpolator(new android.view.animation.LinearInterpolator());
        // 动画结束后保持状态
        animation.setFillAfter(true);
        mAddImage.startAnimation(animation);
        // 显示创建主菜单
        showCreatePanel();

        if (tipManager != null) {
            tipManager.pause();
            tipManager.dismissTip(TAB_CREATE_TIP_KEY);
        }
    }

    @BindView(R.id.layout_create_comment)
    LinearLayout mLayoutCreateComment;
    @BindView(R.id.image_add_new)
    ImageView mImageAddNew;
    @BindView(R.id.image_book)
    ImageView mImageBook;
    @BindView(R.id.image_moment)
    ImageView mImageMoment;

    /**
     * Resumes the tip manager before the reverse animation; the next tip itself waits for the end
     * action in hideCreatePanel.
     */
    public void addClickedClose(View v) {

        if (tipManager != null) {
            tipManager.resume();
        }

        // 创建按钮动画
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.trend_turn_left);
        animation.setInterpolator(new android.view.animation.LinearInterpolator());
        // 动画结束后保持状态
        animation.setFillAfter(true);
        mAddImage.startAnimation(animation);
        // 隐藏创建主菜单
        hideCreatePanel();
    }

    /**
     * 展示创建主菜单
     */
    private void showCreatePanel() {
        // Alpha is reset to 0 before fading to 1 over 300 ms, so the panel always fades in from
        // transparent.
        mLayoutCreateComment.setVisibility(View.VISIBLE);
        // 用alpha动画
        mLayoutCreateComment.setAlpha(0);
        mLayoutCreateComment.animate().alpha(1).setDuration(300).start();

        // 统计热点事件
        StatUtil.trackEvent(this, "EVENT_ACTIVE_TAB_CREATE");
    }

    /**
     * 隐藏创建主菜单
     */
    private void hideCreatePanel() {
        // The panel stays VISIBLE during the 300 ms fade. Only the end action sets it GONE and
        // shows the next tip, so dispatchTouchEvent and onClick still treat it as open during the
        // fade.
        mLayoutCreateComment.animate()
                .alpha(0)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        mLayoutCreateComment.setVisibility(View.GONE);
                        if (tipManager != null) {
                            tipManager.showNext();
                        }
                    }
                })
                .setDuration(300)
                .start();
    }


    public void storeCliked(View v) {
        if (mViewPager.getCurrentItem() == 2) {
            return;
        }
        mViewPager.setCurrentItem(2, false);
        if (tipManager != null) {
            tipManager.dismissTip(TAB_STORE_TIP_KEY);
        }

        // 统计热点事件
        StatUtil.trackEvent(this, "EVENT_CLIKE_STORE");
    }

    public void mineClicked(View v) {
        if (mViewPager.getCurrentItem() == 3) {
            return;
        }
        mViewPager.setCurrentItem(3, false);
        if (tipManager != null) {
            tipManager.dismissTip(TAB_MINE_TIP_KEY);
        }

        // 统计热点事件
        StatUtil.trackEvent(this, "EVENT_ACTIVE_ME");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Each branch acts only on RESULT_OK; any other result code falls through without effect.
        if (requestCode == REQUEST_REFRESH && resultCode == RESULT_OK) {
            accountFragment.refreshSession();
        } else if (requestCode == REQUEST_ACCOUNT_INFO && resultCode == RESULT_OK) {
            // On RESULT_OK the result intent is expected to carry a Map<String, Object> under
            // "info"; a missing map is ignored.
            Map<String, Object> info = (Map<String, Object>) data.getSerializableExtra("info");
            if (info == null) {
                return;
            }
            accountFragment.onUserInfoChanged(info);
        }
        else if(requestCode == REQUEST_CREATE_BOOK && resultCode == RESULT_OK){
            // If the result carries no book, no dialog is shown. Otherwise the positive button
            // opens the invite screen for that book.
            final Book book = data.getParcelableExtra("book");
            if(book == null){
                return;
            }
            CustomDialog dialog = new CustomDialog(this);
            dialog.setTitle(R.string.text_create_book_success);
            dialog.setMessage("马上邀请好友，一起记录美好瞬间");
            dialog.setPositiveButton("邀请好友", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    InvateMemberActivity.start(HomeActivity.this, book);
                }
            }).setNegativeButton("稍后再说", null)
                    .show();
        }
    }

    public static void launch(Activity activity) {
        // Opens the home screen at tab 0.
        launchAtTab(activity, 0);
    }

    /**
     * 跳转到Homeactivity Tab位置
     *
     * @param activity
     */
    public static void launchAtTab(Activity activity, int tab) {
        // CLEAR_TOP removes activities stacked above an existing home instance. onCreate never
        // reads "tabIndex"; only onNewIntent applies it.
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.putExtra("tabIndex", tab);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * 跳转到主界面新任务(针对非activity跳转)
     *
     * @param context
     * @param tab     位置
     */
    public static void launchAtTabNewTask(Context context, int tab) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("tabIndex", tab);
        // NEW_TASK is required when starting an activity from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void restartHome(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("tabIndex", 0);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The REOPEN flag makes a running instance's onNewIntent finish itself and launch a fresh
        // home at tab 0.
        intent.putExtra(REOPEN_EXTRA, true);
        context.startActivity(intent);
    }

    private static final String REOPEN_EXTRA = "REOPEN";

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra(REOPEN_EXTRA, false)) {
            finish();
            launchAtTab(this, 0);
            return;
        }
        // A missing index gives -1, which leaves the current tab unchanged.
        selectedTab = intent.getIntExtra("tabIndex", -1);
        if (selectedTab >= 0) {
            setCurrentTab(selectedTab);
        }
    }

    public void setCurrentTab(int pos) {
        // Guarded because the pager field is nulled when the bindings are released.
        if (mViewPager != null) {
            mViewPager.setCurrentItem(pos, false);
        }
    }

    /**
     * 打开模板中心
     *
     * @param isPaging
     */
    private void openTemplateCenter(final boolean isPaging, final String source) {
        // When logged out, shows the login dialog. A null message in the login result is treated
        // as success and retries with the same arguments; a non-null message is shown as a toast.
        if (!ApiManager.getUserSession().isLoggedIn() && !isFinishing()) {
            LoginDialog dialog = new LoginDialog(this);
            dialog.setOwnerActivity(this);
            dialog.showIfNotLoggedIn();
            ToastUtil.show(this, R.string.msg_login_please);
            dialog.setCallback(new LoginDialog.LoginResultListener() {
                @Override
                public void onLoginResult(String message) {
                    if (message == null) {
                        openTemplateCenter(isPaging, source);
                    } else {
                        ToastUtil.showText(null, message);
                    }
                }
            });
            return;
        }
        // With isPaging true, the current book from BookManager is passed along.
        if (isPaging) {
            TemplateCenterActivity.startWithBook(this, source, "long", BookManager.getCurrentBook());
        } else {
            TemplateCenterActivity.startPaging(this, source);
        }
    }

    @Override
    public void onClick(View v) {
        // A click on the panel background does nothing in either branch. Its listener only keeps
        // the click from reaching views underneath.
        switch (v.getId()) {
            case R.id.layout_create_comment:
                if (mLayoutCreateComment.getVisibility() == View.VISIBLE) {
                    return;
                }
                break;
            // Both menu entries close the panel after starting their screen.
            case R.id.image_book:
                openTemplateCenter(true, CREATE_SOURCE_TAB_BAR);
                addClickedClose(null);
                break;
            case R.id.image_moment:
                TrendPostActivity.start(this);
                addClickedClose(null);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.getInstance().onRequestPermissionsResult(permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // The current fragment is handed exitConfirmAction, which runs exitOnDoubleBack; a true
        // return ends back handling here.
        if (fragments.get(mViewPager.getCurrentItem()).postRunnable(exitConfirmAction)) {
            return;
        }
        exitOnDoubleBack();


    }

    /**
     * 两次返回退出
     */
    protected void exitOnDoubleBack() {
        // An open create panel is closed instead of counting as a back press, and
        // lastBackPressTime is left unchanged.
        if (mLayoutCreateComment.getVisibility() == View.VISIBLE) {
            addClickedClose(mImageAddNew);
            return;
        }

        // For example, presses at 10000 and 12500 ms differ by 2500, which is under 3000, so the
        // second press exits. Presses at 10000 and 13000 differ by exactly 3000, so only the toast
        // appears. The timestamp is stored on every pass, so each toast starts a new window.
        long ts = System.currentTimeMillis();
        if (ts - lastBackPressTime < 3000) {
            System.gc();

            try {
                // If the framework back handling throws, the trace is printed and the activity is
                // finished directly.
                super.onBackPressed();
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }

            LockManager.getInstance(this).setLocked(true);

            // When AppInitializer.patchReady is set, the whole process is ended after the normal
            // back handling.
            if (AppInitializer.patchReady) {
                System.exit(0);// 退出
                android.os.Process.killProcess(android.os.Process.myPid()); // 彻底杀死退出
            }

        } else {
            ToastUtil.show(this, R.string.msg_press_back_again_to_exit);
        }

        lastBackPressTime = ts;
    }

    /**
     * 返回后退出runnable
     */
    private final Runnable exitConfirmAction = new Runnable() {
        @Override
        public void run() {
            exitOnDoubleBack();
        }
    };

    @Override
    protected void onDestroy() {
        // Clears the shared fragment list and releases the tip manager; delayed runnables check
        // tipManager for null before using it.
        if (fragments != null) {
            fragments.clear();
        }
        if (tipManager != null) {
            tipManager.release();
            tipManager = null;
        }

        coverFragment = null;
        accountFragment = null;
        worldFragment = null;
        marketFragment = null;

        KeyboardUtils.release(pagerAdapter);
        pagerAdapter = null;

        super.onDestroy();

        // The presenter is detached only after the framework teardown has run.
        if (presenter != null) {
            presenter.detach();
        }
    }

    @Override
    protected boolean isLockEnabled() {
        return true;
    }

    @Override
    public void setNoticeRedDot(boolean state) {
        if (worldRedView != null) {
            // Null-checked because the bound view fields are cleared on unbind.
            worldRedView.setVisibility(state ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setNewFriendRedDot(boolean state) {
        if (mineRedView == null) {
            return;
        }
        mineRedView.setVisibility(state ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showEntrance(final EventEntranceModel entrance) {
        // The fragment is added without a container. commitAllowingStateLoss lets the commit go
        // through even after state has been saved, at the cost of dropping it on restore. The
        // commit is asynchronous, so the listener is set before the fragment is attached.
        EventEntranceFragment fragment = EventEntranceFragment.newInstance(entrance);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(fragment, EventEntranceFragment.class.getSimpleName());
        fragmentTransaction.commitAllowingStateLoss();
        fragment.setEntranceListener(new EventEntranceFragment.OnEntranceClickListener() {
            @Override
            public void onClick(Dialog dialog) {
                // The presenter handles the click before the dialog is dismissed.
                presenter.onEntranceClick(entrance);
                dialog.dismiss();
            }
        });
    }

    @Override
    public void showEntranceIcon(EventEntranceModel entrance) {
        // 展示事件入口
        coverFragment.showEventEntrance(entrance);
    }

    /**
     * Empty: this screen has no view for the entrance dot or the settings dot.
     */
    @Override
    public void setEntranceDotVisible(boolean visible) {
    }

    @Override
    public void setSettingsRedDot(boolean visible) {
    }

    @Override
    protected boolean needLogin() {
        return false;
    }
}
