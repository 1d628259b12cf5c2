/*
 * Binds PurchasedPagesFragment's parent list, page grid and refresh layout from the inflated view
 * by id, reporting the named field if a view is missing or of the wrong type, and clears all three
 * on unbind.
 */
package com.obdedex.com.chargeTemplate;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obdedex.com.R;
import com.obdedex.com.common.widget.XSwipeRefreshLayout;

public class PurchasedPagesFragment_ViewBinding implements Unbinder {
  private PurchasedPagesFragment target;

  @UiThread
  public PurchasedPagesFragment_ViewBinding(PurchasedPagesFragment target, View source) {
    // Held only until unbind.
    this.target = target;

    target.mParentRv = Utils.findRequiredViewAsType(source, R.id.parent_rv, "field 'mParentRv'", RecyclerView.class);
    target.mChildRv = Utils.findRequiredViewAsType(source, R.id.child_gridview, "field 'mChildRv'", RecyclerView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshlayout, "field 'mSwipeRefreshLayout'", XSwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PurchasedPagesFragment target = this.target;
    // A second unbind throws, because target is set to null on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mParentRv = null;
    target.mChildRv = null;
    target.mSwipeRefreshLayout = null;
  }
}
