/*
 * Binds WorldFragment's annotated view fields to views found by id in the inflated root, and
 * routes clicks on the notice button to onNoticeClick through a debouncing listener. unbind clears
 * each field and the click listener.
 */
package com.obdedex.com.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obdedex.com.R;

public class WorldFragment_ViewBinding implements Unbinder {
  private WorldFragment target;

  /**
   * Kept so unbind can remove the listener after the fragment's field is already null.
   */
  private View mNoticeBtnView;

  @UiThread
  public WorldFragment_ViewBinding(final WorldFragment target, View source) {
    this.target = target;

    target.mPageTabLayout = Utils.findRequiredViewAsType(source, R.id.world_nav_center_layout, "field 'mPageTabLayout'", ViewGroup.class);
    target.mRightBtnLayout = Utils.findRequiredViewAsType(source, R.id.world_nav_right_layout, "field 'mRightBtnLayout'", ViewGroup.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btnNotice, "field 'mNoticeBtn' and method 'onNoticeClick'");
    target.mNoticeBtn = view;
    mNoticeBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNoticeClick(v);
      }
    });
    target.mNoticeRed = Utils.findRequiredViewAsType(source, R.id.noticeRed, "field 'mNoticeRed'", TextView.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.world_view_pager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WorldFragment target = this.target;
    // target is cleared first, so a second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPageTabLayout = null;
    target.mRightBtnLayout = null;
    target.mNoticeBtn = null;
    target.mNoticeRed = null;
    target.mViewPager = null;

    // Removing the listener drops the last reference from the view to the fragment.
    mNoticeBtnView.setOnClickListener(null);
    mNoticeBtnView = null;
  }
}
