/*
 * Shows a tabbed store pager whose tab pages arrive through a callback rather than being built
 * here. newInstance packs purpose, category and sub-type into the arguments, and initView reads
 * them back to build a StoreHomeAdapter with this fragment as its HomeCallback. When onDataLoaded
 * is called back, the fragments and tab types are wired into a non-swipeable pager, and each tab
 * is coloured by its position. onDetach cancels the home adapter.
 */
package com.obdedex.com.store.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.obdedex.com.R;
import com.obdedex.com.common.fragment.BaseFragment;
import com.obdedex.com.common.widget.MyTabLayout;
import com.obdedex.com.common.widget.MyViewPager;
import com.obdedex.com.store.adapter.StorePagerAdapter2;
import com.obdedex.com.store.home.StoreHomeAdapter;
import com.obdedex.com.store.model.StoreHomeTypeModel;
import com.obdedex.com.util.StatUtil;

import java.util.List;

public class MarketFragment extends BaseFragment implements StoreHomeAdapter.HomeCallback{

	@BindView(R.id.addPage_tabLayout)
	MyTabLayout mAddPageTabLayout;
	@BindView(R.id.addpage_viewpager)
	MyViewPager mAddpageViewPager;
	@BindView(R.id.layout_title)
	FrameLayout mLayoutTitle;

	/**
	 * Paired with tabBackgrounds by index: tab i uses entry i % length of both arrays, so both
	 * arrays must keep the same length (seven here) to stay matched.
	 */
	int[] tabColors = new int[]{
			-8475717,
			-4989029,
			-338073,
			-6497554,
			-7940394,
			-152147,
			-475502
	};

	int[] tabBackgrounds = new int[]{
			R.drawable.bg_store_item1,
			R.drawable.bg_store_item2,
			R.drawable.bg_store_item3,
			R.drawable.bg_store_item4,
			R.drawable.bg_store_item5,
			R.drawable.bg_store_item6,
			R.drawable.bg_store_item7
	};

	@Override
	protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
		return inflater.inflate(R.layout.activity_market_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	/**
	 * Purpose is always stored as 1 here. The keys must match those read in loadArguments.
	 */
	public static MarketFragment newInstance(String cate, String subType) {
		MarketFragment fragment = new MarketFragment();

		Bundle args = new Bundle();
		args.putInt("purpose", 1);
		args.putString("cate", cate);
		args.putString("sub_type", subType);
		fragment.setArguments(args);
		return fragment;
	}

	private StoreHomeAdapter homeAdapter;
	private int purpose;
	private String cate;
	private String subType;

	/**
	 * Requires arguments set by newInstance; without them args is null and the first get call
	 * throws.
	 */
	private void loadArguments() {
		Bundle args = getArguments();
		purpose = args.getInt("purpose");
		cate = args.getString("cate");
		subType = args.getString("sub_type");
	}

	@Override
	protected void initView() {
		loadArguments();
		// Arguments are loaded first because the adapter constructor needs subType, cate and
		// purpose.
		homeAdapter = new StoreHomeAdapter(getContext(), this, subType, cate, purpose);

	}

	StorePagerAdapter2 pagerAdapter;
	/**
	 * Only -1, meaning restyle every tab, does anything; any other position is ignored. Resources
	 * need an attached context, so it returns early without one. For example, tab 8 gets index 8 %
	 * 7 = 1, giving the second colour and bg_store_item2.
	 */
	protected void updateTabStyles(int curPosition) {
		if (getContext() == null) {
			return;
		}
		if (curPosition == -1) {
			for (int i = 0, count = mAddPageTabLayout.getTabCount(); i < count; i++) {
				int index = i % tabBackgrounds.length;
				// The custom tab view must be a ViewGroup with a TextView at child 0 and an
				// ImageView at child 1. Tabs without a custom view are skipped.
				ViewGroup view = (ViewGroup) mAddPageTabLayout.getTabAt(i).getCustomView();
				if (view != null) {
					TextView textView = (TextView) view.getChildAt(0);
					ImageView imageView = (ImageView) view.getChildAt(1);
					imageView.setColorFilter(tabColors[index]);
					textView.setBackground(ResourcesCompat.getDrawable(getContext().getResources(), tabBackgrounds[index], null));
				}
			}
		}
	}


	@Override
	public void onDataLoaded(List<StoreHomeTypeModel> types, List<BaseFragment> fragments) {
		// A new pager adapter replaces any previous one each time data is delivered.
		pagerAdapter = new StorePagerAdapter2(getChildFragmentManager(), subType, purpose, cate, fragments, types);
		mAddpageViewPager.setAdapter(pagerAdapter);
		// setupWithViewPager rebuilds the tabs from the adapter, so the styling call must come
		// after it.
		mAddPageTabLayout.setupWithViewPager(mAddpageViewPager);
		mAddpageViewPager.setOffscreenPageLimit(3);
		// With swiping disabled, the page changes only through the tabs. Three pages on each side
		// stay alive.
		mAddpageViewPager.setScrollable(false);
		updateTabStyles(-1);
	}

	@Override
	public void onTemplateCenter() {
		mLayoutTitle.setVisibility(View.GONE);
	}

	@Override
	public void onDetach() {
		if (homeAdapter != null) {
			homeAdapter.cancel();
		}
		super.onDetach();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The event is tracked when the fragment becomes visible and either the pager is not bound
		// yet or the first page is showing.
		if (isVisibleToUser && (mAddpageViewPager == null || mAddpageViewPager.getCurrentItem() == 0)) {
			StatUtil.trackEvent(null, "EVENT_CLICK_PRINT_DETAIL",
					"source", "store");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
