/*
 * Fills the five @BindView fields of SelectLongPageActivity from a view tree and clears them on
 * unbind. The one-argument constructor searches the window's decor view, and the two-argument one
 * searches any root it is given. Every lookup uses Utils.findRequiredViewAsType, so a missing id
 * or a wrong type fails at bind time with the field named in the message.
 */
package com.obdedex.com.trend.view.activitys.longPage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obdedex.com.R;
import com.obdedex.com.trend.view.widget.SeachEditView;
import com.obdedex.com.trend.view.widget.ToolbarView;

public class SelectLongPageActivity_ViewBinding implements Unbinder {
    /**
     * Held only until unbind. Null afterwards marks the binding as cleared.
     */
    private SelectLongPageActivity target;

    @UiThread
    public SelectLongPageActivity_ViewBinding(SelectLongPageActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SelectLongPageActivity_ViewBinding(SelectLongPageActivity target, View source) {
        this.target = target;

        target.mRefreshView = Utils.findRequiredViewAsType(source, R.id.swiperefresh_view, "field 'mRefreshView'", SwipeRefreshLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
        target.mToolbarView = Utils.findRequiredViewAsType(source, R.id.toolbar_view, "field 'mToolbarView'", ToolbarView.class);
        target.mSeachEditView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'mSeachEditView'", SeachEditView.class);
        target.noPageLayout = Utils.findRequiredViewAsType(source, R.id.no_page_layout, "field 'noPageLayout'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SelectLongPageActivity target = this.target;
        // A second unbind throws instead of quietly repeating.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulls each bound field so the activity no longer holds references to the views.
        target.mRefreshView = null;
        target.mRecyclerView = null;
        target.mToolbarView = null;
        target.mSeachEditView = null;
        target.noPageLayout = null;
    }
}
