/*
 * Connects ShareBookNoticeActivity to its layout: the constructor finds the list, refresh view,
 * no-network view and empty view by id and stores them in the activity's fields, and routes
 * back-button clicks to onViewClicked through a DebouncingOnClickListener, which drops rapid
 * repeat clicks. unbind reverses this, clearing those fields and the click listener, and may run
 * only once.
 */
package com.obdedex.com.noticecenter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obdedex.com.R;
import com.obdedex.com.common.widget.swiperefresh.SwipeRefreshView;

public class ShareBookNoticeActivity_ViewBinding implements Unbinder {
  private ShareBookNoticeActivity target;

  private View backView;

  @UiThread
  public ShareBookNoticeActivity_ViewBinding(ShareBookNoticeActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShareBookNoticeActivity_ViewBinding(final ShareBookNoticeActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws, naming the quoted field or method, when the id is missing from
    // the layout.
    target.mListView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'mListView'", ListView.class);
    target.mSwipeRefreshView = Utils.findRequiredViewAsType(source, R.id.swiperefresh_view, "field 'mSwipeRefreshView'", SwipeRefreshView.class);
    target.mNoNetworkView = Utils.findRequiredView(source, R.id.no_network_view, "field 'mNoNetworkView'");
    target.mEmptyView = Utils.findRequiredView(source, R.id.share_book_empty_view, "field 'mEmptyView'");
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
    backView = view;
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
    ShareBookNoticeActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mSwipeRefreshView = null;
    target.mNoNetworkView = null;
    target.mEmptyView = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
