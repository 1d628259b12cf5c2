/*
 * Binds the activity's list and refresh views by id into its fields; the one-argument constructor
 * looks them up from the window's decor view. Both views are required lookups. unbind nulls the
 * fields and clears target.
 */
package com.obdedex.com.myevents.sharebook.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obdedex.com.R;
import com.obdedex.com.common.widget.swiperefresh.SwipeRefreshView;

public class InvateMemberActivity_ViewBinding implements Unbinder {
  private InvateMemberActivity target;

  @UiThread
  public InvateMemberActivity_ViewBinding(InvateMemberActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InvateMemberActivity_ViewBinding(InvateMemberActivity target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.friendList, "field 'mListView'", ListView.class);
    target.mRefreshView = Utils.findRequiredViewAsType(source, R.id.refreshlayout, "field 'mRefreshView'", SwipeRefreshView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InvateMemberActivity target = this.target;
    // A second unbind finds target already null and throws, so bindings can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mRefreshView = null;
  }
}
