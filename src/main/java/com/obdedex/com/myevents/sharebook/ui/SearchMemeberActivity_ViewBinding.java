/*
 * Binds the search-member activity's views and click handlers to its fields by hand. The
 * constructor looks up each required view in the source tree and wires the clear and cancel
 * controls to `onViewClick` through debounced listeners. `unbind` reverses all of this once,
 * nulling the activity's view fields and detaching both click listeners.
 */
package com.obdedex.com.myevents.sharebook.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obdedex.com.R;
import com.obdedex.com.common.widget.swiperefresh.SwipeRefreshView;

public class SearchMemeberActivity_ViewBinding implements Unbinder {
  private SearchMemeberActivity target;

  /**
   * Kept so that `unbind` can remove the click listener it installed on this view.
   */
  private View viewImageClear;

  private View viewTextCancel;

  @UiThread
  public SearchMemeberActivity_ViewBinding(SearchMemeberActivity target) {
    // Binds against the window's decor view, so every view id is searched across the activity's
    // whole content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchMemeberActivity_ViewBinding(final SearchMemeberActivity target, View source) {
    this.target = target;

    View view;
    // `Utils.findRequiredViewAsType` throws if a view is absent or of the wrong type; the quoted
    // text names the field in that error.
    target.mListView = Utils.findRequiredViewAsType(source, R.id.list_find_mori, "field 'mListView'", ListView.class);
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.edit_search, "field 'mEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.image_clear, "field 'mClearView' and method 'onViewClick'");
    target.mClearView = view;
    viewImageClear = view;
    // `DebouncingOnClickListener` drops rapid repeat clicks before it forwards a click to
    // `onViewClick`.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.mRefreshView = Utils.findRequiredViewAsType(source, R.id.refreshlayout, "field 'mRefreshView'", SwipeRefreshView.class);
    view = Utils.findRequiredView(source, R.id.text_cancel, "field 'mCancelView' and method 'onViewClick'");
    target.mCancelView = view;
    viewTextCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.mEmptyView = Utils.findRequiredView(source, R.id.layout_no_result, "field 'mEmptyView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchMemeberActivity target = this.target;
    // A second `unbind` call throws, because `target` is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mEditText = null;
    target.mClearView = null;
    target.mRefreshView = null;
    target.mCancelView = null;
    target.mEmptyView = null;

    // Removing the listeners stops the views from holding references back to the activity through
    // the anonymous click handlers.
    viewImageClear.setOnClickListener(null);
    viewImageClear = null;
    viewTextCancel.setOnClickListener(null);
    viewTextCancel = null;
  }
}
