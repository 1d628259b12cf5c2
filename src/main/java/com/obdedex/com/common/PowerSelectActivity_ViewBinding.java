/*
 * Connects a PowerSelectActivity to its layout. The constructor looks up the three check images
 * into the target's fields and attaches click listeners to the three row layouts, which call
 * openCliked, friendCliked and privateCliked. The row views are kept in fields so unbind can
 * detach their listeners. unbind clears the target's fields, the listeners and the target
 * reference.
 */
package com.obdedex.com.common;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obdedex.com.R;

public class PowerSelectActivity_ViewBinding<T extends PowerSelectActivity> implements Unbinder {
  protected T target;

  private View view2131624442;

  private View view2131624444;

  private View view2131624399;

  @UiThread
  public PowerSelectActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The lookup fails if the id is missing or the view is not an ImageView. The quoted text names
    // the field in that failure message.
    target.mImageOpen = Utils.findRequiredViewAsType(source, R.id.image_check_open, "field 'mImageOpen'", ImageView.class);
    target.mImageFriend = Utils.findRequiredViewAsType(source, R.id.image_check_friend, "field 'mImageFriend'", ImageView.class);
    target.mImagePrivate = Utils.findRequiredViewAsType(source, R.id.image_check_private, "field 'mImagePrivate'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.layout_open, "method 'openCliked'");
    view2131624442 = view;
    // DebouncingOnClickListener ignores a click that closely follows another, so rapid taps do not
    // finish the activity twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openCliked();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_friend, "method 'friendCliked'");
    view2131624444 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.friendCliked();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_private, "method 'privateCliked'");
    view2131624399 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.privateCliked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind a second time throws, because the first call nulls target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mImageOpen = null;
    target.mImageFriend = null;
    target.mImagePrivate = null;

    view2131624442.setOnClickListener(null);
    view2131624442 = null;
    view2131624444.setOnClickListener(null);
    view2131624444 = null;
    view2131624399.setOnClickListener(null);
    view2131624399 = null;

    this.target = null;
  }
}
