/*
 * Connects TransferPermissionActivity to its layout: it assigns the refresh layout and the member
 * list to the activity's fields, and routes taps on the back and confirm views to onViewClicked.
 * Listeners are debounced, so repeated quick taps are collapsed. unbind undoes every step, nulls
 * its references, and can run only once.
 */
package com.obdedex.com.myevents.sharebook.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obdedex.com.R;

public class TransferPermissionActivity_ViewBinding implements Unbinder {
  private TransferPermissionActivity target;

  private View backView;

  private View confirmView;

  @UiThread
  public TransferPermissionActivity_ViewBinding(TransferPermissionActivity target) {
    // With no explicit source, views are looked up from the window's decor view, that is the whole
    // activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TransferPermissionActivity_ViewBinding(final TransferPermissionActivity target,
      View source) {
    this.target = target;

    View view;
    // The required lookups throw if an id is missing or has the wrong type, so a layout change
    // fails at bind time rather than later with a null field.
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_member_list, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
    // Kept so that unbind can remove the click listener again.
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_confirm, "method 'onViewClicked'");
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TransferPermissionActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRefreshLayout = null;
    target.mRecyclerView = null;

    backView.setOnClickListener(null);
    backView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;
  }
}
