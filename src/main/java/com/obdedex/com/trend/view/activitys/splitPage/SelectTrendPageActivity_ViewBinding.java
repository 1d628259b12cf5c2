/*
 * Binds a SelectTrendPageActivity's three view fields the same way: the toolbar, the list and the
 * selected-count bar. The one-argument constructor takes its views from the activity window's
 * decor view, so setContentView must have run first. unbind nulls the target before the fields and
 * throws IllegalStateException if it is called again.
 */
package com.obdedex.com.trend.view.activitys.splitPage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obdedex.com.R;
import com.obdedex.com.trend.view.widget.SelectedCountBottomView;
import com.obdedex.com.trend.view.widget.ToolbarView;

/**
 * Sets the activity's bound fields from the given view and clears them on unbind.
 */
public class SelectTrendPageActivity_ViewBinding implements Unbinder {
  private SelectTrendPageActivity target;

  @UiThread
  public SelectTrendPageActivity_ViewBinding(SelectTrendPageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SelectTrendPageActivity_ViewBinding(SelectTrendPageActivity target, View source) {
    this.target = target;

    // Each id must be present under source with this type, so a missing or mismatched view fails
    // here in the constructor, not later.
    target.mToolbarView = Utils.findRequiredViewAsType(source, R.id.toolbar_view, "field 'mToolbarView'", ToolbarView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.mSelectedCountBottomView = Utils.findRequiredViewAsType(source, R.id.select_count_view, "field 'mSelectedCountBottomView'", SelectedCountBottomView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectTrendPageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbarView = null;
    target.mRecyclerView = null;
    target.mSelectedCountBottomView = null;
  }
}
