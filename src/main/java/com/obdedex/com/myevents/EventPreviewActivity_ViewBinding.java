/*
 * Connects the activity's pager and its two navigation buttons from the layout and sends both
 * buttons' clicks to onViewClick through debouncing listeners. unbind reverses all of this.
 */
package com.obdedex.com.myevents;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obdedex.com.R;

public class EventPreviewActivity_ViewBinding implements Unbinder {
  private EventPreviewActivity target;

  private View prevBtnView;

  private View nextBtnView;

  @UiThread
  public EventPreviewActivity_ViewBinding(EventPreviewActivity target) {
    // Uses the window's decor view as the root for the view lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EventPreviewActivity_ViewBinding(final EventPreviewActivity target, View source) {
    this.target = target;

    View view;
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
    // Throws if the view is missing; the description string is used in that error message.
    view = Utils.findRequiredView(source, R.id.detail_prev_img, "field 'mPrevBtn' and method 'onViewClick'");
    target.mPrevBtn = view;
    prevBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.detail_next_img, "field 'mNextBtn' and method 'onViewClick'");
    target.mNextBtn = view;
    nextBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EventPreviewActivity target = this.target;
    // A second call to unbind throws, because the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mPrevBtn = null;
    target.mNextBtn = null;

    // Removing the listeners keeps the views from calling back into the released activity.
    prevBtnView.setOnClickListener(null);
    prevBtnView = null;
    nextBtnView.setOnClickListener(null);
    nextBtnView = null;
  }
}
