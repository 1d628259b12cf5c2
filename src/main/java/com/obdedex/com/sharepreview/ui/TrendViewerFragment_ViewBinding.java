/*
 * Sets TrendViewerFragment's mEmptyView from the view whose id is empty_view and clears it again
 * on unbind.
 */
package com.obdedex.com.sharepreview.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obdedex.com.R;

public class TrendViewerFragment_ViewBinding implements Unbinder {
  private TrendViewerFragment target;

  @UiThread
  public TrendViewerFragment_ViewBinding(TrendViewerFragment target, View source) {
    this.target = target;

    target.mEmptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    TrendViewerFragment target = this.target;
    // A second unbind throws IllegalStateException because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmptyView = null;
  }
}
