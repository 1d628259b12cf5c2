/*
 * Shows a store screen: a strip of category tabs loaded by StoreTypeMisson, and a three-column
 * grid of the selected category's items loaded page by page by one StoreDetailMisson per category
 * id. Tapping a tab cancels that category's pending load, then shows its cached list, or an empty
 * grid followed by a fresh first-page load. Further pages come through onNeedLoadMore and are
 * appended to the per-category cache and, if that category is still selected, to the grid.
 * mCateId, mCachedList, mMissions and mEndReched are shared by tab clicks, refresh, the load
 * callbacks and setupDetailData, which drops results for a category that is no longer selected.
 * Swipe, network reconnection and a StoreEvent without a model all lead to refresh.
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

import com.obdedex.com.R;
import com.obdedex.com.api.mission.ListMission;
import com.obdedex.com.common.NetworkReceiver;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.common.fragment.BaseFragment;
import com.obdedex.com.common.widget.XSwipeRefreshLayout;
import com.obdedex.com.editor.util.ValueUtil;
import com.obdedex.com.store.StoreEvent;
import com.obdedex.com.store.adapter.StoreGridAdapter;
import com.obdedex.com.store.adapter.StoreParentAdapter;
import com.obdedex.com.store.misson.StoreDetailMisson;
import com.obdedex.com.store.misson.StoreTypeMisson;
import com.obdedex.com.store.model.StoreDetailModel;
import com.obdedex.com.store.model.StoreHomeTypeModel;
import com.obdedex.com.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the callback for the tab list load, the swipe gesture, grid item clicks, grid load-more
 * and connectivity changes.
 */
public class NewStoreFragment extends BaseFragment implements ListMission.ListLoadCallback<StoreHomeTypeModel>,SwipeRefreshLayout.OnRefreshListener,BaseRecyclerAdapter.OnItemClickListener<StoreDetailModel>, NetworkReceiver.OnNetworkChangeListener ,BaseRecyclerAdapter.OnLoadMoreListener{
	
	/**
	 * 每页条数
	 */
	private static final int PAGE_SIZE = 30;
	/**
	 * Log tag used by the load-more callback.
	 */
	public static final String TAG = "StoreFragment";
	
	private XSwipeRefreshLayout mSwipeRefreshLayout;
	private FrameLayout mLayoutTitle;
	private RecyclerView mGridView;
	private LinearLayout mLayoutTop;
	private List<StoreHomeTypeModel> mHomeTypeModels = new ArrayList<StoreHomeTypeModel>();
	private StoreTypeMisson mTypeMisson;
	private int selectIndex = 0;
	private StoreGridAdapter mChildAdapter;
	private StoreParentAdapter mParentAdapter;
	/**
	 * 列表中的子项数据
	 */
	private List<StoreDetailModel> mDetailModels = new ArrayList<StoreDetailModel>();

	/**
	 * -1 means no category selected yet; loadDetailData ignores negative ids, so nothing is loaded
	 * until a tab is chosen.
	 */
	private int mCateId = -1;
	/**
	 * Grid position of the last opened item, used by onResume to scroll back near it.
	 */
	private int mPosition;
	private float mTouchDownY;
	private float mTouchUpY;
	private int mVelocityheight;
	private NetworkReceiver mNetworkReceiver;
	/**
	 * 1 when opened from the store, 2 when opened from the editor; picks which StoreDetailActivity
	 * opener is used.
	 */
	private int purpose;

	private BaseRecyclerAdapter.OnItemClickListener<StoreDetailModel> mOnItemClickListener;

	private String mCate;
	private String mSubType;
	
	/** 标记在上拉加载过程中, 最后一个item是否是可见的 */
	private boolean mLastItemVisible = true;

	/**
	 * Items loaded so far per category id, including appended pages; a non-empty entry lets a tab
	 * switch skip the network.
	 */
	private SparseArray<List<StoreDetailModel>> mCachedList = new SparseArray<>();

	/**
	 * One loader per category id, created on first load and kept so that load-more continues the
	 * same paging; all are cancelled in onDetach.
	 */
	private SparseArray<StoreDetailMisson> mMissions = new SparseArray<>();

	/**
	 * Per category, true once a page came back shorter than PAGE_SIZE; ids never stored read as
	 * false.
	 */
	private SparseBooleanArray mEndReched = new SparseBooleanArray();

	@Override
	protected View newView(LayoutInflater inflater,
			@Nullable ViewGroup container) {

		return inflater.inflate(R.layout.fragment_new_store_home, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		// Paired with the unregister in onDestroyView, so StoreEvents are only received while the
		// view exists.
		EventBus.getDefault().register(this);
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Purpose 1 with a category and a sub type; the sub type is passed on to both missions.
	 */
	public static NewStoreFragment newInstanceFromStore(String cate, String subType) {
		NewStoreFragment fragment = new NewStoreFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("purpose", 1); //1 从商店进入
		bundle.putString("cate",cate);
		bundle.putString("sub_type",subType);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Purpose 2 puts no "sub_type", so mSubType ends up null for this entry point.
	 */
	public static NewStoreFragment newInstanceFromEdit(String cate) {
		NewStoreFragment fragment = new NewStoreFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("purpose", 2);     //从编辑页面进入
		bundle.putString("cate",cate);
		fragment.setArguments(bundle);
		return fragment;
	}
	/**
	 * getArguments() is null unless the fragment was built by one of the two factories above.
	 */
	private void initArgument() {
		purpose = getArguments().getInt("purpose");
		mCate = getArguments().getString("cate");
		mSubType = getArguments().getString("sub_type");
	}

	@Override
	protected void init() {
		initArgument();
		mLayoutTop = (LinearLayout) findViewById(R.id.layout_top);
		mGridView = (RecyclerView) findViewById(R.id.child_gridview);
		// The type request starts here, before the swipe layout and the grid adapter are set up.
		mTypeMisson = new StoreTypeMisson("template",mSubType);
		loadTypes();

		mSwipeRefreshLayout = (XSwipeRefreshLayout) findViewById(R.id.stroe_swipeRefreshLayout);
		mSwipeRefreshLayout.setOnRefreshListener(this);

		mLayoutTitle = (FrameLayout)findViewById(R.id.layout_title);
		
		int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
		int grap = ValueUtil.dip2px(15);

		// Three columns share the width left after four gaps (both edges and two between columns);
		// e.g. a 1080px screen with a 45px gap gives (1080 - 180) / 3 = 300px per item.
		int itemWidth = (screenWidth - grap*4) / 3;
		mChildAdapter = new StoreGridAdapter(getContext(),itemWidth,grap);
		GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(),3,GridLayoutManager.VERTICAL,false);

		mGridView.setLayoutManager(mLayoutManager);

		mChildAdapter.setOnLoadMoreListener(this);
		mChildAdapter.setOnItemClickListener(this);
		mGridView.setAdapter(mChildAdapter);

		mChildAdapter.setLoadMoreOffset(15);

		// Connectivity listener; unregistered in onDetach.
		mNetworkReceiver = NetworkReceiver.registerAt(getContext(), this);

		hideTitle();
	}

	/**
	 * Cancels any type request still pending before starting a new one; the null check covers a
	 * refresh arriving before init.
	 */
	private void loadTypes() {
		if (mTypeMisson != null) {
			mTypeMisson.cancel();
			mTypeMisson.loadData(this);
		}
	}
	
	/**
	 * The title bar is hidden only for the "template-center" category.
	 */
	private void hideTitle() {
		if (mCate.equals("template-center")) {
			mLayoutTitle.setVisibility(View.GONE);
		}
	}

	/**
	 * Arrow tint colours, paired by index with the tab backgrounds below; both hold seven entries,
	 * so tab i uses entry i % 7 and the eighth tab reuses the first pair.
	 */
	String[] arr = new String[]{
			"#7EABBB",
			"#B3DF9B",
			"#FAD767",
			"#9CDAEE",
			"#86D6D6",
			"#FDADAD",
			"#F8BE92"
	};

	int[] drawable = new int[]{
			R.drawable.bg_store_item1,
			R.drawable.bg_store_item2,
			R.drawable.bg_store_item3,
			R.drawable.bg_store_item4,
			R.drawable.bg_store_item5,
			R.drawable.bg_store_item6,
			R.drawable.bg_store_item7
	};


	/**
	 * Rebuilds the tab strip from the category list; returns when the fragment has no context.
	 */
	@Override
	public void onDataLoaded(List<StoreHomeTypeModel> data) {
		Context context = getContext();
		if (context == null) {
			return;
		}
		if (data != null) {
			mHomeTypeModels.clear();
			mHomeTypeModels.addAll(data);
			// Old tabs are removed first so a reload does not append duplicates.
			mLayoutTop.removeAllViews();
			for(int i=0;i<mHomeTypeModels.size();i++){

				RelativeLayout topItem = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.store_top_item,mLayoutTop,false);

				int sel = i % arr.length;

				// The tab layout is expected to hold the label at child 0 and the arrow at child
				// 1; hideDownArrow and the click listener rely on the same order.
				TextView textView = (TextView) topItem.getChildAt(0);
				ImageView arrow = (ImageView) topItem.getChildAt(1);

				textView.setBackgroundResource(drawable[sel]);
				arrow.setColorFilter(Color.parseColor(arr[sel]));

				textView.setText(mHomeTypeModels.get(i).getCateName());


				// The click listener reads the category model back from this tag.
				topItem.setTag(mHomeTypeModels.get(i));
				topItem.setOnClickListener(mOnClickListener);
				mLayoutTop.addView(topItem);
			}


			if (mSwipeRefreshLayout.isRefreshing()) {
				mSwipeRefreshLayout.setRefreshing(false);
			}
			//处理第一次进入,触发loadDetailData
			if (mLayoutTop.getChildCount() > 0) {
				// Clicking the first tab selects it and starts its cache lookup or load, so each
				// type reload also resets the selection to the first tab.
				mLayoutTop.getChildAt(0).performClick();
			}
		} else {
			// A null list is treated as a failed load.
			ToastUtil.toast(null,"数据加载错误");
			mSwipeRefreshLayout.setRefreshing(false);
		}
	}
	
	@Override
	public void onLoadError(String msg, int code) {
		ToastUtil.toast(null,msg);
		if (mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setRefreshing(false);
		}
	}
	
	@Override
	public void onRefresh() {
		refresh();
	}
	
    /**
     * With no categories yet the type list is reloaded; otherwise the current category's first
     * page is reloaded and its end flag cleared so paging can resume.
     */
    @Override
    public void refresh() {
    	super.refresh();
		if (mSwipeRefreshLayout != null) {
			// Posted to the view's message queue rather than called directly.
			mSwipeRefreshLayout.post(new Runnable() {
				@Override
				public void run() {
					mSwipeRefreshLayout.setRefreshing(true);
				}
			});
		}
		if (mHomeTypeModels == null || mHomeTypeModels.size() == 0) {
			loadTypes();
		} else {
			loadDetailData(mCateId);
			mEndReched.put(mCateId, false);
			mChildAdapter.setDataEndReached(false);
		}

	}


	/**
	 * Cancels the category's mission, if one exists, and stops the spinner.
	 */
	protected void cancelRefresh(int cateId) {

		StoreDetailMisson mission = mMissions.get(cateId);
		
		if (mission != null) {
			
			mission.cancel();
			if (mSwipeRefreshLayout != null) {
				mSwipeRefreshLayout.setRefreshing(false);
			}
		}
	}
	
	@Override
	public void onItemClick2(StoreDetailModel item, int position) {
		mPosition = position;
		switch (purpose) {
		
		case 1 : StoreDetailActivity.openFromStore(getActivity(), position, mCateId, mCate, null);
			break;
		case 2 : StoreDetailActivity.openFromEdit(getActivity(), position, mCateId, mCate, null);
			break;
		}
		
		// The current category's list is handed to StoreDetailActivity through a static setter
		// after the open call.
		StoreDetailActivity.setDetailModles(mDetailModels);
	}
	
	@Override
	public void onNetworkChanged(boolean mobile, boolean wifi) {
		if (mobile || wifi) {
			refresh();
		}
	}
	
	/**
	 * Returning from the detail screen scrolls back near the opened item, e.g. position 5 of 40
	 * scrolls to 6, position 40 of 40 scrolls to 40; position 0 skips scrolling.
	 */
	@Override
	public void onResume() {
		if (mPosition != 0) {
			int total = mChildAdapter.getDataCount();
			if (mPosition < total) {
				mGridView.scrollToPosition(mPosition + 1);
			} else {
				mGridView.scrollToPosition(mPosition);
			}
			
		}
		super.onResume();
	}

    /**
     * Selects a category by index, like a tab click but without cancelling its load or moving the
     * arrow; an out-of-range index is ignored.
     */
    public void clickListViewItem(int position) {
        if(position<0 || position>=mHomeTypeModels.size()) return;
        selectIndex = position;
        mCateId = mHomeTypeModels.get(position).getCateId();

		List<StoreDetailModel> cache = mCachedList.get(mCateId);
		if (cache != null && cache.size() > 0) {
			setupDetailData(mCateId, cache);
		} else {
			setupDetailData(mCateId, new ArrayList<StoreDetailModel>());
			loadDetailData(mCateId);
		}
	}

	/**
	 * Loads the first page of PAGE_SIZE items, reusing the category's mission after cancelling its
	 * pending request, or creating one keyed by the id string on first use.
	 */
	private void loadDetailData(final int cateId) {
		if(cateId<0) return;
		StoreDetailMisson misson = mMissions.get(cateId);
		String sCateId;
		if (misson == null) {
			sCateId = String.valueOf(cateId);
			misson = new StoreDetailMisson(sCateId,"store",mSubType);
			mMissions.put(cateId, misson);
		} else {
			misson.cancel();
		}
		final StoreDetailMisson finalMisson = misson;
		mSwipeRefreshLayout.setRefreshing(true);
		finalMisson.setPageSize(PAGE_SIZE);
		finalMisson.loadData(new ListMission.ListLoadCallback<StoreDetailModel>() {
			@Override
			public void onDataLoaded(List<StoreDetailModel> data) {
				mLastItemVisible = true;
				
				if (data == null) {
					ToastUtil.toastError(getContext(), R.string.msg_data_load_failed, 0);
					mSwipeRefreshLayout.setRefreshing(false);
				} else {
					
					// The first page replaces the cache even when the mission was cancelled, so a
					// later tab switch can show it.
					mCachedList.put(cateId, data);
					
					// Results from a cancelled mission are cached but not put on screen.
					if (!finalMisson.isCancelled()) {
						setupDetailData(cateId, data);
					}
					
					if (mSwipeRefreshLayout.isRefreshing()) {
						mSwipeRefreshLayout.setRefreshing(false);
					}
				}
			}

			@Override
			public void onLoadError(String msg, int code) {
				ToastUtil.toastError(getContext(), msg, code);

				mSwipeRefreshLayout.setRefreshing(false);
			}
		});
		
	}

	/**
	 * 设置内容
	 * 加载列表数据之后获取数据显示
	 */
	protected void setupDetailData(int cateId, List<StoreDetailModel> detailModels) {
		
		// Results for a category other than the selected one are ignored.
		if (cateId == mCateId) {
			// The grid is detached while the data and end flag change and reattached afterwards,
			// so it rebuilds every item view from the new list.
			mGridView.setAdapter(null);
			
			mDetailModels.clear();
			mDetailModels.addAll(detailModels);
			mChildAdapter.setData(detailModels);


			boolean endReched = mEndReched.get(cateId);
			mChildAdapter.setDataEndReached(endReched);
			mGridView.setAdapter(mChildAdapter);
			
			if (endReched) {
				TextView textView = (TextView) mChildAdapter.getFooterView().findViewById(R.id.view_no_more_data_text);
				textView.setText(R.string.text_no_more_data);
			}
			
		}

	}



	/**
	 * Hides the arrow on every tab; the click listener then shows only the selected tab's arrow.
	 */
	public void hideDownArrow() {
		int childCount = mLayoutTop.getChildCount();
		for (int i = 0; i < childCount; i++) {
			RelativeLayout child = (RelativeLayout) mLayoutTop.getChildAt(i);
			ImageView arrow = (ImageView) child.getChildAt(1);
			arrow.setVisibility(View.GONE);
		}
	}

	/**
	 * Tab click: marks the tab, cancels its category's pending load, then shows the cached list or
	 * an empty grid followed by a fresh load.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View view) {
			RelativeLayout top = (RelativeLayout) view;
			StoreHomeTypeModel model = (StoreHomeTypeModel) top.getTag();
			int cateId = model.getCateId();
			hideDownArrow();
			mCateId = model.getCateId();
			ImageView arrow = (ImageView) top.getChildAt(1);
			arrow.setVisibility(View.VISIBLE);

			cancelRefresh(mCateId);

			List<StoreDetailModel> cache = mCachedList.get(mCateId);
			if (cache != null && cache.size() > 0) {
				setupDetailData(mCateId, cache);
			} else {
				setupDetailData(mCateId, new ArrayList<StoreDetailModel>());
				loadDetailData(mCateId);
			}

		}
	};


	
	/**
	 * Stops network callbacks and cancels every category's mission.
	 */
	@Override
	public void onDetach() {
		if (mNetworkReceiver != null) {
			mNetworkReceiver.unregister(getContext());
		}
		for (int i = 0 ; i < mMissions.size() ; i++) {
			StoreDetailMisson misson = mMissions.valueAt(i);
			if (misson != null) {
				misson.cancel();
			}
		}
		super.onDetach();
	}
	
	/**
	 * With a model, copies its bought flag onto the equal item in the visible list (indexOf uses
	 * equals) and redraws; items found only in other categories' caches are left as they were.
	 * Without a model, the whole screen is refreshed.
	 */
	@Subscribe
	public void onEvent(StoreEvent event){
		StoreDetailModel model = event.mModel;
		if (model!=null) {
			int indexOf = mDetailModels.indexOf(model);
			if (indexOf >= 0) {
				StoreDetailModel storeDetailModel = mDetailModels.get(indexOf);
				storeDetailModel.setIsBuyed(model.isBuyed());
				mChildAdapter.notifyDataSetChanged();
			}
		} else {
			refresh();
		}
	}

	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}
	

	/**
	 * Requests the next page only when the category already has a mission that is neither loading
	 * nor loading more.
	 */
	@Override
	public void onNeedLoadMore(BaseRecyclerAdapter adapter) {
	
		mLastItemVisible = false;

		// Captured so the page is stored under the category that asked for it, even if another tab
		// is selected before it arrives.
		final int cateId = mCateId;
		StoreDetailMisson mission = mMissions.get(cateId);
		if (mission != null && !mission.isLoading() && !mission.isLoadingMore()) {

			mission.loadMore(new ListMission.LoadMoreCallback<StoreDetailModel>() {
				@Override
				public void onMoreDataLoaded(List<StoreDetailModel> data) {
					mLastItemVisible = true;
					
					Log.i(TAG, "onNeedLoadMore: data=" + data);
					if (mChildAdapter != null) {

						if (data == null) {
							// A null page marks the grid as finished; mEndReched is left
							// unchanged.
							mChildAdapter.setDataEndReached(true);

						} else {
							List<StoreDetailModel> models = mCachedList.get(cateId);
							if (models!=null) {
								models.addAll(data);
							}
							mCachedList.put(cateId, models);
							// With PAGE_SIZE 30, a page of 12 sets the end flag, while a full page
							// of 30 leaves it clear until a later, shorter page arrives.
							boolean reched = data.size() < PAGE_SIZE;
							mEndReched.put(cateId, reched);
							// The grid and visible list grow only if the category is still
							// selected.
							if (cateId == mCateId) {
								mDetailModels.addAll(data);
								mChildAdapter.setLoadMoreOffset(15);
								mChildAdapter.addData(data);
								mChildAdapter.setDataEndReached(reched);
								if(reched){
									TextView textView = (TextView) mChildAdapter.getFooterView().findViewById(R.id.view_no_more_data_text);
									textView.setText(R.string.text_no_more_data);
								}
							}

							if (mSwipeRefreshLayout.isRefreshing()) {
								mSwipeRefreshLayout.setRefreshing(false);
							}
						}
					}
				}

				@Override
				public void onLoadMoreError(String msg, int code) {
					if (mChildAdapter != null) {
						mChildAdapter.setLoadMoreError();
						mLastItemVisible = true;
					}
				}
			});
		}



	}
}
