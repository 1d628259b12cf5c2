/*
 * Binds the views of TrendPostActivity for Butter Knife. These include the toolbar, text editor,
 * character counters, location label, event view, privacy label, image list and several buttons
 * and markers. The constructor assigns each found view to the activity's fields. unbind() nulls
 * them all and detaches the target, so a binding is used once.
 */
package com.obdedex.com.trend.view.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obdedex.com.R;
import com.obdedex.com.trend.view.activitys.splitPage.SelectPageTrendView;
import com.obdedex.com.trend.view.widget.ToolbarView;
import com.obdedex.com.trend.view.widget.TrendEditText;
import com.obdedex.com.trend.view.widget.TrendEventView;

public class TrendPostActivity_ViewBinding implements Unbinder {
  private TrendPostActivity target;

  @UiThread
  public TrendPostActivity_ViewBinding(TrendPostActivity target) {
    // Uses the activity window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TrendPostActivity_ViewBinding(TrendPostActivity target, View source) {
    this.target = target;

    // Each lookup fails when the id is missing or the view is not of the given class, with the
    // quoted field name in the message.
    target.mToolbarView = Utils.findRequiredViewAsType(source, R.id.toolbar_view, "field 'mToolbarView'", ToolbarView.class);
    target.mTrendEditText = Utils.findRequiredViewAsType(source, R.id.trend_edit_text, "field 'mTrendEditText'", TrendEditText.class);
    target.mInputNum = Utils.findRequiredViewAsType(source, R.id.input_num, "field 'mInputNum'", TextView.class);
    target.mTotalNum = Utils.findRequiredViewAsType(source, R.id.total_num, "field 'mTotalNum'", TextView.class);
    target.mLocationTv = Utils.findRequiredViewAsType(source, R.id.location_tv, "field 'mLocationTv'", TextView.class);
    // Views bound through findRequiredView have no type check and are stored as plain View.
    target.mBtnClearLocation = Utils.findRequiredView(source, R.id.btn_clear_location, "field 'mBtnClearLocation'");
    target.mTrendEventView = Utils.findRequiredViewAsType(source, R.id.trend_event_view, "field 'mTrendEventView'", TrendEventView.class);
    target.text_privacy = Utils.findRequiredViewAsType(source, R.id.text_privacy, "field 'text_privacy'", TextView.class);
    target.mImageListView = Utils.findRequiredViewAsType(source, R.id.select_page_trendview, "field 'mImageListView'", SelectPageTrendView.class);
    target.mBtnSelectImage = Utils.findRequiredView(source, R.id.select_image, "field 'mBtnSelectImage'");
    target.mImageRend = Utils.findRequiredView(source, R.id.trend_image_red, "field 'mImageRend'");
    target.mBtnSelectPage = Utils.findRequiredView(source, R.id.select_page, "field 'mBtnSelectPage'");
    target.redPrivate = Utils.findRequiredView(source, R.id.view_red_private, "field 'redPrivate'");
  }

  @Override
  @CallSuper
  public void unbind() {
    TrendPostActivity target = this.target;
    // Clearing twice is rejected, because the target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is reset here, so the activity holds no view references
    // after unbinding.
    target.mToolbarView = null;
    target.mTrendEditText = null;
    target.mInputNum = null;
    target.mTotalNum = null;
    target.mLocationTv = null;
    target.mBtnClearLocation = null;
    target.mTrendEventView = null;
    target.text_privacy = null;
    target.mImageListView = null;
    target.mBtnSelectImage = null;
    target.mImageRend = null;
    target.mBtnSelectPage = null;
    target.redPrivate = null;
  }
}
