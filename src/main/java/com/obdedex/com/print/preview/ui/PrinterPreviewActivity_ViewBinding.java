/*
 * Binds the eleven view fields of PrinterPreviewActivity by resource id and clears them again on
 * unbind. Each constructor looks the views up under a source view and fails on a missing id or a
 * wrong type. unbind sets the same fields to null, so the activity stops holding those views.
 */
package com.obdedex.com.print.preview.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obdedex.com.R;

public class PrinterPreviewActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterwards marks the binding as cleared.
   */
  private PrinterPreviewActivity target;

  @UiThread
  public PrinterPreviewActivity_ViewBinding(PrinterPreviewActivity target) {
    // Uses the window's decor view as the lookup root, so the activity's content must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PrinterPreviewActivity_ViewBinding(PrinterPreviewActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an IllegalStateException that names the field when the id is
    // absent or the view is not of the given class.
    target.mImageBack = Utils.findRequiredViewAsType(source, R.id.back, "field 'mImageBack'", ImageView.class);
    target.mTextEditbook = Utils.findRequiredViewAsType(source, R.id.tv_edit_book, "field 'mTextEditbook'", TextView.class);
    target.mTextOrder = Utils.findRequiredViewAsType(source, R.id.tv_order, "field 'mTextOrder'", TextView.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
    target.mTextPagerIndicator = Utils.findRequiredViewAsType(source, R.id.tv_pagerIndicator, "field 'mTextPagerIndicator'", TextView.class);
    target.mImageLeft = Utils.findRequiredViewAsType(source, R.id.iv_cover_left, "field 'mImageLeft'", ImageView.class);
    target.mLinearBody = Utils.findRequiredViewAsType(source, R.id.ll_body, "field 'mLinearBody'", LinearLayout.class);
    target.mImageBottom = Utils.findRequiredViewAsType(source, R.id.iv_cover_bottom, "field 'mImageBottom'", ImageView.class);
    // mLeftShadow and mPreviewBody are plain View fields, so only their presence is checked, not
    // their type.
    target.mLeftShadow = Utils.findRequiredView(source, R.id.mask_image, "field 'mLeftShadow'");
    target.mPreviewBody = Utils.findRequiredView(source, R.id.rl_cover_body, "field 'mPreviewBody'");
    target.mTvCutPrintTip = Utils.findRequiredViewAsType(source, R.id.tv_cutPrintTip, "field 'mTvCutPrintTip'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PrinterPreviewActivity target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageBack = null;
    target.mTextEditbook = null;
    target.mTextOrder = null;
    target.mViewPager = null;
    target.mTextPagerIndicator = null;
    target.mImageLeft = null;
    target.mLinearBody = null;
    target.mImageBottom = null;
    target.mLeftShadow = null;
    target.mPreviewBody = null;
    target.mTvCutPrintTip = null;
  }
}
