/*
 * Looks up a book row's cover image, title text and selection mark inside the item view and stores
 * them in the holder's fields. unbind nulls all three and throws if it is called a second time.
 */
package com.obdedex.com.myevents.sharebook.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obdedex.com.R;

public class ChooseShareBookAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ChooseShareBookAdapter.ViewHolder target;

  @UiThread
  public ChooseShareBookAdapter$ViewHolder_ViewBinding(ChooseShareBookAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.mAvatar = Utils.findRequiredViewAsType(source, R.id.iv_book_avatar, "field 'mAvatar'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.tv_book_title, "field 'mTitle'", TextView.class);
    target.mSelect = Utils.findRequiredViewAsType(source, R.id.iv_book_select, "field 'mSelect'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChooseShareBookAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAvatar = null;
    target.mTitle = null;
    target.mSelect = null;
  }
}
