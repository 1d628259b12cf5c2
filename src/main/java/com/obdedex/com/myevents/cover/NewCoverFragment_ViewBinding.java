/*
 * Binds the views of a NewCoverFragment layout to the fragment's fields by resource id, and routes
 * debounced clicks on the avatar and the event entrance to the fragment's handlers. The
 * constructor must run on the UI thread with the inflated layout as source. unbind clears every
 * field and both click listeners, and may be called only once per binding.
 */
package com.obdedex.com.myevents.cover;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obdedex.com.R;
import com.obdedex.com.book.view.BooksViewPager;

public class NewCoverFragment_ViewBinding implements Unbinder {
  private NewCoverFragment target;

  private View avatarView;

  private View entranceView;

  /**
   * Each findRequired call fails if its id is missing from source or has the wrong view type; the
   * quoted text names the field and method in that error.
   */
  @UiThread
  public NewCoverFragment_ViewBinding(final NewCoverFragment target, View source) {
    this.target = target;

    target.mTextName = Utils.findRequiredViewAsType(source, R.id.text_name, "field 'mTextName'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.avatarImage, "field 'mAvatarImage' and method 'avatarImageCliked'");
    target.mAvatarImage = Utils.castView(view, R.id.avatarImage, "field 'mAvatarImage'", ImageView.class);
    avatarView = view;
    // DebouncingOnClickListener ignores further taps that arrive right after one, so a double tap
    // triggers the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.avatarImageCliked();
      }
    });
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", BooksViewPager.class);
    target.mPageIndicator = Utils.findRequiredViewAsType(source, R.id.page_dot_indicator, "field 'mPageIndicator'", ViewGroup.class);
    target.mContentBG = Utils.findRequiredView(source, R.id.content_bg, "field 'mContentBG'");
    // The entrance handler receives the clicked view, so onClick can tell its callers apart by id.
    view = Utils.findRequiredView(source, R.id.fl_event_entrance, "field 'mEventEntrance' and method 'onClick'");
    target.mEventEntrance = Utils.castView(view, R.id.fl_event_entrance, "field 'mEventEntrance'", FrameLayout.class);
    entranceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mEntranceIcon = Utils.findRequiredViewAsType(source, R.id.iv_entrance_icon, "field 'mEntranceIcon'", ImageView.class);
    target.mEntraceRedDot = Utils.findRequiredView(source, R.id.v_entrance_red_dot, "field 'mEntraceRedDot'");
  }

  /**
   * A second call throws IllegalStateException. Clearing the fields and listeners stops the views
   * and the fragment from keeping references to each other after the view is destroyed.
   */
  @CallSuper
  @Override
  public void unbind() {
    NewCoverFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextName = null;
    target.mAvatarImage = null;
    target.mViewPager = null;
    target.mPageIndicator = null;
    target.mContentBG = null;
    target.mEventEntrance = null;
    target.mEntranceIcon = null;
    target.mEntraceRedDot = null;

    avatarView.setOnClickListener(null);
    avatarView = null;
    entranceView.setOnClickListener(null);
    entranceView = null;
  }
}
