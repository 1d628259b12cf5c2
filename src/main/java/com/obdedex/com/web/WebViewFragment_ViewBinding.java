/*
 * Binds WebViewFragment's web view field on creation and clears it again in unbind.
 */
package com.obdedex.com.web;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obdedex.com.R;

/**
 * Binds WebViewFragment's web view.
 */
public class WebViewFragment_ViewBinding implements Unbinder {
  private WebViewFragment target;

  @UiThread
  public WebViewFragment_ViewBinding(WebViewFragment target, View source) {
    this.target = target;
    // Throws when the layout has no view with this id or it is not a MoriWebView.
    target.mMoriWebView = Utils.findRequiredViewAsType(source, R.id.mori_web_view, "field 'mMoriWebView'", MoriWebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WebViewFragment target = this.target;
    // A second unbind throws, because the target was cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.mMoriWebView = null;
  }
}
