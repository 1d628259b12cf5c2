/*
 * Fills five Button fields of a LoginActivity from views found by id under a source view, and
 * clears them again on unbind. The constructor must run first, and unbind nulls each field before
 * the stored target.
 */
package com.obdedex.com.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obdedex.com.R;

public class LoginActivity_ViewBinding<T extends LoginActivity> implements Unbinder {
  protected T target;

  @UiThread
  public LoginActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent under source or the view is not a Button, and the
    // quoted field name goes into that error.
    target.btnWeixin = Utils.findRequiredViewAsType(source, R.id.weixin, "field 'btnWeixin'", Button.class);
    target.btnWeibo = Utils.findRequiredViewAsType(source, R.id.weibo, "field 'btnWeibo'", Button.class);
    target.btnfacebook = Utils.findRequiredViewAsType(source, R.id.facebook, "field 'btnfacebook'", Button.class);
    target.btnQQ = Utils.findRequiredViewAsType(source, R.id.QQ, "field 'btnQQ'", Button.class);
    target.btntuite = Utils.findRequiredViewAsType(source, R.id.tuite, "field 'btntuite'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.btnWeixin = null;
    target.btnWeibo = null;
    target.btnfacebook = null;
    target.btnQQ = null;
    target.btntuite = null;

    this.target = null;
  }
}
