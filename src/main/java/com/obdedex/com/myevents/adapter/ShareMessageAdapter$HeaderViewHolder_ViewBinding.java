/*
 * Connects ShareMessageAdapter.HeaderViewHolder to its header layout by finding the time TextView
 * by id and assigning it to mHeaderTime. unbind nulls that field and forgets the holder, and
 * throws if called a second time.
 */
package com.obdedex.com.myevents.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obdedex.com.R;

public class ShareMessageAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  private ShareMessageAdapter.HeaderViewHolder target;

  @UiThread
  public ShareMessageAdapter$HeaderViewHolder_ViewBinding(ShareMessageAdapter.HeaderViewHolder target,
      View source) {
    this.target = target;

    // Throws if the layout has no such id or the view is not a TextView.
    target.mHeaderTime = Utils.findRequiredViewAsType(source, R.id.tv_share_message_header_time, "field 'mHeaderTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShareMessageAdapter.HeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHeaderTime = null;
  }
}
