/*
 * Binds and clears the list and search views of TrendLocationChooseActivity for Butter Knife. The
 * constructor looks each view up by id and assigns it to the activity's fields. unbind() sets the
 * fields back to null.
 */
package com.obdedex.com.trend.view.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obdedex.com.R;

public class TrendLocationChooseActivity_ViewBinding implements Unbinder {
  private TrendLocationChooseActivity target;

  @UiThread
  public TrendLocationChooseActivity_ViewBinding(TrendLocationChooseActivity target) {
    // With no view given, the window's decor view is used as the root for lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TrendLocationChooseActivity_ViewBinding(TrendLocationChooseActivity target, View source) {
    this.target = target;

    // Fails if the id is absent or of the wrong type, using the quoted field name in the error.
    target.mListLocation = Utils.findRequiredViewAsType(source, R.id.list_location, "field 'mListLocation'", ListView.class);
    target.layoutSearch = Utils.findRequiredViewAsType(source, R.id.layout_search, "field 'layoutSearch'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TrendLocationChooseActivity target = this.target;
    // A binding can be cleared only once, and a second unbind() throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListLocation = null;
    target.layoutSearch = null;
  }
}
