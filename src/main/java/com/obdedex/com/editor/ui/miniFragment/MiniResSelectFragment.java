/*
 * Implements a bottom resource-picker panel inside an editor that switches between a short "mini"
 * strip and a full-height "full" panel, with subclasses supplying the pages through getPageCount,
 * newPageItem, getPageTitle and destroyPageItem. initDefaultPagerAdapter wraps those pages in a
 * PagerAdapter whose count and titles depend on mFullExpanded, and the mini and full tab layouts
 * are bound to the same ViewPager. mPageDataStatus holds a loading state per page, which gates
 * onSyncData so a page loads once it is current and the swipe has settled, and the progress view
 * follows the current page only. showAnim and hideAnim slide the content by translationY.
 * expandFullPanel and collapseFullPanel animate its top edge and finish in setToFullMode or
 * setToMiniMode, and all of these paths share the mShowAnimator slot and cancel it before reuse.
 * Selections leave through performSelect to an OnSelectedListener.
 */
package com.obdedex.com.editor.ui.miniFragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obdedex.com.R;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.common.fragment.BaseFragment;
import com.obdedex.com.common.widget.MyTabLayout;
import com.obdedex.com.common.widget.rv.MyGridLayoutManager;
import com.obdedex.com.common.widget.tablayout.TabLayout;
import com.obdedex.com.editor.Editor;
import com.obdedex.com.editor.pagingeditor.PageEditor;
import com.obdedex.com.util.log.Lg;
import com.umeng.analytics.MobclickAgent;

/**
 * Acts as its own click listener for the root view (outside taps), the collapse button, the done
 * button and the optional left button. Subclasses must supply the page count, the page views and
 * the titles.
 */
public abstract class MiniResSelectFragment extends BaseFragment implements View.OnClickListener, MiniFragmentI {

    /**
     * Tag used for every log call in this class.
     */
    public static final String TAG = "EditorResSelectFragment";
    protected ViewGroup mFullTitleBar;
    protected ViewGroup mMiniTitleBar;
    protected View mMiniLeftBtn;
    protected View mTitleBarLayout;
    protected ViewPager mViewPager;
    protected View mContentView;
    private View mProgressView;
    private ObjectAnimator mHideAnimator;
    private ObjectAnimator mShowAnimator;
    private View.OnClickListener mOnOutsideClickListener;
    /**
     * Selects between the full and mini page count and titles in the adapter. Change it only
     * through setFullExpanded so the pager is notified.
     */
    private boolean mFullExpanded;
    private TextView mSelectCountView;
    private ToggleButton mMultiSelectToggleButton;
    private boolean mMultiSelect;
    protected MyTabLayout mFullTabLayout;
    protected PagerAdapter mPagerAdapter;
    /**
     * Page states are compared numerically: syncData loads only below STATE_LOADING (EMPTY or
     * ERROR), and canLoadData and onShown accept values <= 0. LOADING, LOADING_MORE, LOADED and
     * CACHE_LOADED therefore all block a new load.
     */
    public static final int STATE_EMPTY = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_LOADING_MORE = 2;
    public static final int STATE_LOADED = 3;
    public static final int STATE_ERROR = -1;
    public static final int STATE_CACHE_LOADED = 4;
    /**
     * Duration in milliseconds shared by every show, hide, expand, collapse and fade animation
     * here.
     */
    public static final int ANIMATOR_DURATION = 200;
    /**
     * SparseIntArray.get returns 0 for an unknown key, so a page never touched reads as
     * STATE_EMPTY.
     */
    private SparseIntArray mPageDataStatus = new SparseIntArray();
    /**
     * Live page views keyed by position, filled in instantiateItem and cleared in destroyItem;
     * pageSelected looks pages up here.
     */
    protected SparseArray<View> mPagerContents;
    /**
     * Bottom margin kept in mini mode, read from a dimension in init. The expand and collapse
     * animations grow or shrink the root's bottom edge by exactly this amount.
     */
    private int mMiniMarginBottom;
    /**
     * Last non-MATCH_PARENT content height, cached by getMiniContentHeight so it survives while
     * full mode sets MATCH_PARENT.
     */
    private int mMiniContentHeight;
    private View.OnClickListener mOnExpandClicked;
    private OnSelectedListener mOnSelectedListener;
    /**
     * -1 means no preferred full-mode tab; setFullExpanded jumps to it only when it is
     * non-negative.
     */
    private int mFullTabIndex = -1;
    protected MyTabLayout mMiniTabLayout;
    private LayoutInflater mLayoutInflater;
    /**
     * Top padding held until the view exists; init applies it through setFitsSystemWindow.
     */
    private int mFitsSystemWindowTop;
    private PageEditor mPageEditor;
    /**
     * Arrow tint per tab, paired by index with mTabBackgournds. Both hold 7 entries and tabs cycle
     * with i % 7, so tab 9 uses entry 2.
     */
    int[] mTabColors = new int[]{
            0xff7EABBB,
            0xffB3DF9B,
            0xffFAD767,
            0xff9CDAEE,
            0xff86D6D6,
            0xffFDADAD,
            0xffF8BE92,
    };
    /**
     * Title background drawable per tab, indexed the same way as mTabColors.
     */
    int[] mTabBackgournds = new int[]{
            R.drawable.bg_store_item1,
            R.drawable.bg_store_item2,
            R.drawable.bg_store_item3,
            R.drawable.bg_store_item4,
            R.drawable.bg_store_item5,
            R.drawable.bg_store_item6,
            R.drawable.bg_store_item7
    };

    public boolean isFullExpanded() {
        return mFullExpanded;
    }

    /**
     * Does nothing when the flag is unchanged. The adapter is notified first because its getCount
     * reads the flag. On expand it jumps to mFullTabIndex when one is set; otherwise it clamps the
     * current item to the last page. For example, if full mode had 5 pages and mini has 3, item 4
     * becomes 2.
     */
    public void setFullExpanded(boolean fullExpanded) {
        if (mFullExpanded != fullExpanded) {
            mFullExpanded = fullExpanded;
            notifyPagerDataSetChanged();
            if (mFullExpanded && mFullTabIndex >= 0) {
                mViewPager.setCurrentItem(mFullTabIndex);
            } else if (mViewPager.getCurrentItem() > getPageCount() - 1) {
                mViewPager.setCurrentItem(getPageCount() - 1);
            }
        }
    }

    /**
     * A missing entry reads 0 (EMPTY), and the progress view shows only while the page is LOADING.
     * The page is marked LOADING before onSyncData runs, so a repeated call for the same page
     * cannot start a second load. Pages already LOADED or LOADING are left alone.
     */
    public void syncData(int pageIndex) {
        int synced = mPageDataStatus.get(pageIndex);
        toggleProgress(synced == STATE_LOADING);
        if (synced < STATE_LOADING) {
            if (canLoadData(pageIndex)) {
                setPageState(pageIndex, STATE_LOADING);
                onSyncData(pageIndex);
            }
            Lg.d(TAG, "syncData:index=" + pageIndex + ", " + mPageDataStatus);
        }
    }

    /**
     * Requires the fragment to be visible and the page to be EMPTY or ERROR.
     */
    protected boolean canLoadData(int pos) {
        return isVisible() && getPageState(pos) <= 0;
    }
    /**
     * Load hook. Nothing in this class moves a page out of STATE_LOADING, so the subclass must
     * report the outcome with setPageState; otherwise syncData never reloads that page.
     */
    protected void onSyncData(int pageIndex) {}

    /**
     * 设置页状态，当前页时同步显示加载进度
     */
    protected void setPageState(int position, int state) {
        // Progress is only toggled when the changed page is the one on screen; other pages just
        // record their state.
        mPageDataStatus.put(position, state);
        if (mViewPager != null && mViewPager.getCurrentItem() == position) {
            toggleProgress(state == STATE_LOADING);
        }
    }

    protected int getPageState(int position) {
        return mPageDataStatus.get(position);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the fragment instance, and with it mPageDataStatus, the controller and the
        // listeners, across configuration changes while the view is rebuilt.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Lg.e(TAG, "onAttach");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mPagerAdapter != null) {
            mPagerAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
    }

    @Override
    public void onResume() {
        // Every resume replays the slide-in, and that first resets the panel to mini mode through
        // onBeforeShow.
        super.onResume();

        showAnim();
        Lg.e(TAG, "onResume");
    }

    @Override
    protected boolean enablePageStat() {
        return false;
    }

    /**
     * Asks the editor view to handle a back press instead of hiding the panel directly; without a
     * controller or editor view nothing happens.
     */
    public void collapseSelf() {
        Editor instance = mController;
        if (instance != null && instance.getEditorView() != null) {
            instance.getEditorView().requestBack();
        }
    }

    public Editor getController() {
        return mController;
    }

    /**
     * 返回编辑器类型
     */
    public String getWho() {
        // Returns null when no controller has been set.
        Editor controller = getController();
        return controller != null ? controller.getEditorType() : null;
    }

    /**
     * Set through setEditorController and used by collapseSelf and getWho.
     */
    private Editor mController;

    @Override
    public void setEditorController(Editor controller) {
        mController = controller;
    }

    /**
     * Closes the mini analytics page and opens the full one before the expand animation starts, so
     * the two page timers do not overlap.
     */
    public void performExpandContent() {
        onMiniPageEnd();
        onFullPageSatrt();
        expandFullPanel();
    }

    /**
     * Reports the full-panel page start to MobclickAgent, using getTitle plus a fixed suffix as
     * the page name.
     */
    protected void onFullPageSatrt() {
        MobclickAgent.onPageStart(getTitle() + "-大面板");
    }

    /**
     * With a view present, only the top padding changes and the other three sides are kept. The
     * top padding is also the top edge that expandFullPanel animates the content to.
     */
    public void setFitsSystemWindow(int top) {
        View view = getView();
        if (view != null) {
            view.setPadding(view.getPaddingLeft(), top,
                    view.getPaddingRight(), view.getPaddingBottom());
        } else {
            mFitsSystemWindowTop = top;
        }
    }

    /**
     * 展开内容
     */
    protected void expandFullPanel() {
        if (getView() == null || isDetached()) {
            return;
        }
        setFullExpanded(true);
        onExpandFullPanel();
        if (getPageCount() <= 1) {
            mFullTabLayout.setVisibility(View.GONE);
        } else {
            mFullTabLayout.setScaleY(0.0f);
            mFullTabLayout.setVisibility(View.VISIBLE);
        }
        mFullTitleBar.setVisibility(View.VISIBLE);
        mMiniTitleBar.setVisibility(View.GONE);
        // Both animators write to mContentView, so any running one is cancelled first. Cancelling
        // still fires its end listener, which may apply setToMiniMode or setToFullMode.
        if (mShowAnimator != null && mShowAnimator.isRunning()) {
            mShowAnimator.cancel();
        }
        if (mHideAnimator != null && mHideAnimator.isRunning()) {
            mHideAnimator.cancel();
        }

        // Only pages the ViewPager currently holds as children are switched to the vertical grid;
        // pages created later are handled in pageSelected.
        if(mViewPager!=null){
            // 设置回大面板布局
            final int childCount = mViewPager.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = mViewPager.getChildAt(i);
                if (child instanceof RecyclerView) {
                    setFullModeRecyclerViewLayoutManager((RecyclerView) child);
                }
            }
        }
        // Animates the content's top edge through setTop up to the root's top padding, bypassing
        // layout until setToFullMode sets MATCH_PARENT.
        mShowAnimator = ObjectAnimator.ofInt(mContentView, "top", getView().getPaddingTop());
        mShowAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setToFullMode();
            }
        });
        // The bottom edge is captured once, and each frame adds a fraction of the mini margin:
        // bottom 1800 with margin 120 at fraction 0.5 gives 1860. The content and pager edges are
        // then stretched by hand because setBottom does not trigger layout.
        final int bottom = getView().getBottom();
        mShowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                getView().setBottom((int) (bottom + mMiniMarginBottom * animation.getAnimatedFraction()));
                mContentView.setBottom(getView().getHeight());
                mViewPager.setTop(0);
                mViewPager.setBottom(mContentView.getHeight());

                if (mFullTabLayout.getVisibility() == View.VISIBLE) {
                    mFullTabLayout.setScaleY(animation.getAnimatedFraction());
                }
            }
        });
        mShowAnimator.setDuration(ANIMATOR_DURATION).start();
    }

    /**
     * Final state after expanding: white background, MATCH_PARENT content and no bottom margin.
     * Calling setFullExpanded(true) again is a no-op when the flag is already set. The 10 ms post
     * lets the new layout params apply before relayout and before the tab indicator scrolls to the
     * current page.
     */
    protected void setToFullMode() {
        if (getView() != null) {
            getView().setBackgroundColor(0xffffffff);
        }
        setFullExpanded(true);

        mContentView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

        setBottomMargin(0);
        mMiniTitleBar.setVisibility(View.GONE);
        mFullTitleBar.setVisibility(View.VISIBLE);
        if (getPageCount() > 1) {
            mFullTabLayout.setVisibility(View.VISIBLE);
        }else{
            mFullTabLayout.setVisibility(View.GONE);
        }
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
     * 缩小成底部弹窗
     */
    protected void collapseFullPanel() {
        if (getView() == null || isDetached()) {
            return;
        }
        notifyPagerDataSetChanged();
        mMiniTitleBar.setVisibility(View.VISIBLE);
        mMiniTitleBar.animate().alpha(1.0f).setDuration(ANIMATOR_DURATION).start();
        mFullTitleBar.animate().alpha(0.0f).setDuration(ANIMATOR_DURATION).start();
        if (mFullTabLayout.getVisibility() == View.VISIBLE) {
            mFullTabLayout.animate().scaleY(0.0f).setDuration(ANIMATOR_DURATION).start();
        }
        if (mShowAnimator != null && mShowAnimator.isRunning()) {
            mShowAnimator.cancel();
        }
        if (mHideAnimator != null && mHideAnimator.isRunning()) {
            mHideAnimator.cancel();
        }

        // 动画期间不绘制ViewPager
        if(mViewPager!=null){
            mViewPager.setWillNotDraw(true);
        }
        getView().setBackgroundResource(R.color.mini_res_select_mask);
        mShowAnimator = ObjectAnimator.ofInt(mContentView, "top", getView().getMeasuredHeight() - getMiniContentHeight() - mMiniMarginBottom);
        mShowAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setToMiniMode();
                if(mViewPager!=null){
                    mViewPager.setWillNotDraw(false);
                }
            }
        });
        final int bottom = getView().getBottom();
        mShowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Mirror of the expand update: the root's bottom shrinks by up to
                // mMiniMarginBottom, and the content and pager are resized by hand.
                getView().setBottom((int) (bottom - mMiniMarginBottom * animation.getAnimatedFraction()));
                mContentView.setBottom(getView().getHeight());
                mViewPager.setTop(0);
                mViewPager.setBottom(mContentView.getHeight());
            }
        });
        mShowAnimator.setDuration(ANIMATOR_DURATION).start();
    }

    /**
     * Final mini state, also applied before each show and after hiding from full mode.
     * setFullExpanded(false) runs before the content height is reset so the page count drops
     * first.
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
        mMiniTitleBar.setAlpha(1);

        //重置多选
        if(mMultiSelectToggleButton!=null){
            mMultiSelectToggleButton.setChecked(false);
        }

        if (mPagerAdapter != null && mPagerAdapter.getCount() > 1) {
            // Delayed by 50 ms so the mini tabs scroll to the current page after the tab layout
            // has been rebound.
            mMiniTabLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mMiniTabLayout.setScrollPosition(mViewPager.getCurrentItem(), 0, true);
                }
            }, 50);
        }
        setBottomMargin(mMiniMarginBottom);
        onCollapseFullPanel();
        Lg.i(TAG, "setToMiniMode:");

        onMultiSelectEnabled(false);
    }

    /**
     * Hook run right after the flag flips and before the tabs and title bars change.
     */
    protected void onExpandFullPanel() {

    }

    /**
     * Default resets the held RecyclerView pages to the horizontal mini grid; an override that
     * skips super loses this reset.
     */
    protected void onCollapseFullPanel() {
        // 设置回小面板布局
        if(mViewPager!=null){
            final int childCount = mViewPager.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = mViewPager.getChildAt(i);
                if (child instanceof RecyclerView) {
                    setMiniModeRecyclerViewLayoutManager((RecyclerView) child);
                }
            }
        }
    }

    /**
     * Mini layout is a horizontal grid with getMiniColumnCount spans (one row by default) and no
     * loading-more view. An existing GridLayoutManager is reconfigured in place; any other manager
     * is replaced.
     */
    protected void setMiniModeRecyclerViewLayoutManager(RecyclerView recyclerView) {
        recyclerView.setVerticalScrollBarEnabled(false);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).setSpanCount(getMiniColumnCount());
            ((GridLayoutManager) layoutManager).setOrientation(GridLayoutManager.HORIZONTAL);
        } else {
            recyclerView.setLayoutManager(new MyGridLayoutManager(null, getMiniColumnCount(), GridLayoutManager.HORIZONTAL, false));
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof BaseRecyclerAdapter) {
            ((BaseRecyclerAdapter) adapter).setCanShowLoadingMoreView(false);
            recyclerView.requestLayout();
        }
    }

    /**
     * Full layout is a vertical grid with getFullColumnCount spans that shows the loading-more
     * view. Span and orientation are written only when they differ.
     */
    protected void setFullModeRecyclerViewLayoutManager(RecyclerView recyclerView) {
        recyclerView.setVerticalScrollBarEnabled(true);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            if (gridLayoutManager.getSpanCount() != getFullColumnCount()) {
                gridLayoutManager.setSpanCount(getFullColumnCount());
            }
            if (gridLayoutManager.getOrientation() != GridLayoutManager.VERTICAL) {
                gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
            }
        } else {
            recyclerView.setLayoutManager(new MyGridLayoutManager(null, getFullColumnCount(), GridLayoutManager.VERTICAL, false));
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof BaseRecyclerAdapter) {
            ((BaseRecyclerAdapter) adapter).setCanShowLoadingMoreView(true);
        }
    }

    /**
     * Span count of the full-panel grid; subclasses override to change it.
     */
    protected int getFullColumnCount() {
        return 4;
    }

    /**
     * Span count of the horizontal mini grid, meaning rows, since that grid scrolls sideways.
     */
    protected int getMiniColumnCount() {
        return 1;
    }

    /**
     * Unregistering an observer that was never registered throws from DataSetObservable, so that
     * failure is caught. The field is updated even when detached, but binding and tab setup wait
     * until a ViewPager exists.
     */
    public void setPagerAdapter(PagerAdapter adapter) {
        if (mPagerAdapter != null) {
            try {
                mPagerAdapter.unregisterDataSetObserver(mDataSetObserver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mPagerAdapter = adapter;
        if (isDetached()) {
            return;
        }
        if(mViewPager!=null){
            mViewPager.setAdapter(mPagerAdapter);

            if (adapter != null) {
                if (!isDetached()) {
                    refreshTabs();
                }
                mFullTabLayout.setScrollPosition(mViewPager.getCurrentItem(), 0, true);
            }
        }
    }

    /**
     * The mini tabs are set up first, and setupMiniTabLayout dereferences mPagerAdapter, so an
     * adapter must already be set.
     */
    protected void refreshTabs() {
        setupMiniTabLayout();
        setupFullTabLayout();
    }

    /**
     * Registers mDataSetObserver on the adapter so that later data changes restyle the tabs. Full
     * tabs show only with more than one tab, and the current tab's custom view is marked selected
     * so it draws in its selected state.
     */
    protected void setupFullTabLayout() {
        mFullTabLayout.setupWithViewPager(mViewPager);
        PagerAdapter adapter = mViewPager.getAdapter();
        if(adapter!=null){
            adapter.registerDataSetObserver(mDataSetObserver);
        }
        if (mFullTabLayout.getTabCount() > 1) {
            mFullTabLayout.setVisibility(View.VISIBLE);
            TabLayout.Tab tabAt = mFullTabLayout.getTabAt(mViewPager.getCurrentItem());
            if (tabAt != null) {
                View customView = tabAt.getCustomView();
                if (customView != null) {
                    customView.setSelected(true);
                }
            }
            mFullTabLayout.setScrollPosition(mViewPager.getCurrentItem(), 0, true);

            setupTabLayoutStyle(-1);
        } else {
            mFullTabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only pos == -1 does any work; the current index passed from onPageSelected changes nothing.
     * Each custom tab view is expected to hold a TextView at child 0 and an ImageView arrow at
     * child 1, and the casts fail otherwise.
     */
    protected void setupTabLayoutStyle(int pos) {
        Context context = getContext();
        if(context==null){
            return;
        }

        if (pos == -1) {
            // 全部设置一遍
            ViewGroup customView;
            TextView title;
            ImageView arrowImageView;
            int tabCount = mFullTabLayout.getTabCount();
            for (int i = 0; i < tabCount; i++) {
                TabLayout.Tab tabAt = mFullTabLayout.getTabAt(i);
                customView = (ViewGroup) tabAt.getCustomView();
                if (customView != null) {
                    title = (TextView) customView.getChildAt(0);
                    arrowImageView = (ImageView) customView.getChildAt(1);
                    int index = i % mTabBackgournds.length;
                    Drawable bg = ResourcesCompat.getDrawable(context.getResources(), mTabBackgournds[index], null);
                    title.setBackground(bg);
                    arrowImageView.setColorFilter(mTabColors[index]);
                }
            }
        }
    }

    /**
     * Hides every arrow first so that only the tab at pos keeps its arrow, child 1 of its
     * RelativeLayout.
     */
    private void onClikedFullTab(int pos) {
        hideDownArrow();
        TabLayout.Tab tabAt = mFullTabLayout.getTabAt(pos);
        RelativeLayout frameLayout = (RelativeLayout) tabAt.getCustomView();
        frameLayout.getChildAt(1).setVisibility(View.VISIBLE);
    }

    /**
     * Title the adapter uses in full mode; by default the same as the mini title.
     */
    protected CharSequence getFullPagerTitle(int position) {
        return getPageTitle(position);
    }

    /**
     * With exactly one page, the mini tab layout is detached from the pager and given a single
     * static tab titled from page 0. With more pages it follows the pager.
     */
    protected void setupMiniTabLayout() {
        PagerAdapter pagerAdapter = mPagerAdapter;
        if (pagerAdapter.getCount() == 1) {
            mMiniTabLayout.setupWithViewPager(null);// 会删除所有Tab
            mMiniTabLayout.removeAllTabs();
            mMiniTabLayout.addTab(mMiniTabLayout.newTab().setText(pagerAdapter.getPageTitle(0)), false);
        } else {
            mMiniTabLayout.setupWithViewPager(mViewPager);
            mMiniTabLayout.setEnabled(true);
        }
    }

    /**
     * Page count the adapter reports in full mode; override it to show more pages when expanded
     * than in the mini strip.
     */
    protected int getFullPageCount() {
        return getPageCount();
    }

    /**
     * Mini page count. It is also the bound for onShown and, when 0, stops initDefaultPagerAdapter
     * from creating an adapter.
     */
    public abstract int getPageCount();

    /**
     * Called after the page view is removed from the container and from mPagerContents.
     */
    protected abstract void destroyPageItem(int position, View currPageItem);

    /**
     * The returned view is recorded in mPagerContents and added to the pager container.
     */
    protected abstract View newPageItem(int position);

    public abstract CharSequence getPageTitle(int position);

    public void notifyPagerDataSetChanged() {
        if (mPagerAdapter != null) {
            mPagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected View newView(LayoutInflater inflater, ViewGroup container) {
        mLayoutInflater = inflater;
        return inflater.inflate(R.layout.view_mini_res_select_layout, container, false);
    }

    /**
     * No effect before init has found the progress view, or after detach.
     */
    public void toggleProgress(boolean show) {
        if (mProgressView != null && !isDetached()) {
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Called from init on the inflated layout height, so the XML height becomes the default mini
     * height.
     */
    protected int getMiniContentHeight() {
        // Keeps the last requested height that was not match-parent, since full mode sets
        // match-parent.
        if (mContentView != null && mContentView.getLayoutParams().height != ViewGroup.LayoutParams.MATCH_PARENT) {
            mMiniContentHeight = mContentView.getLayoutParams().height;
        }
        return mMiniContentHeight;
    }

    /**
     * Current laid-out height of the content; hideAnim slides the panel down by this distance.
     */
    public int getContentHeight() {
        return mContentView.getHeight();
    }

    /**
     * A height other than MATCH_PARENT set here is also picked up as the new mini height by the
     * next getMiniContentHeight call.
     */
    public void setContentHeight(int height) {
        mContentView.getLayoutParams().height = height;
        mContentView.requestLayout();
    }

    public int getBottomMargin() {
        if (getView() != null) {
            // Assumes the root's parent supplies MarginLayoutParams; returns 0 when there is no
            // view or no params.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getView().getLayoutParams();
            if (layoutParams != null) {
                return layoutParams.bottomMargin;
            }
        }
        return 0;
    }

    public void setBottomMargin(int bottomMargin) {
        if (getView() != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getView().getLayoutParams();
            if (layoutParams != null) {
                // Only writes the margin and does not request layout itself; the callers request
                // layout on the content.
                layoutParams.bottomMargin = bottomMargin;
            }
        }
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    protected boolean shouldCacheView() {
        return false;
    }

    /**
     * The footer appears only when multi-select is on and the panel is full. Alpha is reset to 0
     * and faded to 1 when shown; on hide the footer goes GONE at once, so no fade-out is seen.
     */
    protected void onMultiSelectEnabled(boolean enable) {
        View footerView = findViewById(R.id.dialog_footer);
        if (footerView != null) {
            enable = enable && isFullExpanded();
            footerView.setAlpha(0.0f);
            if(enable){
                footerView.setVisibility(View.VISIBLE);
            }else{
                footerView.setVisibility(View.GONE);
            }
            footerView.animate().setDuration(ANIMATOR_DURATION).alpha(enable ? 1.0f : 0.0f).start();
        }
    }

    /**
     * Footer height in pixels from a dimension resource.
     */
    protected int getFooterHeight() {
        return getResources().getDimensionPixelOffset(R.dimen.res_select_footer_height);
    }

    public boolean isMultiSelect() {
        return mMultiSelect;
    }

    /**
     * 支持多选，默认不支持
     */
    protected boolean supportMultiSelect() {
        return false;
    }

    @Override
    protected void init() {

        setFitsSystemWindow(mFitsSystemWindowTop);

        mMiniLeftBtn = findViewById(R.id.btn_brush_edit);
        mMiniLeftBtn.setOnClickListener(this);
        if(showLeftBtn()) {
            mMiniLeftBtn.setVisibility(View.VISIBLE);
        }else {
            mMiniLeftBtn.setVisibility(View.GONE);
        }

        mTitleBarLayout = findViewById(R.id.res_titlebar_layout);
        // Read here so the expand and collapse animations and setToMiniMode have the margin
        // available.
        mMiniMarginBottom = getResources().getDimensionPixelOffset(R.dimen.edit_bottom_margin);
        mMultiSelectToggleButton = (ToggleButton) findViewById(R.id.multi_select_button);
        if (!supportMultiSelect()) {
            mMultiSelectToggleButton.setVisibility(View.GONE);
        } else {
            mMultiSelectToggleButton.setVisibility(View.VISIBLE);
            mMultiSelectToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mMultiSelect = isChecked;
                    onMultiSelectEnabled(isChecked);
                }
            });
        }
        mMiniTitleBar = (ViewGroup) findViewById(R.id.miniTitleBar);
        mFullTitleBar = (ViewGroup) findViewById(R.id.fullTitleBar);
        mFullTitleBar.setVisibility(View.GONE);
        TextView titleText = (TextView) mFullTitleBar.findViewById(R.id.res_title);
        titleText.setText(getTitle());
        mFullTabLayout = (MyTabLayout) findViewById(R.id.resFullTabLayout);
        mFullTabLayout.setVisibility(View.GONE);

        mFullTitleBar.findViewById(R.id.btn_collapse_content).setOnClickListener(this);

        mPagerContents = new SparseArray<>();
        mLayoutInflater = LayoutInflater.from(getContext());

        mProgressView = findViewById(R.id.res_loading_progressBar);
        mProgressView.setVisibility(View.GONE);

        mContentView = findViewById(R.id.dialogRootLayout);
        mContentView.setVisibility(View.GONE);// 默认不可见

        ViewGroup.LayoutParams layoutParams = mContentView.getLayoutParams();
        final int miniContentHeight = getMiniContentHeight();
        layoutParams.height = miniContentHeight;
        mContentView.setTranslationY(miniContentHeight);
        // 默认小面板
        mMiniTabLayout = (MyTabLayout) findViewById(R.id.miniTabLayout);
        mViewPager = (ViewPager) findViewById(R.id.dialogViewPager);

        // Expansion runs before the external listener, so the listener sees the panel already
        // expanding.
        findViewById(R.id.btn_expanded_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performExpandContent();
                if (mOnExpandClicked != null) {
                    mOnExpandClicked.onClick(v);
                }
            }
        });

        // Data loading waits until scrolling is idle, so a fast swipe across pages loads only the
        // page it settles on.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            boolean pageChanged = false;
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pageChanged = true;
                setupTabLayoutStyle(mViewPager.getCurrentItem());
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

        // Starts in the "nothing chosen" style.
        mSelectCountView = (TextView) findViewById(R.id.select_done);
        mSelectCountView.setOnClickListener(this);
        setSelectedCount(0);

    }

    /**
     * A positive count formats the count into a string resource on a green background. Zero or a
     * negative count shows the unchosen text in grey.
     */
    protected void setSelectedCount(int count) {
        if (count > 0) {
            mSelectCountView.setText(String.format(getResources().getString(R.string.text_choose_paster_num), count));
            mSelectCountView.setTextColor(Color.parseColor("#FFFFFF"));
            mSelectCountView.setBackgroundResource(R.drawable.bg_editor_green_choose);
        } else {
            mSelectCountView.setText(R.string.text_un_choose);
            mSelectCountView.setBackgroundColor(Color.parseColor("#F6F5F5"));
            mSelectCountView.setTextColor(Color.parseColor("#BBBBBB"));
        }
    }

    /**
     * The shadow shows only in full mode when the RecyclerView has children and can still scroll
     * up, meaning it is scrolled away from the top. The page's layout manager is then matched to
     * the current mode, because the page may have been created in the other mode.
     */
    protected void pageSelected(int position) {
        if(mViewPager!=null){
            View child = mPagerContents.get(position);
            if (child instanceof RecyclerView) {
                RecyclerView recyclerView = (RecyclerView) child;
                if (isFullExpanded() && recyclerView.getChildCount() > 0 && ViewCompat.canScrollVertically(recyclerView, -1)) {
                    setShowTitleBarShadow(true);
                } else {
                    setShowTitleBarShadow(false);
                }

                if (isFullExpanded()) {
                    setFullModeRecyclerViewLayoutManager(recyclerView);
                } else {
                    setMiniModeRecyclerViewLayoutManager(recyclerView);
                }
            } else {
                setShowTitleBarShadow(false);
            }
        }
    }

    /**
     * Visibility flips immediately, so only the fade-in is visible; the fade-out is cut off by
     * GONE.
     */
    public void setShowTitleBarShadow(boolean asShadow) {
        View view = findViewById(R.id.res_listview_top_shadow);
        if (view != null) {
            view.animate().alpha(asShadow ? 1.0f : 0.0f).start();
            view.setVisibility(asShadow ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setOnClickListener(this);
    }

    /**
     * Jumps the pager to the Integer index stored in a tab view's tag; views with other tags are
     * ignored.
     */
    private final View.OnClickListener mOnTabClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() instanceof Integer) {
                int index = (int) v.getTag();
                mViewPager.setCurrentItem(index);
            }
        }
    };

    /**
     * 数据变化时刷新Tab样式
     */
    private DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            Lg.i(TAG, "mDataSetObserver.onChanged");
            mFullTabLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setupTabLayoutStyle(-1);
                }
            }, 200);
        }

        @Override
        public void onInvalidated() {
            Lg.i(TAG, "mDataSetObserver.onInvalidated");
            // Treated like a change.
            onChanged();
        }
    };


    @Override
    protected void onInitialized() {
        super.onInitialized();
        initDefaultPagerAdapter();
    }

    /**
     * No adapter is created when there are no pages or the fragment is detached. The adapter reads
     * mFullExpanded on every call, which is why setFullExpanded notifies it. After binding, the
     * current page gets the mode's layout and its data sync.
     */
    protected void initDefaultPagerAdapter() {
        if (getPageCount() == 0){
            return;
        }
        if(isDetached()){
            return;
        }
        setPagerAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                return mFullExpanded ? getFullPageCount() : getPageCount();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mFullExpanded ? getFullPagerTitle(position) : MiniResSelectFragment.this.getPageTitle(position);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The subclass's view serves as both the page and its key object, matching
                // isViewFromObject.
                View pageItem = newPageItem(position);
                mPagerContents.put(position, pageItem);
                container.addView(pageItem);
                return pageItem;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                View currPageItem = (View) object;
                mPagerContents.remove(position);
                if (currPageItem != null) {
                    container.removeView(currPageItem);
                }
                destroyPageItem(position, currPageItem);
                System.gc();
            }
        });
        pageSelected(mViewPager.getCurrentItem());
        syncData(mViewPager.getCurrentItem());
    }

    /**
     * -1 before init has found the pager.
     */
    public int getCurrentPage() {
        return mViewPager == null ? -1 : mViewPager.getCurrentItem();
    }

    /**
     * Forwards the chosen data and action code; with no listener the selection is dropped.
     */
    protected void performSelect(Object obj, int actionCode) {
        if (mOnSelectedListener != null) {
            mOnSelectedListener.onSelected(obj, actionCode);
        }
    }

    /**
     * Runs after the show animation ends and calls onSyncData for every page whose state is <= 0.
     * Unlike syncData, it neither marks the page LOADING nor checks visibility. With states {3,
     * -1, 0}, pages 1 and 2 load.
     */
    protected void onShown() {
        Lg.e(TAG, "OnShown:" + mPageDataStatus);
        int count = getPageCount();
        for (int i = 0; i < count; i++) {
            int v = getPageState(i);
            if (v <= 0) {
                onSyncData(i);
            }
        }
    }

    @Override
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
                    public void onAnimationEnd(Animator animation) {
                        onShown();
                        mShowAnimator.removeAllListeners();
                        mShowAnimator = null;
                    }
                });
                mShowAnimator.setDuration(ANIMATOR_DURATION).start();

                // Starts the mini analytics page only when the panel is not full, which after the
                // default onBeforeShow means always.
                if (!isFullExpanded()) {
                    onMiniPageStart();
                }
            }
        } else {
            Lg.e(TAG, "showAnim");
        }


    }

    /**
     * Reports the mini-panel page start to MobclickAgent under the title plus a fixed suffix.
     */
    protected void onMiniPageStart() {
        MobclickAgent.onPageStart(getTitle() + "-小面版");
    }


    /**
     * Default resets to mini so each show begins as the bottom strip.
     */
    protected void onBeforeShow() {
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
        this.mOnSelectedListener = onSelectedListener;
    }

    @Override
    public void onClick(View v) {
        if (v == getView()) {
            if (mOnOutsideClickListener != null) {
                mOnOutsideClickListener.onClick(v);
            } else {
                collapseSelf();
            }
        } else if (v.getId() == R.id.btn_collapse_content) {
            collapseSelf();
        } else if (v.getId() == R.id.select_done) {

            onSelectDoneClick();
        }else if( v == mMiniLeftBtn) {
            onLeftBtnClick(v);
        }
    }

    /**
     * Hook for the left button, which shows only when showLeftBtn returns true.
     */
    protected void onLeftBtnClick(View leftBtn) {

    }

    // 默认不显示左按钮
    protected boolean showLeftBtn() {
        return false;
    }

    /**
     * Hook for the done button showing the selected count.
     */
    protected void onSelectDoneClick() {

    }

    public View.OnClickListener getOnOutsideClickListener() {
        return mOnOutsideClickListener;
    }

    /**
     * Replaces the default collapse on outside taps.
     */
    public void setOnOutsideClickListener(View.OnClickListener onOutsideClickListener) {
        mOnOutsideClickListener = onOutsideClickListener;
    }


    @Override
    public void hideAnim(final Runnable callback) {
        if (mContentView != null) {
            if (mShowAnimator != null && mShowAnimator.isRunning()) {
                mShowAnimator.cancel();
            }
            if (mHideAnimator == null || !mHideAnimator.isRunning()) {
                mContentView.setTranslationY(0);
                mHideAnimator = ObjectAnimator.ofFloat(mContentView, "translationY", getContentHeight());
                mHideAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Full mode ends the full analytics page and is reset to mini before the
                        // callback runs. The content goes GONE only after the callback, and the
                        // slot is cleared before onHidden.
                        if (mFullExpanded) {
                            onFullPageEnd();
                            setToMiniMode();
                        } else {
                            onMiniPageEnd();
                        }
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
     * Reports the mini-panel page end to MobclickAgent, using the same name as onMiniPageStart.
     */
    protected void onMiniPageEnd() {
        MobclickAgent.onPageEnd(getTitle() + "-小面版");
    }

    /**
     * Reports the full-panel page end to MobclickAgent under the title plus a fixed suffix.
     */
    protected void onFullPageEnd() {
        MobclickAgent.onPageEnd(getTitle() + "-大面版");
    }

    /**
     * Hook run last, after the content is hidden and the animator slot is cleared.
     */
    protected void onHidden() {
    }

    /**
     * Receives the data and action code passed to performSelect.
     */
    public interface OnSelectedListener {
        public void onSelected(Object data, int actionCode);
    }

    /**
     * Hides the arrow, child 1 of each visited tab's RelativeLayout custom view, counting tabs
     * with mFullTabLayout.getChildCount().
     */
    public void hideDownArrow() {
        int tabCount = mFullTabLayout.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tabAt = mFullTabLayout.getTabAt(i);
            RelativeLayout frameLayout = (RelativeLayout) tabAt.getCustomView();
            frameLayout.getChildAt(1).setVisibility(View.GONE);
        }
    }

    /**
     * 获取当前模式
     */
    public String getViewMode() {
        return isFullExpanded() ? "full" : "mini";
    }

    @Override
    public void setPageEditor(PageEditor pageEditor) {
        mPageEditor = pageEditor;
    }
}
