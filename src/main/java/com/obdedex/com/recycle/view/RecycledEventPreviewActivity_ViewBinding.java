/*
 * Wires RecycledEventPreviewActivity with Butter Knife. It looks up the recycler view, the two
 * arrow views and the title view by ID, and attaches click listeners that call onPrevClick,
 * onNextClick, onDeleteClick and onRestoreClick. Each listener is a DebouncingOnClickListener,
 * which ignores repeat clicks that come in quick succession. The clicked views are kept in view2,
 * nextView, view3 and view4 so unbind can detach their listeners. unbind also nulls the fields and
 * throws if called twice.
 */
package com.obdedex.com.recycle.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obdedex.com.R;

public class RecycledEventPreviewActivity_ViewBinding implements Unbinder {
  private RecycledEventPreviewActivity target;
  private View view2;
  private View nextView;
  private View view3;
  private View view4;

  @UiThread
  public RecycledEventPreviewActivity_ViewBinding(RecycledEventPreviewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RecycledEventPreviewActivity_ViewBinding(RecycledEventPreviewActivity target, View source) {
    this.target = target;

    // view is reused for each lookup, while the per-listener fields keep the references that
    // unbind needs.
    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.imageList, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.detail_prev_img, "field 'mPrevBtn' and method 'onPrevClick'");
    target.mPrevBtn = view;
    view2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPrevClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.detail_next_img, "field 'mNextBtn' and method 'onNextClick'");
    target.mNextBtn = view;
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNextClick(v);
      }
    });
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'mTitleView'", TextView.class);
    // btnDelete and btnRestore have no field in the activity, only click methods, so the
    // description names just the method.
    view = Utils.findRequiredView(source, R.id.btnDelete, "method 'onDeleteClick'");
    view3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDeleteClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnRestore, "method 'onRestoreClick'");
    view4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRestoreClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RecycledEventPreviewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are cleared first; then each listener is removed and its view reference dropped.
    target.mRecyclerView = null;
    target.mPrevBtn = null;
    target.mNextBtn = null;
    target.mTitleView = null;

    view2.setOnClickListener(null);
    view2 = null;
    nextView.setOnClickListener(null);
    nextView = null;
    view3.setOnClickListener(null);
    view3 = null;
    view4.setOnClickListener(null);
    view4 = null;
  }
}
