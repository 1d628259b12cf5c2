/*
 * Shows the editor's card resources as a single three-column grid page with category tabs, in a
 * mini mode and a full mode. After loadPage, categories are fetched first, and only when that
 * succeeds are the card resources requested. The cards are sorted by category and split into two
 * lists: displayItems, with a section header before each category's first card, and cardItems,
 * with the cards alone. The full mode gives the shared adapter displayItems and the mini mode
 * gives it cardItems, swapped in finishExpand and finishCollapse. Tab taps scroll the grid, and
 * scrolling in mini mode moves the mini tab indicator.
 */
package com.obdedex.com.editor.ui.cardselect;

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
import com.obdedex.com.common.widget.tab.TabHolder;
import com.obdedex.com.editor.card.CardTypes;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.editor.resource.PubResManager;
import com.obdedex.com.editor.resource.model.Category;
import com.obdedex.com.editor.resource.model.CategoryList;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.editor.resource.model.ResourceList;
import com.obdedex.com.editor.ui.base2.EditorResSelectFragment;
import com.obdedex.com.util.LogHelper;
import com.obdedex.com.util.StatUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;

import rx.Subscriber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择页面
 */
public class CardSelectFragment extends EditorResSelectFragment implements BasePagerAdapter.OnItemClickListener {
    /**
     * The single page's grid, created in createPage; the tab listener does nothing while it is
     * null.
     */
    private RecyclerView recyclerView;

    /**
     * Section headers plus cards, shown in full mode; null until resources load.
     */
    private List<ResourceItem> displayItems;
    /**
     * Cards only, shown in mini mode; the scroll listener indexes into it by adapter position,
     * which lines up because mini mode gives the adapter this list.
     */
    private List<ResourceItem> cardItems;
    private ResourceAdapter adapter;
    /**
     * Pixel width of one grid cell, also used as one row's height in getMiniHeight.
     */
    private int itemWidth;
    private int itemSpacing;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categories = new ArrayList<>();
        categoryMap = new HashMap<>();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // E.g. density 3 gives 33 px.
        itemSpacing = (int) (11 * dm.density);//11dp
        // 4 spaces, 3 images
        itemWidth = (dm.widthPixels - itemSpacing*4) / 3;
        // One adapter serves the page; its item list is swapped between displayItems and cardItems
        // rather than the adapter being recreated.
        adapter = new ResourceAdapter(getContext(), itemWidth, itemSpacing);
        adapter.setListener(this);
    }

    @Override
    public String getPageName() {
        // getString needs an attached context, so before attachment the base class's name is
        // returned.
        if (getContext() != null) {
            return getString(R.string.text_card);
        }
        return super.getPageName();
    }

    private List<Category> categories;
    private Map<Integer, Category> categoryMap;

    @Override
    public CharSequence getPageTitle2(int position) {
        // Out-of-range positions, or a call before categories exist, yield null instead of
        // throwing.
        if (categories != null && position >= 0 && position <= categories.size()-1) {
            Category category = categories.get(position);
            return category.getName();
        }
        return null;
    }

    @Override
    protected int getMiniHeight() {
        // Collapsed height is one row of cells plus the mini title bar with its margins and one
        // spacing above and below, e.g. 316 + 150 + 66 = 532. Without the bar, a fixed 55dp is
        // used for it and only one spacing is added.
        if (miniTitleBar != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) miniTitleBar.getLayoutParams();
            int barHeight = params.height + params.bottomMargin + params.topMargin;
            return itemWidth + barHeight + itemSpacing * 2;
        }
        return itemWidth + DensityUtil.dip2px(55f) + itemSpacing;
    }

    @Override
    protected View createPage(int position) {
        recyclerView = new RecyclerView(getContext());
        // Half the spacing as padding; with setClipToPadding(false), items scroll through the
        // padding instead of being cut off at it.
        int padding = itemSpacing / 2;
        recyclerView.setPadding(padding, padding, padding, padding);
        // Three columns, matching the width math in onCreate and getFullSpanCount.
        GridLayoutManager layoutManager = new GridLayoutManager(null, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setClipToPadding(false);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // The last seen position and category ensure the tab moves only when the category of
            // the last visible card changes.
            int lastPosition = -1;
            int lastCateId = -1;
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // In full mode the adapter holds displayItems, whose positions do not match
                // cardItems, so syncing is skipped.
                if (isFullMode()) {
                    return;
                }
                RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                int pos = ((GridLayoutManager)lm).findLastVisibleItemPosition();
                if (lastPosition != pos) {
                    // The do/while(false) lets each break skip ahead to recording lastPosition.
                    do {
                        if (cardItems == null || pos < 0|| pos >= cardItems.size()) {
                            break;
                        }
                        ResourceItem resourceItem = cardItems.get(pos);
                        int cateId = resourceItem.category.getCateId();
                        if (lastCateId == cateId) {
                            break;
                        }
                        lastCateId = cateId;

                        int tabIndex = 0;
                        if (TODO_SUB_TYPE.equals(resourceItem.category.getSubType())) {
                            tabIndex = 1;
                        }
                        if (miniTabLayout != null) {
                            miniTabLayout.setScrollPosition(tabIndex, 0, true);
                        }
                    } while (false);
                    lastPosition = pos;
                }
            }
        });
        return recyclerView;
    }

    @Override
    public int getPageCount() {
        // 仅支持1页
        return 1;
    }

    @Override
    protected void loadPage(int position) {
        // After the base class's work, starts the category request; resources follow from
        // onCategoriesLoaded.
        super.loadPage(position);
        loadCategories();
    }

    private void loadCategories() {
        // Resources are requested only from onNext, so a failed category request leaves the page
        // without cards and only reports the error.
        PubResManager.observeCategories("card", getEditorName()).subscribe(new Subscriber<CategoryList>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onNext(CategoryList categoryList) {
                // The server's list replaces the empty one made in onCreate.
                categories = categoryList.getData().getDataList();
                onCategoriesLoaded();
            }

            @Override
            public void onError(Throwable throwable) {
                CrashReport.postCatchedException(throwable);
                LogHelper.d("CardSelectFragment", "loadCategoryFromWeb", throwable);
            }
        });
    }

    private void onCategoriesLoaded() {
        // Tabs are built before categoryMap is filled; showResources later takes Category objects
        // from categoryMap, so they are the same objects the tabs are tagged with.
        setupTabsAndPager();
        for (int i = 0, size = categories == null ? 0 : categories.size(); i < size; i++) {
            Category category = categories.get(i);
            categoryMap.put(category.getCateId(), category);
        }
        // Page 0 gets state 1 before the resource request; showResources then sets 3 or 0, and a
        // failure sets -1.
        setSyncState(0, 1);
        loadResources();
    }

    private void loadResources() {
        // A new Category with only its type set to card is passed as the query.
        Category category = new Category();
        category.setType("card");
        PubResManager.observeResources(category, getEditor().getName(), 0, 100).subscribe(new Subscriber<ResourceList>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onNext(ResourceList resourceList) {
                showResources(resourceList.getData().getDataList());
            }

            @Override
            public void onError(Throwable throwable) {
                // On failure only the sync state changes; both item lists keep their previous
                // contents.
                setSyncState(0, -1);
            }
        });
    }

    private void showResources(List<ResourceData> dataList) {
        setSyncState(0, 3);
        // An empty or missing list ends with state 0 and leaves the adapter's items unchanged.
        if (dataList == null || dataList.size() == 0) {
            setSyncState(0, 0);
            return;
        }
        // sort by cateId
        Collections.sort(dataList, cateComparator);
        // item list of display
        List<ResourceItem> displayItemList = new ArrayList<>(60);
        // item list of card
        List<ResourceItem> cardItemList = new ArrayList<>(60);
        // new categories
        boolean newCategories = true;
        // If the category request gave no categories, they are built here from the resources, one
        // per cateId in sorted order, and the tabs are rebuilt at the end.
        if (categories.size() != 0) {
            newCategories = false;
        }
        // Lookup local to this call: the first card of each cateId creates the header, and later
        // cards reuse its Category.
        SparseArray<Category> categoryArray = new SparseArray<>();
        for (int i = 0, size = dataList.size(); i < size; i++) {
            ResourceData data = dataList.get(i);
            int cateId = data.getCateId();
            String subType = data.getSubType();
            // Cards without a subtype get the name registered for their cateId in
            // CardTypes.typeNames, written back into the data.
            if (TextUtils.isEmpty(subType)) {
                subType = CardTypes.typeNames.get(cateId);
                data.setSubType(subType);
            }
            Category category = categoryArray.get(data.getCateId());
            if (category == null) {
                // A cateId missing from categoryMap gets a new Category. The shared Category takes
                // type "card" and the subtype of its first card.
                category = categoryMap.get(cateId);
                if (category == null) {
                    category = new Category();
                }
                category.setType("card");
                category.setSubType(data.getSubType());
                categoryArray.put(cateId,category);

                ResourceItem item = new ResourceItem();
                item.section = true;
                item.category = category;

                if (TODO_SUB_TYPE.equals(subType)) {
                    // 记录 Task 类型卡片位置
                    todoIndex = i;
                }

                displayItemList.add(item);

                if (newCategories) {
                    categories.add(category);
                }
            }
            // Each card goes into both lists as the same ResourceItem; headers go only into
            // displayItems. E.g. cateIds [1, 1, 2] give displayItems [H1, c, c, H2, c] and
            // cardItems [c, c, c].
            ResourceItem item = new ResourceItem();
            item.section = false;
            item.resource = data;
            item.category = category;
            displayItemList.add(item);
            cardItemList.add(item);
        }
        this.displayItems = displayItemList;
        this.cardItems = cardItemList;
        // The current mode decides which list the adapter gets now; finishExpand and
        // finishCollapse switch it later.
        if (isFullMode()) {
            adapter.setItems(displayItems);
        } else {
            adapter.setItems(cardItems);
        }
        if (newCategories) {
            setupTabsAndPager();
        }
    }

    /**
     * Subtype that marks task cards; the tab listener, the scroll listener and showResources
     * special-case it.
     */
    protected static final String TODO_SUB_TYPE = "todo";

    private int todoIndex;

    @Override
    protected void setupFullTabs() {
        fullTabLayout.setOnTabSelectedListener(tabListener);
        if (categories != null) {
            // removeAllTabs keeps a second call, from showResources, from doubling the tabs; each
            // tab carries its Category as tag so tabListener can read the subtype.
            fullTabLayout.removeAllTabs();
            for (Category category : categories) {
                TabHolder.CustomTab tab = fullTabLayout.newTab();
                tab.setText(category.getName());
                tab.setTag(category);
                fullTabLayout.addTab(tab);
            }
        }
    }

    @Override
    protected void setupMiniTabs() {
        // The mini layout may be absent, and then there is nothing to set up.
        if (miniTabLayout==null) {
            return;
        }
        miniTabLayout.setOnTabSelectedListener(tabListener);
        if (categories != null) {
            miniTabLayout.removeAllTabs();
            for (Category category : categories) {
                TabHolder.CustomTab tab = miniTabLayout.newTab();
                tab.setText(category.getName());
                tab.setTag(category);
                miniTabLayout.addTab(tab);
            }
        }
    }

    // 处理Tab事件
    private final TabHolder.TabSelectedListener tabListener = new TabHolder.TabSelectedListener() {
        @Override
        public void onTabSelected(TabHolder.CustomTab customTab) {
            // A tab can fire before createPage has built the grid.
            if (recyclerView == null) {
                return;
            }
            if (customTab.getTag() instanceof Category) {
                Category category = (Category) customTab.getTag();
                StatUtil.trackEvent(null, "EVENT_CLICK_CREATE_EDITOR_CARD_CATEGORY",
                        "source", getModeName(), "index", String.valueOf(customTab.getPosition()));

                if (TODO_SUB_TYPE.equals(category.getSubType())) {
                    recyclerView.smoothScrollToPosition(todoIndex+getFullSpanCount()-1);
                } else {
                    recyclerView.smoothScrollToPosition(0);
                }
            }
        }

        @Override
        public void onTabUnselected(TabHolder.CustomTab customTab) {

        }

        @Override
        public void onTabReselected(TabHolder.CustomTab customTab) {

        }
    };

    private final Comparator<ResourceData> cateComparator = new Comparator<ResourceData>() {

        @Override
        public int compare(ResourceData lhs, ResourceData rhs) {
            // The same object compares equal without reading cateIds.
            if (lhs == rhs) {
                return 0;
            }
            return DensityUtil.compare(lhs.getCateId(), rhs.getCateId());
        }
    };

    @Override
    protected void finishExpand() {
        super.finishExpand();
        adapter.setItems(displayItems);
    }

    @Override
    protected int getFullSpanCount() {
        return 3;
    }

    @Override
    protected void finishCollapse() {
        super.finishCollapse();
        adapter.setItems(cardItems);
    }

    @Override
    public void onItemClick(View view, int position) {
        if (adapter != null) {
            // The position refers to the adapter's current list, so the item is taken from the
            // adapter rather than from displayItems or cardItems.
            ResourceItem item = adapter.getItem(position);
            if (item != null) {
                StatUtil.trackEvent(null, "EVENT_CLICK_CREATE_EDITOR_CARD", "source", getModeName(), "index", String.valueOf(position),
                        "cate", String.valueOf(getPageTitle2(position)));
                // Passes the item's resource and position on through notifyCallback.
                notifyCallback(item.resource, position);
            }
        }
    }

    @Override
    public void expand() {
        super.expand();
    }

    @Override
    protected void onPageDestroyed(int position, View pageView) {

    }

    @Override
    protected void onShown() {
        super.onShown();
        // Counts each showing of the mini panel, separate from the timed start and end events
        // below.
        StatUtil.trackEvent(getContext(), "EVENT_ACTIVE_CREATE_EDITOR_CARD_MINI");
    }


    @Override
    protected void trackMiniPageStart() {
        super.trackMiniPageStart();
        // Start and end use the same event name in both analytics tools, so each start here is
        // matched by the end call in trackMiniPageEnd.
        StatUtil.startEvent("EVENT_ACTIVE_CREATE_EDITOR_CARD_MINI");
        MobclickAgent.onPageStart("EVENT_ACTIVE_CREATE_EDITOR_CARD_MINI");
    }

    @Override
    protected void trackMiniPageEnd() {
        super.trackMiniPageEnd();
        StatUtil.endEvent("EVENT_ACTIVE_CREATE_EDITOR_CARD_MINI");
        MobclickAgent.onPageEnd("EVENT_ACTIVE_CREATE_EDITOR_CARD_MINI");
    }

    @Override
    protected void trackFullPageEnd() {
        super.trackFullPageEnd();
        // Closes the timed full-mode event opened in trackFullPageStart, in both analytics tools.
        StatUtil.endEvent("EVENT_ACTIVE_CREATE_EDITOR_CARD_FULL");
        MobclickAgent.onPageEnd("EVENT_ACTIVE_CREATE_EDITOR_CARD_FULL");
    }

    @Override
    protected void trackFullPageStart() {
        super.trackFullPageStart();
        StatUtil.startEvent("EVENT_ACTIVE_CREATE_EDITOR_CARD_FULL");
        MobclickAgent.onPageStart("EVENT_ACTIVE_CREATE_EDITOR_CARD_FULL");
    }
}
