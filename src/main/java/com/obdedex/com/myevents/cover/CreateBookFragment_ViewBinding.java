/*
 * Butter Knife binder that finds the three views of CreateBookFragment's layout by id and assigns
 * them to its package-visible fields, then nulls them on unbind.
 */
package com.obdedex.com.myevents.cover;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obdedex.com.R;

public class CreateBookFragment_ViewBinding implements Unbinder {
  private CreateBookFragment target;

  @UiThread
  public CreateBookFragment_ViewBinding(CreateBookFragment target, View source) {
    this.target = target;

    // findRequiredView throws if the id is absent, and the field name is given for its error
    // message.
    target.mView = Utils.findRequiredView(source, R.id.bg_content, "field 'mView'");
    target.mIconView = Utils.findRequiredViewAsType(source, R.id.create_book_icon, "field 'mIconView'", ImageView.class);
    target.mTextView = Utils.findRequiredViewAsType(source, R.id.create_book_text, "field 'mTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CreateBookFragment target = this.target;
    // A second unbind throws, because target is cleared on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mView = null;
    target.mIconView = null;
    target.mTextView = null;
  }
}
