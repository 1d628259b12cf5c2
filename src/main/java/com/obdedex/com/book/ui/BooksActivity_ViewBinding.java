/*
 * Binds BooksActivity's view fields by id under a root view, which defaults to the decor view, and
 * checks the pager and indicator types. A missing view makes the find call throw. unbind nulls the
 * fields and throws IllegalStateException if called a second time.
 */
package com.obdedex.com.book.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obdedex.com.R;
import com.obdedex.com.book.view.BooksViewPager;

public class BooksActivity_ViewBinding implements Unbinder {
  private BooksActivity target;

  @UiThread
  public BooksActivity_ViewBinding(BooksActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BooksActivity_ViewBinding(BooksActivity target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", BooksViewPager.class);
    target.mPageIndicator = Utils.findRequiredViewAsType(source, R.id.page_dot_indicator, "field 'mPageIndicator'", ViewGroup.class);
    target.mContentBG = Utils.findRequiredView(source, R.id.content_bg, "field 'mContentBG'");
    target.mEmptyView = Utils.findRequiredView(source, R.id.empty_layout, "field 'mEmptyView'");
    target.mContentLayout = Utils.findRequiredView(source, R.id.content_layout, "field 'mContentLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    BooksActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any later unbind call fail at the check above.
    this.target = null;

    target.mViewPager = null;
    target.mPageIndicator = null;
    target.mContentBG = null;
    target.mEmptyView = null;
    target.mContentLayout = null;
  }
}
