/*
 * Looks up the fragment's RecyclerView and XSwipeRefreshLayout by id in the inflated layout and
 * assigns them to its fields, failing with the field's name if a view is missing or of another
 * type. unbind nulls both fields and drops the target, so a second unbind throws
 * IllegalStateException.
 */
package com.obdedex.com.store.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obdedex.com.R;
import com.obdedex.com.common.widget.XSwipeRefreshLayout;

public class ChildFragment_ViewBinding implements Unbinder {
    private ChildFragment target;

    @UiThread
    public ChildFragment_ViewBinding(ChildFragment target, View source) {
        this.target = target;
        target.mRcyclerlist = Utils.findRequiredViewAsType(source, R.id.recycleView, "field 'mRcyclerlist'", RecyclerView.class);
        target.mSwipeRefreshView = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mSwipeRefreshView'", XSwipeRefreshLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        ChildFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRcyclerlist = null;
        target.mSwipeRefreshView = null;
    }
}
