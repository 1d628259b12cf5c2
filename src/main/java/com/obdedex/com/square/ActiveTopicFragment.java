/*
 * Shows a paged, pull-to-refresh list of activity topics. initView builds a TopicListLoader and an
 * adapter, then posts a first refresh so the spinner shows at once. Swipe-to-refresh and the
 * adapter's load-more request both go through the loader, which answers through
 * onRefresh2/onRefreshError or onLoadMore/onLoadMoreError. After each result, the page-size check
 * decides whether the adapter keeps asking for more. A tap opens either a web page or a detail
 * screen, and the loader is cancelled when the view is destroyed.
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
import com.obdedex.com.api.loader.PagedListLoader;
import com.obdedex.com.api.loader.TopicListLoader;
import com.obdedex.com.api.model.TopicModel;
import com.obdedex.com.common.WebViewActivity;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.common.widget.XSwipeRefreshLayout;
import com.obdedex.com.common.widget.rv.MyLinearLayoutManager;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.Logger;

import java.util.List;

/**
 * 活动话题列表
 */
public class ActiveTopicFragment extends BaseSquareFragment implements
		PagedListLoader.PageCallback<TopicModel>,
		PagedListLoader.NextPageCallback<TopicModel>,
		BaseRecyclerAdapter.OnItemClickListener<TopicModel>,
		BaseRecyclerAdapter.OnLoadMoreListener
{

	private RecyclerView recyclerView;
	private XSwipeRefreshLayout refreshLayout;
	private SquareActivityAdapter adapter;
	private TopicListLoader loader;

	@Override
	protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
		return inflater.inflate(R.layout.view_recyclerview, container, false);
	}

	@Override
	protected void initView() {
		loader = new TopicListLoader();

		recyclerView = (RecyclerView) findView(R.id.recyclerView);

		refreshLayout = (XSwipeRefreshLayout) findView(R.id.swipeRefreshLayout);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		});

		recyclerView.setLayoutManager(new MyLinearLayoutManager(null, LinearLayoutManager.VERTICAL, false));
		adapter = new SquareActivityAdapter(getContext());
		// Load-more fires this many rows before the end; with a page size of 20, the next page is
		// asked for when 10 rows remain.
		adapter.setPreloadOffset(loader.getPageSize() / 2);
		adapter.setOnItemClickListener(this);
		adapter.setLoadMoreListener(this);
		recyclerView.setAdapter(adapter);

		// Posted so setRefreshing runs after the layout is attached, which makes the first-load
		// spinner visible.
		refreshLayout.post(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(true);
				refresh();
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancelling keeps pending callbacks from touching views that no longer exist.
		if (loader != null) {
			loader.cancel();
		}
	}


	@Override
	public void refresh() {
		super.refresh();
		if (loader == null || isDetached()) {
			return;
		}
		// A second request is skipped while one is in flight, so a swipe and the initial post
		// don't stack loads.
		if (loader.isLoading()) {
			return;
		}
		loader.refresh(this);
	}

	@Override
	public void onRefresh2(List<TopicModel> list) {
		if (isDetached()) {
			return;
		}
		refreshLayout.setRefreshing(false);
		// A null list leaves the current rows on screen; only the spinner is stopped.
		if (list == null) {
			return;
		}
		adapter.setData(list);
		// A short page means there is no more to load; for example, 7 rows with a page size of 20
		// turns the load-more footer off.
		if (list.size() < loader.getPageSize()) {
			adapter.setNoMoreData(true);
		} else {
			adapter.setNoMoreData(false);
		}
	}

	@Override
	public void onRefreshError(String message, int code) {
		if (isDetached() || getContext() == null) {
			return;
		}
		refreshLayout.setRefreshing(false);
		ToastUtil.showToast(getContext(), message, code);
	}

	@Override
	public void onItemClick2(TopicModel model, int position) {
		StatUtil.trackEvent(getContext(),"EVENT_CLICK_ACTIAITY_DETAIL");
		// Items typed "h5_url" open their URL in a web view; every other item opens the native
		// detail screen.
		if("h5_url".equals(model.getType())){
			WebViewActivity.start(getContext(), model.getTitle(), model.getUrl());
		}else{
			openDetail(model);
		}

	}

	/**
	 * 跳转详情页面
	 */
	protected void openDetail(Parcelable detail){
		// The detail screen receives the item together with the clicked item's rect from the
		// adapter.
		TopicDetailActivity.start61(getContext(), detail, adapter.getClickRect());
	}

	@Override
	public void onLoadMore(BaseRecyclerAdapter adapter) {
		if (loader == null || isDetached()) {
			return;
		}
		if (loader.isLoading()) {
			return;
		}
		// Results arrive in onLoadMore(List) or onLoadMoreError.
		loader.loadNextPage(this);
	}

	@Override
	public void onLoadMore(List<TopicModel> list) {
		if (isDetached()) {
			return;
		}
		adapter.appendData(list);

		if (list.size() < loader.getPageSize()) {
			adapter.setNoMoreData(true);
		} else {
			adapter.setNoMoreData(false);
		}
	}

	@Override
	public void onLoadMoreError(String message, int code) {
		if(isDetached()){
			return;
		}
		// Puts the loading footer back after a failed page, then shows the error.
		adapter.showLoadingFooter();
		ToastUtil.showToast(getContext(), message, code);
	}

	@Override
	public void scrollToTop() {
		Logger.info(getClass().getSimpleName(), "scrollToTop");
		if (recyclerView != null) {
			recyclerView.smoothScrollToPosition(0);
		}
	}

	@Override
	public String getPageName() {
		return "活动";
	}

	@Override
	protected String getEventName() {
		return "EVENT_ACTIVE_ACTIAITY";
	}

}
