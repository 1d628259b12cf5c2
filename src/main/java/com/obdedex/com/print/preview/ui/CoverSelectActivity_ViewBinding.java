/*
 * Binds CoverSelectActivity's annotated view fields to views found by id in a source view, and
 * nulls them again on unbind.
 */
package com.obdedex.com.print.preview.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obdedex.com.R;

public class CoverSelectActivity_ViewBinding implements Unbinder {
  private CoverSelectActivity target;

  @UiThread
  public CoverSelectActivity_ViewBinding(CoverSelectActivity target) {
    // Uses the window's decor view as the source, so the activity's content view must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CoverSelectActivity_ViewBinding(CoverSelectActivity target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is absent or the view has a different type.
    target.mImageCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'mImageCover'", ImageView.class);
    target.mImageBottom = Utils.findRequiredViewAsType(source, R.id.iv_cover_bottom, "field 'mImageBottom'", ImageView.class);
    target.mImageBack = Utils.findRequiredViewAsType(source, R.id.back, "field 'mImageBack'", ImageView.class);
    target.mLinearSelect = Utils.findRequiredViewAsType(source, R.id.ll_select, "field 'mLinearSelect'", LinearLayout.class);
    target.mImageShadow = Utils.findRequiredViewAsType(source, R.id.iv_cover_shadow, "field 'mImageShadow'", ImageView.class);
    target.mCoverBody = Utils.findRequiredView(source, R.id.rl_cover_body, "field 'mCoverBody'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CoverSelectActivity target = this.target;
    // A second unbind throws; the target reference is released before the fields are cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageCover = null;
    target.mImageBottom = null;
    target.mImageBack = null;
    target.mLinearSelect = null;
    target.mImageShadow = null;
    target.mCoverBody = null;
  }
}
