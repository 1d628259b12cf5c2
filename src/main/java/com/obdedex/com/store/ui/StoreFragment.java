/*
 * Shows a strip of category tags fetched by StoreCategoryRequest above a three-column grid of
 * items for the selected category. Rebuilding the tags clicks the first one, and a tag click shows
 * that category's items from the detailsByCate cache or starts loadDetails. A result is displayed
 * only if its category is still the selected one. Paging appends to the per-category cache and
 * records in noMoreByCate when a page is short. refresh reloads the categories when there are
 * none, otherwise the selected category; swipes, connectivity changes and EventBus events with no
 * detail all call it.
 */
package com.obdedex.com.store.ui;

import android.content.Context;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdedex.com.R;
import com.obdedex.com.api.loader.PagedListLoader;
import com.obdedex.com.common.NetworkReceiver;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.common.fragment.BaseFragment;
import com.obdedex.com.common.widget.XSwipeRefreshLayout;
import com.obdedex.com.editor.EditorDateUtil;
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
 * 素材中心
 */
public class StoreFragment extends BaseFragment
		implements SwipeRefreshLayout.OnRefreshListener, PagedListLoader.PageCallback<StoreHomeTypeModel>, BaseRecyclerAdapter.OnItemClickListener<StoreDetailModel>,
		BaseRecyclerAdapter.OnLoadMoreListener, NetworkReceiver.NetworkListener {

	public static final String TAG = "StoreFragment";
	private static final int PAGE_SIZE = 30;

	private StoreTypeAdapter detailAdapterHolder;
	private List<StoreHomeTypeModel> types = new ArrayList<StoreHomeTypeModel>();
	private int selectedTypeIndex = 0;
	/**
	 * The list the grid currently shows; it is handed to StoreDetailActivity on item clicks and
	 * searched when purchase events arrive.
	 */
	private List<StoreDetailModel> details = new ArrayList<StoreDetailModel>();
	/**
	 * -1 means no category is selected yet; loadDetails ignores negative ids.
	 */
	private int selectedCateId = -1;
	private String cate;
	private int purpose;
	private NetworkReceiver listLoader;
	private LinearLayout topLayout;
	private FrameLayout titleLayout;
	private StoreCategoryRequest templateRequest;
	private int pendingCount;
	/**
	 * Last clicked grid position; onResume uses it to scroll back.
	 */
	private int selectedPosition;
	private RecyclerView recyclerView;
	private StoreTemplateAdapter storeAdapter;

	private XSwipeRefreshLayout refreshLayout;
	private boolean loadingMore = true;

	/**
	 * Per-category state keyed by cateId: cached items, one reusable request each, and whether the
	 * last page was short (absent keys read as false).
	 */
	private SparseArray<List<StoreDetailModel>> detailsByCate = new SparseArray<>();
	private SparseArray<TemplateListRequest> requestsByCate = new SparseArray<>();
	private SparseBooleanArray noMoreByCate = new SparseBooleanArray();
	/**
	 * Parallel to tagBackgrounds, with 7 entries each; tag i uses entry i % 7, so the ninth tag (i
	 * = 8) gets entry 1 of both arrays.
	 */
	String[] tagColors = new String[]{"#7EABBB","#B3DF9B","#FAD767","#9CDAEE","#86D6D6","#FDADAD","#F8BE92"};
	int[] tagBackgrounds = new int[]{R.drawable.bg_store_item1,R.drawable.bg_store_item2,R.drawable.bg_store_item3,R.drawable.bg_store_item4,R.drawable.bg_store_item5,R.drawable.bg_store_item6,R.drawable.bg_store_item7};
	private String subType;

	@Override
	protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
		return inflater.inflate(R.layout.fragment_new_store_home, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		EventBus.getDefault().register(this);
		super.onViewCreated(view, savedInstanceState);
	}

	public static StoreFragment newInstance(String cate,String subType) {
		StoreFragment f = new StoreFragment();
		Bundle args = new Bundle();
		args.putInt("purpose", 1);
		args.putString("cate", cate);
		args.putString("sub_type", subType);
		f.setArguments(args);
		return f;
	}

	public static StoreFragment newInstance(String cate) {
		StoreFragment f = new StoreFragment();
		Bundle args = new Bundle();
		args.putInt("purpose", 2);
		args.putString("cate", cate);
		f.setArguments(args);
		return f;
	}

	private void loadArguments() {
		Bundle args = getArguments();
		purpose = args.getInt("purpose");
		cate = args.getString("cate");
		subType = args.getString("sub_type");
	}

	@Override
	protected void initView() {
		loadArguments();
		topLayout = (LinearLayout) findView(R.id.layout_top);
		recyclerView = (RecyclerView) findView(R.id.child_gridview);
		// Must be created before loadTemplates, which returns early while it is null.
		templateRequest = new StoreCategoryRequest("template", subType);
		loadTemplates();
		refreshLayout = (XSwipeRefreshLayout) findView(R.id.stroe_swipeRefreshLayout);
		refreshLayout.setOnRefreshListener(this);
		titleLayout = (FrameLayout) findView(R.id.layout_title);
		// Cell width leaves four margins across three columns (both edges and two gaps); with a
		// width of 1080 px and a margin of 45 px, (1080 - 180) / 3 = 300 px.
		int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
		int margin = EditorDateUtil.DensityUtil.dipToPx(15.0F);
		storeAdapter = new StoreTemplateAdapter(getContext(), (screenWidth - margin * 4) / 3,margin);
		GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(),3,GridLayoutManager.VERTICAL,false);
		recyclerView.setLayoutManager(gridLayoutManager);
		storeAdapter.setLoadMoreListener(this);
		storeAdapter.setOnItemClickListener(this);
		recyclerView.setAdapter(storeAdapter);
		storeAdapter.setPreloadOffset(15);

		// Unregistered again in onDetach, onDestroyView and onDestroy.
		listLoader = NetworkReceiver.register(getContext(), this);

		// Requires the cate argument to be non-null.
		hideTitleForTemplateCenter();
	}

	private void loadTemplates() {
		if (templateRequest == null) {
			return;
		}
		//刷新之前保证请求被取消掉了，不然重复显示
		templateRequest.cancel();
		templateRequest.refresh(this);

	}
	/**
	 * 如果是模板中心直接隐藏
	 */
	private void hideTitleForTemplateCenter() {
		if(cate.equals("template-center")) {
			titleLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRefresh2(List<StoreHomeTypeModel> list) {
		// A null context means the fragment is detached, so the result is dropped.
		Context context = getContext();
		if (context == null) {
			return;
		}
		if (list != null) {
			types.clear();
			types.addAll(list);
			topLayout.removeAllViews();
			// Child 0 of each tag view is the label and child 1 is the tinted selection indicator;
			// the model is stored as the tag for the click listener.
			for (int i = 0; i < types.size(); i++) {
				RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.store_top_item, topLayout, false);
				int index = i % tagColors.length;
				String tagColor = tagColors[index];
				int tagBackground = tagBackgrounds[index];
				TextView typeTv = (TextView) layout.getChildAt(0);
				ImageView imageView = (ImageView) layout.getChildAt(1);
				typeTv.setBackgroundResource(tagBackground);
				imageView.setColorFilter(Color.parseColor(tagColor));
				typeTv.setText(types.get(i).getCateName());
				layout.setTag(types.get(i));
				layout.setOnClickListener(tagClickListener);
				topLayout.addView(layout);
			}
			if(refreshLayout.isRefreshing()) {
				refreshLayout.setRefreshing(false);
			}
			if(topLayout.getChildCount() > 0) {
				// Routes the first category through tagClickListener, so each category reload
				// selects the first tag and loads its items.
				topLayout.getChildAt(0).performClick();
			}
		} else {
			ToastUtil.show(null, "数据加载错误");
			refreshLayout.setRefreshing(false);
		}
	}
	View.OnClickListener tagClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			RelativeLayout layout = (RelativeLayout) v;
			StoreHomeTypeModel model = (StoreHomeTypeModel)layout.getTag();
			int position = model.getCateId();
			// Hides every indicator, then shows only the one on the clicked tag.
			clearTypeSelection();
			selectedCateId = model.getCateId();
			layout.getChildAt(1).setVisibility(View.VISIBLE);
			// Stops any in-flight load for this category before its cache is reused or a new load
			// starts.
			StoreFragment.this.cancelDetailRequest(selectedCateId);
			List<StoreDetailModel> details = detailsByCate.get(selectedCateId);
			if (details != null && details.size() > 0) {
				showDetails(selectedCateId, details);
			} else {
				// Empties the grid right away so the previous category's items do not linger while
				// loading.
				showDetails(selectedCateId, new ArrayList<StoreDetailModel>());
				loadDetails(selectedCateId);
			}

		}
	};
	@Override
	public void onRefreshError(String msg, int code) {
		ToastUtil.show(null, msg);
		if (refreshLayout != null) {
			refreshLayout.setRefreshing(false);
		}
	}

	@Override
	public void onRefresh() {
		refresh();
	}

	@Override
	public void refresh() {
		super.refresh();
		// setRefreshing is posted to the view's queue, not called directly.
		if (refreshLayout != null) { // 显示刷新
			refreshLayout.post(new Runnable() {
				public void run() {
					refreshLayout.setRefreshing(true);
				}
			});
		}

		// With no categories there is nothing to select, so the category list is fetched again;
		// otherwise the selected category reloads and its no-more flag is cleared so paging can
		// resume.
		if (types == null || types.size() == 0) {
			loadTemplates();
		} else {
			loadDetails(selectedCateId);
			noMoreByCate.put(selectedCateId, false);
			storeAdapter.setNoMoreData(false);
		}
	}


	/**
	 * The spinner is hidden only when this category has a request to cancel.
	 */
	protected void cancelDetailRequest(int cateId) {
		TemplateListRequest request = requestsByCate.get(cateId);
		if (request != null) {
			request.cancel();
			if (refreshLayout != null) { // 隐藏刷新
				refreshLayout.setRefreshing(false);
			}
		}
	}


	@Override
	public void onItemClick2(StoreDetailModel detail, int position) {
		selectedPosition = position;
		// purpose is 1 from the two-argument newInstance and 2 from the one-argument one; any
		// other value opens nothing but still caches the models.
		switch (purpose) {
			case 1: {
				StoreDetailActivity.startDetail(getActivity(), position, selectedCateId, cate, (String) null);
			}
			break;
			case 2: {
				StoreDetailActivity.startDetailForResult(getActivity(), position, selectedCateId, cate,null);
			}
			break;
		}
		// Passes the whole shown list, which the position passed above indexes into.
		StoreDetailActivity.cacheModels(details);
	}

	@Override
	public void onConnectivityChanged(boolean connected, boolean isMobile) {
		if (connected || isMobile) {
			refresh();
		}
	}

	@Override
	public void onResume() {
		// Position 0 needs no scroll. Otherwise, a position below the item count scrolls one item
		// further: clicking item 5 of 30 scrolls to 6.
		if(selectedPosition!=0){
			int count = storeAdapter.getDataCount();
			if(selectedPosition<count){
				recyclerView.scrollToPosition(selectedPosition+1);
			}else{
				recyclerView.scrollToPosition(selectedPosition);
			}
		}
		super.onResume();
	}

	/**
	 * Selects by index into types and ignores out-of-range indexes. Unlike a tag click, it neither
	 * updates the indicators nor cancels this category's request first.
	 */
	public void selectType(int position) {
		if (position < 0 || position >= types.size()) {
			return;
		}

		selectedTypeIndex = position;

		selectedCateId = types.get(selectedTypeIndex).getCateId();

		List<StoreDetailModel> details = detailsByCate.get(selectedCateId);
		if (details != null && details.size() > 0) {
			showDetails(selectedCateId, details);
		} else {
			showDetails(selectedCateId, new ArrayList<StoreDetailModel>());
			loadDetails(selectedCateId);
		}
	}

	/**
	 * Reuses one request per category, cancelling it before it is refreshed again.
	 */
	private void loadDetails(final int cateId) {
		if (cateId < 0) {
			return;
		}
		TemplateListRequest request = requestsByCate.get(cateId);
		if (request == null) {
			request = new TemplateListRequest(String.valueOf(cateId), "store",subType);
			requestsByCate.put(cateId, request);
		} else {
			request.cancel();
		}

		final TemplateListRequest listRequest = request;
		refreshLayout.setRefreshing(true);
		listRequest.setPageIndex(PAGE_SIZE);
		listRequest.refresh(new PagedListLoader.PageCallback<StoreDetailModel>() {
			@Override
			public void onRefresh2(List<StoreDetailModel> storeDetailModels) {
				loadingMore = true;
				if (storeDetailModels == null) {
					ToastUtil.showResource(getContext(), R.string.msg_data_load_failed, Toast.LENGTH_SHORT);
					refreshLayout.setRefreshing(false);
				} else {
					// The result is cached even when the request was cancelled, but it is
					// displayed only if not cancelled, and showDetails also checks that the
					// category is still selected.
					detailsByCate.put(cateId, storeDetailModels);
					if (!listRequest.isCancelled()) {
						showDetails(cateId, storeDetailModels);
					}
					if (refreshLayout.isRefreshing()) {
						refreshLayout.setRefreshing(false);
					}
				}
			}

			@Override
			public void onRefreshError(String errMsg, int errCode) {
				ToastUtil.showError(getContext(), errMsg, errCode);
				refreshLayout.setRefreshing(false);
			}
		});
	}

	/**
	 * Drops results for a category that is no longer selected. The adapter is detached and
	 * reattached so the grid is rebuilt from the new data.
	 */
	protected void showDetails(int cateId, List<StoreDetailModel> storeDetailModels) {
		if (cateId != selectedCateId) {
			return;
		}
		recyclerView.setAdapter(null);
		details.clear();
		details.addAll(storeDetailModels);
		storeAdapter.setData(storeDetailModels);
		// A category with no recorded state reads false here, so its footer shows loading rather
		// than the end text.
		boolean noMoreData = noMoreByCate.get(cateId);
		storeAdapter.setNoMoreData(noMoreData);
		recyclerView.setAdapter(storeAdapter);
		if(noMoreData) {
			TextView textFooter = (TextView) storeAdapter.getFooterView().findViewById(R.id.view_no_more_data_text);
			textFooter.setText(R.string.text_no_more_data);
		}
	}

	/**
	 * 清除类型item选中项中效果
	 */
	public void clearTypeSelection() {
		int childCount = topLayout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			RelativeLayout typeLayout = (RelativeLayout) topLayout.getChildAt(i);
			typeLayout.getChildAt(1).setVisibility(View.GONE);
		}
	}


	@Override
	public void onDetach() {
		if (listLoader != null) {
			listLoader.unregister(getContext());
		}
		// Cancels every per-category request so no callback touches views after the fragment
		// detaches.
		for (int i = 0; i < requestsByCate.size(); i++) {
			TemplateListRequest request = requestsByCate.valueAt(i);
			if (request != null) {
				request.cancel();
			}
		}
		super.onDetach();
	}
	@Subscribe
	public void onEvent(StoreDetailHolder holder) {
		StoreDetailModel detail = holder.detail;
		if (detail != null) {
			int index = details.indexOf(detail);
			if (index < 0) {
				return;
			}
			details.get(index).setIsBuyed(detail.isBuyed());
			storeAdapter.notifyDataSetChanged();
		} else {
			refresh();
		}
	}


	@Override
	public void onDestroyView() {
		if (listLoader != null) {
			listLoader.unregister(getContext());
		}
		// Pairs with the register call in onViewCreated.
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (listLoader != null) {
			listLoader.unregister(getContext());
		}
	}

	@Override
	public void onLoadMore(BaseRecyclerAdapter adapter) {
		loadingMore = false;
		// Captured now so a page that arrives after the user switches tags still goes into the
		// right category's cache.
		final int cateId = selectedCateId;
		TemplateListRequest req = requestsByCate.get(cateId);
		// A category never loaded has no request to page, and a request already loading is left
		// alone to avoid overlapping pages.
		if (req == null) {
			return;
		}
		if (req.isLoading() || req.isLoadingMore()) { // 加载中
			return;
		}
		req.loadNextPage(new PagedListLoader.NextPageCallback<StoreDetailModel>() {

			@Override
			public void onLoadMore(List<StoreDetailModel> data) {
				loadingMore = true;
				Log.i(TAG, "onNeedLoadMore: data=" + data);
				if (storeAdapter == null) {
					return;
				}
				if (data == null) {
					// A null page marks the end only in the adapter; noMoreByCate is left
					// unchanged.
					storeAdapter.setNoMoreData(true);
				} else {
					List<StoreDetailModel> list = detailsByCate.get(cateId);
					if (list != null) {
						list.addAll(data);
					}
					detailsByCate.put(cateId, list);
					// A page shorter than PAGE_SIZE ends paging: 12 items gives 12 < 30, so there
					// is no more, while a full 30 allows another request.
					boolean noMoreData = data.size() < PAGE_SIZE;
					noMoreByCate.put(cateId, noMoreData);
					// The cache and the flag are updated for any category, but the grid is
					// appended to only for the selected one.
					if (cateId != selectedCateId) {
						return;
					}

					details.addAll(data);
					storeAdapter.setPreloadOffset(15);
					storeAdapter.appendData(data);
					storeAdapter.setNoMoreData(noMoreData);
					if(noMoreData) {
						TextView textFooter = (TextView) storeAdapter.getFooterView().findViewById(R.id.view_no_more_data_text);
						textFooter.setText(R.string.text_no_more_data);
					}
					if(refreshLayout.isRefreshing()) {
						refreshLayout.setRefreshing(false);
					}
				}
			}

			@Override
			public void onLoadMoreError(String errMsg, int errCode) {
				if (storeAdapter == null) {
					return;
				}
				// Puts the loading footer back after a failed page and clears the in-progress
				// flag.
				storeAdapter.showLoadingFooter();
				loadingMore = true;
			}
		});
	}
}
