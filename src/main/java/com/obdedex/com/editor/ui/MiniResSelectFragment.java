/*
 * Hosts a ViewPager of resource pages in a panel that slides up from the bottom and switches
 * between a compact strip (mini mode) and a full-screen grid (full mode), animating the content
 * view's bounds between the two. Subclasses supply the page count, titles and page views, and load
 * data in onSyncData; each page's load status is kept in a SparseIntArray so that only empty or
 * failed pages are requested again. The usual order is: init finds the views and parks the content
 * below the screen, onInitialized builds the default adapter, and onResume calls showAnim, which
 * first resets to mini mode through onBeforeShow and then slides the panel in. The expand button
 * leads to expandFullPanel and then setToFullMode; collapseFullPanel leads back to setToMiniMode,
 * and hideAnim slides the panel out and ends in onHidden. mShowAnimator is reused by the show,
 * expand and collapse animations, so each of them cancels whatever is still running first.
 */
package com.obdedex.com.editor.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obdedex.com.R;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.common.fragment.BaseFragment;
import com.obdedex.com.common.widget.rv.MyGridLayoutManager;
import com.obdedex.com.editor.EditorController;
import com.obdedex.com.util.log.Lg;
import com.umeng.analytics.MobclickAgent;

/**
 * 可缩放的小面板
 */
public abstract class MiniResSelectFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "EditorResSelectFragment";
    private LayoutInflater mLayoutInflater;

    /**
     * view page items
     */
    protected SparseArray<View> mPagerContents;
    /**
     * Bottom margin of the root view in mini mode, read from a dimension in init; the expand
     * animation grows the root's bottom by this amount and the collapse animation shrinks it back.
     */
    private int mMiniMarginBottom;
    /**
     * Last non-match-parent height of the content view, cached by getMiniContentHeight so mini
     * mode can restore it after full mode has set MATCH_PARENT.
     */
    private int mMiniContentHeight;
    /**
     * The mode flag read by the default adapter's getCount and getPageTitle, so the adapter must
     * be notified whenever it changes; setFullExpanded does that.
     */
    private boolean mFullExpanded;
    /**
     * The sliding panel: its translationY drives show and hide, and its top edge drives expand and
     * collapse.
     */
    protected View mContentView;
    /**
     * Only one of the two title bars is visible at a time; mini mode shows this one and full mode
     * shows mFullTitleBar.
     */
    protected ViewGroup mMiniTitleBar;
    protected ViewGroup mFullTitleBar;

    /**
     * Both tab layouts follow the same pager; the full one is hidden whenever there is at most one
     * page.
     */
    protected TabLayout mMiniTabLayout;
    protected TabLayout mFullTabLayout;

    protected View mTitleBarLayout;

    protected ViewPager mViewPager;
    protected PagerAdapter mPagerAdapter;
    /**
     * Loading indicator, switched only through toggleProgress.
     */
    private View mProgressView;
    /**
     * Shows the selected count and also acts as the done button handled in onClick.
     */
    private TextView mSelectCountView;

    /**
     * Shared by the slide-in, expand and collapse animations; only the slide-in end listener sets
     * it back to null.
     */
    private ObjectAnimator mShowAnimator;
    /**
     * Slide-out animator; it is cleared in its own end listener so a later hideAnim can start a
     * new one.
     */
    private ObjectAnimator mHideAnimator;
    /**
     * Extra listener run after the panel has started expanding from the expand button.
     */
    private View.OnClickListener mOnExpandClicked;
    private OnSelectedListener mOnSelectedListener;

    /**
     * Top padding held back when setFitsSystemWindow is called before the view exists; init
     * applies it.
     */
    private int mFitsSystemWindowTop;

    /**
     * When set, a tap on the root outside the content goes here instead of collapsing the panel.
     */
    private android.view.View.OnClickListener mOnOutsideClickListener;
    private ToggleButton mMultiSelectToggleButton;
    /**
     * Mirrors the multi-select toggle's checked state.
     */
    private boolean mMultiSelect;

    public boolean isFullExpanded() {
        return mFullExpanded;
    }

    /**
     * Acts only on a real change, and notifies the adapter because the page count and titles
     * depend on the mode. If the full-mode tab index is unset (below 0), or when leaving full
     * mode, the current item is clamped to the new last page: for example, at item 4 of 5 full
     * pages with 3 mini pages, it moves to item 2.
     */
    public void setFullExpanded(boolean fullExpanded) {
        if (mFullExpanded != fullExpanded) {
            mFullExpanded = fullExpanded;
            notifyPagerDataSetChanged();

            if (mFullExpanded && mFullTabIndex >= 0){
                mViewPager.setCurrentItem(mFullTabIndex);
            } else {
                if (mViewPager.getCurrentItem() > getPageCount() - 1) {
                    mViewPager.setCurrentItem(getPageCount() - 1);
                }
            }
        }
    }

    /**
     * Jumps to the page whose index is stored as an Integer tag on the clicked view; views
     * carrying any other tag are ignored.
     */
    private final View.OnClickListener mOnTabClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() instanceof Integer) {
                final int index = (Integer) v.getTag();
                mViewPager.setCurrentItem(index);
            }
        }
    };

    /**
     * The order of these values matters: syncData reloads any page whose status is below
     * STATE_LOADING, which means EMPTY (0) and ERROR (-1). An unknown page reads as 0 from the
     * SparseIntArray, so it counts as EMPTY.
     */
    public static final int STATE_EMPTY = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_LOADING_MORE = 2;
    public static final int STATE_LOADED = 3;
    public static final int STATE_CACHE_LOADED = 4;
    public static final int STATE_ERROR = -1;

    /**
     * Load status keyed by page index; entries appear only once setPageState has been called for
     * that page.
     */
    private SparseIntArray mPageDataStatus = new SparseIntArray();

    /**
     * Duration in milliseconds shared by every panel, tab, footer and title-bar animation here.
     */
    public static final int ANIMATOR_DURATION = 200;

    /**
     * 当前面板所在全屏面板中的位置
     */
    private int mFullTabIndex = -1;

    /**
     * Shows the spinner only if this page is already loading. For a page that has never been
     * loaded the status is 0, and 0 < 1, so it is marked LOADING before onSyncData runs, so a
     * second call during the load sees LOADING and sends no second request. A LOADED page (3) is
     * skipped; an ERROR page (-1) is retried.
     */
    public void syncData(final int pageIndex) {
        final int status = mPageDataStatus.get(pageIndex);
        toggleProgress(status == STATE_LOADING);
        if (status < STATE_LOADING) {
            if (canLoadData(pageIndex)) {
                setPageState(pageIndex, STATE_LOADING);
                onSyncData(pageIndex);
            }
            Lg.d(TAG, "syncData:index=" + pageIndex + ", " + mPageDataStatus);
        }
    }

    /**
     * Loading is allowed only while the fragment is visible and the page is EMPTY or ERROR.
     */
    protected boolean canLoadData(int pos) {
        return isVisible() && getPageState(pos) <= STATE_EMPTY;
    }

    /**
     * Hook for subclasses to start loading a page; they report the outcome through setPageState.
     */
    protected void onSyncData(final int pageIndex) {

    }

    /**
     * Toggles the spinner only when the page being updated is the current page, so a background
     * page finishing does not hide the current page's progress.
     */
    protected void setPageState(int position, int status) {
        mPageDataStatus.put(position, status);
        if (mViewPager != null) {
            final int cur = mViewPager.getCurrentItem();
            if (cur == position) {
                toggleProgress(status == STATE_LOADING);
            }
        }
    }

    /**
     * Unknown pages return 0, which is STATE_EMPTY.
     */
    protected int getPageState(int position) {
        return mPageDataStatus.get(position);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment keeps this instance across configuration changes, so the page
        // statuses and listeners survive.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Lg.e(TAG, "onAttach");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume replays the slide-in, and that also resets the panel to mini mode through
        // onBeforeShow.
        showAnim();
        Lg.e(TAG, "onResume");
    }

    @Override
    protected boolean enablePageStat() {
        return false;
    }

    /**
     * Delegates closing to the editor's back handling; if no controller or editor exists, nothing
     * happens.
     */
    public void collapseSelf() {
        final EditorController editor = EditorController.getInstance();
        if (editor != null && editor.getEditor() != null) {
            editor.getEditor().requestBack();
        }
    }


    /**
     * The page statistics are switched from the mini name to the full name before the expand
     * animation starts.
     */
    public void performExpandContent() {

        onMiniPageEnd();

        onFullPageSatrt();

        expandFullPanel();
    }

    protected void onFullPageSatrt() {
        // The page name is the title plus a suffix; because getTitle returns null here, it starts
        // with "null" unless a subclass overrides getTitle.
        MobclickAgent.onPageStart(getTitle()+"-大面板");
    }

    /**
     * Applies the top inset at once if the view exists; otherwise it is stored and applied in
     * init.
     */
    public void setFitsSystemWindow(int top) {
        View view = getView();
        if (view != null) {
            view.setPadding(view.getPaddingLeft(), top, view.getPaddingRight(), view.getPaddingBottom());
        } else {
            mFitsSystemWindowTop = top;
        }
    }

    /**
     * 展开面板
     */
    protected void expandFullPanel() {
        // Does nothing without a view. The mode is switched first so the adapter's count and
        // titles change before the animation, and the full tab strip starts at scaleY 0 so the
        // update listener can grow it together with the panel.
        if (getView() != null && !isDetached()) {
            setFullExpanded(true);

            onExpandFullPanel();

            if (getPageCount() <= 1) {
                mFullTabLayout.setVisibility(View.GONE);
            } else {
                mFullTabLayout.setScaleY(0);
                mFullTabLayout.setVisibility(View.VISIBLE);
            }

            mFullTitleBar.setVisibility(View.VISIBLE);
            mMiniTitleBar.setVisibility(View.GONE);

            // Any running show or hide animation is cancelled so that two animators never drive
            // the content bounds at once.
            if (mShowAnimator != null && mShowAnimator.isRunning()) {
                mShowAnimator.cancel();
            }

            if (mHideAnimator != null && mHideAnimator.isRunning()) {
                mHideAnimator.cancel();
            }

            // Only the pager's direct children that are RecyclerViews are switched to the vertical
            // grid here; pageSelected handles the page that becomes current later.
            if (mViewPager != null) {
                int count = mViewPager.getChildCount();
                for (int i = 0; i < count; i++) {
                    View v = mViewPager.getChildAt(i);
                    if (v instanceof RecyclerView) {
                        setFullModeRecyclerViewLayoutManager((RecyclerView) v);
                    }
                }
            }

            // Moves the content's top edge up to the root's top padding, which is the
            // system-window inset applied by setFitsSystemWindow.
            mShowAnimator = ObjectAnimator.ofInt(mContentView, "top", getView().getPaddingTop());
            mShowAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    setToFullMode();
                }
            });

            // The root's bottom is captured once so each frame works from a fixed base: with
            // bottom 1800, margin 48 and fraction 0.5, the root's bottom becomes 1824.
            final int bottom = getView().getBottom();
            mShowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    getView().setBottom((int) (bottom + mMiniMarginBottom * valueAnimator.getAnimatedFraction()));

                    // The bounds are set directly on every frame without a layout pass, with the
                    // pager filling the content view; setToFullMode later makes the size permanent
                    // in the layout params.
                    mContentView.setBottom(getView().getHeight());
                    mViewPager.setTop(0);

                    mViewPager.setBottom(mContentView.getHeight());

                    if (mFullTabLayout.getVisibility() == View.VISIBLE) {
                        mFullTabLayout.setScaleY(valueAnimator.getAnimatedFraction());
                    }
                }
            });
            mShowAnimator.setDuration(ANIMATOR_DURATION).start();

        }

    }

    /**
     * Writes the animated state into the layout: MATCH_PARENT height and zero bottom margin, so
     * the next layout pass keeps the full-screen size. The setFullExpanded call has no effect if
     * expandFullPanel has already set the mode.
     */
    protected void setToFullMode() {
        if (getView() != null) {
            getView().setBackgroundColor(Color.WHITE);
        }

        setFullExpanded(true);

        mContentView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        setBottomMargin(0);

        mMiniTitleBar.setVisibility(View.GONE);
        mFullTitleBar.setVisibility(View.VISIBLE);

        if (getPageCount() > 1) {
            mFullTabLayout.setVisibility(View.VISIBLE);
        } else {
            mFullTabLayout.setVisibility(View.GONE);
        }

        // Deferred by 10 ms, so the relayout and the tab indicator position run after the
        // animation's end callback has returned.
        mContentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mContentView.requestLayout();
                if (mViewPager != null && mPagerAdapter != null && mPagerAdapter.getCount() > 1) {
                    mFullTabLayout.setScrollPosition(mViewPager.getCurrentItem(), 0, true);
                }
            }
        }, 10);

    }

    /**
     * Reverses expandFullPanel: the title bars cross-fade, the tab strip shrinks, and the
     * content's top edge slides down to the mini position. The pager skips drawing during the
     * slide and draws again when the slide ends.
     */
    protected void collapseFullPanel() {
        if (getView() != null && !isDetached()) {
            notifyPagerDataSetChanged();

            //在收起全屏模式时，如果以前纵向排列的列表会变成横向排列
            mMiniTitleBar.setVisibility(View.VISIBLE);
            mMiniTitleBar.animate().alpha(1).setDuration(ANIMATOR_DURATION).start();
            mFullTitleBar.animate().alpha(0).setDuration(ANIMATOR_DURATION).start();

            if (mFullTabLayout.getVisibility() == View.VISIBLE) {
                mFullTabLayout.animate().scaleY(0).setDuration(ANIMATOR_DURATION).start();
            }

            if (mShowAnimator != null && mShowAnimator.isRunning()) {
                mShowAnimator.cancel();
            }

            if (mHideAnimator != null && mHideAnimator.isRunning()) {
                mHideAnimator.cancel();
            }

            if (mViewPager != null) {
                mViewPager.setWillNotDraw(true);
            }

            getView().setBackgroundResource(R.color.mini_res_select_mask);
            // Target top is the measured height minus the mini height minus the margin, for
            // example 1920 - 600 - 48 = 1272. getMiniContentHeight returns its cached value here
            // because the height is still MATCH_PARENT.
            mShowAnimator = ObjectAnimator.ofInt(mContentView, "top", getView().getMeasuredHeight() - getMiniContentHeight() - mMiniMarginBottom);
            mShowAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    setToMiniMode();

                    if (mViewPager != null) {
                        mViewPager.setWillNotDraw(false);
                    }
                }
            });

            // Mirror of the expand listener: the root's bottom shrinks by up to the mini margin
            // while the content and pager follow it.
            final int bottom = getView().getBottom();
            mShowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    getView().setBottom((int) (bottom - mMiniMarginBottom * valueAnimator.getAnimatedFraction()));

                    mContentView.setBottom(getView().getHeight());
                    mViewPager.setTop(0);

                    mViewPager.setBottom(mContentView.getHeight());
                }
            });
            mShowAnimator.setDuration(ANIMATOR_DURATION).start();
        }

    }

    /**
     * Puts the panel back into the compact layout: the mode is cleared (which notifies and clamps
     * the pager), the mini height and margin are restored, the title bars are swapped, and the
     * RecyclerViews become horizontal through onCollapseFullPanel. It is called on every show, so
     * it must also work when the panel is already in mini mode.
     */
    protected void setToMiniMode() {

        if (getView() != null) {
            getView().setBackgroundResource(R.color.mini_res_select_mask);
        }

        setFullExpanded(false);

        setShowTitleBarShadow(false);

        mContentView.getLayoutParams().height = getMiniContentHeight();
        mContentView.requestLayout();

        mFullTitleBar.setVisibility(View.GONE);
        mMiniTitleBar.setVisibility(View.VISIBLE);

        //取消由全屏模式时设置的透明度
        mMiniTitleBar.setAlpha(1);
        if (mMultiSelectToggleButton != null){
            // Unchecking fires the toggle's listener only if the toggle was checked, and that
            // listener clears mMultiSelect.
            mMultiSelectToggleButton.setChecked(false);
        }

        if (mPagerAdapter != null && mPagerAdapter.getCount() > 1) {
            // Deferred by 50 ms so the mini tab indicator scrolls after the tabs have been laid
            // out again.
            mMiniTabLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mMiniTabLayout.setScrollPosition(mViewPager.getCurrentItem(), 0, true);
                }
            }, 50);
        }

        setBottomMargin(mMiniMarginBottom);
        onCollapseFullPanel();

        Lg.i(TAG,"setToMiniMode:");
        // With enabled false the footer is always hidden, whatever the mode.
        onMultiSelectEnabled(false);
    }

    /**
     * 当选集合布局从小面板展开为全屏时调用
     */
    protected void onExpandFullPanel(){
    }

    /**
     * 当选集合布局从全屏变成小面板时调用
     */
    protected void onCollapseFullPanel(){
        // Default collapse hook: each RecyclerView child of the pager is switched back to the
        // horizontal strip.
        if (mViewPager != null) {
            int count = mViewPager.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = mViewPager.getChildAt(i);
                if (v instanceof RecyclerView) {
                    setMiniModeRecyclerViewLayoutManager((RecyclerView)v);
                }
            }
        }
    }

    /**
     * The existing GridLayoutManager is reused when there is one; any other manager is replaced.
     * In a horizontal grid the span count is the number of rows, so the mini strip has
     * getMiniColumnCount rows and also turns off the loading-more view.
     */
    protected void setMiniModeRecyclerViewLayoutManager(RecyclerView rv){
        rv.setVerticalScrollBarEnabled(false);
        RecyclerView.LayoutManager manager = rv.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            ((GridLayoutManager) manager).setSpanCount(getMiniColumnCount());
            ((GridLayoutManager) manager).setOrientation(RecyclerView.HORIZONTAL);
        } else {
            rv.setLayoutManager(new MyGridLayoutManager(null, getMiniColumnCount(), RecyclerView.HORIZONTAL, false));
        }
        RecyclerView.Adapter adapter = rv.getAdapter();
        if (adapter instanceof BaseRecyclerAdapter) {
            final BaseRecyclerAdapter baseAdapter = (BaseRecyclerAdapter) adapter;
            baseAdapter.setCanShowLoadingMoreView(false);
            rv.requestLayout();
        }
    }

    /**
     * Switches to a vertical grid with getFullColumnCount columns; each setter runs only when its
     * value differs, so the layout is not disturbed for no reason. The loading-more view is
     * allowed again in this mode.
     */
    protected void setFullModeRecyclerViewLayoutManager(RecyclerView rv) {

        rv.setVerticalScrollBarEnabled(true);

        RecyclerView.LayoutManager manager = rv.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            if (gridLayoutManager.getSpanCount() != getFullColumnCount()) {
                gridLayoutManager.setSpanCount(getFullColumnCount());
            }
            if (gridLayoutManager.getOrientation() != RecyclerView.VERTICAL) {
                gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
            }
        } else {
            rv.setLayoutManager(new MyGridLayoutManager(null, getFullColumnCount(), RecyclerView.VERTICAL, false));
        }

        RecyclerView.Adapter adapter = rv.getAdapter();
        if (adapter instanceof BaseRecyclerAdapter) {
            final BaseRecyclerAdapter baseAdapter = (BaseRecyclerAdapter) adapter;
            baseAdapter.setCanShowLoadingMoreView(true);
        }
    }

    /**
     * @return 大面板中的列数
     */
    protected int getFullColumnCount() {
        // Default of 4 columns in full mode.
        return 4;
    }

    /**
     * @return 小面板中的列数
     */
    protected int getMiniColumnCount() {
        // Default of 1 row in mini mode, because the mini grid scrolls horizontally.
        return 1;
    }





    /**
     * The adapter is always stored, but it is only attached, with tabs rebuilt and the full tab
     * indicator synced, when the pager exists and the fragment is attached.
     */
    public void setPagerAdapter(PagerAdapter pagerAdapter) {
        mPagerAdapter = pagerAdapter;
        if (!isDetached() && mViewPager != null) {
            mViewPager.setAdapter(mPagerAdapter);
            if (pagerAdapter != null) {

                if (!isDetached()) {
                    refreshTabs();
                }

                mFullTabLayout.setScrollPosition(mViewPager.getCurrentItem(), 0, true);
            }
        }
    }


    /**
     * The mini tabs are rebuilt before the full tabs; setupMiniTabLayout reads mPagerAdapter, so
     * it must not be null here.
     */
    protected void refreshTabs() {

        setupMiniTabLayout();

        setupFullTabLayout();

    }

    /**
     * Binding to the pager recreates the tabs. With two or more tabs the strip is shown, and the
     * current tab's custom view, if any, is marked selected by hand.
     */
    protected void setupFullTabLayout() {
        mFullTabLayout.setupWithViewPager(mViewPager);
        if (mFullTabLayout.getTabCount() > 1) {
            mFullTabLayout.setVisibility(View.VISIBLE);
            TabLayout.Tab tab = mFullTabLayout.getTabAt(mViewPager.getCurrentItem());
            if (tab != null) {
                View current = tab.getCustomView();
                if (current != null) {
                    current.setSelected(true);
                }
            }

            mFullTabLayout.setScrollPosition(mViewPager.getCurrentItem(), 0, true);

        } else {
            mFullTabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Hook for the titles shown in full mode; by default they match the mini titles.
     */
    protected CharSequence getFullPagerTitle(int position) {
        return getPageTitle(position);
    }

    /**
     * With exactly one page, the layout is unbound from the pager and shows a single static tab
     * with that page's title, added without being selected. Any other count, 0 included, binds the
     * layout to the pager.
     */
    protected void setupMiniTabLayout() {
        final PagerAdapter adapter = mPagerAdapter;
        if (adapter.getCount() == 1) {

            mMiniTabLayout.setupWithViewPager(null);

            mMiniTabLayout.removeAllTabs();
            mMiniTabLayout.addTab(
                    mMiniTabLayout.newTab().setText(adapter.getPageTitle(0))
                    , false);
        } else {
            mMiniTabLayout.setupWithViewPager(mViewPager);
            mMiniTabLayout.setEnabled(true);
        }
    }

    /**
     * Hook for the page count in full mode; by default it is the same as in mini mode.
     */
    protected int getFullPageCount() {
        return getPageCount();
    }


    public void notifyPagerDataSetChanged() {
        if (mPagerAdapter != null) {
            mPagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public String getTitle() {
        // Used for the full title text and for the page statistics names; subclasses are expected
        // to override it.
        return null;
    }

    /**
     * These four hooks feed the default adapter: instantiateItem adds the view from newPageItem to
     * the pager, and destroyPageItem receives the view after it has been removed.
     */
    public abstract int getPageCount();

    public abstract CharSequence getPageTitle(int position);

    protected abstract View newPageItem(int position);

    protected abstract void destroyPageItem(int position, View pageView);

    @Override
    protected View newView(LayoutInflater inflater, ViewGroup container) {
        mLayoutInflater = inflater;
        return inflater.inflate(R.layout.view_mini_res_select_layout, container, false);
    }

    /**
     * Ignored before init or after detach.
     */
    public void toggleProgress(boolean show) {
        if (mProgressView != null && !isDetached()) {
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    protected int getMiniContentHeight() {
        // Reads the requested layout height, not the measured one, and keeps the last value that
        // was not match-parent, since full mode sets match-parent. It is 0 only before the content
        // view exists.
        if (mContentView != null && mContentView.getLayoutParams().height != ViewGroup.LayoutParams.MATCH_PARENT) {
            mMiniContentHeight = mContentView.getLayoutParams().height;
        }
        return mMiniContentHeight;
    }

    public int getContentHeight() {
        // Current laid-out height, 0 before the first layout; hideAnim slides the panel down by
        // this distance.
        return mContentView.getHeight();
    }

    @Override
    protected boolean shouldCacheView() {
        return false;
    }

    /**
     * A new height that is not match-parent also becomes the cached mini height the next time
     * getMiniContentHeight is read.
     */
    public void setContentHeight(int height) {
        mContentView.getLayoutParams().height = height;
        mContentView.requestLayout();
    }

    /**
     * Assumes the root has MarginLayoutParams; without a view or params it returns 0.
     */
    public int getBottomMargin() {
        if (getView() != null) {
            ViewGroup.MarginLayoutParams params = ((ViewGroup.MarginLayoutParams) getView().getLayoutParams());
            if (params != null) {
                return params.bottomMargin;
            }
        }

        return 0;
    }

    /**
     * Only changes the params and does not request a layout; callers depend on a later
     * requestLayout for the change to take effect.
     */
    public void setBottomMargin(int margin) {
        if (getView() != null) {
            ViewGroup.MarginLayoutParams params = ((ViewGroup.MarginLayoutParams) getView().getLayoutParams());
            if (params != null) {
                params.bottomMargin = margin;
            }
        }
    }

    /**
     * The footer is shown only when multi-select is enabled and the panel is in full mode. Its
     * alpha is reset to 0 and then faded to 1; when it is hidden it becomes GONE at once, so the
     * fade to 0 is never seen.
     */
    protected void onMultiSelectEnabled(boolean enabled){
        View footer = findViewById(R.id.dialog_footer);

        if (footer != null) {
            boolean show = enabled && isFullExpanded();
            footer.setAlpha(0);
            if (show) {
                footer.setVisibility(View.VISIBLE);
            } else {
                footer.setVisibility(View.GONE);
            }
            footer.animate().setDuration(ANIMATOR_DURATION).alpha(show?1:0).start();
        }
    }

    protected int getFooterHeight() {
        return getResources().getDimensionPixelOffset(R.dimen.res_select_footer_height);
    }

    public boolean isMultiSelect(){
        return mMultiSelect;
    }

    /**
     * When false, init hides the multi-select toggle and attaches no listener to it.
     */
    protected boolean supportMultiSelect(){
        return false;
    }

    @Override
    protected void init() {
        // The top inset stored before the view existed is applied first. The content starts hidden
        // and is pushed down by its own mini height, so showAnim can slide it up from below.
        setFitsSystemWindow(mFitsSystemWindowTop);

        mTitleBarLayout = findViewById(R.id.res_titlebar_layout);
        mMiniMarginBottom = getResources().getDimensionPixelOffset(R.dimen.edit_bottom_margin);

        mMultiSelectToggleButton = (ToggleButton) findViewById(R.id.multi_select_button);
        if (!supportMultiSelect()){
            mMultiSelectToggleButton.setVisibility(View.GONE);
        } else {
            mMultiSelectToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isMultiSelect) {
                    mMultiSelect = isMultiSelect;
                    onMultiSelectEnabled(isMultiSelect);
                }
            });
        }

        mMiniTitleBar = (ViewGroup) findViewById(R.id.miniTitleBar);

        mFullTitleBar = (ViewGroup) findViewById(R.id.fullTitleBar);
        mFullTitleBar.setVisibility(View.GONE);
        TextView fullTitle = (TextView) mFullTitleBar.findViewById(R.id.res_title);
        fullTitle.setText(getTitle());

        mFullTabLayout = (TabLayout) findViewById(R.id.resFullTabLayout);

        mFullTabLayout.setVisibility(View.GONE);

        mFullTitleBar.findViewById(R.id.btn_collapse_content).setOnClickListener(this);

        mPagerContents = new SparseArray<>();

        mLayoutInflater = LayoutInflater.from(getContext());

        mProgressView = findViewById(R.id.res_loading_progressBar);
        mProgressView.setVisibility(View.GONE);

        mContentView = findViewById(R.id.dialogRootLayout);
        mContentView.setVisibility(View.GONE);

        ViewGroup.LayoutParams layoutParams = mContentView.getLayoutParams();
        // getMiniContentHeight reads the height from the layout file here, so this usually writes
        // back the same value; if that height is MATCH_PARENT, it gives the cached 0 instead.
        layoutParams.height = getMiniContentHeight();
        mContentView.setTranslationY(layoutParams.height);

        mMiniTabLayout = (TabLayout) findViewById(R.id.miniTabLayout);

        mViewPager = (ViewPager) findViewById(R.id.dialogViewPager);

        // Expands first, then lets the external listener react.
        findViewById(R.id.btn_expanded_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performExpandContent();
                if (mOnExpandClicked != null) {
                    mOnExpandClicked.onClick(view);
                }
            }
        });

        // A page's data is loaded only once scrolling settles into the idle state, while the
        // shadow and the layout manager are updated as soon as a page is selected.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            boolean pageChanged = false;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                pageChanged = true;
                pageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    syncData(mViewPager.getCurrentItem());
                    pageChanged = false;
                }
            }
        });

        mSelectCountView = (TextView)findViewById(R.id.select_done);

        mSelectCountView.setOnClickListener(this);
        // The count label starts at 0 until a subclass reports selections.
        setSelectedCount(0);

    }

    /**
     * Formats the selected count into the string resource, which must hold one integer
     * placeholder.
     */
    protected void setSelectedCount(int selectedCount) {
        mSelectCountView.setText(String.format(getResources().getString(R.string.text_insert_paster_num),selectedCount));
    }

    /**
     * Looks the page up in mPagerContents, so only pages created by the default adapter are found.
     * In full mode the title shadow shows only when the list is scrolled away from its top, and
     * the page's layout manager is switched to match the current mode.
     */
    protected void pageSelected(int position) {
        if (mViewPager != null) {
            View view = mPagerContents.get(position);
            if (view instanceof RecyclerView) {
                RecyclerView recyclerView = (RecyclerView)view;

                if (isFullExpanded()) {
                    if (recyclerView.getChildCount() > 0 && ViewCompat.canScrollVertically(recyclerView, -1)) {
                        setShowTitleBarShadow(true);
                    } else {
                        setShowTitleBarShadow(false);
                    }
                } else {
                    setShowTitleBarShadow(false);
                }

                if (isFullExpanded()) {
                    setFullModeRecyclerViewLayoutManager((RecyclerView) view);
                } else {
                    setMiniModeRecyclerViewLayoutManager((RecyclerView) view);
                }

            } else {
                setShowTitleBarShadow(false);
            }
        }
    }


    /**
     * Visibility changes at once, so hiding is instant; the alpha animation only shows when the
     * shadow is being shown.
     */
    public void setShowTitleBarShadow(boolean show) {
        View shadow = findViewById(R.id.res_listview_top_shadow);
        if (shadow != null) {
            shadow.animate().alpha(show ? 1 : 0).start();
            shadow.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A click on the root that no child consumes is treated by onClick as a tap outside the
        // panel.
        view.setOnClickListener(this);
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        // The default adapter is created once the base class reports that initialization is done.
        initDefaultPagerAdapter();
    }

    protected void initDefaultPagerAdapter() {
        final int pageCount = getPageCount();
        // If there are no pages, no adapter is set and the pager stays empty.
        if (pageCount != 0 && !isDetached()) {

            setPagerAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    // The count depends on the mode, so the adapter must be notified after every
                    // mode change.
                    return mFullExpanded ? getFullPageCount() : MiniResSelectFragment.this.getPageCount();
                }

                @Override
                public boolean isViewFromObject(View view, Object o) {
                    // The page view itself is the key object, because instantiateItem returns the
                    // view.
                    return view == o;
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    return mFullExpanded ?
                            MiniResSelectFragment.this.getFullPagerTitle(position) :
                            MiniResSelectFragment.this.getPageTitle(position);
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    View view = MiniResSelectFragment.this.newPageItem(position);
                    // Registered by position so pageSelected can find the view; destroyItem
                    // removes the entry again.
                    mPagerContents.put(position, view);
                    container.addView(view);
                    return view;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    View view = (View) object;
                    mPagerContents.remove(position);
                    if (view != null) {
                        container.removeView(view);
                    }
                    destroyPageItem(position, view);
                    System.gc();
                }
            });

            // The pager fires no selection event for the initial page, so it is selected and
            // synced here by hand.
            pageSelected(mViewPager.getCurrentItem());
            syncData(mViewPager.getCurrentItem());
        }
    }

    public int getCurrentPage() {
        // -1 before init has found the pager.
        return mViewPager == null ? -1 : mViewPager.getCurrentItem();
    }

    /**
     * Subclasses report a picked item here; with no listener the pick is ignored.
     */
    protected void performSelect(Object item, int position) {
        if (mOnSelectedListener != null) {
            mOnSelectedListener.onSelected(item, position);
        }
    }

    /**
     * Calls onSyncData directly for every page in EMPTY or ERROR state, without going through
     * syncData, so the status is not set to LOADING and canLoadData is not checked. For example,
     * with three pages where only page 0 is LOADED, pages 1 and 2 are requested.
     */
    protected void onShown() {
        Lg.e(TAG, "OnShown:" + mPageDataStatus);
        final int count = getPageCount();
        for (int i = 0; i < count; i++) {
            int v = getPageState(i);
            if (v <= STATE_EMPTY) {
                onSyncData(i);
            }
        }
    }

    /**
     * Resets to mini mode through onBeforeShow and cancels any slide-out. It then slides the
     * content to translationY 0 unless mShowAnimator is already running, which can also be an
     * expand or collapse animation; after a completed slide-in, onShown runs and the animator is
     * cleared.
     */
    public void showAnim() {
        if (mContentView != null) {

            onBeforeShow();

            if (mHideAnimator != null && mHideAnimator.isRunning()) {
                mHideAnimator.cancel();
            }

            if (mShowAnimator == null || !mShowAnimator.isRunning()) {
                mContentView.setVisibility(View.VISIBLE);
                mShowAnimator = ObjectAnimator.ofFloat(mContentView, "translationY", 0);
                mShowAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        onShown();
                        mShowAnimator.removeAllListeners();
                        mShowAnimator = null;
                    }
                });
                mShowAnimator.setDuration(ANIMATOR_DURATION).start();

                // The mini page statistics start only when the panel shows in mini mode.
                if(!isFullExpanded()){
                    onMiniPageStart();
                }
            }

        } else {
            Lg.e(TAG, "showAnim");
        }
    }

    /**
     * 统计小面板页面开始
     */
    protected void onMiniPageStart(){
        // As in onFullPageSatrt, the name is the title plus a suffix, so it starts with "null"
        // while getTitle returns null.
        MobclickAgent.onPageStart(getTitle() + "-小面板");
    }

    protected void onBeforeShow() {
        // Default: every show starts from mini mode.
        setToMiniMode();
    }

    public View.OnClickListener getOnExpandClicked() {
        return mOnExpandClicked;
    }

    public void setOnExpandClicked(View.OnClickListener onExpandClicked) {
        mOnExpandClicked = onExpandClicked;
    }

    public OnSelectedListener getOnSelectedListener() {
        return mOnSelectedListener;
    }

    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        mOnSelectedListener = onSelectedListener;
    }

    /**
     * Receives the item and position passed to performSelect.
     */
    public interface OnSelectedListener {
        /**
         * 选择了某项时调用。
         */
        void onSelected(Object selected, int pos);
    }

    @Override
    public void onClick(View view) {
        if (view == getView()) {
            if (mOnOutsideClickListener != null) {
                mOnOutsideClickListener.onClick(view);
            } else {
                collapseSelf();
            }
        } else if (view.getId() == R.id.btn_collapse_content) {
            collapseSelf();
        } else if (view.getId() == R.id.select_done) {
            onSelectDoneClick();
        }


    }

    /**
     * Hook run when the selected-count label is clicked.
     */
    protected void onSelectDoneClick() {

    }

    public android.view.View.OnClickListener getOnOutsideClickListener() {
        return mOnOutsideClickListener;
    }

    public void setOnOutsideClickListener(android.view.View.OnClickListener onOutsideClickListener) {
        mOnOutsideClickListener = onOutsideClickListener;
    }

    /**
     * Cancels the slide-in, resets translationY to 0 and slides the panel down by its current
     * height. If a slide-out is already running, this call changes nothing and its callback is
     * never run.
     */
    public void hideAnim(final Runnable callback) {
        if (mContentView != null) {
            if (mShowAnimator != null && mShowAnimator.isRunning()) {
                mShowAnimator.cancel();
            }

            if (mHideAnimator == null || !mHideAnimator.isRunning()) {
                mContentView.setTranslationY(0);
                mHideAnimator = ObjectAnimator.ofFloat(mContentView, "translationY",
                        getContentHeight());
                mHideAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // The page statistics end under the name of the current mode, and full
                        // mode is reset to mini so the next show starts from a clean layout.
                        if (mFullExpanded) {
                            onFullPageEnd();
                            setToMiniMode();
                        } else {
                            onMiniPageEnd();
                        }

                        // The callback runs while the content is still visible, before it is set
                        // to GONE and before onHidden.
                        if (callback != null) {
                            callback.run();
                        }
                        mContentView.setVisibility(View.GONE);

                        mHideAnimator.removeAllListeners();
                        mHideAnimator = null;

                        onHidden();
                    }
                });
                mHideAnimator.setDuration(ANIMATOR_DURATION).start();
            }
        } else {
            Lg.e(TAG, "hideAnim");
        }
    }


    /**
     * Ends the mini page statistics under the same name that onMiniPageStart used.
     */
    protected void onMiniPageEnd(){
        MobclickAgent.onPageEnd(getTitle() + "-小面板");
    }

    protected void onFullPageEnd() {
        // Ends the full page statistics under the same name that onFullPageSatrt used.
        MobclickAgent.onPageEnd(getTitle() + "-大面板");
    }

    /**
     * Hook run after the slide-out has finished and the content is GONE.
     */
    protected void onHidden() {

    }

    /**
     * 若果当前为大面板，返回{@code "full"} 否则返回 {@code "mini"}
     */
    public String getViewMode() {
        // The string is derived from mFullExpanded alone.
        return isFullExpanded() ? "full" : "mini";
    }
}
