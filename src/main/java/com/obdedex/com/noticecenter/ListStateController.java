package com.obdedex.com.noticecenter;

import android.view.View;

import com.obdedex.com.api.loader.PagedListLoader;
import com.obdedex.com.common.adapter.BaseListAdapter;
import com.obdedex.com.common.widget.swiperefresh.SwipeRefreshView;
import com.obdedex.com.util.NetworkUtils;
import com.obdedex.com.util.ToastUtil;

import java.util.List;

/**
 * Shows the state of a paged list on its screen: the refresh spinner and the load-more footer, the
 * empty view when the first page is empty, and the no-network view when a load fails offline.
 * Pages go into the list adapter: the first replaces it, later ones are appended.
 */
public class ListStateController<T> implements PagedListLoader.PageCallback<T>, PagedListLoader.NextPageCallback<T> {

    private final SwipeRefreshView refreshView;
    private final BaseListAdapter<T> adapter;
    private final View emptyView;
    private final View noNetworkView;

    public ListStateController(SwipeRefreshView refreshView, BaseListAdapter<T> adapter, View emptyView, View noNetworkView) {
        this.refreshView = refreshView;
        this.adapter = adapter;
        this.emptyView = emptyView;
        this.noNetworkView = noNetworkView;
    }

    @Override
    public void onRefresh2(List<T> list) {
        refreshView.setRefreshing(false);
        noNetworkView.setVisibility(View.GONE);
        if (list == null) {
            return;
        }
        adapter.setItems(list);
        emptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRefreshError(String message, int code) {
        refreshView.setRefreshing(false);
        if (!NetworkUtils.isNetworkAvailable(refreshView.getContext())) {
            noNetworkView.setVisibility(View.VISIBLE);
        } else {
            ToastUtil.show(null, message);
        }
    }

    @Override
    public void onLoadMore(List<T> list) {
        refreshView.setLoading(false);
        if (list == null || list.isEmpty()) {
            refreshView.setLoadingStatus(SwipeRefreshView.STATUS_NO_MORE);
            return;
        }
        adapter.addAll(list);
        refreshView.setLoadingStatus(SwipeRefreshView.STATUS_NORMAL);
    }

    @Override
    public void onLoadMoreError(String message, int code) {
        refreshView.setLoading(false);
        refreshView.setLoadingStatus(SwipeRefreshView.STATUS_ERROR);
    }
}
