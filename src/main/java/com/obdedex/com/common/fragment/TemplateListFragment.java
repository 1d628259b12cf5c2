/*
 * Shows a two-column staggered grid of ProjectModel items loaded page by page by
 * TemplateListLoader, with pull-to-refresh and load-more. When an item is tapped, it is reported
 * to a ProjectPickListener held through a weak reference. initView builds the loader and adapter.
 * refresh() asks the loader to reload, and refreshCallback replaces the adapter data. The
 * adapter's load-more calls onLoadMore, and loadMoreCallback appends the next page. onAttach
 * adopts the host as listener if it implements the interface and registers user-session and
 * network listeners. onDetach and onDestroy remove those listeners and cancel the pending load. A
 * restored connection triggers a refresh.
 */
package com.obdedex.com.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.loader.PagedListLoader;
import com.obdedex.com.api.loader.TemplateListLoader;
import com.obdedex.com.api.model.CategoryModel;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.common.NetworkReceiver;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.common.adapter.ProjectListAdapter;
import com.obdedex.com.common.widget.XSwipeRefreshLayout;
import com.obdedex.com.editor.EditorDateUtil.DensityUtil;
import com.obdedex.com.square.BaseSquareFragment;
import com.obdedex.com.util.LogHelper.Logger;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.List;

@Deprecated
public class TemplateListFragment extends BaseSquareFragment implements SwipeRefreshLayout.OnRefreshListener, BaseRecyclerAdapter.OnItemClickListener<ProjectModel>, BaseRecyclerAdapter.OnLoadMoreListener, NetworkReceiver.NetworkListener {

    protected RecyclerView recyclerView;

    private XSwipeRefreshLayout refreshLayout;

    private ProjectListAdapter adapter;

    /**
     * Created in initView; refresh returns early while it is null.
     */
    private TemplateListLoader request;

    /**
     * Held weakly so this fragment never keeps the picker host alive.
     */
    private WeakReference<ProjectPickListener> listenerRef;

    private View headerView;

    private String keyword;
    /**
     * 网络状态监听
     */
    private NetworkReceiver networkMonitor;

    /**
     * 用户登录状况变更
     */
    private Runnable userListener = new Runnable() {
        @Override
        public void run() {
        }
    };

    private PagedListLoader.NextPageCallback<ProjectModel> loadMoreCallback = new PagedListLoader.NextPageCallback<ProjectModel>() {
        @Override
        public void onLoadMore(List<ProjectModel> models) {
            // Pages can arrive after the fragment has left its host, so late results are dropped.
            if (isDetached() || getContext() == null) {
                return;
            }
            if (adapter == null) {
                return;
            }
            // A null page is treated as the end of the list.
            if (models == null) {
            	adapter.setNoMoreData(true);
                return;
            }
            // The preload offset is half the page just received, e.g. 20 items gives 10; an empty
            // page marks the end.
            adapter.setPreloadOffset(models.size() / 2);
            adapter.appendData(models);
            adapter.setNoMoreData(models.size() == 0);
        }

        @Override
        public void onLoadMoreError(String message, int code) {
            if (adapter == null) {
                return;
            }
            adapter.showLoadingFooter();
        }
    };

    private PagedListLoader.PageCallback<ProjectModel> refreshCallback = new PagedListLoader.PageCallback<ProjectModel>() {
        @Override
        public void onRefresh2(List<ProjectModel> models) {
            Logger.debug("TemplateListFragment" , "onDataLoaded:" + models);
            if (isDetached() || getContext() == null) {
                return;
            }
            // A null result counts as a failed load: the current items stay, a toast is shown and
            // the spinner stops.
            if (models == null) {
                ToastUtil.show(getContext(), R.string.msg_data_load_failed, Toast.LENGTH_SHORT);
                refreshLayout.setRefreshing(false);
                return;
            }
            if (adapter != null) {
                adapter.setPreloadOffset(models.size() / 2);
                adapter.setData(models);
                adapter.setNoMoreData(models.size() == 0);
            }
            // Stops the spinner only if it is showing, whether pull-to-refresh or refresh()
            // started it.
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }

        @Override
        public void onRefreshError(String msg, int code) {
            Logger.debug("TemplateListFragment" , "onDataError:" + msg);
            if (isDetached() || getContext() == null) {
                return;
            }
            ToastUtil.showError(getContext(), msg, code);
            refreshLayout.setRefreshing(false);
        }
    };

    public static TemplateListFragment newInstance(CategoryModel category) {
        TemplateListFragment fragment = new TemplateListFragment();
        return fragment;
    }

    public ProjectPickListener getListener() {
        if (listenerRef == null) {
            return null;
        }
        return listenerRef.get();
    }

    public void setListener(ProjectPickListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host activity that implements the interface becomes the listener automatically; a
        // later setListener replaces it.
        if (context instanceof ProjectPickListener) {
            setListener((ProjectPickListener)context);
        }
        ApiManager.getUserSession().addListener(userListener);
        // The returned monitor is kept so onDetach can unregister it.
        networkMonitor = NetworkReceiver.register(context, this);
    }

    @Override
    public void onDetach() {
        // Dropping the listener, unregistering the monitor and cancelling the load stop callbacks
        // from reaching a detached fragment.
        this.listenerRef = null;
        if (networkMonitor!=null) {
            networkMonitor.unregister(getContext());
        }
        ApiManager.getUserSession().removeListener(userListener);
        if (this.request != null) {
            this.request.cancel();
        }
        super.onDetach();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.view_recyclerview, container, false);
    }

    @Override
    protected void initView(){
        this.request = new TemplateListLoader();
        this.request.setPage(20);
        // A keyword set before the view exists is applied here; setKeyword updates the loader
        // directly afterwards.
        if(null != keyword){
            this.request.setCategory(keyword);
        }
        // 网格布局
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        this.recyclerView = findView(R.id.recyclerView);
        // 5 dp of padding on all sides, with clipToPadding off so items scroll through the padding
        // area.
        int pad = DensityUtil.dp2px(getContext(), 5);
        recyclerView.setPadding(pad, pad, pad, pad);
        recyclerView.setClipToPadding(false);
        recyclerView.setLayoutManager(layoutManager);
        this.refreshLayout = findView(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);

        this.adapter = new ProjectListAdapter(getContext(), 2);
        adapter.setImageLoader(getImageLoader());
        adapter.setOnItemClickListener(this);
        // headerView may still be null here; setHeaderView later forwards a new one to the
        // adapter.
        adapter.setHeaderView(headerView);
        recyclerView.setAdapter(adapter);
        adapter.setLoadMoreListener(this);
        // 预读
        adapter.setPreloadOffset(request.getPageSize() / 2);
    }

    @Override
    public void refresh2() {
        super.refresh2();
        if (adapter == null) {
            return;
        }
        // Reloads only when nothing is shown, so returning to a filled list keeps its data.
        if (adapter.getDataCount() == 0) {
            refresh();
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        Logger.debug("TemplateListFragment", "refresh:" + request);
        if (request == null) {
            return;
        }
        // An empty adapter first shows whatever items the loader already holds.
        if (adapter.getDataCount() == 0) {
            adapter.setData(request.getItems());
        }

        // The spinner is shown only if the list is still empty after that; it is posted so it runs
        // on a later UI loop turn.
        if (refreshLayout != null && adapter.getDataCount() == 0) {
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });
        }
        // The result is handled by refreshCallback, which replaces the adapter data.
        request.refresh(refreshCallback);
    }

    @Override
    public void onDestroy() {
        if (this.request != null) {
            this.request.cancel();
        }
        ApiManager.getUserSession().removeListener(userListener);
        // Nulling after removal keeps a second removal from operating on a live listener.
        userListener = null;
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    @Override
    public void onLoadMore(BaseRecyclerAdapter adapter) {
        request.loadNextPage(this.loadMoreCallback);
    }

    @Override
    public void onItemClick2(ProjectModel model, int position) {
        if (model == null) {
            return;
        }
        ProjectPickListener listener = getListener();
        if (listener != null) {
            listener.onProjectPicked(model);
            StatUtil.trackEvent(getContext(), "EVENT_CLICK_OBDEDEX");
            StatUtil.trackEvent(getContext(), "EVENT_CLICK_HOT_OBDEDEX");
        }
    }

    public void updateItem(ProjectModel model) {
        if (adapter == null) {
            return;
        }
        // Linear scan; the first item equal to model takes its counters, share data and page size,
        // the adapter is redrawn, and the scan stops. A null item ends the scan without an update.
        int count = adapter.getItemCount();
        for (int i=0; i<count; i++) {
            ProjectModel item = adapter.getItem(i);
            if (item == null) {
                return;
            }
            if (model.equals(item)) {
                item.setCommentCount(model.getCommentCount());
                item.setLikedCount(model.getLikedCount());
                item.setCollected(model.isCollected());
                item.setCollectedCount(model.getCollectedCount());
                item.setTotalLiked(model.getTotalLiked());
                item.setShareUrl(model.getShareUrl());
                item.setShareImage(model.getShareImage());
                item.setPageHeight(model.getPageHeight());
                item.setPageWidth(model.getPageWidth());
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
        if (request != null) {
            request.setCategory(this.keyword);
        }
    }

    public View getHeaderView() {
        return headerView;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        if (adapter != null) {
            adapter.setHeaderView(this.headerView);
        }
    }

    public void setHeaderLayout(@LayoutRes int headerLayout) {
        // Layout id 0 clears the header.
        if (headerLayout == 0) {
            this.setHeaderView((View) null);
            return;
        }
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        // recyclerView is passed only for layout params; the header is not attached here, and
        // recyclerView is null until initView runs.
        View view = mInflater.inflate(headerLayout, recyclerView, false);
        this.setHeaderView(view);
    }

    @Override
    public void scrollToTop() {
        if (recyclerView != null) {
            // Smooth scroll for the animation, then 250 ms later a direct scrollToPosition(0) puts
            // the list at the top.
            recyclerView.smoothScrollToPosition(0);
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (recyclerView != null) {
                        recyclerView.scrollToPosition(0);
                    }
                }
            }, 250);
        }
    }

    public ProjectListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onConnectivityChanged(boolean wifiNetworkConnected, boolean mobileNetworkConnected) {
        // Any connection coming up triggers a reload.
        if (wifiNetworkConnected ||  mobileNetworkConnected) {
            refresh();
        }
    }

    public void resetAndRefresh() {
        if (adapter != null) {
            // After clearing, refresh sees an empty adapter, refills it from the loader's current
            // items and shows the spinner only if those are empty too.
            adapter.clearData();
            refresh();
        }
    }
}
