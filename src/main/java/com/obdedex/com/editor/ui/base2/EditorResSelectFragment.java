/*
 * Base Android fragment for an editor's resource picker that slides up from the bottom and
 * switches between a compact mini strip and an expanded full-height grid. Subclasses supply pages
 * through createPage and getPageCount, and setupAdapter wraps them in a PagerAdapter whose count
 * and titles follow the current mode, with tabs in both title bars bound to the ViewPager. Showing
 * runs through hide(), which resets to mini and slides rootLayout in before onShown loads pages,
 * while postTask slides it out and then runs a task. animateExpand and animateCollapse move
 * between modes, and applyMiniLayout or applyFullLayout reshape each RecyclerView page. Per-page
 * load state lives in syncStates, so syncData can skip pages already marked.
 */
package com.obdedex.com.editor.ui.base2;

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
import android.support.v7.widget.LinearLayoutManager;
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
import com.obdedex.com.common.widget.tab.TabHolder;
import com.obdedex.com.common.widget.rv.MyGridLayoutManager;
import com.obdedex.com.editor.EditorView;
import com.obdedex.com.editor.pagingeditor.PagingListener;
import com.obdedex.com.util.Logger;
import com.umeng.analytics.MobclickAgent;

/**
 * 编辑器资源选择面板，支持mini模式和full模式
 */
public abstract class EditorResSelectFragment extends BaseFragment implements
        View.OnClickListener, EditorPanel {
    public static final String TAG = "EditorResSelectFragment";

    /**
     * Delay before tab styles are refreshed after the pager data changes, so the restyle runs
     * after the change has been handled.
     */
    public static final int RELOAD_DELAY_MS = 200;

    /**
     * Per-page sync states kept in syncStates. A page never stored reads as 0, which is
     * STATE_NONE, and checks such as state >= STATE_LOADED also treat LOADING and ERROR as already
     * handled because they are numerically larger.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_LOADED = STATE_NONE + 1;
    public static final int STATE_LOADING = STATE_NONE + 2;
    public static final int STATE_ERROR = STATE_NONE + 3;

    /**
     * Sentinel for refreshTabStyles meaning restyle every full tab; any other index leaves the
     * tabs unchanged there.
     */
    public static final int ALL_TABS = -1;

    public static final int DEFAULT_FULL_SPAN_COUNT = 4;

    /**
     * Set through attachEditor; closeSelector sends back presses to its host, so closing is
     * decided outside this fragment.
     */
    private EditorView editor;
    private PagingListener pagingEditor;

    /**
     * Read by the PagerAdapter's getCount and getPageTitle, so every change of this flag must be
     * followed by notifyPagerDataChanged, as setFullMode does.
     */
    private boolean fullMode;
    protected View rootLayout;

    private View loadingView;
    /**
     * Loaded from a dimension in initView. Mini mode keeps this bottom margin and full mode sets
     * it to 0, and both mode animations move the view's bottom edge by this many pixels.
     */
    private int editBottomMargin;

    private LayoutInflater inflater;

    /**
     * Runs after expand() when the expand button is clicked.
     */
    private View.OnClickListener expandListener;
    /**
     * When set, it replaces closeSelector as the reaction to a click on the fragment's root (the
     * backdrop).
     */
    private View.OnClickListener rootClickListener;

    protected ViewPager viewPager;
    /**
     * Maps pager position to page view; instantiateItem fills it, destroyItem clears it, and
     * applyPageLayout reads it to reshape the selected page.
     */
    protected SparseArray<View> pageViews;
    protected PagerAdapter pagerAdapter;

    protected ViewGroup fullTitleBar;
    protected ViewGroup miniTitleBar;
    protected View titleBarLayout;

    protected MyTabLayout miniTabLayout;
    protected MyTabLayout fullTabLayout;
    protected View brushEditButton;

    public interface ItemCallback {
        void onItemAction(Object arg, int type);
    }

    private ItemCallback callback;

    /**
     * Top padding requested before the view existed; initView applies it once the view is built.
     */
    private int pendingTopPadding;
    private ToggleButton multiSelectButton;
    private TextView doneButton;
    /**
     * Mirrors the multi-select toggle and is reset when the toggle is unchecked in finishCollapse.
     */
    private boolean multiSelect;

    /**
     * Registered on the pager adapter in setupFullTabs. Any change restyles all full tabs, posted
     * on fullTabLayout after RELOAD_DELAY_MS, and an invalidation is handled as a change.
     */
    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            Logger.debug(TAG, "mDataSetObserver.onChanged");
            fullTabLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshTabStyles(ALL_TABS);
                }
            }, RELOAD_DELAY_MS);
        }

        @Override
        public void onInvalidated() {
            Logger.debug(TAG, "mDataSetObserver.onInvalidated");
            onChanged();
        }
    };
    /**
     * expandAnimator holds whichever of the show, expand or mode-collapse animations is running,
     * and collapseAnimator holds only the slide-out started by postTask; each starter cancels or
     * checks these before making a new one.
     */
    private ObjectAnimator expandAnimator;
    private ObjectAnimator collapseAnimator;

    /**
     * Expects tab views tagged with their Integer page index and switches the pager to that page;
     * other tags are ignored.
     */
    private final View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() instanceof Integer) {
                int index = (int) v.getTag();
                viewPager.setCurrentItem(index);
            }
        }
    };
    /**
     * Page index to sync state. pendingPageIndex is -1 until setPageIndex stores a page for full
     * mode to open on.
     */
    private SparseIntArray syncStates = new SparseIntArray();
    private int pendingPageIndex = -1;


    public boolean isFullMode() {
        return fullMode;
    }

    /**
     * A repeat call with the same value does nothing. After the flip, the adapter is notified so
     * its count and titles follow the new mode. Entering full mode jumps to a stored page index;
     * otherwise the current item is clamped to the last page, e.g. current item 4 with
     * getPageCount() of 3 moves to page 2.
     */
    public void setFullMode(boolean fullMode) {
        if (this.fullMode == fullMode) {
            return;
        }

        this.fullMode = fullMode;

        notifyPagerDataChanged();

        if (this.fullMode && pendingPageIndex >= 0) {
            viewPager.setCurrentItem(pendingPageIndex);
        } else if (viewPager.getCurrentItem() > getPageCount() - 1) {
            viewPager.setCurrentItem(getPageCount() - 1);
        }

    }

    /**
     * Called after a page view has been removed from the pager and from pageViews, so subclasses
     * can release what the page holds.
     */
    protected abstract void onPageDestroyed(int position, View view);

    /**
     * The returned view is added to the pager container and stored in pageViews under its
     * position; the adapter uses the view itself as the page key.
     */
    protected abstract View createPage(int position);

    public abstract CharSequence getPageTitle2(int position);

    /**
     * The default POSITION_UNCHANGED keeps existing page views through notifyDataSetChanged; a
     * subclass can override this to control which pages are rebuilt when the mode changes.
     */
    protected int getItemPosition2(PagerAdapter pagerAdapter, Object object) {
        return PagerAdapter.POSITION_UNCHANGED;
    }

    // 在加载数据完成后，调用此方法将不会重复加载
    public void syncData(int pageIndex) {

        // Reads 0 (STATE_NONE) for a page that was never stored.
        int state = syncStates.get(pageIndex);

        setLoadingVisible(state == STATE_LOADED);

        // LOADED, LOADING and ERROR all pass this test, so only a page still at STATE_NONE goes
        // on.
        if (state >= STATE_LOADED) {
            /**已经加载过！*/
            return;
        }

        // The page is marked STATE_LOADED before loadPage runs, so a second call returns at the
        // check above. For example, page 2 first seen while visible goes from 0 to 1 and loads
        // once; the next swipe back to it stops at the state test.
        if (shouldLoad(pageIndex)) {
            setSyncState(pageIndex, STATE_LOADED);
            loadPage(pageIndex);
        }

        Logger.info(TAG,"syncData:index=" + pageIndex + ", " + syncStates);

    }

    /**
     * 是否允许加载页面
     */
    protected boolean shouldLoad(int pageIndex) {
        // Loading is allowed only while the fragment is visible and the page has no recorded
        // state.
        return isVisible() && getSyncState(pageIndex)<=STATE_NONE;
    }

    /**
     * 设置同步状态
     * @param pageIndex page index
     * @param state {@link #STATE_LOADED},{@link #STATE_LOADING},{@link #STATE_ERROR}
     */
    protected void setSyncState(int pageIndex, int state) {
        // The state is always recorded, but the loading view changes only when the page is the one
        // on screen, so background pages do not toggle it.
        syncStates.put(pageIndex, state);
        if (viewPager==null) {
            return;
        }
        if (viewPager.getCurrentItem()==pageIndex) {
            setLoadingVisible(state==STATE_LOADED);
        }
    }

    /**
     * 获取同步状态
     */
    protected int getSyncState(int pageIndex) {
        return syncStates.get(pageIndex);
    }

    @Override
    protected boolean shouldTrackPage() {
        return false;
    }

    /**
     * Hooks for subclasses; initView reads them to show or hide the brush-edit and multi-select
     * buttons.
     */
    protected boolean showBrushEdit()  {
        return false;
    }
    protected boolean showMultiSelect() {
        return false;
    }
    /**
     * Empty by default; syncData and onShown call it, and a subclass does the real loading and can
     * report progress with setSyncState.
     */
    protected void loadPage(int page) {

    }

    @Override
    protected boolean shouldKeepView() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps this fragment object across configuration changes, so fields
        // such as syncStates stay in place.
        setRetainInstance(true);


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger.verbose(TAG, "onAttach");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The observer is removed because it would restyle tabs of a view that no longer exists;
        // the exception thrown for an observer that was never registered is printed and ignored.
        if (pagerAdapter != null) {
            try {
                pagerAdapter.unregisterDataSetObserver(dataSetObserver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // hide() resets to mini mode and slides the panel into view, so each resume shows it in
        // mini mode.
        hide();

        Logger.verbose(TAG, "onResume");
    }

    public abstract int getPageCount();

    /**
     * 关闭资源选择面板
     */
    public void closeSelector() {
        // Reads the field once into a local so the null check and the call use the same editor.
        EditorView editor = this.editor;
        if (editor != null && editor.getHost() != null) {
            editor.getHost().onBackPressed2();
        }
    }

    public EditorView getEditor() {
        return editor;
    }

    /**
     * 编辑器名称
     */
    public String getEditorName() {
        // Returns null when no editor is attached.
        EditorView editorView = getEditor();
        if (editorView != null) {
            return editorView.getName();
        }
        return null;
    }

    @Override
    public void attachEditor(EditorView editor) {
        this.editor = editor;
    }

    /**
     * Ends the mini analytics page, starts the full one, then animates; the matching ends happen
     * in postTask.
     */
    public void expand() {
        trackMiniPageEnd();
        trackFullPageStart();
        animateExpand();
    }

    protected void trackFullPageStart() {
        MobclickAgent.onPageStart(getPageName() + "-大面板");
    }

    /**
     * If the view does not exist yet, the value is kept and applied later by initView.
     */
    public void setTopPadding(int topPadding) {
        View view = getView();
        if (view != null) {
            view.setPadding(view.getPaddingLeft(), topPadding, view.getPaddingRight(), view
                    .getPaddingBottom());
        } else {
            pendingTopPadding = topPadding;
        }
    }

    /**
     * No-op without a view or once detached, because the animation below changes view bounds
     * directly.
     */
    protected void animateExpand() {
        View view = getView();
        if (view == null || isDetached()) {
            return;
        }

        // Full mode is entered before the animation, so the adapter already reports full-mode
        // pages and titles while the panel grows.
        setFullMode(true);
        onExpandStart();

        // With one page or none the full tab strip stays hidden; otherwise it starts at scale 0
        // and grows with the animation.
        if (getPageCount() <= 1) {
            fullTabLayout.setVisibility(View.GONE);
        } else {
            fullTabLayout.setScaleY(0f);
            fullTabLayout.setVisibility(View.VISIBLE);
        }
        fullTitleBar.setVisibility(View.VISIBLE);
        miniTitleBar.setVisibility(View.GONE);

        // Cancels both animators so two bound animations never write to rootLayout at once.
        if (expandAnimator != null && expandAnimator.isRunning()) {
            expandAnimator.cancel();
        }
        if (collapseAnimator != null && collapseAnimator.isRunning()) {
            collapseAnimator.cancel();
        }

        // 更新adapter中每个view的layout
        if (viewPager != null) {
            // Pages already in the pager are switched to the vertical full grid now, because
            // applyPageLayout only runs when a page is selected.
            int count = viewPager.getChildCount();
            for (int i = 0; i < count; i++) {
                View childAt = viewPager.getChildAt(i);
                if (childAt instanceof RecyclerView) {
                    applyFullLayout((RecyclerView) childAt);
                }
            }
        }

        // ObjectAnimator with one value animates rootLayout's "top" from its current value to the
        // fragment's top padding, so the panel rises to just below that padding.
        expandAnimator = ObjectAnimator.ofInt(rootLayout, "top", getView().getPaddingTop());
        expandAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                finishExpand();
            }
        });
        // Captured once so each frame computes from a fixed start: bottom = startBottom +
        // editBottomMargin × fraction, e.g. margin 48 at fraction 0.5 adds 24 px, taking up the
        // margin that full mode removes; rootLayout and the pager are then stretched to fill.
        final int startBottom = getView().getBottom();
        expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                getView().setBottom((int) (startBottom + editBottomMargin * animation.getAnimatedFraction()));

                rootLayout.setBottom(getView().getHeight());
                viewPager.setTop(0);
                viewPager.setBottom(rootLayout.getHeight());
                if (fullTabLayout.getVisibility() == View.VISIBLE) {
                    fullTabLayout.setScaleY(animation.getAnimatedFraction());
                }
            }
        });
        expandAnimator
                .setDuration(200L)
                .start();
    }

    /**
     * Bounds set during the animation are lost on the next layout pass, so the final full state is
     * written into layout params: height MATCH_PARENT and bottom margin 0. setFullMode(true) does
     * nothing here if the animation already set it.
     */
    protected void finishExpand() {
        if (getView() != null) {
            getView().setBackgroundColor(Color.WHITE);
        }
        setFullMode(true);
        rootLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        setBottomMargin(0);

        miniTitleBar.setVisibility(View.GONE);
        fullTitleBar.setVisibility(View.VISIBLE);

        if (getPageCount() > 1) {
            fullTabLayout.setVisibility(View.VISIBLE);
        } else {
            fullTabLayout.setVisibility(View.GONE);
        }

        // 延迟刷新
        rootLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                rootLayout.requestLayout();
                if (viewPager != null && pagerAdapter != null) {
                    if (pagerAdapter.getCount() > 1) {
                        fullTabLayout.setScrollPosition(viewPager.getCurrentItem(), 0, true);
                    }
                }
            }
        }, 10);
    }

    /**
     * No-op without a view or once detached.
     */
    protected void animateCollapse() {
        View view = getView();
        if (view == null || isDetached()) {
            return;
        }

        // 返回mini模式
        notifyPagerDataChanged();

        miniTitleBar.setVisibility(View.VISIBLE);
        miniTitleBar.animate().alpha(1f).setDuration(200L).start();
        fullTitleBar.animate().alpha(0f).setDuration(200L).start();
        if (fullTabLayout.getVisibility() == View.VISIBLE) {
            fullTabLayout.animate().scaleY(0f).setDuration(200L).start();
        }

        if (expandAnimator != null && expandAnimator.isRunning()) {
            expandAnimator.cancel();
        }
        if (collapseAnimator != null && collapseAnimator.isRunning()) {
            collapseAnimator.cancel();
        }

        if (viewPager != null) {
            // The pager skips drawing during the shrink and is restored when the animation ends.
            viewPager.setWillNotDraw(true);
        }
        getView().setBackgroundResource(R.color.mini_res_select_mask);
        // Reuses the expandAnimator field. The target top is the measured view height minus
        // getMiniHeight(), the root's layout-param height, minus editBottomMargin.
        expandAnimator = ObjectAnimator.ofInt(rootLayout, "top", getView().getMeasuredHeight() - getMiniHeight() - editBottomMargin);
        expandAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                finishCollapse();
                if (viewPager != null) {
                    viewPager.setWillNotDraw(false);
                }
            }

        });
        final int startBottom = getView().getBottom();
        expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Mirror of the expand update: each frame the bottom moves up by editBottomMargin
                // × fraction from the captured start.
                getView().setBottom((int) (startBottom - editBottomMargin * animation.getAnimatedFraction()));
                rootLayout.setBottom(getView().getHeight());
                viewPager.setTop(0);
                viewPager.setBottom(rootLayout.getHeight());
            }
        });
        expandAnimator
                .setDuration(200L)
                .start();
    }

    /**
     * Writes the mini state into layout params and resets both title bars. It is also the reset
     * path in resetToMini, so it must work when no animation ran.
     */
    protected void finishCollapse() {
        if (getView() != null) {
            getView().setBackgroundResource(R.color.mini_res_select_mask);
        }
        setFullMode(false);

        setTopShadowVisible(false);

        // getMiniHeight reads this same layout-param height, so the value set here is whatever the
        // params already hold.
        rootLayout.getLayoutParams().height = getMiniHeight();
        rootLayout.requestLayout();

        fullTitleBar.setVisibility(View.GONE);
        miniTitleBar.setVisibility(View.VISIBLE);
        miniTitleBar.setAlpha(1f);

        if (multiSelectButton != null) {
            // Unchecking fires the toggle's listener, which clears multiSelect and hides the
            // footer.
            multiSelectButton.setChecked(false);
        }

        if (pagerAdapter !=  null && pagerAdapter.getCount() > 1) {
            // After 50 ms, so the mini tab layout can relayout before its indicator is moved to
            // the current page.
            miniTabLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    miniTabLayout.setScrollPosition(viewPager.getCurrentItem(), 0, true);
                }
            }, 50);
        }


        // Restores the mini bottom margin and reshapes every page as a horizontal strip.
        setBottomMargin(editBottomMargin);
        applyMiniLayoutAll();

        Logger.debug(TAG, "setToMiniMode:");

        setFooterVisible(false);
    }

    /**
     * Only direct RecyclerView children of the pager are reshaped; other page views are left as
     * they are.
     */
    protected void applyMiniLayoutAll() {
        if (viewPager == null) {
            return;
        }
        int count = viewPager.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = viewPager.getChildAt(i);
            if (child instanceof RecyclerView) {
                applyMiniLayout((RecyclerView) child);
            }
        }
    }

    /**
     * In a horizontal grid the span count is the number of rows (getSpanCount, 1 by default). An
     * existing GridLayoutManager is reused; any other manager is replaced. The footer of a
     * BaseRecyclerAdapter is turned off in mini mode.
     */
    protected void applyMiniLayout(RecyclerView recyclerView) {
        recyclerView.setVerticalScrollBarEnabled(false);

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager glm = (GridLayoutManager) layoutManager;
            glm.setSpanCount(getSpanCount());
            glm.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
        } else {
            recyclerView.setLayoutManager(new MyGridLayoutManager(null, getSpanCount(), LinearLayoutManager.HORIZONTAL, false));
        }

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof BaseRecyclerAdapter) {
            BaseRecyclerAdapter ad = (BaseRecyclerAdapter) adapter;
            ad.setFooterEnabled(false);
            recyclerView.requestLayout();
        }
    }

    /**
     * Vertical grid with getFullSpanCount columns and a visible scrollbar. Span count and
     * orientation are set only when they differ, and the adapter footer is enabled in full mode.
     */
    protected void applyFullLayout(RecyclerView recyclerView) {
        recyclerView.setVerticalScrollBarEnabled(true);

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager glm = (GridLayoutManager) layoutManager;
            if (glm.getSpanCount() != getFullSpanCount()) {
                glm.setSpanCount(getFullSpanCount());
            }
            if (glm.getOrientation() != LinearLayoutManager.VERTICAL) {
                glm.setOrientation(LinearLayoutManager.VERTICAL);
            }
        } else {
            recyclerView.setLayoutManager(new MyGridLayoutManager(null, getFullSpanCount(), LinearLayoutManager.VERTICAL, false));
        }

        recyclerView.setLayoutManager(layoutManager);

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof BaseRecyclerAdapter) {
            BaseRecyclerAdapter ad = (BaseRecyclerAdapter) adapter;
            ad.setFooterEnabled(true);
        }
    }

    /**
     * The observer is removed from the old adapter first so it stops restyling tabs. The new
     * adapter is stored even when the fragment is detached or the pager is missing; a null adapter
     * clears the pager and skips tab setup.
     */
    public void setPagerAdapter(final PagerAdapter pagerAdapter) {
        if (this.pagerAdapter != null) {
            try {
                this.pagerAdapter.unregisterDataSetObserver(dataSetObserver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        this.pagerAdapter = pagerAdapter;

        if (isDetached()) {
            return;
        }

        if (viewPager == null) {
            return;
        }

        viewPager.setAdapter(this.pagerAdapter);

        if (pagerAdapter == null) {
            return;
        }

        if (!isDetached()) {
            setupTabsAndPager();
        }

        fullTabLayout.setScrollPosition(viewPager.getCurrentItem(), 0,
                true);
    }

    /**
     * Mini tabs are set up before full tabs; setupFullTabs is also where the data observer is
     * registered.
     */
    protected void setupTabsAndPager() {

        setupMiniTabs();

        setupFullTabs();

    }

    protected void setupFullTabs() {
        // Binding the full tab layout to the pager builds its tabs from the adapter, so the tab
        // count and custom views below reflect the current page count.
        fullTabLayout.setupWithViewPager(viewPager);
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }

        // With two or more tabs, the current tab's custom view is marked selected, the indicator
        // is moved and all tabs restyled; a single tab hides the strip.
        if (fullTabLayout.getTabCount() > 1) {
            fullTabLayout.setVisibility(View.VISIBLE);
            TabHolder.CustomTab customTab = fullTabLayout.getTabAt(viewPager.getCurrentItem());
            if (customTab != null) {
                View tabView = customTab.getCustomView();
                if (tabView != null) {
                    tabView.setSelected(true);
                }
            }
            fullTabLayout.setScrollPosition(viewPager.getCurrentItem(), 0,
                    true);

            refreshTabStyles(ALL_TABS);
        } else {
            fullTabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新tab样式
     */
    protected void refreshTabStyles(int index) {
        // Needs a context to load drawables, so it does nothing once the fragment is detached.
        if (getContext() == null) {
            return;
        }
        if (index==ALL_TABS) {
            int tabCount = fullTabLayout.getTabCount();
            for (int i=0; i<tabCount; i++) {
                // Each custom tab is a ViewGroup with the title TextView at child 0 and an
                // ImageView at child 1. Styles cycle by i modulo the array length, e.g. tab 9 with
                // 7 styles uses index 2.
                ViewGroup tabView = (ViewGroup) fullTabLayout.getTabAt(i).getCustomView();
                if (tabView!=null) {
                    TextView tabTitle = (TextView) tabView.getChildAt(0);
                    ImageView tabIcon = (ImageView) tabView.getChildAt(1);
                    int idx = i % tabBackgrounds.length;
                    int tabBg = tabBackgrounds[idx];
                    Drawable dw = ResourcesCompat.getDrawable(getContext().getResources(), tabBg, null);
                    tabTitle.setBackground(dw);
                    tabIcon.setColorFilter(tabColors[idx]);
                }
            }
        }
    }

    /**
     * 显示某个tab的指示器
     */
    private void showTabSelection(int index) {
        // Clears every indicator first so only the tab at index keeps its indicator (child 1 of
        // its RelativeLayout) visible.
        hideTabSelections();
        RelativeLayout tabView = (RelativeLayout) fullTabLayout.getTabAt(index).getCustomView();
        tabView.getChildAt(1).setVisibility(View.VISIBLE);
    }

    protected CharSequence getFullPageTitle(int position) {
        return getPageTitle2(position);
    }

    /**
     * Needs a non-null pagerAdapter. A single page detaches the mini tabs from the pager and shows
     * one fixed tab titled with page 0; more pages bind the tabs to the pager.
     */
    protected void setupMiniTabs() {
        PagerAdapter pagerAdapter = this.pagerAdapter;

        if (pagerAdapter.getCount() == 1) {
            miniTabLayout.setupWithViewPager(null);
            miniTabLayout.removeAllTabs();
            miniTabLayout.addTab(miniTabLayout.newTab().setText(pagerAdapter.getPageTitle(0)), false);
        } else {
            miniTabLayout.setupWithViewPager(viewPager);
            miniTabLayout.setEnabled(true);
        }
    }

    /**
     * Defaults to the mini count; a subclass can override it so full mode shows a different number
     * of pages.
     */
    protected int getFullPageCount() {
        return getPageCount();
    }

    /**
     * 当切换mini和full模式刷新tab,page
     */
    public void notifyPagerDataChanged() {
        // Makes the adapter re-read its count and titles for the current mode and triggers
        // dataSetObserver.
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        // The inflated layout holds all views looked up in initView.
        this.inflater = inflater;
        return inflater.inflate(R.layout.view_mini_res_select_layout, container, false);
    }

    public void setLoadingVisible(boolean visible) {
        // Ignored before initView has found the view and after the fragment is detached.
        if (loadingView != null && !isDetached()) {
            loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns rootLayout's layout-param height, or 0 before initView; in initView this is the
     * height from the inflated layout.
     */
    protected int getMiniHeight() {
        if (rootLayout == null) {
            return 0;
        }
        return rootLayout.getLayoutParams().height;
    }
    public int getRootHeight() {
        return rootLayout.getHeight();
    }
    public void setRootHeight(int height) {
        rootLayout.getLayoutParams().height = height;
        rootLayout.requestLayout();
    }
    public int getBottomMargin() {
        // Returns 0 when there is no view or no layout params.
        if (getView() == null) {
            return 0;
        }
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getView().getLayoutParams();
        if (layoutParams == null) {
            return 0;
        }
        return layoutParams.bottomMargin;
    }
    /**
     * Only updates the params; it does not request layout itself, so the callers' later layout
     * passes apply it.
     */
    public void setBottomMargin(int bottomMargin) {
        if (getView() == null) {
            return;
        }
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getView().getLayoutParams();
        if (layoutParams == null) {
            return;
        }
        layoutParams.bottomMargin = bottomMargin;
    }

    /**
     * 设置选择完成的view是否可见，仅在full模式下显示
     */
    protected void setFooterVisible(boolean visible) {
        // The footer can appear only in full mode. Its alpha is reset to 0 and then animated to 1
        // when shown, or to 0 when hidden.
        View footer = findView(R.id.dialog_footer);
        if (footer == null) {
            return;
        }
        visible = visible && isFullMode();
        footer.setAlpha(0f);
        footer.setVisibility(visible ? View.VISIBLE : View.GONE);
        footer.animate().setDuration(200L).alpha(visible ? 1f : 0).start();
    }

    protected int getFooterHeight() {
        return getResources().getDimensionPixelOffset(R.dimen.res_select_footer_height);
    }

    public boolean getMultiSelect() {
        return multiSelect;
    }

    @Override
    protected void initView() {
        setTopPadding(pendingTopPadding);

        // Runs after the view is inflated; setTopPadding above now applies the padding stored
        // while there was no view.
        brushEditButton = findView(R.id.btn_brush_edit);
        brushEditButton.setOnClickListener(this);
        if (showBrushEdit()) {
            brushEditButton.setVisibility(View.VISIBLE);
        } else {
            brushEditButton.setVisibility(View.GONE);
        }

        titleBarLayout = findView(R.id.res_titlebar_layout);

        editBottomMargin = getResources().getDimensionPixelOffset(R.dimen.edit_bottom_margin);

        multiSelectButton = (ToggleButton) findView(R.id.multi_select_button);
        if (!showMultiSelect()) {
            multiSelectButton.setVisibility(View.GONE);
        } else {
            multiSelectButton.setVisibility(View.VISIBLE);
            // Turning multi-select on shows the footer, which setFooterVisible allows only in full
            // mode.
            multiSelectButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    multiSelect = isChecked;
                    setFooterVisible(multiSelect);
                }
            });
        }

        miniTitleBar = (ViewGroup) findView(R.id.miniTitleBar);

        fullTitleBar = (ViewGroup) findView(R.id.fullTitleBar);
        fullTitleBar.setVisibility(View.GONE);

        TextView titleTextView = (TextView) fullTitleBar.findViewById(R.id.res_title);
        titleTextView.setText(getPageName());

        fullTabLayout = (MyTabLayout) findView(R.id.resFullTabLayout);
        fullTabLayout.setVisibility(View.GONE);
        View closeBtn = fullTitleBar.findViewById(R.id.btn_collapse_content);
        closeBtn.setOnClickListener(this);

        pageViews = new SparseArray<View>();
        inflater = LayoutInflater.from(getContext());

        loadingView = findView(R.id.res_loading_progressBar);
        loadingView.setVisibility(View.GONE);

        // The panel starts hidden and pushed down by its own height, so the translationY animation
        // in hide() slides it up from below.
        rootLayout = findView(R.id.dialogRootLayout);
        rootLayout.setVisibility(View.GONE);

        int miniHeight = getMiniHeight();
        rootLayout.getLayoutParams().height = miniHeight;
        rootLayout.setTranslationY(miniHeight);

        miniTabLayout = (MyTabLayout) findView(R.id.miniTabLayout);

        viewPager = (ViewPager) findView(R.id.dialogViewPager);

        findView(R.id.btn_expanded_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expand();
                if (expandListener != null) {
                    expandListener.onClick(v);
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            boolean pageSelected = false;

            @Override
            public void onPageSelected(int position) {

                pageSelected = true;

                refreshTabStyles(viewPager.getCurrentItem());
                applyPageLayout(position);
            }

            // Data is loaded only once scrolling settles, so pages swiped past during a fling are
            // not loaded.
            @Override
            public void onPageScrollStateChanged(int state) {
                // 页面停止滚动后再加载数据
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    syncData(viewPager.getCurrentItem());
                    pageSelected = false;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

        doneButton = (TextView) findView(R.id.select_done);
        doneButton.setOnClickListener(this);

        // Starts in the empty state with nothing chosen.
        updateDoneButton(0);
    }

    /**
     * A positive count is formatted into the chosen-count string with a green background; 0 or
     * less shows the empty text in grey.
     */
    protected void updateDoneButton(int count) {
        if (count > 0) {
            doneButton.setText(String.format(getResources().getString(R.string.text_choose_paster_num), count));
            doneButton.setTextColor(Color.parseColor("#FFFFFF"));
            doneButton.setBackgroundResource(R.drawable.bg_editor_green_choose);
        } else {
            doneButton.setText(R.string.text_un_choose);
            doneButton.setBackgroundColor(Color.parseColor("#F6F5F5"));
            doneButton.setTextColor(Color.parseColor("#BBBBBB"));
        }
    }

    /**
     * Does nothing before initView. The top shadow shows only in full mode when the list has
     * children and can still scroll up, meaning it is not at the top.
     */
    protected void applyPageLayout(int position) {
        if (viewPager == null) {
            return;
        }
        View pageView = pageViews.get(position);
        if (pageView instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) pageView;
            if (isFullMode() && recyclerView.getChildCount() > 0 && ViewCompat.canScrollVertically(recyclerView, -1)) {
                setTopShadowVisible(true);
            } else {
                setTopShadowVisible(false);
            }
            if (isFullMode()) {
                applyFullLayout(recyclerView);
            } else {
                applyMiniLayout(recyclerView);
            }
        } else {
            setTopShadowVisible(false);
        }
    }

    /**
     * 设置列表顶部阴影条是否显示
     */
    public void setTopShadowVisible(boolean visible) {
        // Alpha is animated, while visibility changes at once.
        View view = findView(R.id.res_listview_top_shadow);
        if (view == null) {
            return;
        }

        view.animate().alpha(visible ? 1.0f : 0.0f).start();
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A click on the fragment root acts as a backdrop click and is routed through onClick.
        view.setOnClickListener(this);
    }

    @Override
    protected void afterViewCreated() {
        super.afterViewCreated();

        setupAdapter();
    }

    /**
     * Skipped when there are no pages or the fragment is detached. The current item is read before
     * the adapter is replaced and restored afterwards.
     */
    protected void setupAdapter() {
        if (getPageCount() == 0 || isDetached()) {
            return;
        }

        int current = viewPager.getCurrentItem();

        setPagerAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Count and titles follow fullMode, so notifyPagerDataChanged must run after each
                // mode switch.
                return isFullMode() ? getFullPageCount() : getPageCount();
            }

            @Override
            public CharSequence getPageTitle(int position) {

                return isFullMode() ? getFullPageTitle(position) : getPageTitle2(position);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {

                View view = createPage(position);

                // The page is recorded before it is added so applyPageLayout can find it by
                // position.
                pageViews.put(position, view);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                View view = (View) object;

                pageViews.remove(position);
                if (view != null) {
                    container.removeView(view);
                }
                onPageDestroyed(position, view);

                System.gc();
            }

            @Override
            public int getItemPosition(Object object) {
                return getItemPosition2(this, object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The key returned by instantiateItem is the view itself, so identity is enough.
                return view == object;
            }
        });
        // Restores the page, shapes it for the mode and loads its data through syncData.
        viewPager.setCurrentItem(current);
        applyPageLayout(current);
        syncData(current);
    }

    public int getCurrentPage() {
        // Returns -1 before initView has found the pager.
        if (viewPager == null) {
            return -1;
        }
        return viewPager.getCurrentItem();
    }

    /**
     * Shows the page at index; it is also the page that full mode opens on.
     */
    public void setPageIndex(int index) {
        pendingPageIndex = index;
        if (viewPager != null) {
            viewPager.setCurrentItem(index);
        }
    }

    protected void notifyCallback(Object a, int action) {
        // No-op when no callback is set.
        if (callback != null) {
            callback.onItemAction(a, action);
        }
    }

    /**
     * Calls loadPage for each page still at STATE_NONE. Unlike syncData, it neither checks
     * visibility nor records STATE_LOADED.
     */
    protected void onShown() {
        Logger.verbose(TAG, "OnShown:" + syncStates);
        int pageCount = getPageCount();
        for (int i=0; i<pageCount; i++) {
            int state = getSyncState(i);
            if (state <= STATE_NONE) {
                loadPage(i);
            }
        }
    }

    @Override
    public void hide() {

        // Despite the name, this slides the panel into view: it resets to mini, then animates
        // translationY to 0. Nothing happens before initView has set rootLayout.
        if (rootLayout != null) {

            resetToMini();

            if (collapseAnimator != null && collapseAnimator.isRunning()) {
                collapseAnimator.cancel();
            }
            // A running expandAnimator (a show or mode animation) makes this call return after the
            // reset, leaving that animation in place.
            if (expandAnimator != null && expandAnimator.isRunning()) {
                return;
            }

            rootLayout.setVisibility(View.VISIBLE);
            expandAnimator = ObjectAnimator.ofFloat(rootLayout, "translationY", 0);
            expandAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {

                    // Pages are loaded only after the slide-in ends; the field is then cleared so
                    // later checks see no running animation.
                    onShown();

                    expandAnimator.removeAllListeners();
                    expandAnimator = null;
                }

            });
            expandAnimator
                    .setDuration(200L)
                    .start();

            if (!isFullMode()) {
                trackMiniPageStart();
            }
        } else {
            Logger.verbose(TAG, "showAnim");
        }

    }

    protected void trackMiniPageStart() {
        MobclickAgent.onPageStart(getPageName() + "-小面版");
    }

    protected void resetToMini() {
        // The mini reset is done without animation by calling finishCollapse directly.
        finishCollapse();
    }

    public View.OnClickListener getExpandListener() {
        return expandListener;
    }

    public void setExpandListener(View.OnClickListener expandListener) {
        this.expandListener = expandListener;
    }

    public ItemCallback getCallback() {
        return callback;
    }

    public void setCallback(ItemCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // A backdrop click goes to rootClickListener when set, otherwise it closes the panel; the
        // collapse button always closes.
        if (v == getView()) {
            if (rootClickListener != null) {
                rootClickListener.onClick(v);
            } else {
                closeSelector();
            }
        } else if (v.getId() == R.id.btn_collapse_content) {
            closeSelector();
        } else if (v.getId() == R.id.select_done) {
            onDoneClicked();
        } else if (v == brushEditButton) {
            onBrushEditClick(v);
        }
    }

    protected void onBrushEditClick(View v) {
    }

    protected void onDoneClicked() {
    }

    public View.OnClickListener getRootClickListener() {
        return rootClickListener;
    }

    public void setRootClickListener(View.OnClickListener rootClickListener) {
        this.rootClickListener = rootClickListener;
    }

    /**
     * @param task 隐藏完成后执行的任务
     */
    @Override
    public void postTask(final Runnable task) {
        // Slides the panel down by its own height and runs task at the end. It cancels a running
        // show or mode animation, and a call made while a slide-out is already running returns, so
        // its task never runs.
        if (rootLayout != null) {
            if (expandAnimator != null && expandAnimator.isRunning()) {
                expandAnimator.cancel();
            }

            if (collapseAnimator != null && collapseAnimator.isRunning()) {
                return;
            }

            rootLayout.setTranslationY(0);
            collapseAnimator = ObjectAnimator.ofFloat(rootLayout, "translationY", getRootHeight());
            collapseAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Ends the analytics page for the mode that was showing, and returns full mode
                    // to mini so the next show starts compact.
                    if (fullMode) {
                        trackFullPageEnd();
                        finishCollapse();
                    } else {
                        trackMiniPageEnd();
                    }
                    if (task != null) {
                        // The task runs before rootLayout is hidden and before onHideFinished.
                        task.run();
                    }
                    rootLayout.setVisibility(View.GONE);
                    collapseAnimator.removeAllListeners();
                    collapseAnimator = null;

                    onHideFinished();
                }
            });
            collapseAnimator
                    .setDuration(200L)
                    .start();

        } else {
            Logger.verbose(TAG, "hideAnim");
        }
    }

    protected void onHideFinished() {
        /***当面板隐藏完成后调用*/
    }

    protected void trackMiniPageEnd() {
        MobclickAgent.onPageEnd(getPageName() + "-小面版");
    }

    protected void trackFullPageEnd() {
        MobclickAgent.onPageEnd(getPageName() + "-大面版");
    }

    protected void onExpandStart() {
    }

    /**
     * Column count of the vertical full grid.
     */
    protected int getFullSpanCount() {
        return 4;
    }

    protected int getSpanCount() {
        // Row count of the horizontal mini strip.
        return 1;
    }

    @Override
    public void setPagingEditor(PagingListener editor) {
        this.pagingEditor = editor;
    }

    @Override
    public String getPageName() {
        // Returns null by default; the full title text and the analytics page names are built from
        // it.
        return null;
    }

    public String getModeName() {
        return isFullMode() ? "full" : "mini";
    }

    public void hideTabSelections() {
        // Hides the indicator at child 1 of each full tab's RelativeLayout custom view.
        int tabCnt = fullTabLayout.getChildCount();
        for (int i=0; i<tabCnt; i++) {
            RelativeLayout tabView = (RelativeLayout) fullTabLayout.getTabAt(i).getCustomView();
            tabView.getChildAt(1).setVisibility(View.GONE);
        }
    }
    /**
     * Read together by index in refreshTabStyles, so both arrays must keep the same length.
     */
    int[] tabColors = {-8475717, -4989029, -338073, -6497554, -7940394, -152147, -475502};
    int[] tabBackgrounds = {R.drawable.bg_store_item1,R.drawable.bg_store_item2,R.drawable.bg_store_item3,R.drawable.bg_store_item4,R.drawable.bg_store_item5,R.drawable.bg_store_item6,R.drawable.bg_store_item7};
}
