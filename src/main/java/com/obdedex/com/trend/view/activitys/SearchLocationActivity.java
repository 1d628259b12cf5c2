/*
 * Searches places near a coordinate by keyword and returns the chosen place to TrendPostActivity.
 * Typing triggers a search after a 300 ms debounce, while Enter searches at once. If no coordinate
 * came with the intent, Enter first asks LocationPresenter for the current position, and
 * showLocation stores it and searches. LocationSearch reports pages to onSearchResult, which
 * replaces the list for page 0 and appends later pages, while the swipe layout drives refresh and
 * load-more. onDestroy destroys and nulls locationSearch, and the debounce task checks for that.
 */
package com.obdedex.com.trend.view.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.mapapi.model.LatLng;
import com.obdedex.com.R;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.common.widget.swiperefresh.SwipeRefreshView;
import com.obdedex.com.location.LocationPresenter;
import com.obdedex.com.location.LocationSearch;
import com.obdedex.com.location.PosInfo;
import com.obdedex.com.trend.adapter.LocationChooseAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchLocationActivity extends BaseActivity2 implements LocationPresenter.LocationResultView,
		LocationSearch.OnSearchResultCallback {
	/**
	 * Filled from the intent in initViews or by showLocation. Searches are skipped while it is
	 * null.
	 */
	LatLng currentLatLng;
	@BindView(R.id.edit_search)
    EditText editSearch;
	@BindView(R.id.image_clear)
	ImageView imageClear;
	@BindView(R.id.text_cancel)
	TextView textCancel;
	@BindView(R.id.list_search_location)
	ListView listSearhLocation;
	@BindView(R.id.search_no_data)
	RelativeLayout searchNoData;
	@BindView(R.id.refreshlayout)
	SwipeRefreshView mRefreshLayout;

	private ProgressDialog loadingDialog;
	private LocationChooseAdapter locationAdapter;
	private LocationPresenter locationPresenter;
	private String keyword;
	private String initialLocation;
	LocationSearch locationSearch;
	static final String EXTRA_LAT_LNG = "latLng";
	public static final String EXTRA_LOCATION = "location";
	static final String TAG = "SearchLocationActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_location);
		ButterKnife.bind(this);
		initialLocation = getIntent().getStringExtra(EXTRA_LOCATION);
		initSearch();
		initViews();
	}

	private void initSearch() {
		this.locationSearch = new LocationSearch(this);
		// Every search uses radius 1000 and pages of 20 results. Location and keyword are set per
		// call in searchLocation.
		this.locationSearch.radius(1000).pageSize(20);
		// initViews has not read the coordinate extra yet, so this is still null and the presenter
		// is always created. It is only used when Enter is pressed without a coordinate.
		if (currentLatLng == null) {
			this.locationPresenter = new LocationPresenter(this, this);
		}
	}

	private void initViews() {
		currentLatLng = getIntent().getParcelableExtra(EXTRA_LAT_LNG);
		textCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 清除编辑框内容
		imageClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editSearch.setText("");
			}
		});
		loadingDialog = new ProgressDialog(this);
		// 编辑框内容产生变化
		editSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				keyword = editSearch.getText().toString();
				// Debounce: each change cancels the pending search and reposts it. Typing quickly
				// therefore runs one search 300 ms after the last keystroke, using keyword as it
				// stands then.
				editSearch.removeCallbacks(searchTask);
				editSearch.postDelayed(searchTask, 300);
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// 回车键搜索
		editSearch.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				int keyCodeInt = keyCode;
				if (keyCodeInt == KeyEvent.KEYCODE_ENTER) {
					// 处理事件
					if (event.getAction() == KeyEvent.ACTION_UP) {
						keyword = editSearch.getText().toString();
						Log.i(TAG, "onKey: 搜索了" + keyword);
						loadingDialog.show();
						// Without a coordinate, the position lookup runs first, and showLocation
						// or showLocationError continues from there.
						if (currentLatLng == null) {
							locationPresenter.findLocation();
						} else {
							searchLocation(keyword, currentLatLng);
						}
					}
				}
				return false;
			}
		});
		listSearhLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PosInfo info = locationAdapter.getPosInfo(position);
				TrendPostActivity.startWithLocation(SearchLocationActivity.this,info);
				finish();
			}
		});

		mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh repeats the search with the location and keyword last set on
				// locationSearch.
				locationSearch.search();
			}
		});
		mRefreshLayout.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
			@Override
			public void onLoadMore() {
				// When searchNext reports false, the loading flag and status are reset here rather
				// than in onSearchResult.
				if (!locationSearch.searchNext()) {
					mRefreshLayout.setLoading(false);
					mRefreshLayout.setLoadingStatus(-1);
				}
			}
		});
		mRefreshLayout.setLoadOffset(2);

	}

	/**
	 * An empty keyword or missing coordinate runs no search; with a coordinate the dialog is then
	 * dismissed. If search() returns false the dialog is
	 * dismissed here; otherwise onSearchResult dismisses it.
	 */
	private void searchLocation(String keyword, LatLng latLng) {
		if (TextUtils.isEmpty(keyword) || latLng == null) {
			if (latLng != null) loadingDialog.dismiss();
			return;
		}
		if(!locationSearch.location(latLng.latitude, latLng.longitude).keyword(keyword).search()){
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onGpsStateChange(boolean on) {

	}

	private Runnable searchTask = new Runnable() {
		@Override
		public void run() {
			// The activity may be destroyed before the 300 ms delay runs out. onDestroy nulls
			// locationSearch, so this check stops the late search.
			if (locationSearch == null) return;
			searchLocation(keyword,currentLatLng);
		}
	};

	public static void start(Activity activity, LatLng latLng,String location) {
		Intent intent = new Intent(activity, SearchLocationActivity.class);
		intent.putExtra(EXTRA_LAT_LNG, latLng);
		intent.putExtra(EXTRA_LOCATION,location);
		activity.startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (locationSearch != null) {
			locationSearch.destroy();
			// Nulling the field is what the debounce task's null check relies on.
			locationSearch = null;
		}
	}

	@Override
	public void showLocation(PosInfo posInfo) {
		// Keeping the coordinate means later searches go straight to searchLocation instead of
		// locating again.
		currentLatLng = new LatLng(posInfo.lat, posInfo.lng);
		searchLocation(keyword, currentLatLng);
	}

	@Override
	public void showLocationError(String error) {
		Log.i(TAG, "showLocationError: " + error);
		loadingDialog.dismiss();
		Toast.makeText(this, R.string.get_loaction_wrong, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSearchResult(List<PosInfo> locations) {
		loadingDialog.dismiss();
		// Page 0 means a new search: results replace the list or, when empty or null, show the
		// no-data view. For later pages, a null result appends nothing and passes -1 when no more
		// pages remain.
		int currentPage = locationSearch.getCurrentPageNum();
		if (locationAdapter == null) {
			// Created lazily on the first result with an empty list, and given the location string
			// from the intent as the selected key.
			locationAdapter = new LocationChooseAdapter(this, new ArrayList<PosInfo>());
			listSearhLocation.setAdapter(locationAdapter);
			locationAdapter.setSelectedKey(initialLocation);
		}
		if(currentPage == 0){
			if (locations != null && locations.size() > 0) {
				searchNoData.setVisibility(View.GONE);
				locationAdapter.setItems(locations);
			} else {
				searchNoData.setVisibility(View.VISIBLE);
				locationAdapter.clearItems();
			}
			mRefreshLayout.setLoadingStatus(locationSearch.isHasMore() ? 2 : 1);
		}else{
			if (locations != null) {
				locationAdapter.appendItems(locations);
				mRefreshLayout.setLoadingStatus(locationSearch.isHasMore() ? 2 : 1);
			} else {
				mRefreshLayout.setLoadingStatus(locationSearch.isHasMore() ? 2 : -1);
			}
		}
		// Both indicators are stopped on every result, whichever gesture started the request.
		mRefreshLayout.setRefreshing(false);
		mRefreshLayout.setLoading(false);
	}
}
