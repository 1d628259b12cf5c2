/*
 * Finds the bottom toolbar, tip view, delete button and unselect button of a PurchasedFontFragment
 * inside the given root view and writes them into the fragment's fields. unbind nulls them again
 * and may run only once per binding.
 */
package com.obdedex.com.store.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obdedex.com.R;

public class PurchasedFontFragment_ViewBinding implements Unbinder {
  private PurchasedFontFragment target;

  @UiThread
  public PurchasedFontFragment_ViewBinding(PurchasedFontFragment target, View source) {
    this.target = target;

    target.mToolbarLayout = Utils.findRequiredView(source, R.id.bottom_tool_bar, "field 'mToolbarLayout'");
    target.mTipView = Utils.findRequiredView(source, R.id.tip_view, "field 'mTipView'");
    // Only the delete button is checked against a type, TextView, because the fragment calls
    // setText on it; the others are plain View fields.
    target.mDeleteButton = Utils.findRequiredViewAsType(source, R.id.delete_btn, "field 'mDeleteButton'", TextView.class);
    target.mUnselectButton = Utils.findRequiredView(source, R.id.res_unselect, "field 'mUnselectButton'");
  }

  @CallSuper
  @Override
  public void unbind() {
    PurchasedFontFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbarLayout = null;
    target.mTipView = null;
    target.mDeleteButton = null;
    target.mUnselectButton = null;
  }
}
