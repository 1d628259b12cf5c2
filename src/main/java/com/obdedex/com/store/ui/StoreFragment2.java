/*
 * Shows a two-pane template store: categories on the left come from a StoreCategoryRequest, and
 * the templates of the chosen category fill a three-column grid on the right. When the categories
 * arrive, the first one is selected; selectCategory sets cateId and either shows that category's
 * cached templates or starts a per-category TemplateListRequest. Results, further pages and
 * end-of-list flags are stored per category id and drawn only while that id is still cateId.
 * Swiping up at the end of the grid moves on to the next category. Tapping a template opens
 * StoreDetailActivity, and EventBus events later update an item's bought state or reload the grid.
 */
package com.obdedex.com.store.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdedex.com.R;
import com.obdedex.com.api.loader.PagedListLoader;
import com.obdedex.com.common.NetworkReceiver;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.common.fragment.BaseFragment;
import com.obdedex.com.common.widget.XSwipeRefreshLayout;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.store.StoreDetailHolder;
import com.obdedex.com.store.adapter.StoreTemplateAdapter;
import com.obdedex.com.store.adapter.StoreTypeAdapter;
import com.obdedex.com.store.loader.StoreCategoryRequest;
import com.obdedex.com.store.loader.TemplateListRequest;
import com.obdedex.com.store.model.StoreDetailModel;
import com.obdedex.com.store.model.StoreHomeTypeModel;
import com.obdedex.com.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * 商城分类页：左侧分类列表，右侧模板网格
 */
public class StoreFragment2 extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, PagedListLoader.PageCallback<StoreHomeTypeModel>, BaseRecyclerAdapter.OnItemClickListener<StoreDetailModel>, BaseRecyclerAdapter.OnLoadMoreListener, NetworkReceiver.NetworkListener {
    public static final String TAG = "StoreFragment";

    /**
     * Categories in display order; a position in the left list indexes this list, and
     * selectedIndex points into it.
     */
    private List<StoreHomeTypeModel> typeList = new ArrayList<StoreHomeTypeModel>();

    private ListView parentListView;
    private int selectedIndex = 0;
    private RecyclerView childGridView;
    private StoreTypeAdapter parentAdapter;
    private StoreTemplateAdapter childAdapter;
    /**
     * Templates now shown in the grid; onItemClick2 passes it to StoreDetailActivity.cacheModels
     * and onEvent searches it with indexOf, so matches rely on StoreDetailModel.equals.
     */
    private List<StoreDetailModel> detailList = new ArrayList<StoreDetailModel>();
    private XSwipeRefreshLayout refreshLayout;
    private StoreCategoryRequest templateLoader;

    /**
     * Id of the selected category, -1 until selectCategory first runs; showDetailList drops
     * results for any other id, and loadCategory does nothing while it is negative.
     */
    protected int cateId = -1;

    /**
     * A page shorter than 30 items marks its category as having no more data; half of it (15) is
     * handed to the adapter as its preload offset.
     */
    private static final int PAGE_SIZE = 30;

    /**
     * Cleared when a load-more starts and set again when a page or its error returns; the
     * swipe-to-next-category gesture is ignored while it is false.
     */
    private boolean loadEnabled = true;

    /**
     * The three sparse maps below are keyed by category id, the value callers pass to
     * loadCategory, not by list position.
     */
    private SparseArray<List<StoreDetailModel>> detailCache = new SparseArray<>();
    private SparseArray<TemplateListRequest> loaderCache = new SparseArray<>();
    private SparseBooleanArray noMoreFlags = new SparseBooleanArray();

    private float touchDownY;

    private float touchUpY;

    private BaseRecyclerAdapter.OnItemClickListener<StoreDetailModel> detailListener;

    private NetworkReceiver statsTracker;

    /**
     * Upward drag needed to switch category: a quarter of the screen height, e.g. 1920 px gives
     * 480 px.
     */
    private int loadOffset;

    /**
     * Purpose 2 makes onItemClick2 open the detail screen for a result.
     */
    public static StoreFragment2 newInstance(String cate) {
        StoreFragment2 fragment = new StoreFragment2();

        Bundle args = new Bundle();
        args.putInt("purpose", 2);
        args.putString("cate", cate);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Purpose 1 opens the detail screen without a result; subType is passed to both the category
     * and template requests.
     */
    public static StoreFragment2 newInstance(String cate, String subType) {
        StoreFragment2 fragment = new StoreFragment2();

        Bundle args = new Bundle();
        args.putInt("purpose", 1);
        args.putString("cate", cate);
        args.putString("sub_type", subType);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_store_home, container, false);
        return view;
    }

    private int purpose;// 模板详情界面的打开方式
    private String cate;
    private String subType;

    /**
     * Needs the arguments bundle set by newInstance; without it getArguments() returns null and
     * this throws.
     */
    private void loadArguments() {
        purpose = getArguments().getInt("purpose");
        cate = getArguments().getString("cate");
        subType = getArguments().getString("sub_type");
    }

    @Override
    protected void initView() {

        loadArguments();

        parentListView = (ListView) findView(R.id.parent_listview);
        childGridView = (RecyclerView) findView(R.id.child_gridview);

        // Category loading starts at once; its reply arrives through onRefresh2 or onRefreshError
        // on this fragment.
        templateLoader = new StoreCategoryRequest("template", subType);
        templateLoader.refresh(this);

        parentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectCategory(position);
            }
        });

        refreshLayout = (XSwipeRefreshLayout) findView(R.id.stroe_swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);

        // 列表子项模板宽度设置
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        final int outerPadding = DensityUtil.dpToPx(7.5f);
        // Three equal cells share the width left of the category list after four outerPadding
        // gaps; e.g. 1080 px screen, 240 px list, 20 px padding gives (1080-240-80)/3 = 253 px.
        // The list width is read from its layout params.
        int mWidth = (metrics.widthPixels - parentListView.getLayoutParams().width - 4 * outerPadding) / 3;
        childAdapter = new StoreTemplateAdapter(getContext(), mWidth, outerPadding);
        final RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getContext(), 3, RecyclerView.VERTICAL, false);
        childGridView.setLayoutManager(layoutManager);
        childAdapter.setOnItemClickListener(this);
        childAdapter.setLoadMoreListener(this);
        childAdapter.setPreloadOffset(PAGE_SIZE / 2);
        childGridView.setAdapter(childAdapter);

        // 网络变化监听
        statsTracker = NetworkReceiver.register(getContext(), this);
        loadOffset = getResources().getDisplayMetrics().heightPixels / 4;

        // Watches every event dispatched to the refresh layout; returning false never consumes
        // one, so scrolling and pull-to-refresh work as usual.
        refreshLayout.setOnDispatchTouchEvent(new View.OnTouchListener() {
            public int lastVisiblePosition;
            private boolean atListEnd;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 1.触摸Y坐标
                        touchDownY = event.getY();
                        // 2.判断是否加载到列表尾部
                        if (childGridView.getLayoutManager() instanceof GridLayoutManager) {
                            // The end test runs only on ACTION_DOWN: the grid counts as at its end
                            // when the last adapter item is visible and its bottom fits inside the
                            // grid, or when the grid has no children.
                            lastVisiblePosition = ((GridLayoutManager) childGridView.getLayoutManager()).findLastVisibleItemPosition();
                            if (childGridView != null && childGridView.getChildCount() > 0) {
                                atListEnd = (lastVisiblePosition == childGridView.getLayoutManager().getItemCount() - 1)
                                        && (childGridView.getChildAt(childGridView.getChildCount() - 1).getBottom() <= childGridView.getHeight());
                            } else {
                                atListEnd = true;
                            }
                        }

                        Log.i("ACTION_DOWN:mTouch", "" + touchDownY);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;

                    case MotionEvent.ACTION_UP:

                        touchUpY = event.getY();
                        // 上滑超过阈值时切换到下一个分类
                        if (atListEnd && loadEnabled && (touchUpY + loadOffset) < touchDownY) {
                            int index = selectedIndex + 1;
                            if (index < typeList.size()) {
                                atListEnd = false;
                                touchDownY = 0;
                                touchDownY = 0;
                                selectCategory(index);
                            }
                        }
                        Log.i("ACTION_UP:mTouch", touchUpY + ",mTouchDownY=" + touchDownY + ",mLastItemVisible=" + atListEnd);

                        break;
                }
                return false;
            }

        });
    }

    /**
     * Replaces this fragment as the grid's item-click listener and keeps the listener in a field.
     */
    private void setDetailClickListener(BaseRecyclerAdapter.OnItemClickListener<StoreDetailModel> listener) {
        detailListener = listener;
        if (childAdapter != null) {
            childAdapter.setOnItemClickListener(detailListener);
        }
    }

    /**
     * List ListView的列表标题的数据
     */
    @Override
    public void onRefresh2(List<StoreHomeTypeModel> data) {
        // A null category list just stops the spinner and keeps the current categories.
        if (data == null) {
            refreshLayout.setRefreshing(false);
            return;
        }

        typeList.clear();
        typeList.addAll(data);
        // A new adapter is built on every category reply, and selectCategory(0) then jumps back to
        // the first category.
        parentAdapter = new StoreTypeAdapter(getContext(), typeList, selectedIndex);
        parentListView.setAdapter(parentAdapter);

        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }

        selectCategory(0);
    }

    /**
     * Takes a category id. One TemplateListRequest is kept per id and reused; a reused one is
     * cancelled before it refreshes again.
     */
    private void loadCategory(final int position) {
        if (position < 0) {
            return;
        }

        TemplateListRequest loader = loaderCache.get(position);
        if (loader == null) {
            // The id is sent as a string, with "store" and the subType from the arguments.
            loader = new TemplateListRequest(String.valueOf(position), "store", subType);
            loaderCache.put(position, loader);
        } else {
            loader.cancel();
        }

        refreshLayout.setRefreshing(true);

        loader.setPageIndex(PAGE_SIZE);
        final TemplateListRequest currentRequest = loader;
        loader.refresh(new PagedListLoader.PageCallback<StoreDetailModel>() {
            @Override
            public void onRefresh2(List<StoreDetailModel> data) {
                Log.i(TAG, "loadDetailData: data=" + data);
                loadEnabled = true;
                if (data == null) {
                    ToastUtil.show(getContext(), R.string.msg_data_load_failed, Toast.LENGTH_SHORT);
                    refreshLayout.setRefreshing(false);
                    return;
                }

                // Cache and flag are written even if the user has moved on, so coming back shows
                // this page without reloading.
                noMoreFlags.put(position, data.size() < PAGE_SIZE);
                detailCache.put(position, data);

                if (!currentRequest.isCancelled()) {
                    showDetailList(position, data);
                }

                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onRefreshError(String errorMsg, int errorCode) {
                ToastUtil.showError(getContext(), errorMsg, errorCode);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Rebinds the grid only for the current cateId. The adapter is detached while its data and
     * footer state change, then attached again.
     */
    protected void showDetailList(int cate, List<StoreDetailModel> details) {
        if (cate != cateId) {
            return;
        }
        childGridView.setAdapter(null);
        detailList.clear();
        detailList.addAll(details);
        childAdapter.setData(details);
        // SparseBooleanArray returns false for an id never loaded, so such a category counts as
        // having more data.
        boolean noMoreData = noMoreFlags.get(cate);
        childAdapter.setNoMoreData(noMoreData);
        childGridView.setAdapter(childAdapter);
        if (noMoreData) {
            TextView text = (TextView) childAdapter.getFooterView().findViewById(R.id.view_no_more_data_text);
            // On the last category the footer says there is no more data; elsewhere it points to
            // the next category.
            if (selectedIndex == typeList.size() - 1) {
                text.setText(R.string.text_no_more_data);
            } else {
                text.setText(R.string.text_load_next_category);
            }
        }
    }

    @Override
    protected String getEventName() {
        return getString(R.string.text_tab_store);
    }

    @Override
    public void onRefreshError(String errorMsg, int errorCode) {

    }

    private int scrollPosition;

    @Override
    public void onItemClick2(StoreDetailModel detail, int position) {
        // Stored so onResume can scroll the grid back near the tapped item.
        scrollPosition = position;
        switch (purpose) {
            case 1:
                StoreDetailActivity.startDetail(getActivity(), position, cateId, cate, null);
                break;
            case 2:
                StoreDetailActivity.startDetailForResult(getActivity(), position, cateId, cate, null);
                break;
        }
        // Runs for every purpose, including values other than 1 and 2 that open no screen.
        StoreDetailActivity.cacheModels(detailList);
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Paired with the unregister in onDestroyView, so events arrive only while the view
        // exists.
        EventBus.getDefault().register(this);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onEvent(StoreDetailHolder holder) {
        StoreDetailModel detail = holder.detail;
        if (detail != null) {
            int index = detailList.indexOf(detail);
            if (index < 0) {
                return;
            }
            detailList.get(index).setIsBuyed(detail.isBuyed());
            childAdapter.notifyDataSetChanged();
        } else {
            refresh();
        }
    }


    @Override
    public void onDetach() {

        // Stops network callbacks and cancels each cached template request when the fragment
        // detaches.
        if (statsTracker != null) {
            statsTracker.unregister(getContext());
        }

        int size = loaderCache.size();
        for (int i = 0; i < size; i++) {
            TemplateListRequest loader = loaderCache.valueAt(i);
            if (loader != null) {
                loader.cancel();
            }
        }
        super.onDetach();
    }

    @Override
    public void onLoadMore(BaseRecyclerAdapter adapter) {
        // Cleared before the guard below; it is set again by this request's callbacks or by the
        // next loadCategory reply.
        loadEnabled = false;
        // Captured so the page is filed under the category that asked for it, even if another one
        // is selected before it returns.
        final int currentCateId = cateId;
        TemplateListRequest loader = loaderCache.get(currentCateId);
        if (loader == null || loader.isLoading() || loader.isLoadingMore()) {
            return;
        }

        loader.loadNextPage(new PagedListLoader.NextPageCallback<StoreDetailModel>() {
            @Override
            public void onLoadMore(List<StoreDetailModel> data) {
                loadEnabled = true;
                Log.i(TAG, "onNeedLoadMore: data=" + data);
                if (childAdapter == null) {
                    return;
                }

                if (data == null) {
                    // A null page shows the end footer and leaves the caches unchanged.
                    childAdapter.setNoMoreData(true);
                }else {
                    List<StoreDetailModel> list = detailCache.get(currentCateId);
                    if (list != null) {
                        list.addAll(data);
                    }
                    boolean noMore = data.size() < PAGE_SIZE;
                    noMoreFlags.put(currentCateId, noMore);
                    // A page for a category no longer shown only updates its cache and flag.
                    if (currentCateId != cateId) {
                        return;
                    }
                    detailList.addAll(data);
                    childAdapter.setPreloadOffset(PAGE_SIZE / 2);
                    childAdapter.appendData(data);
                    childAdapter.setNoMoreData(noMore);
                    if (noMore) {
                        TextView text = (TextView) childAdapter.getFooterView().findViewById(R.id.view_no_more_data_text);
                        // Here the footer always points to the next category.
                        text.setText(R.string.text_load_next_category);
                    }

                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                }
            }

            @Override
            public void onLoadMoreError(String errorMsg, int errorCode) {
                if (childAdapter == null) {
                    return;
                }
                // On error the loading footer is shown again and the swipe gesture is allowed
                // again.
                childAdapter.showLoadingFooter();
                loadEnabled = true;
            }
        });
    }

    @Override
    public void onConnectivityChanged(boolean connected, boolean anyDetector) {
        // Any reported connection, or a true anyDetector, reloads the current category.
        if (connected || anyDetector) {
            refresh();
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        Log.i(TAG, "refresh:mCateid=" + cateId);
        if (refreshLayout != null) {
            // Turning the spinner on is posted to the view's message queue instead of run at once.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });
        }
        // Before a category is selected cateId is -1, and loadCategory returns without a request.
        loadCategory(cateId);
    }

    /**
     * 打开分类
     */
    public void selectCategory(int position) {
        // Also covers an empty category list; since typeList is filled only in onRefresh2,
        // parentAdapter exists whenever this check passes.
        if (position < 0 || position >= typeList.size()) {
            return;
        }
        selectedIndex = position;
        Log.i(TAG, "clickListViewItem:" + position);
        parentAdapter.setSelected(position);
        parentAdapter.notifyDataSetChanged();

        parentListView.smoothScrollToPositionFromTop(position, 0);
        cateId = typeList.get(position).getCateId();
        // Any request still running for the chosen category is cancelled and the spinner stopped
        // before the grid is refilled.
        cancelLoading(cateId);
        List<StoreDetailModel> cache = detailCache.get(cateId);
        if (cache != null && cache.size() > 0) {
            showDetailList(cateId, cache);
        } else {
            // With nothing cached, the grid is emptied first so the previous category's templates
            // do not stay on screen while loading.
            showDetailList(cateId, new ArrayList<StoreDetailModel>());
            loadCategory(cateId);
        }
    }

    protected void cancelLoading(int cate) {
        TemplateListRequest loader = loaderCache.get(cate);
        if (loader != null) {
            loader.cancel();
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void onResume() {
        // Zero means nothing was tapped, or the first item was. In range it scrolls one past the
        // item, e.g. tapped 7 of 30 scrolls to 8. The value is never reset, so each later resume
        // scrolls again.
        if (scrollPosition != 0) {
            int count = childAdapter.getDataCount();
            if (scrollPosition < count) {
                childGridView.scrollToPosition(scrollPosition + 1);
            } else {
                childGridView.scrollToPosition(scrollPosition);
            }
        }

        super.onResume();
    }
}
