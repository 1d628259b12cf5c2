/*
 * Fills the fields of a ShareBookNoticeAdapter.ViewHolder from one inflated row: each required
 * child view is found by id under the given row view, cast where a type is needed, and stored on
 * the holder. unbind nulls those six fields and the target reference, and a second call throws
 * IllegalStateException.
 */
package com.obdedex.com.noticecenter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obdedex.com.R;

public class ShareBookNoticeAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ShareBookNoticeAdapter.ViewHolder target;

  @UiThread
  public ShareBookNoticeAdapter$ViewHolder_ViewBinding(ShareBookNoticeAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // The row layout must contain every one of these ids; a missing one throws, with the quoted
    // field name in the message.
    target.mAvatar = Utils.findRequiredViewAsType(source, R.id.iv_user_avatar, "field 'mAvatar'", ImageView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.iv_user_name, "field 'mName'", TextView.class);
    target.mDetail = Utils.findRequiredViewAsType(source, R.id.text_detail, "field 'mDetail'", TextView.class);
    target.mTime = Utils.findRequiredViewAsType(source, R.id.tv_notice_time, "field 'mTime'", TextView.class);
    target.mImage = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'mImage'", ImageView.class);
    target.mSplitLine = Utils.findRequiredView(source, R.id.v_notice_split_line, "field 'mSplitLine'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ShareBookNoticeAdapter.ViewHolder target = this.target;
    // Clearing target first makes any later unbind on this object fail.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAvatar = null;
    target.mName = null;
    target.mDetail = null;
    target.mTime = null;
    target.mImage = null;
    target.mSplitLine = null;
  }
}
