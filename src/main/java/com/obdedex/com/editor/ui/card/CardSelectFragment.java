/*
 * Drives the card picker page, which shows a three-column grid in either a mini mode or a full
 * mode. A sync first loads categories, from the cache on an io thread and otherwise from the web.
 * loadData then indexes those categories and loads card resources the same way, cache first and
 * then web. populateData sorts the resources by category id and builds two lists: the full list
 * puts a header before each category, and the mini list holds only the items. Both lists share the
 * same CardGridData objects. Mode switches swap which list the adapter shows. Tabs are built from
 * mCategories. Selecting a tab scrolls the grid, and in mini mode scrolling moves the tab
 * indicator. Cell clicks go through performSelect.
 */
package com.obdedex.com.editor.ui.card;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.obdedex.com.R;
import com.obdedex.com.common.adapter.BasePagerAdapter;
import com.obdedex.com.common.widget.tablayout.TabLayout;
import com.obdedex.com.editor.card.CardType;
import com.obdedex.com.editor.resource.PublicResource;
import com.obdedex.com.editor.resource.ResourceCallback;
import com.obdedex.com.editor.resource.model.Category;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.editor.ui.miniFragment.MiniResSelectFragment;
import com.obdedex.com.editor.util.ValueUtil;
import com.obdedex.com.util.StatUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CardSelectFragment extends MiniResSelectFragment implements BasePagerAdapter.OnItemClickListener {


    /**
     * Tab source: replaced by the cached or web category list, or filled from the resources
     * themselves when that list is empty.
     */
    private List<Category> mCategories;
    private CardGridAdapter mCardGridAdapter;
    private int mItemSize;
    private int mSpanSize;
    /**
     * Headers plus every item, in sorted order; it stays null until populateData runs, and then
     * the adapter shows an empty grid.
     */
    private List<CardGridData> mFullModeData;
    /**
     * Items only, with no headers, so a mini-mode adapter position indexes this list directly.
     */
    private List<CardGridData> mMiniModeData;
    /**
     * Shared by the full and mini tab layouts; it acts only on tabs tagged with a Category and
     * only once the grid view exists.
     */
    private final TabLayout.OnTabSelectedListener mOnTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            RecyclerView recyclerView = mRecyclerView;
            if (recyclerView != null) {
                Object tag = tab.getTag();
                if (tag instanceof Category) {
                    Category category = (Category) tag;
                    StatUtil.onEvent(null, "EVENT_CLICK_CREATE_EDITOR_CARD_CATEGORY",
                            "source", getViewMode(),
                            "index", String.valueOf(tab.getPosition()));
                    if (TYPE_TODO.equals(category.getSubType())) {
                        recyclerView.smoothScrollToPosition(mTodoPosition + getFullColumnCount() - 1);
                    } else {
                        // Any other category scrolls back to the top of the grid.
                        recyclerView.smoothScrollToPosition(0);
                    }
                }
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };
    /**
     * Recreated by every newPageItem call; the tab listener always reads the latest instance.
     */
    private RecyclerView mRecyclerView;
    private Map<Integer, Category> mCategoryMap;
    /**
     * Ordering by category id makes the resources of one category contiguous, so populateData
     * places each header directly above all of its items.
     */
    private final Comparator<ResourceData> mComparator = new Comparator<ResourceData>() {

        @Override
        public int compare(ResourceData lhs, ResourceData rhs) {
            if (lhs == rhs) {
                return 0;
            } else {
                int id1 = lhs.getCateId();
                int id2 = rhs.getCateId();
                return ValueUtil.compare(id1, id2);
            }
        }

    };
    protected static final String TYPE_TODO = "todo";
    private int mTodoPosition;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCategories = new ArrayList<>();
        mCategoryMap = new HashMap<>();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // With density 2 and a width of 1080 pixels, mSpanSize is 22 and mItemSize is (1080 - 88)
        // / 3 = 330, leaving four gaps around three columns.
        mSpanSize = (int) (11 * dm.density);
        mItemSize = (dm.widthPixels - mSpanSize * 4) / 3;

        // The adapter is created once here and reused by every grid view that newPageItem builds.
        mCardGridAdapter = new CardGridAdapter(getContext(), mItemSize, mSpanSize);
        mCardGridAdapter.setOnItemClickListener(this);

    }

    @Override
    public String getTitle() {
        Context context = getContext();
        if (context != null) {
            return getString(R.string.text_card);
        }
        return super.getTitle();
    }


    @Override
    protected void destroyPageItem(int position, View view) {

    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions outside mCategories return null instead of throwing.
        if (mCategories != null && position >= 0 && position <= mCategories.size() - 1) {
            return mCategories.get(position).getName();
        }
        return null;
    }


    @Override
    protected int getMiniContentHeight() {
        // The mini content holds one row of cells: the item size, plus the title bar's height and
        // its margins, plus two spans; without a title bar it uses 55dp and a single span instead.
        if (mMiniTitleBar != null) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) mMiniTitleBar.getLayoutParams();
            int titleHeight = marginLayoutParams.height + marginLayoutParams.bottomMargin + marginLayoutParams.topMargin;
            return mItemSize + titleHeight + mSpanSize * 2;
        } else
            return mItemSize + ValueUtil.dip2px(55) + mSpanSize;
    }

    @Override
    public int getPageCount() {
        // One page holds the whole scrolling grid, so the category tabs scroll within it rather
        // than switching pages.
        return 1;
    }

    @Override
    protected View newPageItem(int position) {
        mRecyclerView = new RecyclerView(getContext());
        // Half a span on the grid plus half a span on each cell root gives a full span at the
        // outer edges, matching the gap between cells.
        final int padding = (int) (mSpanSize / 2);
        mRecyclerView.setPadding(padding, padding, padding, padding);
        GridLayoutManager gridLayoutMgr = new GridLayoutManager(null, 3);
        mRecyclerView.setLayoutManager(gridLayoutMgr);
        // Turning clipping off lets cells scroll through the padding area instead of being cut off
        // at its edge.
        mRecyclerView.setClipToPadding(false);
        mRecyclerView.setAdapter(mCardGridAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // The last seen position and category are cached so the tab indicator only moves when
            // the visible category actually changes.
            private int oldItemPosition = -1;
            private int oldCateId = -1;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only mini mode syncs tabs, because only the mini list has no headers and so
                // matches adapter positions directly.
                if (!isFullExpanded()) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    GridLayoutManager gridLayoutMgr = (GridLayoutManager) layoutManager;
                    int itemPosition = gridLayoutMgr.findLastVisibleItemPosition();
                    if (oldItemPosition != itemPosition) {
                        if (mMiniModeData != null && itemPosition >= 0 && itemPosition < mMiniModeData.size()) {
                            CardGridData cardGridData = mMiniModeData.get(itemPosition);
                            int cateId = cardGridData.category.getCateId();
                            if (oldCateId != cateId) {
                                // 待办分类在第二个标签，其他在第一个
                                int tabPosition = 0;
                                if (TYPE_TODO.equals(cardGridData.category.getSubType()))
                                    tabPosition = 1;
                                mMiniTabLayout.setScrollPosition(tabPosition, 0f, true);
                                oldCateId = cateId;
                            }
                        }
                        oldItemPosition = itemPosition;
                    }
                }
            }
        });
        return mRecyclerView;
    }

    @Override
    protected int getFullColumnCount() {
        return 3;
    }


    @Override
    protected void onSyncData(int pageIndex) {
        super.onSyncData(pageIndex);
        loadCategories();
    }

    //读取本地分类的
    private void loadCategories() {
        // Reads the category cache on an io thread and delivers the result on the main thread,
        // where the fields and views are touched.
        Observable.create(new Observable.OnSubscribe<List<Category>>() {
            @Override
            public void call(Subscriber<? super List<Category>> subscriber) {//获取缓存的分类
                List<Category> categories = PublicResource.getCachedResCategories("card", getWho());
                subscriber.onNext(categories);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<Category>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error and an empty cache both fall back to the network request.
                        loadCategoryFromWeb();
                    }

                    @Override
                    public void onNext(List<Category> categories) {
                        if (categories == null || categories.size() == 0) {
                            loadCategoryFromWeb();
                        } else {
                            mCategories = categories;
                            loadData();
                        }
                    }
                });
    }

    private void loadCategoryFromWeb() {
        PublicResource.getResCategories("card", getWho(), new ResourceCallback<List<Category>>() {

            @Override
            public void onComplete(List<Category> res) {
                // The web result may be null; loadData only skips the map indexing then, and
                // populateData later reads mCategories.size().
                mCategories = res;
                loadData();
            }

            // A failed category request stops the chain here, so no resources are loaded and the
            // page state is left unchanged.
            @Override
            public void onError(String msg, int code) {
            }
        });
    }

    //读取卡片列表的
    private void loadData() {
        initDefaultPagerAdapter();
        if (mCategories != null) {
            for (int i = 0; i < mCategories.size(); i++) {
                Category category = mCategories.get(i);
                // Categories are indexed by id so that populateData can reuse the named category
                // objects for its headers; a later duplicate id overwrites an earlier one.
                mCategoryMap.put(category.getCateId(), category);
            }
        }
        // State 1 is set before loading; it is later replaced by 3 once data arrives, 0 when there
        // is nothing to show, or -1 when the web request fails.
        setPageState(0, 1);

        Observable.create(new Observable.OnSubscribe<List<ResourceData>>() {
            @Override
            public void call(Subscriber<? super List<ResourceData>> subscriber) {//获取缓存的数据
                // The cache query is keyed only by the "card" type; the other arguments are passed
                // as they stand.
                Category category = new Category();
                category.setType("card");
                List<ResourceData> cachedResources = PublicResource.getCachedResources(category, null, 0, -1);
                subscriber.onNext(cachedResources);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<ResourceData>>() {
                    @Override
                    public void call(List<ResourceData> resourceDatas) {
                        // An empty cache or a failed read goes to the network; otherwise the
                        // cached list is shown without a network request.
                        if (resourceDatas == null || resourceDatas.size() == 0) {
                            loadResourcesFromWeb();
                        } else { //否则就显示缓存的数据
                            populateData(resourceDatas);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        loadResourcesFromWeb();
                    }
                });
    }

    // 加载素材
    private void loadResourcesFromWeb() {
        Category category = new Category();
        category.setType("card");
        PublicResource.getResources(category, getController().getEditorType(), 0, 100, new ResourceCallback<List<ResourceData>>() {
            @Override
            public void onComplete(List<ResourceData> res) {
                populateData(res);
            }

            @Override
            public void onError(String msg, int code) {
                setPageState(0, -1);

            }
        });
    }

    /**
     * Must run on the main thread, since it updates the adapter and the tabs; both loading paths
     * deliver here on the main thread.
     */
    private void populateData(List<ResourceData> datas) {
        setPageState(0, 3);
        if (datas == null || datas.size() == 0) {
            setPageState(0, 0);
            return;
        }
        // The list is sorted in place, so the caller's list is reordered as well.
        Collections.sort(datas, mComparator);
        SparseArray<Category> categories = new SparseArray<>();
        List<CardGridData> fullModeData = new ArrayList<>();
        List<CardGridData> miniModeData = new ArrayList<>();
        // When no categories are known, the tabs are built from the categories found in the
        // resources themselves.
        boolean cateIsEmpty = mCategories.size() == 0;
        int index = 0;
        for (ResourceData res : datas) {
            int cateId = res.getCateId();
            String subType = res.getSubType();
            // A missing sub type is filled in from CardType.CATE_TO_TYPE by category id and
            // written back onto the resource, so later checks see it.
            if (TextUtils.isEmpty(subType)) {
                subType = CardType.CATE_TO_TYPE.get(cateId);
                res.setSubType(subType);
            }
            // Only the first resource of each category creates a header; every later one reuses
            // the same Category object.
            Category cat = categories.get(res.getCateId());
            if (cat == null) {
                // A category already known by id is reused and has its type and sub type
                // overwritten; an unknown id gets a new Category with no name set.
                cat = mCategoryMap.get(cateId);
                if (cat == null) {
                    cat = new Category();
                }
                cat.setType("card");
                cat.setSubType(res.getSubType());
                categories.put(cateId, cat);
                CardGridData gridData = new CardGridData();
                gridData.isHeader = true;
                gridData.category = cat;
                if (TYPE_TODO.equals(subType)) {
                    mTodoPosition = index;
                }
                fullModeData.add(gridData);
                if (cateIsEmpty) {
                    mCategories.add(cat);
                }
            }
            CardGridData gridData = new CardGridData();
            gridData.isHeader = false;
            gridData.data = res;
            gridData.category = cat;
            fullModeData.add(gridData);
            miniModeData.add(gridData);
            // The counter advances once per resource and never for headers, which is why
            // mTodoPosition is a mini-list index.
            index++;
        }
        this.mFullModeData = fullModeData;
        this.mMiniModeData = miniModeData;
        // The adapter shows whichever list matches the current mode; later mode switches swap
        // lists through setToFullMode and setToMiniMode.
        if (isFullExpanded()) {
            mCardGridAdapter.setDatas(mFullModeData);
        } else {
            mCardGridAdapter.setDatas(mMiniModeData);
        }
        // The tabs are rebuilt only when the categories came from the resources, since otherwise
        // they were already filled from the loaded list.
        if (cateIsEmpty) {
            refreshTabs();
        }

    }


    @Override
    protected void setupFullTabLayout() {
        mFullTabLayout.setOnTabSelectedListener(mOnTabSelectedListener);
        if (mCategories != null) {
            // Existing tabs are removed first so that repeated setup calls do not duplicate them.
            mFullTabLayout.removeAllTabs();
            for (Category c : mCategories) {
                TabLayout.Tab tab = mFullTabLayout.newTab();
                tab.setText(c.getName());
                tab.setTag(c);
                mFullTabLayout.addTab(tab);
            }
        }
    }


    @Override
    protected void setupMiniTabLayout() {
        // The mini tab layout may not exist, and then tab setup is skipped entirely.
        if (mMiniTabLayout != null) {
            mMiniTabLayout.setOnTabSelectedListener(mOnTabSelectedListener);
            if (mCategories != null) {
                mMiniTabLayout.removeAllTabs();
                for (Category c : mCategories) {
                    TabLayout.Tab tab = mMiniTabLayout.newTab();
                    tab.setText(c.getName());
                    tab.setTag(c);
                    mMiniTabLayout.addTab(tab);
                }
            }
        }
    }


    @Override
    protected void setToFullMode() {
        super.setToFullMode();
        // Before loading finishes, mFullModeData is null and setDatas just shows an empty grid.
        mCardGridAdapter.setDatas(mFullModeData);
    }

    @Override
    protected void setToMiniMode() {
        super.setToMiniMode();
        mCardGridAdapter.setDatas(mMiniModeData);
    }


    @Override
    public void OnItemClick(View view, int position) {
        if (mCardGridAdapter != null) {
            // getItem returns null for stale positions, and then the click is dropped.
            CardGridData item = mCardGridAdapter.getItem(position);
            if (item != null) {
                StatUtil.onEvent(null, "EVENT_CLICK_CREATE_EDITOR_CARD", "source", getViewMode(), "index", String.valueOf(position), "cate", String.valueOf(getPageTitle(position)));
                // The resource and the adapter position are passed on to the shared selection
                // logic.
                performSelect(item.data, position);
            }
        }
    }

    @Override
    public void performExpandContent() {
        super.performExpandContent();
    }

    @Override
    protected void onShown() {
        super.onShown();
        // Logs the mini-mode activation event each time the page is shown.
        StatUtil.onEvent(getContext(), "EVENT_ACTIVE_CREATE_EDITOR_CARD_MINI");
    }

    @Override
    protected void onMiniPageStart() {
        super.onMiniPageStart();
        // Each mini begin event is paired with an end event in onMiniPageEnd under the same name,
        // in both StatUtil and MobclickAgent.
        StatUtil.onEventBegin("EVENT_ACTIVE_CREATE_EDITOR_CARD_MINI");
        MobclickAgent.onPageStart("EVENT_ACTIVE_CREATE_EDITOR_CARD_MINI");
    }

    @Override
    protected void onMiniPageEnd() {
        super.onMiniPageEnd();
        StatUtil.onEventEnd("EVENT_ACTIVE_CREATE_EDITOR_CARD_MINI");
        MobclickAgent.onPageEnd("EVENT_ACTIVE_CREATE_EDITOR_CARD_MINI");
    }

    @Override
    protected void onFullPageEnd() {
        super.onFullPageEnd();
        // Closes the full-mode tracking that was started in onFullPageSatrt under the same event
        // name.
        StatUtil.onEventEnd("EVENT_ACTIVE_CREATE_EDITOR_CARD_FULL");
        MobclickAgent.onPageEnd("EVENT_ACTIVE_CREATE_EDITOR_CARD_FULL");
    }

    @Override
    protected void onFullPageSatrt() {
        super.onFullPageSatrt();
        StatUtil.onEventBegin("EVENT_ACTIVE_CREATE_EDITOR_CARD_FULL");
        MobclickAgent.onPageStart("EVENT_ACTIVE_CREATE_EDITOR_CARD_FULL");
    }
}
