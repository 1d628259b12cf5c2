/*
 * Finds the fragment's swipe-refresh layout, list and empty view in the given root view and stores
 * them in its fields. unbind clears those fields again.
 */
package com.obdedex.com.myevents;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obdedex.com.R;

/**
 * Binds and clears the view fields of CardPicFragment (what Butterknife's processor writes; the build runs no processor).
 */
public class CardPicFragment_ViewBinding implements Unbinder {
  private CardPicFragment target;

  /**
   * The caller must pass a root view that already holds these three ids, or a lookup throws naming
   * the field.
   */
  @UiThread
  public CardPicFragment_ViewBinding(CardPicFragment target, View source) {
    this.target = target;
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecycleList = Utils.findRequiredViewAsType(source, R.id.recycle_list, "field 'mRecycleList'", RecyclerView.class);
    // The empty view is taken as a plain View, so no type check is made for it.
    target.mBookEmptyView = Utils.findRequiredView(source, R.id.book_empty_view, "field 'mBookEmptyView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CardPicFragment target = this.target;
    // target is nulled first, so a second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.mSwipeRefreshLayout = null;
    target.mRecycleList = null;
    target.mBookEmptyView = null;
  }
}
