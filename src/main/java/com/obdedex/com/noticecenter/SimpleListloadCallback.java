package com.obdedex.com.noticecenter;

import android.view.View;

import com.obdedex.com.api.mission.ListMission;
import com.obdedex.com.common.adapter.BaseListAdapter;
import com.obdedex.com.common.widget.swiperefresh.SwipeRefreshView;

import java.util.List;

public class SimpleListloadCallback<T>implements ListMission.ListLoadCallback<T>,ListMission.LoadMoreCallback<T>{
    private View mNoNetworkView;
    private View mEmptyView;
    private BaseListAdapter<T> mAdapter;
    private SwipeRefreshView mSwipeRefreshView;
    public SimpleListloadCallback(SwipeRefreshView swipeRefreshView,BaseListAdapter<T> adapter,View emptyView,View noNetworkView){
        mSwipeRefreshView = swipeRefreshView;
        mAdapter = adapter;
        mEmptyView = emptyView;
        mNoNetworkView = noNetworkView;
    }

    @Override
    public void onDataLoaded(List<T> data) {
        mSwipeRefreshView.setRefreshing(false);
        if (data != null && data.size() == 0) {
            mSwipeRefreshView.setLoadingStatus(1);
            onViewStatus(1);
        } else if (data != null) {
            mSwipeRefreshView.setLoadingStatus(2);
            mAdapter.setData(data);
            onViewStatus(0);
        } else {
            mSwipeRefreshView.setRefreshing(false);
            onViewStatus(-1);
        }
    }

    @Override
    public void onLoadError(String msg, int code) {
        mSwipeRefreshView.setRefreshing(false);
        onViewStatus(-1);
    }

    @Override
    public void onMoreDataLoaded(List<T> data) {
        mSwipeRefreshView.setLoading(false);
        if (data != null && data.size() == 0) {
            mSwipeRefreshView.setOnLoadListener(null);
            mSwipeRefreshView.setLoadingStatus(1);
        } else if (data != null) {
            mAdapter.addData(data);
            mSwipeRefreshView.setLoadingStatus(2);
        } else {
            mSwipeRefreshView.setRefreshing(false);
            onViewStatus(-1);
        }

    }

    @Override
    public void onLoadMoreError(String msg, int code) {
        mSwipeRefreshView.setLoading(false);
        mSwipeRefreshView.setLoadingStatus(-1);
    }

    public void onViewStatus(int s){
        if(s == 0){
            mNoNetworkView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.GONE);
            mSwipeRefreshView.setVisibility(View.VISIBLE);

        }else if(s== 1){
            mNoNetworkView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
            mSwipeRefreshView.setVisibility(View.GONE);

        }else if(s== -1){
            mNoNetworkView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            mSwipeRefreshView.setVisibility(View.GONE);
            mSwipeRefreshView.setLoadingStatus(1);
        }
    }

}
