/*
 * Connects ShareMessageAdapter.ViewHolder to its row layout. Four views are found by id and
 * assigned to the holder, and the avatar also gets a click listener that calls onViewClick. unbind
 * reverses both steps, clearing the fields and removing that listener.
 */
package com.obdedex.com.myevents.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obdedex.com.R;

public class ShareMessageAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ShareMessageAdapter.ViewHolder target;

  /**
   * Kept so unbind can detach the click listener after the holder reference is cleared.
   */
  private View avatarView;

  @UiThread
  public ShareMessageAdapter$ViewHolder_ViewBinding(final ShareMessageAdapter.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the click binding, and the description string names
    // both for ButterKnife's error message.
    view = Utils.findRequiredView(source, R.id.iv_message_avatar, "field 'mAvatar' and method 'onViewClick'");
    target.mAvatar = Utils.castView(view, R.id.iv_message_avatar, "field 'mAvatar'", ImageView.class);
    avatarView = view;
    // ButterKnife's debouncing listener drops clicks that arrive in quick succession before
    // forwarding to the holder.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.mName = Utils.findRequiredViewAsType(source, R.id.tv_message_name, "field 'mName'", TextView.class);
    target.mContent = Utils.findRequiredViewAsType(source, R.id.tv_message_content, "field 'mContent'", TextView.class);
    target.mTime = Utils.findRequiredViewAsType(source, R.id.tv_message_time, "field 'mTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShareMessageAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAvatar = null;
    target.mName = null;
    target.mContent = null;
    target.mTime = null;

    avatarView.setOnClickListener(null);
    avatarView = null;
  }
}
