/*
 * Connects RemoveMemberAdapter.ViewHolder to its row layout: the constructor looks up four views
 * by id and assigns them to the holder's fields, and unbind clears them so the holder no longer
 * references the views.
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

public class RemoveMemberAdapter$ViewHolder_ViewBinding implements Unbinder {
  private RemoveMemberAdapter.ViewHolder target;

  @UiThread
  public RemoveMemberAdapter$ViewHolder_ViewBinding(RemoveMemberAdapter.ViewHolder target, View source) {
    this.target = target;

    // ButterKnife throws if the id is absent or the view is not of the given class; the string
    // names the field in that error.
    target.mSelect = Utils.findRequiredViewAsType(source, R.id.iv_member_select, "field 'mSelect'", ImageView.class);
    target.mAvatar = Utils.findRequiredViewAsType(source, R.id.iv_member_avatar, "field 'mAvatar'", ImageView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.tv_member_name, "field 'mName'", TextView.class);
    target.mSplitLine = Utils.findRequiredView(source, R.id.v_member_split_line, "field 'mSplitLine'");
  }

  @Override
  @CallSuper
  public void unbind() {
    RemoveMemberAdapter.ViewHolder target = this.target;
    // A second unbind call throws instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSelect = null;
    target.mAvatar = null;
    target.mName = null;
    target.mSplitLine = null;
  }
}
