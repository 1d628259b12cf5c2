/*
 * Fills the three bound view fields of BookTopicSelectActivity and clears them again. The
 * constructors look each view up by id under source, which is the window's decor view when no
 * source is given, and fail with the field's name if a view is missing or has the wrong type.
 * unbind nulls all three fields.
 */
package com.obdedex.com.myevents.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obdedex.com.R;
import com.obdedex.com.common.widget.swiperefresh.SwipeRefreshView;

public class BookTopicSelectActivity_ViewBinding implements Unbinder {
	private BookTopicSelectActivity target;

	@UiThread
	public BookTopicSelectActivity_ViewBinding(BookTopicSelectActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public BookTopicSelectActivity_ViewBinding(BookTopicSelectActivity target, View source) {
		this.target = target;

		target.mRefreshView = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshView'", SwipeRefreshView.class);
		target.mListView = Utils.findRequiredViewAsType(source, R.id.list, "field 'mListView'", ListView.class);
		target.mConfirmButton = Utils.findRequiredView(source, R.id.text_confirm, "field 'mConfirmButton'");
	}

	@Override
	@CallSuper
	public void unbind() {
		BookTopicSelectActivity target = this.target;
		// A second unbind finds target already null and throws instead of doing nothing.
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		target.mRefreshView = null;
		target.mListView = null;
		target.mConfirmButton = null;
	}
}
