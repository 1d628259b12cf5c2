/*
 * Binds SearchLongPageActivity's empty-result layout, results list, refresh layout and search box
 * to the views of its layout. One constructor takes the activity's own window and the other any
 * given root, and unbind later nulls all four fields.
 */
package com.obdedex.com.trend.view.activitys.longPage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obdedex.com.R;
import com.obdedex.com.trend.view.widget.SeachEditView;

/**
 * Sets the activity's bound fields from the given view and clears them on unbind.
 */
public class SearchLongPageActivity_ViewBinding implements Unbinder {
  private SearchLongPageActivity target;

  @UiThread
  public SearchLongPageActivity_ViewBinding(SearchLongPageActivity target) {
    // Passes the decor view as root, which finds the views only after the activity has set its
    // content view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchLongPageActivity_ViewBinding(SearchLongPageActivity target, View source) {
    this.target = target;

    // The empty-result view must be a RelativeLayout in the layout; another view type makes this
    // lookup throw.
    target.mEmptySearchLayout = Utils.findRequiredViewAsType(source, R.id.search_no_data, "field 'mEmptySearchLayout'", RelativeLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.mRefreshView = Utils.findRequiredViewAsType(source, R.id.swiperefresh_view, "field 'mRefreshView'", SwipeRefreshLayout.class);
    target.mSeachEditView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'mSeachEditView'", SeachEditView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchLongPageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled first, so calling unbind twice throws at the check above.
    this.target = null;

    target.mEmptySearchLayout = null;
    target.mRecyclerView = null;
    target.mRefreshView = null;
    target.mSeachEditView = null;
  }
}
