/*
 * Fills MarketFragment's three view fields from the inflated layout and clears them again. Each
 * lookup fails if its id is missing or has the wrong type. unbind nulls the fields and may run
 * only once.
 */
package com.obdedex.com.store.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obdedex.com.R;
import com.obdedex.com.common.widget.MyTabLayout;
import com.obdedex.com.common.widget.MyViewPager;

public class MarketFragment_ViewBinding implements Unbinder {
	private MarketFragment target;

	@UiThread
	public MarketFragment_ViewBinding(MarketFragment target, View source) {
		this.target = target;

		target.mAddPageTabLayout = Utils.findRequiredViewAsType(source, R.id.addPage_tabLayout, "field 'mAddPageTabLayout'", MyTabLayout.class);
		target.mAddpageViewPager = Utils.findRequiredViewAsType(source, R.id.addpage_viewpager, "field 'mAddpageViewPager'", MyViewPager.class);
		target.mLayoutTitle = Utils.findRequiredViewAsType(source, R.id.layout_title, "field 'mLayoutTitle'", FrameLayout.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		MarketFragment target = this.target;
		// A second unbind throws, because the first one already cleared target.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mAddPageTabLayout = null;
		target.mAddpageViewPager = null;
		target.mLayoutTitle = null;
	}
}
