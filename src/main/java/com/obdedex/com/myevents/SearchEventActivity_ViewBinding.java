/*
 * Binds SearchEventActivity's search field, no-result layout and list to views found by id, and
 * sets those fields back to null on unbind.
 */
package com.obdedex.com.myevents;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obdedex.com.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SearchEventActivity_ViewBinding implements Unbinder {
    private SearchEventActivity target;

    @UiThread
    public SearchEventActivity_ViewBinding(SearchEventActivity target) {
        // Searches the whole window's decor view for the bound ids.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SearchEventActivity_ViewBinding(SearchEventActivity target, View source) {
        this.target = target;

        // Each lookup fails when its view is missing or has the wrong type, and the message names
        // the field.
        target.mEditSearch = Utils.findRequiredViewAsType(source, R.id.edit_search, "field 'mEditSearch'", EditText.class);
        target.mLayoutNoResult = Utils.findRequiredViewAsType(source, R.id.layout_no_result, "field 'mLayoutNoResult'", RelativeLayout.class);
        target.mListView = Utils.findRequiredViewAsType(source, R.id.list_find_mori, "field 'mListView'", StickyListHeadersListView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SearchEventActivity target = this.target;
        // unbind works once; a second call throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mEditSearch = null;
        target.mLayoutNoResult = null;
        target.mListView = null;
    }
}
