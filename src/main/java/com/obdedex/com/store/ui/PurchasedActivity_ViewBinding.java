/*
 * Looks up the tab layout, view pager and manager toggle of a PurchasedActivity inside a root view
 * and writes them into the activity's fields, then nulls them again on unbind. The one-argument
 * constructor uses the window's decor view as that root, so the activity's content must already be
 * set when it runs.
 */
package com.obdedex.com.store.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obdedex.com.R;
import com.obdedex.com.common.widget.MyTabLayout;

public class PurchasedActivity_ViewBinding implements Unbinder {
  private PurchasedActivity target;

  @UiThread
  public PurchasedActivity_ViewBinding(PurchasedActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PurchasedActivity_ViewBinding(PurchasedActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field, when the id is absent or the view has
    // another type, so a layout mismatch fails here instead of surfacing later as a null.
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.purchased_tabLayout, "field 'mTabLayout'", MyTabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.purchased_ViewPager, "field 'mViewPager'", ViewPager.class);
    target.mManagerButton = Utils.findRequiredViewAsType(source, R.id.text_choose, "field 'mManagerButton'", CompoundButton.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    PurchasedActivity target = this.target;
    // Clearing target first makes a second unbind throw rather than silently touching an activity
    // this binding no longer holds.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabLayout = null;
    target.mViewPager = null;
    target.mManagerButton = null;
  }
}
