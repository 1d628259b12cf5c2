/*
 * Connects the three @BindView fields of ListPicFragment to views in the inflated layout and
 * clears them again on unbind. The constructor looks each id up in the source view, and the
 * required lookups fail if a view is missing or has the wrong type.
 */
package com.obdedex.com.myevents;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obdedex.com.R;
import com.obdedex.com.common.widget.swiperefresh.SwipeRefreshView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ListPicFragment_ViewBinding implements Unbinder {
  private ListPicFragment target;

  @UiThread
  public ListPicFragment_ViewBinding(ListPicFragment target, View source) {
    this.target = target;

    target.mHeaderList = Utils.findRequiredViewAsType(source, R.id.headerList, "field 'mHeaderList'", StickyListHeadersListView.class);
    target.mBookEmptyView = Utils.findRequiredView(source, R.id.book_empty_view, "field 'mBookEmptyView'");
    target.mSwipeRefreshView = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshView'", SwipeRefreshView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ListPicFragment target = this.target;
    // unbind works once per binding; a second call finds target already null and throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the fragment's null checks detect that its views are gone.
    target.mHeaderList = null;
    target.mBookEmptyView = null;
    target.mSwipeRefreshView = null;
  }
}
