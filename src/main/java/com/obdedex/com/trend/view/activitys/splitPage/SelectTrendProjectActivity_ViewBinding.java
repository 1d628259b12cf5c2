/*
 * Binds the five view fields of SelectTrendProjectActivity by id and clears them again, in
 * ButterKnife's Unbinder form. The one-argument constructor searches the window's decor view, and
 * the other searches whatever root it is given. Each lookup throws if the id is missing or the
 * view has another type, and the message names the field.
 */
package com.obdedex.com.trend.view.activitys.splitPage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obdedex.com.R;
import com.obdedex.com.trend.view.widget.SeachEditView;
import com.obdedex.com.trend.view.widget.SelectedCountBottomView;
import com.obdedex.com.trend.view.widget.ToolbarView;

public class SelectTrendProjectActivity_ViewBinding implements Unbinder {
  private SelectTrendProjectActivity target;

  @UiThread
  public SelectTrendProjectActivity_ViewBinding(SelectTrendProjectActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SelectTrendProjectActivity_ViewBinding(SelectTrendProjectActivity target, View source) {
    this.target = target;

    target.mRefreshView = Utils.findRequiredViewAsType(source, R.id.swiperefresh_view, "field 'mRefreshView'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.mToolbarView = Utils.findRequiredViewAsType(source, R.id.toolbar_view, "field 'mToolbarView'", ToolbarView.class);
    target.mSelectedCountBottomView = Utils.findRequiredViewAsType(source, R.id.select_count_view, "field 'mSelectedCountBottomView'", SelectedCountBottomView.class);
    target.mSeachEditView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'mSeachEditView'", SeachEditView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectTrendProjectActivity target = this.target;
    // unbind works once: target is nulled before the fields are cleared, so a second call throws
    // rather than touching a detached activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRefreshView = null;
    target.mRecyclerView = null;
    target.mToolbarView = null;
    target.mSelectedCountBottomView = null;
    target.mSeachEditView = null;
  }
}
