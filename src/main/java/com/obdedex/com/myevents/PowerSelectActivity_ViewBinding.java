/*
 * Binds PowerSelectActivity's mPowerLayout to the power_layout view and releases it in unbind. The
 * lookup throws if that id is missing or the view isn't a ViewGroup. Calling unbind a second time
 * throws, because target is nulled on the first call.
 */
package com.obdedex.com.myevents;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obdedex.com.R;

public class PowerSelectActivity_ViewBinding implements Unbinder {
  private PowerSelectActivity target;

  @UiThread
  public PowerSelectActivity_ViewBinding(PowerSelectActivity target) {
    // The decor view is the root, so the activity's layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PowerSelectActivity_ViewBinding(PowerSelectActivity target, View source) {
    this.target = target;

    target.mPowerLayout = Utils.findRequiredViewAsType(source, R.id.power_layout, "field 'mPowerLayout'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PowerSelectActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPowerLayout = null;
  }
}
