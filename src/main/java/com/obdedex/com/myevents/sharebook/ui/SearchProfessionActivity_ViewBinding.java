/*
 * Binds the profession-search activity's views to its fields and routes the search, clear and
 * cancel controls to `onViewClicked`. The constructor looks up four required views of fixed types
 * plus three click targets, each wrapped in a debounced listener. `unbind` can run only once; it
 * nulls the activity fields and removes each listener it added.
 */
package com.obdedex.com.myevents.sharebook.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obdedex.com.R;
import com.obdedex.com.common.widget.swiperefresh.SwipeRefreshView;

public class SearchProfessionActivity_ViewBinding implements Unbinder {
  private SearchProfessionActivity target;

  /**
   * The three click targets are kept only so that `unbind` can detach their listeners.
   */
  private View viewImageSearch;

  private View viewImageClear;

  private View viewTextCancel;

  @UiThread
  public SearchProfessionActivity_ViewBinding(SearchProfessionActivity target) {
    // Uses the window's decor view as the root for every id lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchProfessionActivity_ViewBinding(final SearchProfessionActivity target,
      View source) {
    this.target = target;

    View view;
    target.mSearchEdit = Utils.findRequiredViewAsType(source, R.id.edit_search, "field 'mSearchEdit'", EditText.class);
    target.mSearchList = Utils.findRequiredViewAsType(source, R.id.list_search_location, "field 'mSearchList'", ListView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshlayout, "field 'mRefreshLayout'", SwipeRefreshView.class);
    target.mSearchNoData = Utils.findRequiredViewAsType(source, R.id.search_no_data, "field 'mSearchNoData'", RelativeLayout.class);
    // These views are required only for their click handling and are not stored on the activity.
    view = Utils.findRequiredView(source, R.id.image_search, "method 'onViewClicked'");
    viewImageSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.image_clear, "method 'onViewClicked'");
    viewImageClear = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_cancel, "method 'onViewClicked'");
    viewTextCancel = view;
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
    SearchProfessionActivity target = this.target;
    // Clearing `target` first makes any repeat call fail fast with this exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSearchEdit = null;
    target.mSearchList = null;
    target.mRefreshLayout = null;
    target.mSearchNoData = null;

    // The listeners are removed so the views stop referring back to the activity.
    viewImageSearch.setOnClickListener(null);
    viewImageSearch = null;
    viewImageClear.setOnClickListener(null);
    viewImageClear = null;
    viewTextCancel.setOnClickListener(null);
    viewTextCancel = null;
  }
}
