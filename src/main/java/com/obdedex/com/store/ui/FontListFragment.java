/*
 * Shows the font store as a row of category tabs over a three-column grid of fonts for the
 * selected category. initView starts a StoreCategoryRequest, and its result in onRefresh2 builds
 * one tab per category and loads fonts for the tab named "中文". Each category id keys its own
 * FontListRequest, cached list and no-more-data flag in sparse arrays, so switching tabs can reuse
 * what was already loaded. cateId holds the category on screen, and showFonts drops results for
 * any other id so a late response cannot replace the grid. Pull-to-refresh, regained connectivity,
 * result 888 and a ResourceHolder event with no resource all reload the current category.
 */
package com.obdedex.com.store.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdedex.com.R;
import com.obdedex.com.api.loader.PagedListLoader;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.common.fragment.BaseFragment;
import com.obdedex.com.common.NetworkReceiver;
import com.obdedex.com.common.widget.XSwipeRefreshLayout;
import com.obdedex.com.editor.EditorDateUtil;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.store.ResourceHolder;
import com.obdedex.com.store.adapter.FontListAdapter;
import com.obdedex.com.store.adapter.StoreTypeAdapter;
import com.obdedex.com.store.loader.FontListRequest;
import com.obdedex.com.store.loader.StoreCategoryRequest;
import com.obdedex.com.store.model.StoreHomeTypeModel;
import com.obdedex.com.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class FontListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, PagedListLoader.PageCallback<StoreHomeTypeModel>, BaseRecyclerAdapter.OnItemClickListener<ResourceData>, BaseRecyclerAdapter.OnLoadMoreListener, NetworkReceiver.NetworkListener {

    /**
     * 当前类型的分部ID
     */
    private int cateId;
    /**
     * Categories from the last successful category load, in server order; selectedIndex and
     * selectCategory index into this list.
     */
    private List<StoreHomeTypeModel> categories = new ArrayList<>();
    /**
     * Fonts currently in the grid, kept in step with the adapter by showFonts and onLoadMore, so a
     * grid position is also an index here when the list is handed to the detail screen.
     */
    private List<ResourceData> fonts = new ArrayList<>();
    private int selectedIndex = 0;

    private static final int PAGE_SIZE = 20;
    /**
     * Keyed by category id: loadFonts stores the first page and onLoadMore appends later pages to
     * that same list, so returning to a tab restores every page loaded for it.
     */
    private SparseArray<List<ResourceData>> cachedFonts = new SparseArray<List<ResourceData>>();
    /**
     * One request per category id, reused by refreshes and paging and cancelled in onDetach.
     */
    private SparseArray<FontListRequest> fontRequests = new SparseArray<>();
    /**
     * Set to true for a category once a page came back shorter than PAGE_SIZE; showFonts reads it
     * back to set the adapter's end state.
     */
    private SparseBooleanArray noMoreFlags = new SparseBooleanArray();

    private StoreCategoryRequest storeLoader;

    private XSwipeRefreshLayout swipeRefreshLayout;

    private NetworkReceiver networkMonitor;

    private FontListAdapter fontAdapter;
    private StoreTypeAdapter categoryAdapter;
    private float touchStartX;
    private float touchStartY;
    private LinearLayout topLayout;
    private RecyclerView gridView;
    private ListView listView;

    public static FontListFragment newInstance() {
        return new FontListFragment();
    }


    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_font_list, container, false);
    }

    @Override
    protected void initView() {
        topLayout = (LinearLayout) findView(R.id.layout_top);
        gridView = (RecyclerView) findView(R.id.child_gridview);

        // The categories arrive in onRefresh2, which builds the tabs and picks the default
        // category.
        storeLoader = new StoreCategoryRequest("font", null);
        storeLoader.refresh(this);
        swipeRefreshLayout = (XSwipeRefreshLayout) findView(R.id.stroe_swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);


        int wp =  getContext().getResources().getDisplayMetrics().widthPixels;
        int gap = EditorDateUtil.DensityUtil.dp(15.0F);

        // Cell width leaves four gaps across three columns: with a width of 1080 and a gap of 45,
        // each cell is (1080 - 180) / 3 = 300.
        fontAdapter = new FontListAdapter(getContext(), (wp - gap * 4) / 3, gap);
        GridLayoutManager gm=new GridLayoutManager(getContext(),3, RecyclerView.VERTICAL,false);
        gridView.setLayoutManager(gm);
        gridView.setAdapter(fontAdapter);

        // Registered here and unregistered in onDetach; connectivity changes arrive in
        // onConnectivityChanged.
        networkMonitor = NetworkReceiver.register(getContext(), this);

        fontAdapter.setOnItemClickListener(this);
        fontAdapter.setLoadMoreListener(this);
        fontAdapter.setPreloadOffset(10);

    }

    private boolean loading;
    private int scrollState;



    @Override
    public void onRefresh2(List<StoreHomeTypeModel> list) {
        if (list != null) {
            categories.clear();
            categories.addAll(list);
            for (int i = 0;i < categories.size();i++) {
                RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.store_top_item, topLayout, false);
                // colors and backgrounds both hold seven entries, so one index fits both; the
                // eighth category (i = 7) cycles back to the first color and background.
                int index = i % colors.length;
                // The tab layout must hold the text at child 0 and the selection indicator image
                // at child 1; the click listener and resetTabSelection rely on this order.
                TextView textView = (TextView) relativeLayout.getChildAt(0);
                ImageView imageView = (ImageView) relativeLayout.getChildAt(1);
                textView.setBackgroundResource(backgrounds[index]);
                imageView.setColorFilter(Color.parseColor(colors[index]));

                textView.setText(categories.get(i).getCateName());
                // The model is kept as the tab's tag so clicks and the default-tab scan below can
                // read the category id back from the view.
                relativeLayout.setTag(categories.get(i));
                relativeLayout.setOnClickListener(tabClickListener);
                topLayout.addView(relativeLayout);
            }


            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }

            // Every tab named "中文" loads its fonts, shows its indicator and becomes cateId; if
            // none matches, no font list is loaded here and cateId keeps its value.
            for (int i = 0; i < topLayout.getChildCount(); i++) {
                RelativeLayout child = (RelativeLayout) topLayout.getChildAt(i);
                StoreHomeTypeModel model = (StoreHomeTypeModel) child.getTag();
                if (model.getCateName().equals("中文")) {
                    loadFonts(model.getCateId());
                    child.getChildAt(1).setVisibility(View.VISIBLE);
                    cateId = model.getCateId();
                }
            }

        } else {
            ToastUtil.show(null, "数据加载错误");
            swipeRefreshLayout.setRefreshing(false);
        }
    }


    @Override
    public void onRefresh() {
        refresh();
    }

    @Override
    public void onConnectivityChanged(boolean mobile, boolean wifi) {
        // Reloads only when mobile or wifi is connected; losing the connection triggers nothing.
        if (mobile || wifi) {
            refresh();
        }
    }

    @Override
    public void onRefreshError(String msg, int code) {
    }

    @Override
    public void onItemClick2(ResourceData font, int position) {
        // The detail screen gets the tapped position, the current category and the list behind the
        // grid, so the position indexes the same fonts the user sees.
        FontDetailActivity.start((Activity) getContext(), position, cateId, "editor");
        FontDetailActivity.setFontList(this.fonts);
    }

    @Override
    public void onDetach() {
        if (networkMonitor != null) {
            networkMonitor.unregister(getContext());
        }
        // Cancels each stored per-category request before the fragment leaves its activity.
        for (int i = 0; i < fontRequests.size(); i++) {
            FontListRequest request = fontRequests.valueAt(i);
            if (request != null) {
                request.cancel();
            }
        }
        super.onDetach();
    }

    //-------------Adapter Pager-------------
    @Override
    public void onLoadMore(BaseRecyclerAdapter adapter) {
        // The category is captured at request time: if the user switches tabs before the page
        // arrives, the page is still cached and flagged under this id but not shown.
        final int currentCateId = cateId;
        loading = false;
        FontListRequest request = fontRequests.get(currentCateId);
        // No request exists for a category until loadFonts has run for it, so a load-more before
        // that does nothing.
        if (request == null) {
            return ;
        }
        request.setPage(PAGE_SIZE);
        request.loadNextPage(new PagedListLoader.NextPageCallback<ResourceData>() {
            @Override
            public void onLoadMore(List<ResourceData> list) {
                loading = true;
                if (fontAdapter == null) {
                    return ;
                }
                // A null page marks the adapter as having no more data; the cache and the flag for
                // this category stay as they were.
                if (list == null) {
                    // error;
                    fontAdapter.setNoMoreData(true);
                    fontAdapter.notifyDataSetChanged();
                    return;
                }
                List<ResourceData> cacheList = cachedFonts.get(currentCateId);
                // Appends only when a first page is already cached for this category.
                if (cacheList != null) {
                    cacheList.addAll(list);
                }
                // With PAGE_SIZE 20, a page of 12 stores true (end reached) and a page of 20
                // stores false (another page may follow).
                noMoreFlags.put(currentCateId, list.size() < PAGE_SIZE);
                if (currentCateId != cateId) {
                    return;
                }
                // The page goes into both fonts and the adapter so detail-screen positions keep
                // matching grid positions.
                fonts.addAll(list);
                fontAdapter.setPreloadOffset(10);
                fontAdapter.appendData(list);
                fontAdapter.setNoMoreData(list.size() < PAGE_SIZE);

                fontAdapter.notifyDataSetChanged();

                if (list.size() < PAGE_SIZE) {
                    TextView noMoreView = (TextView) fontAdapter.getFooterView().findViewById(R.id.view_no_more_data_text);
                    if (selectedIndex == categories.size() - 1) {
                        noMoreView.setText(R.string.text_no_more_data);
                    }else {
                        noMoreView.setText(R.string.text_no_more_data);
                    }
                }
            }

            @Override
            public void onLoadMoreError(String msg, int code) {
                loading = true;
                if (fontAdapter == null) {
                    return ;
                }
                // On error the loading footer is shown again instead of marking the end of the
                // list.
                fontAdapter.showLoadingFooter();
            }
        });
    }

    /**
     * 选中指定位置的分类，展示相应的字体列表
     * @param categoryIndex
     */
    public void selectCategory(int categoryIndex) {
        // Indices outside the category list are ignored.
        if (categoryIndex >= 0 && categoryIndex < categories.size()) {
            selectedIndex = categoryIndex;
            categoryAdapter.setSelected(selectedIndex);
            categoryAdapter.notifyDataSetChanged();
            cateId = categories.get(categoryIndex).getCateId();
            // Any pending request for the chosen category is cancelled before its cache is reused
            // or a new load starts.
            cancelRequest(cateId);
            List<ResourceData> cache = cachedFonts.get(cateId);
            // A missing or empty cache clears the grid at once and starts a load; a filled cache
            // is shown without a request.
            if (cache != null && cache.size() > 0) {
                showFonts(cateId, cache);
            } else {
                showFonts(cateId, new ArrayList<ResourceData>());
                loadFonts(cateId);
            }
        }
    }

    private void loadFonts(final int cateId) {
        FontListRequest request = fontRequests.get(cateId);
        // Creates the category's request on first use and stores it so onLoadMore and
        // cancelRequest find the same object.
        if (request == null) {
            request = new FontListRequest(String.valueOf(cateId), "store");
            fontRequests.put(cateId, request);
        }
        request.setPage(PAGE_SIZE);
        swipeRefreshLayout.setRefreshing(true);
        final FontListRequest current = request;
        request.refresh(new PagedListLoader.PageCallback<ResourceData>() {
            @Override
            public void onRefreshError(String msg, int code) {
                ToastUtil.showMessage(getContext(), msg, code);
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onRefresh2(List<ResourceData> list) {
                loading = true;
                if (list == null) {
                    // error;
                    ToastUtil.show(getContext(), com.obdedex.com.R.string.msg_data_load_failed, Toast.LENGTH_SHORT);
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                // With PAGE_SIZE 20, a first page of 20 items stores false and anything shorter,
                // including an empty page, stores true.
                noMoreFlags.put(cateId, list.size() >= PAGE_SIZE ? false : true);
                // A fresh first page replaces the cached list, dropping any pages appended to it
                // earlier.
                cachedFonts.put(cateId, list);
                // 取消掉分部的列表不刷新
                if (!current.isCancelled()) {
                    showFonts(cateId, list);
                }
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }

            }
        });
    }

    @Override
    public void refresh() {
        super.refresh();
        Log.i("TemplateListFragment", "refresh:cateId=" + cateId);
        if (swipeRefreshLayout != null) {
            // Posted to the view's message queue rather than called directly.
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                }
            });
        }
        // Reloads the current cateId, which is 0 until a category has been chosen.
        loadFonts(cateId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 888 finishing with RESULT_OK triggers a reload.
        if (requestCode == 888 && resultCode == Activity.RESULT_OK) {
            refresh();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so events only arrive while the view
        // exists.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @org.greenrobot.eventbus.Subscribe
    public void onEvent(ResourceHolder holder){
        // With a resource, only the purchase state of the matching shown font is updated in place;
        // without one, the whole current category is reloaded.
        ResourceData resourceData = holder.resource;
        if(resourceData != null){
            // Matching uses ResourceData.equals, so the event's object need not be the same
            // instance as the one in the list.
            int index = fonts.indexOf(resourceData);
            // 资源不在当前列表中时不更新
            if (index >= 0) {
                ResourceData data = fonts.get(index);
                data.setBuyed(resourceData.getBuyed());
            }
            fontAdapter.notifyDataSetChanged();
            return;
        }
        refresh();
    }

    protected void showFonts(int showCateId, List<ResourceData> list) {
        // Results for a category other than the one on screen are dropped, which keeps slow
        // responses from an earlier tab off the grid.
        if (showCateId != cateId) {
            return;
        }
        gridView.setAdapter(null);
        fonts.clear();
        fonts.addAll(list);
        fontAdapter.setData(list);
        // A category with no stored flag reads as false, so the adapter treats it as possibly
        // having more pages.
        fontAdapter.setNoMoreData(noMoreFlags.get(showCateId));
        gridView.setAdapter(fontAdapter);

        // show no more footer
        if (list.size() < PAGE_SIZE) {
            TextView noMoreView = (TextView) fontAdapter.getFooterView().findViewById(R.id.view_no_more_data_text);
            if (selectedIndex == categories.size() - 1) {
                noMoreView.setText(R.string.text_no_more_data);
            }else {
                noMoreView.setText(R.string.text_no_more_data);
            }
        }
    }


    protected void cancelRequest(int showCateId) {
        FontListRequest request = fontRequests.get(showCateId);
        // The spinner is stopped only when a request existed for the category.
        if (request != null) {
            request.cancel();
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Tab tint colors, paired by index with the backgrounds array; a tab at position i uses entry
     * i % 7 of both.
     */
    String [] colors = {"#7EABBB","#B3DF9B","#FAD767","#9CDAEE","#86D6D6","#FDADAD","#F8BE92"};
    int [] backgrounds = {R.drawable.bg_store_item1 ,R.drawable.bg_store_item2 ,R.drawable.bg_store_item3 ,R.drawable.bg_store_item4
            ,R.drawable.bg_store_item5 ,R.drawable.bg_store_item6 ,R.drawable.bg_store_item7};

    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            RelativeLayout relativeLayout = (RelativeLayout) view;

            StoreHomeTypeModel model = (StoreHomeTypeModel) relativeLayout.getTag();

            final int cateId = model.getCateId();

            // Hides every tab's indicator before showing the clicked one, so exactly one tab is
            // marked.
            resetTabSelection();
            FontListFragment.this.cateId = model.getCateId();
            ImageView imageView = (ImageView) relativeLayout.getChildAt(1);
            imageView.setVisibility(View.VISIBLE);
            // Cancels the category's pending request and starts a fresh load, then shows the
            // cached list if there is one; otherwise the grid is cleared until a load returns.
            cancelRequest(FontListFragment.this.cateId);
            loadFonts(cateId);
            List<ResourceData> cache = cachedFonts.get(FontListFragment.this.cateId);

            if (cache != null && cache.size() > 0) {
                showFonts(FontListFragment.this.cateId, cache);
            } else {
                showFonts(FontListFragment.this.cateId, new ArrayList<ResourceData>());
                loadFonts(FontListFragment.this.cateId);
            }
        }
    };

    public void resetTabSelection() {
        // Hides the indicator image at child 1 of every tab.
        int count = topLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            RelativeLayout relativeLayout = (RelativeLayout) topLayout.getChildAt(i);
            ImageView imageView = (ImageView) relativeLayout.getChildAt(1);
            imageView.setVisibility(View.GONE);
        }
    }
}
