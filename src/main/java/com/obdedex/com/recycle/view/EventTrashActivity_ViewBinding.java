/*
 * Binds EventTrashActivity's view fields with Butter Knife. The constructor looks up each view by
 * ID in the decor view or in a given root, and findRequiredView throws with the quoted field name
 * when an ID is missing from the layout. unbind nulls every field and the target, and a second
 * unbind throws IllegalStateException.
 */
package com.obdedex.com.recycle.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obdedex.com.R;
import com.obdedex.com.common.widget.swiperefresh.SwipeRefreshView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class EventTrashActivity_ViewBinding implements Unbinder {
  private EventTrashActivity target;

  @UiThread
  public EventTrashActivity_ViewBinding(EventTrashActivity target) {
    // The one-argument form searches the whole window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EventTrashActivity_ViewBinding(EventTrashActivity target, View source) {
    this.target = target;

    target.mHeaderList = Utils.findRequiredViewAsType(source, R.id.headerList, "field 'mHeaderList'", StickyListHeadersListView.class);
    target.mEmptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
    target.mSwipeRefreshView = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshView'", SwipeRefreshView.class);
    target.mTextChoose = Utils.findRequiredViewAsType(source, R.id.text_choose, "field 'mTextChoose'", CompoundButton.class);
    target.mLayoutRecoveryDele = Utils.findRequiredViewAsType(source, R.id.layout_recovery_dele, "field 'mLayoutRecoveryDele'", ViewGroup.class);
    target.mDataLayout = Utils.findRequiredView(source, R.id.list_layout, "field 'mDataLayout'");
    target.mTextDelete = Utils.findRequiredView(source, R.id.btnDelete, "field 'mTextDelete'");
    target.mTextRecovery = Utils.findRequiredView(source, R.id.btnRestore, "field 'mTextRecovery'");
  }

  @Override
  @CallSuper
  public void unbind() {
    EventTrashActivity target = this.target;
    // target doubles as the bound flag: null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHeaderList = null;
    target.mEmptyView = null;
    target.mSwipeRefreshView = null;
    target.mTextChoose = null;
    target.mLayoutRecoveryDele = null;
    target.mDataLayout = null;
    target.mTextDelete = null;
    target.mTextRecovery = null;
  }
}
