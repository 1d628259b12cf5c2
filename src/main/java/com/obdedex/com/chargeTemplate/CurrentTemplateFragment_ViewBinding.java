/*
 * Binds CurrentTemplateFragment's grid and refresh layout from the inflated view by id, failing
 * with the quoted field name if a view is missing or of the wrong type, and clears both fields on
 * unbind.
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

public class CurrentTemplateFragment_ViewBinding implements Unbinder {
  private CurrentTemplateFragment target;

  @UiThread
  public CurrentTemplateFragment_ViewBinding(CurrentTemplateFragment target, View source) {
    this.target = target;

    target.mPageRv = Utils.findRequiredViewAsType(source, R.id.child_gridview, "field 'mPageRv'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshlayout, "field 'mRefreshLayout'", XSwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CurrentTemplateFragment target = this.target;
    // Unbinding twice is rejected: target is nulled on the first call, so the second throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPageRv = null;
    target.mRefreshLayout = null;
  }
}
