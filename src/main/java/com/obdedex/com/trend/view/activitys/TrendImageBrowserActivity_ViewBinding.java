/*
 * Looks up TrendImageBrowserActivity's image pager and its two counter texts under one root. It
 * keeps the activity as target until unbind nulls those fields.
 */
package com.obdedex.com.trend.view.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obdedex.com.R;

/**
 * Sets the activity's bound fields from the given view and clears them on unbind.
 */
public class TrendImageBrowserActivity_ViewBinding implements Unbinder {
  private TrendImageBrowserActivity target;

  @UiThread
  public TrendImageBrowserActivity_ViewBinding(TrendImageBrowserActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TrendImageBrowserActivity_ViewBinding(TrendImageBrowserActivity target, View source) {
    this.target = target;

    // Throws here if the layout lacks the id or the view is not a ViewPager; the quoted
    // description appears in the message.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
    target.mPageIndexView = Utils.findRequiredViewAsType(source, R.id.page_index, "field 'mPageIndexView'", TextView.class);
    target.mImageCountView = Utils.findRequiredViewAsType(source, R.id.image_count, "field 'mImageCountView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TrendImageBrowserActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping target first makes any later unbind fail at the check above.
    this.target = null;

    target.mViewPager = null;
    target.mPageIndexView = null;
    target.mImageCountView = null;
  }
}
