/*
 * Binds the refresh layout and member list fields, and wires the back and confirm views to
 * onViewClicked through DebouncingOnClickListener. That listener drops rapid repeat clicks. The
 * two views are kept in fields so unbind can detach their listeners. The one-argument constructor
 * uses the window's decor view as the lookup root.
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

public class RemoveMemberActivity_ViewBinding implements Unbinder {
  private RemoveMemberActivity target;

  private View backView;

  private View confirmView;

  @UiThread
  public RemoveMemberActivity_ViewBinding(RemoveMemberActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RemoveMemberActivity_ViewBinding(final RemoveMemberActivity target, View source) {
    this.target = target;

    View view;
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_member_list, "field 'mRecyclerView'", RecyclerView.class);
    // Both views are looked up as required and route their clicks to the same onViewClicked, which
    // tells them apart by view id.
    view = Utils.findRequiredView(source, R.id.iv_remove_back, "method 'onViewClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_remove_confirm, "method 'onViewClicked'");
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
    RemoveMemberActivity target = this.target;
    // A second unbind finds target already null and throws, so bindings can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRefreshLayout = null;
    target.mRecyclerView = null;

    // Removing the click listeners stops taps from reaching the activity after unbinding; the view
    // references are then dropped.
    backView.setOnClickListener(null);
    backView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;
  }
}
