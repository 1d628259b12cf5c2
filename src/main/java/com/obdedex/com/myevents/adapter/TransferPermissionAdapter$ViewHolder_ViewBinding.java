/*
 * Connects TransferPermissionAdapter.ViewHolder to its row layout by looking up the avatar, check
 * mark, name and split line by id and assigning them to the holder. unbind clears those fields and
 * drops the holder.
 */
package com.obdedex.com.myevents.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obdedex.com.R;

public class TransferPermissionAdapter$ViewHolder_ViewBinding implements Unbinder {
  private TransferPermissionAdapter.ViewHolder target;

  @UiThread
  public TransferPermissionAdapter$ViewHolder_ViewBinding(TransferPermissionAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.mAvatar = Utils.findRequiredViewAsType(source, R.id.iv_member_avatar, "field 'mAvatar'", ImageView.class);
    target.mCheck = Utils.findRequiredViewAsType(source, R.id.iv_member_check, "field 'mCheck'", ImageView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.tv_member_name, "field 'mName'", TextView.class);
    // The split line is bound as a plain View, so no type check is made beyond finding it.
    target.mSplitLine = Utils.findRequiredView(source, R.id.v_member_split_line, "field 'mSplitLine'");
  }

  @Override
  @CallSuper
  public void unbind() {
    TransferPermissionAdapter.ViewHolder target = this.target;
    // Unbinding twice throws, so callers must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAvatar = null;
    target.mCheck = null;
    target.mName = null;
    target.mSplitLine = null;
  }
}
