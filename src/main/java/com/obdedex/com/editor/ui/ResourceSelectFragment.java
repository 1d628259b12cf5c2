/*
 * Shows a resource picker with one tab per category: it fetches the category list from
 * PubResManager, builds a RecyclerView page for each category, and loads each category's resources
 * in pages of 100. Categories are loaded first (afterViewCreated or onShown → loadCategories →
 * setCategories). Each page's adapter is created in createPage and registered by category id. Data
 * arrives through syncData/loadPage → loadCategoryPage → fillAdapter, and onLoadMore asks for the
 * next page number. Adapters are keyed by category id, while page numbers and in-flight
 * subscriptions are keyed by pager position. In multi-select mode one selection set is shared by
 * every tab; onDoneClicked hands it on and then clears it.
 */
package com.obdedex.com.editor.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.common.widget.rv.MyGridLayoutManager;
import com.obdedex.com.editor.EditorView;
import com.obdedex.com.editor.resource.PubResManager;
import com.obdedex.com.editor.resource.model.Category;
import com.obdedex.com.editor.resource.model.CategoryList;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.editor.resource.model.ResourceList;
import com.obdedex.com.editor.ui.base2.EditorResSelectFragment;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.PrefsUtil;
import com.obdedex.com.util.Logger;

import rx.Subscriber;
import rx.Subscription;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 资源选择界面基类，负责创建分类列表和load分页数据
 */
public abstract class ResourceSelectFragment extends EditorResSelectFragment implements BaseRecyclerAdapter.OnItemClickListener, BaseRecyclerAdapter.OnLoadMoreListener {
    /**
     * 资源分类列表
     */
    protected List<Category> categories;
    /**
     * 分类对应的列表适配器
     */
    private SparseArray<BaseRecyclerAdapter<ResourceData>> adapters;
    /**
     * 分类对应的页码，取值从0开始
     */
    private SparseIntArray pageNumbers;
    /**
     * Maps pager position to the index of the last clicked item, which createPage and syncData
     * scroll back to; a missing key reads as 0, which means nothing to restore.
     */
    private SparseIntArray scrollPositions;
    /**
     * Shared by every category's adapter, so picks made on several tabs add up toward
     * getMaxSelection(); LinkedHashSet keeps click order and ignores duplicates.
     */
    private Set<ResourceData> selectedItems = new LinkedHashSet<>();
    /**
     * 屏幕宽度
     */
    protected int screenWidth;

    /**
     * Non-null only while the category request is in flight, so it also serves as the flag read by
     * isLoadingCategories.
     */
    private Subscription categorySubscription;
    private HttpService.RequestHandle categoryCall;
    private SparseArray<HttpService.RequestHandle> pendingCalls;
    /**
     * At most one live page request per pager position, because loadCategoryPage unsubscribes the
     * previous one before it subscribes.
     */
    private SparseArray<Subscription> pageSubscriptions;
    /**
     * Used both as the request size and as the end-of-data threshold: a page of 37 items sets
     * no-more-data, while a full page of 100 lets the adapter ask for another.
     */
    private static final int pageSize = 100;

    /**
     * Unlike the other maps, this one is created once here rather than in initView, so remembered
     * scroll positions outlive a view rebuild.
     */
    public ResourceSelectFragment() {
        scrollPositions = new SparseIntArray();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        // Rebuilt before delegating to super, so lookups such as getAdapter and loadCategoryPage
        // find non-null maps; running initView again forgets earlier adapters, page numbers and
        // subscriptions.
        adapters = new SparseArray<>();
        pendingCalls = new SparseArray<>();
        pageSubscriptions = new SparseArray<>();
        pageNumbers = new SparseIntArray();
        screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        super.initView();
    }

    @Override
    protected void afterViewCreated() {
        super.afterViewCreated();
        // The categorySubscription guard inside loadCategories makes this call harmless if onShown
        // also triggers a load.
        loadCategories();

    }

    @Override
    protected void onShown() {
        super.onShown();
        // An empty or missing list (for example after a failed request) triggers a fresh category
        // fetch; otherwise only the visible page is resynced.
        if (categories == null || categories.size() == 0) {
            loadCategories();
        } else {
            syncData(getCurrentPage());
        }
    }

    @Override
    protected boolean shouldLoad(int pageIndex) {
        // A page is loadable only after createPage has registered an adapter for its category, so
        // loads requested before the page exists are skipped.
        return super.shouldLoad(pageIndex) && adapters != null && getAdapter(pageIndex) != null;
    }

    @Override
    protected View createPage(int position) {
        RecyclerView pageView = new RecyclerView(getContext());
        pageView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The top shadow shows only in full mode, and only when the list has items and can
                // still scroll upward.
                setTopShadowVisible(isFullMode() && recyclerView.getChildCount() > 0 && ViewCompat.canScrollVertically(recyclerView, -1));
            }
        });
        // orientation: 1 = vertical, 0 = horizontal
        pageView.setLayoutManager(new MyGridLayoutManager(null, isFullMode() ? getFullSpanCount() : getSpanCount(), isFullMode() ? 1 : 0, false));
        // Adapters survive page destruction in the adapters map, so a recreated page reuses the
        // same adapter and keeps its loaded data and selection.
        BaseRecyclerAdapter<ResourceData> adapter = getAdapter(position);
        if (adapter == null) {
            adapter = createAdapter(pageView, position);
        }
        onPageViewAttached(adapter, pageView);
        adapter.setMinItemsForLoadMore(pageSize);
        adapter.setPreloadOffset(50);
        adapter.setLoadMoreListener(this);
        // The tag stores the pager position; onLoadMore reads it back to find the category and its
        // page number.
        adapter.setTag(position);
        adapter.setOnItemClickListener(this);
        if (getMultiSelect()) {
            adapter.setMaxSelect(getMaxSelection());
        }
        // Keyed by category id rather than position; getAdapter translates a position through
        // categories to find it again.
        registerAdapter(position, adapter);
        pageView.setAdapter(adapter);
        pageView.setClipToPadding(false);
        if (isFullMode() && getMultiSelect() && showMultiSelect()) {
            pageView.setPadding(pageView.getPaddingLeft(), pageView.getPaddingTop(), pageView.getPaddingRight(), getFooterHeight());
        }
        // Only the first tab loads itself here when empty; other tabs rely on syncData or loadPage
        // being called for them.
        if (position == 0 && adapter.getDataCount() == 0) {
            syncData(position);
        }
        // Restores the last clicked item so a recreated page opens where the user left it.
        int scrollPosition = scrollPositions.get(position);
        if (scrollPosition > 0) {
            pageView.scrollToPosition(scrollPosition);
        }

        return pageView;
    }

    /**
     * Expects categories to be loaded and position to be within range, because categories.get
     * would throw otherwise.
     */
    private void registerAdapter(int position, BaseRecyclerAdapter<ResourceData> adapter) {
        Category category = categories.get(position);
        int cateId = category.getCateId();
        adapters.put(cateId, adapter);
    }

    @Override
    protected void onPageDestroyed(int index, View pageView) {
        // Detaching the adapter frees the RecyclerView while the adapter itself stays registered
        // for reuse in createPage.
        if (pageView instanceof RecyclerView) {
            final RecyclerView rv = (RecyclerView) pageView;
            rv.getLayoutManager();
            rv.removeAllViews();
            rv.setAdapter(null);
        }
        Logger.d("EditorResSelectFragment", "destroyPageItem:" + index);
    }

    protected boolean isLoadingCategories() {
        return categorySubscription != null;
    }

    protected void loadCategories() {
        // This stays non-null from subscribe until onCompleted or onError, so repeated calls do not
        // start a second category request.
        if (categorySubscription != null) {
            return;
        }
        // The loading indicator stays on until onCompleted or onError; onNext returns early on
        // errors without hiding it.
        final String editorName = getEditorName();
        setLoadingVisible(true);
        categorySubscription = PubResManager.observeCategories(getResourceType(), editorName).subscribe(new Subscriber<CategoryList>() {

            @Override
            public void onCompleted() {
                setLoadingVisible(false);
                categorySubscription = null;
            }

            @Override
            public void onError(Throwable e) {
                // Cleared before the detach check so a later loadCategories can retry even after a
                // failure on a detached fragment.
                categorySubscription = null;
                if (isDetached() || getContext() == null) {
                    return;
                }
                setLoadingVisible(false);
                if (e != null) {
                    ToastUtil.show(null, e.getLocalizedMessage());
                }
            }

            @Override
            public void onNext(CategoryList categoryList) {
                if (isDetached() || getContext() == null) {
                    return;
                }
                if (categoryList == null) {
                    return;
                }
                String msg = categoryList.getMessage();
                int code = categoryList.getError();
                // Only positive codes count as errors here, whereas resource pages treat any
                // nonzero code as an error.
                if (code > 0) {
                    //错误
                    ToastUtil.show(getContext(), msg);
                    return;
                } else if (categoryList.getData() == null) {
                    return;
                }
                List<Category> dataList = categoryList.getData().getDataList();
                setCategories(dataList);
            }
        });
    }

    public Category getCategory(int position) {
        return categories.get(position);
    }

    /**
     * Stores the filtered list, but the tab mode is chosen from the unfiltered count: five
     * received categories filtered down to two still produce scrollable tabs.
     */
    private void setCategories(List<Category> categories) {
        this.categories = filterCategories(categories);
        setupAdapter();
        notifyPagerDataChanged();
        if (categories.size() > 3) {
            fullTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            fullTabLayout.setTabMode(TabLayout.MODE_FIXED);
        }

    }

    @Override
    public CharSequence getPageTitle2(int position) {
        // Out-of-range positions get no title, and a category with an empty name falls back to
        // getPageName().
        if (position > categories.size() - 1 || position < 0) {
            return null;
        }

        CharSequence title = categories.get(position).getName();
        if (TextUtils.isEmpty(title)) {
            title = getPageName();
        }
        return title;
    }

    @Override
    public int getPageCount() {
        // Equals the number of categories, so the pager shows no pages until categories arrive.
        return getFullPageCount();
    }

    @Override
    public void syncData(int position) {
        // The scroll is restored first, then super decides whether data needs loading.
        int scrollPosition = scrollPositions.get(position);
        View pageView = pageViews.get(position);
        if (pageView instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) pageView;
            if (scrollPosition > 0) {
                rv.scrollToPosition(scrollPosition);
            }
        }
        super.syncData(position);
    }

    @Override
    protected void loadPage(int page) {
        super.loadPage(page);
        // A full load always starts at page 0, which fillAdapter treats as a replacement of the
        // adapter's data.
        loadCategoryPage(page, 0);
    }

    /**
     * categoryIndex is the pager position and pageIndex is the 0-based server page; both the
     * adapter and the category list must already exist, or the call does nothing.
     */
    protected void loadCategoryPage(final int categoryIndex, final int pageIndex) {
        BaseRecyclerAdapter<ResourceData> adapter = getAdapter(categoryIndex);
        if (adapter == null) {
            return;
        }
        if (categories == null) {
            return;
        }
        // Cancelling the older request keeps a late response from overwriting the newer one, for
        // example an old page 0 arriving after page 1.
        Subscription previous = pageSubscriptions.get(categoryIndex);
        if (previous != null) {
            previous.unsubscribe();
        }
        Subscription subscription = PubResManager.observeResources(categories.get(categoryIndex), getEditorName(), pageIndex, pageSize).subscribe(new Subscriber<ResourceList>() {
            @Override
            public void onCompleted() {
                // Only successful completion removes the entry; onError leaves the finished
                // subscription in the map.
                pageSubscriptions.remove(categoryIndex);
            }

            @Override
            public void onError(Throwable e) {
                if (isDetached() || getContext() == null) {
                    return;
                }
                ToastUtil.show(null, e.getLocalizedMessage());
                BaseRecyclerAdapter<ResourceData> adapter = getAdapter(categoryIndex);
                if (adapter != null) {
                    adapter.showLoadingFooter();
                }
                setLoadingVisible(false);
                // A failed request marks the page with sync state -1, hides the loading indicator
                // and shows the adapter's loading footer.
                setSyncState(categoryIndex, -1);
            }

            @Override
            public void onNext(ResourceList list) {
                if (isDetached() || getContext() == null) {
                    return;
                }
                if (list == null) {
                    return;
                }
                int code = list.getError();
                // Any nonzero code is shown as an error, and neither the adapter nor the page
                // number changes.
                if (code != 0) {
                    //错误
                    ToastUtil.showError(null, list.getMessage(), list.getError());
                    return;
                } else if (list.getData() == null) {
                    return;
                }

                List<ResourceData> dataList = list.getData().getDataList();
                if (getContext() == null) {
                    return;
                }
                BaseRecyclerAdapter<ResourceData> adapter = getAdapter(categoryIndex);
                if (dataList == null) {
                    // A null list on page 0 is reported as sync state -1; on a later page it is
                    // reported as 3 and the adapter's loading footer is shown.
                    setSyncState(categoryIndex, pageIndex == 0 ? -1 : 3);
                    if (adapter != null && pageIndex > 0)
                        adapter.showLoadingFooter();
                    return;
                }
                if (adapter != null) {
                    fillAdapter(dataList, adapter, pageIndex, categoryIndex);
                    // Fewer items than pageSize means the server has nothing more: 100 items leave
                    // paging open, 99 close it.
                    adapter.setNoMoreData(dataList.size() < pageSize);
                    // Sync state 0 is used when the adapter is still empty after the fill, and 3
                    // when it holds data.
                    setSyncState(categoryIndex, adapter.getDataCount() <= 0 ? 0 : 3);
                }
                // Records the last page that actually arrived; errors and cancelled requests leave
                // it unchanged, so the next onLoadMore asks for the same next page again.
                pageNumbers.put(categoryIndex, pageIndex);

            }
        });
        pageSubscriptions.put(categoryIndex, subscription);
    }

    /**
     * Maps pager position to category id to adapter; returns null before categories load or when
     * the position is out of range.
     */
    protected BaseRecyclerAdapter<ResourceData> getAdapter(int pageIndex) {
        if (categories == null) {
            return null;
        }
        if (pageIndex >= 0 && pageIndex < categories.size()) {
            Category category = categories.get(pageIndex);
            int cateId = category.getCateId();
            return adapters.get(cateId);
        }
        return null;
    }

    protected BaseRecyclerAdapter<ResourceData> getAdapterByCateId(int cateId) {
        return adapters.get(cateId);
    }

    /**
     * Page 0 replaces the list and later pages append to it; subclasses can override this to
     * transform or merge items.
     */
    protected void fillAdapter(List<ResourceData> dataList, BaseRecyclerAdapter<ResourceData> adapter, int pageIndex, int categoryIndex) {
        if (pageIndex == 0) {
            adapter.setData(dataList);
        } else {
            adapter.appendData(dataList);
        }
    }

    @Override
    public void expand() {
        super.expand();
    }

    @Override
    protected void onExpandStart() {
        notifyPagerDataChanged();
    }

    @Override
    protected void applyPageLayout(int position) {
        super.applyPageLayout(position);
        notifyCurrentAdapter();
    }

    @Override
    protected void finishExpand() {
        super.finishExpand();
        notifyCurrentAdapter();
    }

    /**
     * Refreshes only the visible page's adapter after layout changes, because the item layout
     * depends on full or mini mode.
     */
    private void notifyCurrentAdapter() {
        if (adapters != null) {
            BaseRecyclerAdapter adapter = getAdapter(viewPager.getCurrentItem());
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void finishCollapse() {
        super.finishCollapse();
        notifyCurrentAdapter();
    }

    @Override
    public void onLoadMore(BaseRecyclerAdapter adapter) {
        Integer objTag = (Integer) adapter.getTag();
        if (objTag != null) {
            // A missing key reads as 0, so after page 0 has loaded the next request is page 1;
            // after pages 0 and 1 it is page 2.
            int pageIndex = pageNumbers.get(objTag);
            loadCategoryPage(objTag, pageIndex + 1);
        }
    }

    @Override
    protected int getFullPageCount() {
        return categories == null ? 0 : categories.size();
    }

    protected abstract BaseRecyclerAdapter<ResourceData> createAdapter(RecyclerView parent, int position);

    /**
     * Hook for subclasses to drop or reorder categories; by default the server list is used
     * unchanged.
     */
    protected List<Category> filterCategories(List<Category> categories) {
        return categories;
    }

    protected void onPageViewAttached(BaseRecyclerAdapter<ResourceData> adapter, RecyclerView rv) {

    }

    @NonNull
    protected abstract String getResourceType();

    @Override
    public void onItemClick2(Object obj, int index) {
        // Remembers the clicked index so the page scrolls back to it when rebuilt or resynced.
        scrollPositions.put(getCurrentPage(), index);
        if (getMultiSelect()) {
            BaseRecyclerAdapter<ResourceData> adapter = getAdapter(viewPager.getCurrentItem());
            ResourceData item = (ResourceData) obj;
            // Clicking a selected item deselects it; otherwise the shared set's size is checked,
            // so with 9 picks across all tabs a 10th click only shows the limit toast.
            if (adapter.isSelected(item)) {
                if (selectedItems.remove(item)) {
                    adapter.deselectItem(item);
                }
                updateDoneButton(selectedItems.size());
                try {
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (selectedItems.size() >= getMaxSelection()) {
                ToastUtil.show(getContext(), String.format(getString(R.string.text_paster_max_selection), getMaxSelection()));
                return;
            } else {
                // Selection completes asynchronously; see selectResource.
                selectResource(adapter, item);
            }
            String sourceName = getSourceName();
            if (sourceName != null) {
                StatUtil.trackEvent(null, sourceName,
                        "index", index + "",
                        "source", getModeName(),
                        "cate", getPageTitle2(getCurrentPage()) + "");
            }
        } else {
            // In single-select mode the clicked item and its index go straight to the callback.
            notifyCallback(obj, index);
            String sourceName = getSourceName();
            if (sourceName != null) {
                StatUtil.trackEvent(null, sourceName,
                        "index", "" + index,
                        "source", getModeName(),
                        "cate", "" + getPageTitle2(getCurrentPage()));
            }
        }

    }

    protected int getMaxSelection() {
        return 9;
    }

    /**
     * The item joins the selection only after the editor's resource source finishes loading it and
     * runs the Runnable; without an editor or resource source nothing is selected. The return
     * value is always false.
     */
    private boolean selectResource(BaseRecyclerAdapter<ResourceData> adapter, ResourceData resourceData) {
        EditorView editor = getEditor();
        if (editor != null && editor.getResourceSource() != null) {
            editor.getResourceSource().loadResource(resourceData, new Runnable() {
                @Override
                public void run() {
                    // Added to the shared set only if the adapter accepted it, so the set and the
                    // adapter's selection stay in step.
                    if (adapter.selectItem(resourceData)) {
                        selectedItems.add(resourceData);
                    }
                    updateDoneButton(selectedItems.size());
                    try {
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        return false;
    }

    protected String getSourceName() {
        return null;
    }

    @Override
    protected int getFullSpanCount() {
        return 4;
    }

    @Override
    public void onDetach() {
        // Stops the category request and clears the flag, so a reattached fragment can load
        // categories again.
        if (categorySubscription != null) {
            categorySubscription.unsubscribe();
            categorySubscription = null;
        }
        if (categoryCall != null) {
            categoryCall.cancel();
            if (pendingCalls != null) {
                for (int i = 0; i < pendingCalls.size(); i++) {
                    HttpService.RequestHandle call = pendingCalls.valueAt(i);
                    if (call != null) {
                        call.cancel();
                    }
                }
            }
        }

        // Unsubscribing drops any pending page responses; the entries stay in the map.
        if (pageSubscriptions != null) {
            for (int i = 0; i < pageSubscriptions.size(); i++) {
                Subscription subscription = pageSubscriptions.valueAt(i);
                if (subscription != null) {
                    subscription.unsubscribe();
                }
            }
        }
        super.onDetach();
    }

    @Override
    protected void resetToMini() {
        if (isDetached() || getContext() == null) {
            return;
        }

        // The flag is read and then set to true, so for each resource type only the first call
        // opens the full pane; later calls collapse to mini.
        boolean paneShown = PrefsUtil.getBooleanPref(getContext(), getResourceType() + "_res_pane_shown", false);
        PrefsUtil.putBooleanPref(getContext(), getResourceType() + "_res_pane_shown", true);
        if (paneShown) {
            super.resetToMini();
        } else {
            trackFullPageStart();
            finishExpand();
        }
    }

    @Override
    protected void setFooterVisible(boolean visible) {
        super.setFooterVisible(visible);
        if (viewPager != null) {
            int childCount = viewPager.getChildCount();
            // Pages get bottom padding equal to the footer height only when the footer is visible
            // in full mode; otherwise the padding is 0.
            int paddingBottom = getFooterHeight();
            if (!visible || !isFullMode()) {
                paddingBottom = 0;
            }

            for (int i = 0; i < childCount; i++) {
                View pageView = viewPager.getChildAt(i);
                pageView.setPadding(pageView.getPaddingLeft(), pageView.getPaddingTop(), pageView.getPaddingRight(), paddingBottom);
            }
        }

        // Every adapter gets the same limit (0 while the footer is hidden), and its selection
        // marks are cleared.
        int maxSelect = visible ? getMaxSelection() : 0;
        for (int i = 0; i < adapters.size(); i++) {
            BaseRecyclerAdapter<ResourceData> adapter = adapters.valueAt(i);
            if (adapter != null) {
                adapter.setMaxSelect(maxSelect);
                adapter.setSelectedItems(null);
                adapter.notifyDataSetChanged();
            }
        }

        // Hiding the footer also drops the accumulated multi-selection and resets the done button
        // count.
        if (!visible) {
            selectedItems.clear();
            updateDoneButton(0);
        }

    }

    @Override
    protected void onDoneClicked() {
        super.onDoneClicked();
        // Clears each adapter's marks, passes a copy of the selection in click order with index
        // -1, then empties the set.
        for (int i = 0; i < adapters.size(); i++) {
            BaseRecyclerAdapter<ResourceData> adapter = adapters.valueAt(i);
            if (adapter != null) {
                adapter.setSelectedItems(null);
            }
        }
        notifyCallback(new ArrayList<>(selectedItems), -1);
        selectedItems.clear();
        updateDoneButton(0);
    }

    @Override
    protected void applyMiniLayoutAll() {
        super.applyMiniLayoutAll();
        // Switching to mini layout always hides the footer, which also clears any multi-selection.
        setFooterVisible(false);
    }
}
