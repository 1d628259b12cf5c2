/*
 * Shows the paged list of topics (活动) in a pull-to-refresh RecyclerView backed by a
 * TopicListMission. init builds the mission, adapter and listeners, then posts the first refresh.
 * refresh and onNeedLoadMore start the mission only when it is idle. The mission reports back
 * through onDataLoaded/onLoadError for the first page and through onMoreDataLoaded/onLoadMoreError
 * for later pages. A page shorter than the mission's page size marks the end of the data. Tapping
 * an item opens either a web page or the topic detail screen, and the mission is cancelled when
 * the view is destroyed.
 */
package com.obdedex.com.square;

import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdedex.com.R;
import com.obdedex.com.api.mission.ListMission;
import com.obdedex.com.api.mission.TopicListMission;
import com.obdedex.com.api.model.TopicModel;
import com.obdedex.com.common.WebViewActivity;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.common.widget.XSwipeRefreshLayout;
import com.obdedex.com.common.widget.rv.MyLinearLayoutManager;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.log.Lg;

import java.util.List;

/**
 * 活动列表
 */
public class TopicListFragment extends SquareItemFragment implements
        ListMission.ListLoadCallback<TopicModel>,
        BaseRecyclerAdapter.OnItemClickListener<TopicModel>,BaseRecyclerAdapter.OnLoadMoreListener,
        ListMission.LoadMoreCallback<TopicModel>{

    private RecyclerView mRecyclerView;
    private XSwipeRefreshLayout mRefreshLayout;
    private SquareTopicAdapter mAdapter;
    private TopicListMission mMission;

    @Override
    protected View newView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.view_recyclerview, container, false);
    }

    @Override
    protected void init() {
        mMission = new TopicListMission();

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRefreshLayout = (XSwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Swipe-to-refresh reuses refresh(), which ignores the pull while a load is
                // already running.
                refresh();
            }
        });

        mRecyclerView.setLayoutManager(new MyLinearLayoutManager(null, LinearLayoutManager.VERTICAL, false));
        mAdapter = new SquareTopicAdapter(getContext());
        // The load-more offset is half the page size; e.g. a page size of 20 gives 10.
        mAdapter.setLoadMoreOffset(mMission.getPageSize() / 2);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnLoadMoreListener(this);

        mRecyclerView.setAdapter(mAdapter);

        // Posted to the layout's queue so the spinner starts once the view is set up; the first
        // page load follows right after. onDataLoaded or onLoadError turns the spinner off.
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(true);
                refresh();
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the mission's work as the views it would update go away.
        if (mMission != null) {
            mMission.cancel();
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        // mMission is null before init runs, e.g. when onAttach calls refresh with lazy loading
        // off. The isLoading check keeps a pull and the initial load from overlapping.
        if (mMission != null && !isDetached() && !mMission.isLoading()) {
            mMission.loadData(this);
        }
    }

    @Override
    public void onDataLoaded(List<TopicModel> data) {
        if (!isDetached()) {
            mRefreshLayout.setRefreshing(false);
            // A null result leaves the current list unchanged, though the spinner is still
            // stopped.
            if(data!=null) {
                mAdapter.setData(data);
                // With a page size of 20, a first page of 15 items sets end reached; a page of 20
                // keeps load-more on.
                if (data.size() < mMission.getPageSize()) {
                    mAdapter.setDataEndReached(true);
                } else {
                    mAdapter.setDataEndReached(false);
                }
            }
        }
    }

    @Override
    public void onLoadError(String msg, int code) {
        // The toast needs a context, so errors arriving with no context are dropped.
        if (!isDetached() && getContext()!=null) {
            mRefreshLayout.setRefreshing(false);
            ToastUtil.toastError(getContext(), msg, code);
        }
    }

    @Override
    public void onItemClick2(TopicModel model, int position) {
        StatUtil.onEvent(getContext(), "EVENT_CLICK_ACTIAITY_DETAIL");
        // Topics typed h5_url open their url in a web view; every other type goes to the detail
        // screen.
        if ("h5_url".equals(model.getType())) {//H5活动
            WebViewActivity.open(getContext(), model.getTitle(), model.getUrl());
        } else {
            openTopicDetail(model);
        }
    }

    protected void openTopicDetail(Parcelable model) {
        // Passes the clicked item's rect from the adapter on to the detail screen.
        TopicDetailActivity.start61(getContext(), model, mAdapter.getClickItemRect());
    }


    @Override
    public void onNeedLoadMore(BaseRecyclerAdapter adapter) {
        // Uses the same idle guard as refresh, so first-page and next-page requests never overlap
        // on the shared mission.
        if (mMission != null && !isDetached() && !mMission.isLoading()) {
            mMission.loadMore(this);
        }
    }

    @Override
    public void onMoreDataLoaded(List<TopicModel> data) {
        if(!isDetached()) {
            mAdapter.addData(data);
            if (data.size() < mMission.getPageSize()) {
                mAdapter.setDataEndReached(true);
            } else {
                mAdapter.setDataEndReached(false);
            }
        }
    }

    @Override
    public void onLoadMoreError(String msg, int code) {
        if(!isDetached()) {
            // Flags the adapter's load-more state as failed; items already loaded stay as they
            // are.
            mAdapter.setLoadMoreError();
            ToastUtil.toastError(getContext(), msg, code);
        }
    }


    @Override
    public String getTitle() {
        return "活动";
    }

    @Override
    public void scrollToTop() {
        Lg.d(this.getClass().getSimpleName(), "scrollToTop");
        // mRecyclerView is null until init runs.
        if(mRecyclerView!=null){
            mRecyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    protected String getEvenTitle() {
        return "EVENT_ACTIVE_ACTIAITY";
    }
}
