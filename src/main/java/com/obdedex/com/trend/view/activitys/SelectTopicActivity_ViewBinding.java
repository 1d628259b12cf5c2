/*
 * Fills SelectTopicActivity's toolbar, pull-to-refresh layout and recycler view from one root
 * view. unbind sets those three fields back to null, so the activity must not touch them
 * afterwards.
 */
package com.obdedex.com.trend.view.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obdedex.com.R;
import com.obdedex.com.trend.view.widget.ToolbarView;

/**
 * Sets the activity's bound fields from the given view and clears them on unbind.
 */
public class SelectTopicActivity_ViewBinding implements Unbinder {
  private SelectTopicActivity target;

  @UiThread
  public SelectTopicActivity_ViewBinding(SelectTopicActivity target) {
    // The root is the decor view, which holds the activity's layout only once setContentView has
    // run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SelectTopicActivity_ViewBinding(SelectTopicActivity target, View source) {
    this.target = target;

    target.mToolbarView = Utils.findRequiredViewAsType(source, R.id.toolbar_view, "field 'mToolbarView'", ToolbarView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swiperefresh_view, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectTopicActivity target = this.target;
    // target is cleared before the fields, so a second unbind call hits this check and throws
    // instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbarView = null;
    target.mSwipeRefreshLayout = null;
    target.mRecyclerView = null;
  }
}
