/*
 * Butter Knife binding: the constructor looks up cover_view in the source view and assigns it to
 * the fragment's mCoverView as a CoverView, which fails if the view is missing. unbind clears the
 * field and drops the fragment reference, so a second unbind throws IllegalStateException.
 */
package com.obdedex.com.myevents.cover;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obdedex.com.R;
import com.obdedex.com.book.view.CoverView;

public class BookCoverFragment_ViewBinding implements Unbinder {
  private BookCoverFragment fragment;

  @UiThread
  public BookCoverFragment_ViewBinding(BookCoverFragment fragment, View source) {
    this.fragment = fragment;

    fragment.mCoverView = Utils.findRequiredViewAsType(source, R.id.cover_view, "field 'mCoverView'", CoverView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookCoverFragment fragment = this.fragment;
    if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
    this.fragment = null;

    fragment.mCoverView = null;
  }
}
