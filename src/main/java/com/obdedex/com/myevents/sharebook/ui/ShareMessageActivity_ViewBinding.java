/*
 * Binds the share-message activity's list and refresh view to its fields and routes the back
 * button to `onViewClicked` through a debounced listener. `unbind` may be called once: it nulls
 * both fields and removes the back button's listener.
 */
package com.obdedex.com.myevents.sharebook.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obdedex.com.R;
import com.obdedex.com.common.widget.swiperefresh.SwipeRefreshView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ShareMessageActivity_ViewBinding implements Unbinder {
  private ShareMessageActivity target;

  /**
   * Kept only so that `unbind` can detach the back button's listener.
   */
  private View viewIvBack;

  @UiThread
  public ShareMessageActivity_ViewBinding(ShareMessageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShareMessageActivity_ViewBinding(final ShareMessageActivity target, View source) {
    this.target = target;

    View view;
    target.mListView = Utils.findRequiredViewAsType(source, R.id.header_list_view, "field 'mListView'", StickyListHeadersListView.class);
    target.mSwipeRefreshView = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_view, "field 'mSwipeRefreshView'", SwipeRefreshView.class);
    // The back button is required for its click handler but is not stored on the activity.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
    viewIvBack = view;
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
    ShareMessageActivity target = this.target;
    // A second call throws, because `target` was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mSwipeRefreshView = null;

    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
  }
}
