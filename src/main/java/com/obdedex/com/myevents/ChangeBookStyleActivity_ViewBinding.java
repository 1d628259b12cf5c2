/*
 * Connects each @BindView field of ChangeBookStyleActivity to its view in the layout and clears
 * those fields again on unbind. The lookups throw if a required view is missing or has the wrong
 * type, so a layout must contain all eight ids.
 */
package com.obdedex.com.myevents;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obdedex.com.R;

public class ChangeBookStyleActivity_ViewBinding implements Unbinder {
  private ChangeBookStyleActivity target;

  /**
   * Resolves the views from the activity's decor view, so the content view has to be set before
   * this constructor runs.
   */
  @UiThread
  public ChangeBookStyleActivity_ViewBinding(ChangeBookStyleActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChangeBookStyleActivity_ViewBinding(ChangeBookStyleActivity target, View source) {
    this.target = target;

    target.mCoverPreview = Utils.findRequiredViewAsType(source, R.id.iv_cover_preview, "field 'mCoverPreview'", ImageView.class);
    target.mUserName = Utils.findRequiredViewAsType(source, R.id.text_user_name, "field 'mUserName'", TextView.class);
    target.mEventCountView = Utils.findRequiredViewAsType(source, R.id.text_event_number, "field 'mEventCountView'", TextView.class);
    target.mContentLayout = Utils.findRequiredView(source, R.id.user_info_layout, "field 'mContentLayout'");
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
    target.mPageIndicator = Utils.findRequiredViewAsType(source, R.id.page_dot_indicator, "field 'mPageIndicator'", ViewGroup.class);
    target.mContainer = Utils.findRequiredView(source, R.id.book_container, "field 'mContainer'");
    target.mBookCoverLayout = Utils.findRequiredView(source, R.id.book_cover_layout, "field 'mBookCoverLayout'");
  }

  /**
   * Nulls every bound field so no views stay reachable from the activity; a second call throws
   * because target is already null.
   */
  @Override
  @CallSuper
  public void unbind() {
    ChangeBookStyleActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCoverPreview = null;
    target.mUserName = null;
    target.mEventCountView = null;
    target.mContentLayout = null;
    target.mViewPager = null;
    target.mPageIndicator = null;
    target.mContainer = null;
    target.mBookCoverLayout = null;
  }
}
