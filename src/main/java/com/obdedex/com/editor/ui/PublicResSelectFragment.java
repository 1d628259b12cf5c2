/*
 * Runs a tabbed resource picker where each tab is a category from PublicResource and each tab page
 * is a grid of resources fetched 100 at a time. loadTypes fetches the categories first. initTypes
 * then rebuilds the pager, and newPageItem creates one RecyclerView per tab, with an adapter
 * stored by tab index in mAdapters. A tab's first page loads through syncData and onSyncData, and
 * later pages through onNeedLoadMore; each response fills that tab's adapter and records the page
 * number in mPageNumbers. In multi-select mode, picks from all tabs gather in mSelectedResources
 * until onSelectDoneClick passes them to performSelect as one list.
 */
package com.obdedex.com.editor.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Toast;

import com.obdedex.com.R;
import com.obdedex.com.api.Api;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.common.widget.rv.MyGridLayoutManager;
import com.obdedex.com.editor.Editor;
import com.obdedex.com.editor.resource.PublicResource;
import com.obdedex.com.editor.resource.ResourceCallback;
import com.obdedex.com.editor.resource.model.Category;
import com.obdedex.com.editor.resource.model.CategoryList;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.editor.resource.model.ResourceList;
import com.obdedex.com.editor.ui.miniFragment.MiniResSelectFragment;
import com.obdedex.com.util.PrefrenceUtil;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.log.Lg;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

/**
 * Subclasses supply getType and newPageItemAdapter. This class is the load-more and item-click
 * listener for every page adapter it configures, and it tells tabs apart by the tab index stored
 * as each adapter's tag.
 */
public abstract  class PublicResSelectFragment extends MiniResSelectFragment implements BaseRecyclerAdapter.OnLoadMoreListener, BaseRecyclerAdapter.OnItemClickListener {
    /**
     * Number of items requested per page. A response shorter than this marks the tab as fully
     * loaded: for example, 73 items means no further page is requested.
     */
    private static final int PAGE_SIZE = 100;
    /**
     * Adapters by tab index. They stay here after destroyPageItem, so a rebuilt page reuses its
     * loaded items and its selection.
     */
    protected SparseArray<BaseRecyclerAdapter<ResourceData>> mAdapters;
    protected int mScreenWidth;
    /**
     * Network tasks by tab index, used by loadDataFromWeb. While an entry exists, a second request
     * for that tab returns at once.
     */
    private SparseArray<HttpClient.Task> mCancellers;
    /**
     * Live subscriptions from loadData by tab index. A new load for a tab unsubscribes the older
     * one, so only the latest response fills the adapter.
     */
    private SparseArray<Subscription> mSubscribers;
    private HttpClient.Task mTypeTask;
    /**
     * Last loaded page per tab. A missing key reads as 0, so the first load-more on a tab asks for
     * page 1.
     */
    private SparseIntArray mPageNumbers;
    protected  List<Category> mCategories;
    /**
     * Non-null while categories are being fetched, which makes repeated loadTypes calls return
     * early.
     */
    private Subscription mCateSubscribe;
    /**
     * Insertion order is kept, so the delivered list follows the order of picking. Duplicates are
     * decided by ResourceData equality.
     */
    private Set<ResourceData> mSelectedResources = new LinkedHashSet<>();

    // 记录刷新之前的滚动位置
    private SparseIntArray mPagePositoins = new SparseIntArray();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void init() {
        // These maps are created before super.init() runs, so they are non-null for anything the
        // parent's initialization calls back into.
        mAdapters = new SparseArray<>();
        mCancellers = new SparseArray<>();
        mSubscribers = new SparseArray<>();
        mPageNumbers = new SparseIntArray();
        // Width of the display in pixels, kept for subclasses.
        mScreenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        super.init();
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        //加载类型
        loadTypes();
    }

    @Override
    protected void onShown() {
        super.onShown();
        // If there are no categories yet (first show, or an earlier fetch that failed or returned
        // none), fetch them. Otherwise refresh the current tab.
        if (mCategories == null || mCategories.size() == 0) {
            loadTypes();
        } else {
            syncData(getCurrentPage());
        }
    }

    @Override
    protected boolean canLoadData(int pos) {
        // A tab can load only after its adapter exists, and adapters are created in newPageItem.
        return super.canLoadData(pos) && mAdapters != null && mAdapters.get(pos) != null;
    }

    protected int getMaxSelectionSize() {
        // Cap on the number of picks in multi-select. It is also the number shown in the limit
        // toast in onItemClick.
        return 9;
    }

    @Override
    protected View newPageItem(final int position) {
        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The title bar shadow shows only in the full panel, and only when the list has
                // children and can still scroll upward, that is, when it is scrolled away from the
                // top.
                setShowTitleBarShadow(isFullExpanded() && recyclerView.getChildCount() > 0
                        && ViewCompat.canScrollVertically(recyclerView, -1));
            }
        });
        // The full panel uses a vertical grid with getFullColumnCount columns. The mini panel uses
        // a horizontal grid, where the span count sets the number of rows.
        GridLayoutManager gridLayoutManager = new MyGridLayoutManager(null, isFullExpanded() ? getFullColumnCount() : getMiniColumnCount(),
                isFullExpanded() ? GridLayoutManager.VERTICAL : GridLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        BaseRecyclerAdapter<ResourceData> adapter = mAdapters.get(position);
        // An adapter kept from an earlier build of this tab is reused, so its loaded data survives
        // page recycling.
        if (adapter == null) {
            adapter = newPageItemAdapter(recyclerView, position);
        }
        initPageItemAdapter(adapter, recyclerView);

        adapter.setPageSize(PAGE_SIZE);
        // Load-more fires once the user is within 50 items of the end, which is halfway through a
        // full page of 100.
        adapter.setLoadMoreOffset(50);//滑到倒数第50个位置加载更多
        adapter.setOnLoadMoreListener(this);
        // The tag holds the tab index; onNeedLoadMore reads it back to know which tab to extend.
        adapter.setTag(position);
        adapter.setOnItemClickListener(this);
        if (isMultiSelect()) {
            adapter.setMaxSelection(getMaxSelectionSize());
        }
        mAdapters.put(position, adapter);
        recyclerView.setAdapter(adapter);

        recyclerView.setClipToPadding(false);

        // With clipToPadding off, a bottom padding equal to the footer height lets the last row
        // scroll clear of the multi-select footer.
        if (isFullExpanded() && isMultiSelect() && supportMultiSelect()) {
            recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(),
                    recyclerView.getPaddingRight(),getFooterHeight());
        }

        // Only the first tab starts its own initial load here. Other tabs are filled by syncData
        // calls.
        if (position == 0 && adapter.getDataCount() == 0) {
            syncData(position);
        }

        // Restores the position last clicked on this tab. A value of 0, which is also the default
        // for an unseen tab, needs no scroll.
        int pos = mPagePositoins.get(position);
        if (pos > 0) {
            recyclerView.scrollToPosition(pos);
        }
        return recyclerView;
    }

    @Override
    protected void destroyPageItem(int position, View view) {
        // Detaching the adapter frees its views. The adapter itself stays in mAdapters for the
        // next newPageItem call.
        if (view instanceof  RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.getLayoutManager();
            recyclerView.removeAllViews();
            recyclerView.setAdapter(null);

        }
        Lg.d("EditorResSelectFragment", "destroyPageItem:" + position);
    }

    /**
     * Hook for subclasses to configure a tab's adapter each time its RecyclerView is built. It
     * does nothing by default.
     */
    protected void initPageItemAdapter(BaseRecyclerAdapter<ResourceData> adapter, RecyclerView view) {

    }

    /**
     * Called only when mAdapters holds no adapter for the tab yet. The result is then stored under
     * that tab index.
     */
    protected abstract BaseRecyclerAdapter<ResourceData> newPageItemAdapter(RecyclerView recyclerView, int position);

    protected void loadTypes() {
        if (mCateSubscribe != null) {
            return ;
        }

        // getWho() is passed with every PublicResource request made in this class.
        final String who = getWho();
        toggleProgress(true);
        // Progress stays visible until a terminal event. Both onCompleted and onError clear
        // mCateSubscribe, so a later loadTypes call can retry.
        mCateSubscribe = PublicResource.getResCategories(getType(), who)
                .subscribe(new Subscriber<CategoryList>() {
                    @Override
                    public void onCompleted() {
                        toggleProgress(false);
                        mCateSubscribe = null;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // onCompleted is not called after an error, so reset here to allow reloading
                        toggleProgress(false);
                        mCateSubscribe = null;
                        // After detach, only the progress and state reset above run, and no toast
                        // is shown.
                        if (isDetached() || getContext() == null) {
                            return;
                        }
                        if (e != null) {
                            ToastUtil.toast(null, e.getLocalizedMessage());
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
                        int error = categoryList.getError();
                        // A positive error code shows the server message and leaves the current
                        // categories unchanged. Otherwise the data list, if present, becomes the
                        // tab set.
                        if (error > 0) {
                            ToastUtil.toast(getContext(), msg);
                        } else if (categoryList.getData() != null) {
                            List<Category> dataList = categoryList.getData().getDataList();
                            initTypes(dataList);
                        }
                    }
                });
    }

    public Category getCategory(int position) {
        // Valid only after categories have loaded: mCategories is null before then, and the
        // position must be within the list.
        return mCategories.get(position);
    }

    /**
     * 角色类型
     */
    @NonNull
    abstract protected String getType();

    private void initTypes(List<Category> types) {
        // Subclasses can filter or reorder the list through onTypeLoaded, and the pager is rebuilt
        // from what it returns.
        mCategories = onTypeLoaded(types);
        initDefaultPagerAdapter();
        notifyPagerDataSetChanged();
        // Decided on the list as received: 4 or more categories make the tabs scrollable, while 3
        // or fewer share the full width.
        if (types.size() > 3) {
            mFullTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            mFullTabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
    }

    /**
     * 返回处理过的分类列表
     * @param types
     * @return
     */
    protected List<Category> onTypeLoaded(List<Category> types) {
        return types;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions outside the category list get no title. A category with an empty name falls
        // back to getTitle().
        if (position > mCategories.size() - 1 || position < 0) {
            return null;
        }

        Category model = mCategories.get(position);
        String name = model.getName();
        if (TextUtils.isEmpty(name)) {
            name = getTitle();
        }
        return name;
    }

    @Override
    public int getPageCount() {
        // Equals the number of categories, so the pager has no pages before categories arrive.
        return getFullPageCount();
    }

    @Override
    public void syncData(int pageIndex) {
        // An existing list for this tab is scrolled back to its remembered position before the
        // parent's sync logic runs.
        int pos = mPagePositoins.get(pageIndex);
        View view = mPagerContents.get(pageIndex);
        if (view instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) view;
            if (pos > 0) {
                recyclerView.scrollToPosition(pos);
            }
        }

        super.syncData(pageIndex);
    }

    @Override
    protected void onSyncData(int pageIndex) {
        super.onSyncData(pageIndex);
        // Each sync reloads the tab from page 0, and fillDataOnPage replaces the adapter's items
        // rather than appending to them.
        loadData(pageIndex, 0);
    }

    private boolean loadDataFromCache(final int tabIndex, final int page) {
        Category model = mCategories.get(tabIndex);
        // Returns true only when the cache has at least one item. The adapter update is posted to
        // the view pager and runs later, setting the same page number and state 3 that a network
        // load would set.
        final List<ResourceData> result = PublicResource.getCachedResources(model, getWho(), page, PAGE_SIZE);
        Lg.i("EditorResSelectFragment", "loadData:" + model.getType() + "="
                + (result == null ? "null" : result.size() + ""));
        if (result != null && result.size() > 0) {
            mViewPager.post(new Runnable() {
                @Override
                public void run() {
                    BaseRecyclerAdapter<ResourceData> adapter = mAdapters.get(tabIndex);
                    if (adapter != null) {
                        fillDataOnPage(result, adapter, page, tabIndex);
                        adapter.setDataEndReached(result.size() < PAGE_SIZE);
                    }
                    mPageNumbers.put(tabIndex, page);
                    toggleProgress(false);
                    setPageState(tabIndex, 3);
                }
            });
            return true;
        }
        return false;
    }

    protected void loadData(final int position, final int page) {

        // Returns silently if the tab has no adapter yet or categories are not loaded. The
        // position is the tab index and page is 0-based.
        if (mAdapters.get(position) == null || mCategories == null) {
            return;
        }

        Category model = mCategories.get(position);
        Observable<ResourceList> resList = PublicResource.getResources(model, getWho(), page, PAGE_SIZE);

        // Dropping the older subscription for this tab discards its result. If a sync overlaps a
        // load-more, only the later one is applied.
        Subscription previous = mSubscribers.get(position);
        if (previous != null) {
            previous.unsubscribe();
        }

        Subscription subscribe = resList.subscribe(new Subscriber<ResourceList>() {
            @Override
            public void onCompleted() {
                // Completion removes the entry. After an error, the entry stays until the next
                // load for the tab replaces it.
                mSubscribers.remove(position);
            }

            @Override
            public void onError(Throwable e) {
                if (isDetached() || getContext() == null) {
                    return;
                }
                ToastUtil.toast(null, e.getLocalizedMessage());
                BaseRecyclerAdapter<ResourceData> adapter = mAdapters.get(position);
                if (adapter != null) {
                    adapter.setLoadMoreError();
                }
                toggleProgress(false);
                // Page states set in this class: -1 after a failure, 0 when the tab ends up empty,
                // and 3 when it holds items.
                setPageState(position, -1);
            }

            @Override
            public void onNext(ResourceList resourceList) {
                if (isDetached() || getContext() == null) {
                    return;
                }

                if (resourceList == null) {
                    return;
                }

                // A nonzero error code is shown together with its code. The adapter, page number
                // and page state are left unchanged.
                if (resourceList.getError() != 0) {
                    ToastUtil.toastError(null, resourceList.getMessage(), resourceList.getError());

                } else if (resourceList.getData() != null) {
                    List<ResourceData> res = resourceList.getData().getDataList();
                    if (getContext() == null) {
                        return;
                    }

                    BaseRecyclerAdapter<ResourceData> adapter = mAdapters.get(position);

                    // For a null list, a failed first page marks the tab -1. A failed later page
                    // keeps state 3 so the loaded items stay visible, and flags a load-more error
                    // on the adapter.
                    if (res == null) {
                        setPageState(position, page == 0 ? -1 : 3);
                        if (adapter != null && page > 0) {
                            adapter.setLoadMoreError();
                        }
                        return;
                    }

                    if (adapter != null) {
                        fillDataOnPage(res, adapter, page, position);
                        // For example, if page 2 returns 40 items, the end is reached, and the
                        // state stays 3 because the adapter still holds earlier pages.
                        adapter.setDataEndReached(res.size() < PAGE_SIZE);
                        setPageState(position, adapter.getDataCount() > 0 ? 3 : 0);
                    }
                    // Recorded even without an adapter, so the next load-more continues from this
                    // page.
                    mPageNumbers.put(position, page);
                }
            }
        });
        mSubscribers.put(position, subscribe);
    }

    private void loadDataFromWeb(final int position, final int page) {
        // Callback-based page load that allows one outstanding task per tab through mCancellers.
        HttpClient.Task task = mCancellers.get(position);
        if (task != null) {
            return;
        }

        Category model = mCategories.get(position);

        task = PublicResource.getResources(model, getWho(), page, PAGE_SIZE, new ResourceCallback<List<ResourceData>> () {
            @Override
            public void onComplete(List<ResourceData> res) {
                if (isDetached() || getContext() == null) {
                    return;
                }

                mCancellers.remove(position);
                if (getContext() == null) {
                    return;
                }

                BaseRecyclerAdapter<ResourceData> adapter = mAdapters.get(position);

                if (res == null) {
                    setPageState(position, page == 0 ? -1 : 3);
                    if (adapter != null && page > 0) {
                        adapter.setLoadMoreError();
                    }
                    return;
                }

                if (adapter != null) {
                    fillDataOnPage(res, adapter, page, position);
                    adapter.setDataEndReached(res.size() < PAGE_SIZE);
                    setPageState(position, adapter.getDataCount() > 0 ? 3 : 0);
                }
                mPageNumbers.put(position, page);
            }

            @Override
            public void onError(String msg, int errorCode) {
                if (isDetached() || getContext() == null) {
                    return;
                }

                mCancellers.remove(position);

                // When the error code needs a login, the login task takes this tab's slot in
                // mCancellers. When login finishes, the slot is cleared and the same page is
                // requested again through loadData.
                if (Api.needLogin(errorCode)) {
                    HttpClient.Task task = Api.getUserService().login(new Runnable() {
                        @Override
                        public void run() {
                            //重新加载一次
                            mCancellers.remove(position);
                            loadData(position, page);
                        }

                    });
                    mCancellers.put(position, task);
                } else {
                    BaseRecyclerAdapter<ResourceData> adapter = mAdapters.get(position);
                    if (adapter != null) {
                        adapter.setLoadMoreError();
                    }
                    toggleProgress(false);
                    setPageState(position, -1);
                    Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        mCancellers.put(position, task);
    }

    protected void fillDataOnPage(List<ResourceData> res, BaseRecyclerAdapter<ResourceData> adapter, int page, int tabIndex) {
        // Page 0 replaces the adapter's items and later pages append to them. Subclasses can
        // override this to change how a page is applied.
        if (page == 0) {
            adapter.setData(res);
        } else {
            adapter.addData(res);
        }
    }

    @Override
    public void performExpandContent() {
        super.performExpandContent();
    }

    @Override
    protected void onExpandFullPanel() {
        // Rebuilding the pages makes newPageItem recreate them with the full-panel vertical grid
        // and column count.
        notifyPagerDataSetChanged();
    }

    @Override
    protected void pageSelected(int position) {
        super.pageSelected(position);
        refreshCurrentItem();
    }

    @Override
    protected void setToFullMode() {
        super.setToFullMode();
        refreshCurrentItem();
    }

    /**
     * Rebinds the visible tab's adapter so its items redraw for the current page or panel mode.
     */
    private void refreshCurrentItem() {
        if (mAdapters != null) {
            BaseRecyclerAdapter<ResourceData> adapter = mAdapters.get(mViewPager.getCurrentItem());
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void setToMiniMode() {
        super.setToMiniMode();
        refreshCurrentItem();
    }

    @Override
    protected int getFullColumnCount() {
        // The full panel shows four columns.
        return 4;
    }

    @Override
    public void onNeedLoadMore(BaseRecyclerAdapter adapter) {
        // Adapters without a tag are ignored. Adapters set up in newPageItem carry their tab
        // index.
        Object objPosition = adapter.getTag();
        if (objPosition == null) {
            return;
        }
        Integer pos = (Integer) objPosition;
        // For example, after pages 0 and 1 have loaded this reads 1, so page 2 is requested.
        int page = mPageNumbers.get(pos);
        loadData(pos, page +1);
    }

    @Override
    protected int getFullPageCount() {
        return mCategories == null ? 0 : mCategories.size();
    }

    @Override
    public void onItemClick(Object model, int position) {
        // Stored so this tab scrolls back to the clicked item when its list is rebuilt or synced.
        mPagePositoins.put(getCurrentPage(), position);
        if (isMultiSelect()) {
            BaseRecyclerAdapter<ResourceData> adapter = mAdapters.get(mViewPager.getCurrentItem());
            ResourceData resourceData = (ResourceData) model;
            // Clicking a selected item deselects it. The adapter is updated only when the item was
            // actually in the shared set.
            if (adapter.isSelected(resourceData)) {

                if (mSelectedResources.remove(resourceData)) {
                    adapter.deselectItem(resourceData);
                }

                setSelectedCount(mSelectedResources.size());

                try {
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (mSelectedResources.size() >= getMaxSelectionSize()) {
                // The limit counts picks from all tabs together. At the limit, clicking an
                // unselected item only shows this message, and no stat event is sent.
                ToastUtil.toast(getContext(),
                        String.format(getString(R.string.text_paster_max_selection), getMaxSelectionSize()));
                return;
            } else {
                // Selection is asynchronous: it happens only inside the callback of the purchase
                // check in selectResource.
                selectResource(adapter, resourceData);
            }

            // The stat event carries the clicked index, the view mode and the current tab title.
            // It is sent only when a subclass returns an event id.
            String eventId = getResClickStatEventId();
            if (eventId != null) {
                StatUtil.onEvent(null, eventId
                        , "index", position + ""
                        , "source", getViewMode()
                        , "cate", getPageTitle(getCurrentPage()) + ""
                );
            }

        } else {
            // In single-select mode, the clicked model goes straight to performSelect with its
            // position.
            performSelect(model, position);

            String eventId = getResClickStatEventId();
            if (eventId != null) {
                StatUtil.onEvent(null, eventId
                        , "index", position + ""
                        , "source", getViewMode()
                        , "cate", getPageTitle(getCurrentPage()) + ""
                );
            }
        }
    }

    /**
     * 检查资源权限，通过后选中资源
     * @param resourceData
     * @return 始终返回 false
     */
    private boolean selectResource(final BaseRecyclerAdapter<ResourceData> adapter, final ResourceData resourceData) {
        // Without a controller, the click has no effect and nothing is selected.
        Editor instance = getController();
        if (instance != null) {
            // The Runnable is handed to checkBuyResource. When it runs, the item joins the shared
            // set only if the adapter accepted the selection, and the footer count is updated
            // either way.
            instance.getResourceChecker().checkBuyResource(resourceData, new Runnable() {
                @Override
                public void run() {
                    if (adapter.selectItem(resourceData)) {
                        mSelectedResources.add(resourceData);
                    }

                    setSelectedCount(mSelectedResources.size());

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

    /**
     * @return 资源点击统计的事件ID
     *     null - 不统计
     */
    protected String getResClickStatEventId() {
        // Returning null, as here by default, turns click stats off.
        return null;
    }

    @Override
    public void onDetach() {
        // Unsubscribing the category fetch and every page subscription stops their results from
        // arriving after detach.
        if (mCateSubscribe != null) {
            mCateSubscribe.unsubscribe();
            mCateSubscribe = null;
        }

        if (mTypeTask != null) {
            mTypeTask.cancel();
            if (mCancellers != null) {
                for (int i = 0; i < mCancellers.size(); i++) {
                    HttpClient.Task task = mCancellers.valueAt(i);
                    if (task != null) {
                        task.cancel();
                    }
                }
            }
        }
        if (mSubscribers != null) {
            for (int i = 0; i < mSubscribers.size(); i++) {
                Subscription subscription = mSubscribers.valueAt(i);
                if (subscription != null) {
                    subscription.unsubscribe();
                }
            }
        }
        super.onDetach();
    }

    /**
     * Called just before this fragment is shown;
     * shows the full panel the first time, otherwise the default behaviour
     */
    @Override
    protected void onBeforeShow() {
        if (isDetached() || getContext() == null) {
            return;
        }

        // The preference key combines getType() with a fixed suffix, so each resource type has its
        // own first-show flag. The flag is written true right after it is read, so only the very
        // first show opens the full panel.
        boolean isNotFirstShow = PrefrenceUtil.getValue(getContext(), "" + getType() + "_res_pane_shown", false);
        PrefrenceUtil.setValue(getContext(), "" + getType() + "_res_pane_shown", true);
        if (isNotFirstShow) {
            super.onBeforeShow();
        }else {
            onFullPageSatrt();
            setToFullMode();
        }
    }

    @Override
    protected void onMultiSelectEnabled(boolean enabled) {
        super.onMultiSelectEnabled(enabled);

        if (mViewPager != null) {
            // Only pages currently attached to the pager are padded here. Pages built later get
            // their padding in newPageItem.
            int childCount = mViewPager.getChildCount();

            int footerHeight = getFooterHeight();
            // Footer padding applies only when multi-select is on and the full panel is open;
            // otherwise the bottom padding is 0.
            int bottom = enabled && isFullExpanded() ? footerHeight : 0;
            for (int i = 0; i < childCount; ++i) {
                View child = mViewPager.getChildAt(i);
                child.setPadding(child.getPaddingLeft(), child.getPaddingTop(), child.getPaddingRight(), bottom);
            }
        }

        // A max of 0 is applied when multi-select is disabled. Every adapter's selection is
        // cleared either way, but the shared set is emptied only on disable.
        int maxSelection = 0;
        if (enabled) {
            maxSelection = getMaxSelectionSize();
        }
        for (int i = 0; i < mAdapters.size(); ++i) {
            BaseRecyclerAdapter<ResourceData> adapter = mAdapters.valueAt(i);
            if (adapter != null) {
                adapter.setMaxSelection(maxSelection);
                adapter.setSelected(null);
                adapter.notifyDataSetChanged();
            }
        }

        if (!enabled) {
            mSelectedResources.clear();
            setSelectedCount(0);
        }
    }

    @Override
    protected void onSelectDoneClick() {
        super.onSelectDoneClick();
        // Adapter selections are cleared before the picks are delivered together with position -1.
        for (int i = 0; i < mAdapters.size(); ++i) {
            BaseRecyclerAdapter<ResourceData> adapter = mAdapters.valueAt(i);
            if (adapter != null) {
                adapter.setSelected(null);
            }
        }
        // The copy keeps the pick order of the LinkedHashSet and is not affected by the clear that
        // follows.
        performSelect(new ArrayList<>(mSelectedResources), -1);
        mSelectedResources.clear();
        setSelectedCount(0);
    }

    @Override
    protected void onCollapseFullPanel() {
        super.onCollapseFullPanel();
        //退出批量选择模式
        onMultiSelectEnabled(false);
    }

}
