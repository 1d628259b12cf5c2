/*
 * Fills a SearchTrendProjectActivity's four view fields from a layout and clears them again on
 * unbind. The one-argument constructor reads the views from the activity window's decor view, so
 * the content view must already be set. The two-argument form accepts any root view. Each field is
 * looked up through Butter Knife's Utils by id and by expected type, and the quoted text names the
 * field.
 */
package com.obdedex.com.trend.view.activitys.splitPage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obdedex.com.R;
import com.obdedex.com.trend.view.widget.SeachEditView;
import com.obdedex.com.trend.view.widget.SelectedCountBottomView;

/**
 * Sets the activity's bound fields from the given view and clears them on unbind.
 */
public class SearchTrendProjectActivity_ViewBinding implements Unbinder {
  private SearchTrendProjectActivity target;

  @UiThread
  public SearchTrendProjectActivity_ViewBinding(SearchTrendProjectActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchTrendProjectActivity_ViewBinding(SearchTrendProjectActivity target, View source) {
    this.target = target;

    // Each id must exist under source with the stated type, so a missing or mismatched view fails
    // here in the constructor rather than at first use.
    target.mSeachEditView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'mSeachEditView'", SeachEditView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.mSelectedCountBottomView = Utils.findRequiredViewAsType(source, R.id.select_count_view, "field 'mSelectedCountBottomView'", SelectedCountBottomView.class);
    target.mRefreshView = Utils.findRequiredViewAsType(source, R.id.swiperefresh_view, "field 'mRefreshView'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchTrendProjectActivity target = this.target;
    // A second unbind throws instead of quietly clearing an already released target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding drops its reference to the activity before the fields are nulled, so any later
    // unbind sees the cleared state.
    this.target = null;

    target.mSeachEditView = null;
    target.mRecyclerView = null;
    target.mSelectedCountBottomView = null;
    target.mRefreshView = null;
  }
}
