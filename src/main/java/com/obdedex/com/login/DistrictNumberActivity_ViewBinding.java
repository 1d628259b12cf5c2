/*
 * Binds DistrictNumberActivity's two @BindView fields by looking up their ids in a source view,
 * which is the window's decor view when only the activity is given. findRequiredViewAsType fails
 * when a view is missing or has the wrong type, and its message names the field. unbind nulls both
 * fields and works once; a second call throws IllegalStateException.
 */
package com.obdedex.com.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obdedex.com.R;

public class DistrictNumberActivity_ViewBinding implements Unbinder {
  private DistrictNumberActivity target;

  @UiThread
  public DistrictNumberActivity_ViewBinding(DistrictNumberActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DistrictNumberActivity_ViewBinding(DistrictNumberActivity target, View source) {
    this.target = target;

    target.imageBack = Utils.findRequiredViewAsType(source, R.id.image_back, "field 'imageBack'", ImageView.class);
    target.listLoginPre = Utils.findRequiredViewAsType(source, R.id.list_login_pre, "field 'listLoginPre'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DistrictNumberActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageBack = null;
    target.listLoginPre = null;
  }
}
