/*
 * Fills the four view fields of PurchaseTemplateFragment from its layout; the fragment finds its
 * other views itself with findView. Each lookup fails if its id is missing. unbind clears the
 * fields and may run only once.
 */
package com.obdedex.com.store.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obdedex.com.R;

public class PurchaseTemplateFragment_ViewBinding implements Unbinder {
	private PurchaseTemplateFragment target;

	@UiThread
	public PurchaseTemplateFragment_ViewBinding(PurchaseTemplateFragment target, View source) {
		this.target = target;

		target.mToolbarLayout = Utils.findRequiredView(source, R.id.bottom_tool_bar, "field 'mToolbarLayout'");
		target.mTipView = Utils.findRequiredView(source, R.id.tip_view, "field 'mTipView'");
		target.mDeleteButton = Utils.findRequiredViewAsType(source, R.id.delete_btn, "field 'mDeleteButton'", TextView.class);
		target.mUnselectButton = Utils.findRequiredView(source, R.id.res_unselect, "field 'mUnselectButton'");
	}

	@Override
	@CallSuper
	public void unbind() {
		PurchaseTemplateFragment target = this.target;
		// A second unbind throws, because the first one already cleared target.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mToolbarLayout = null;
		target.mTipView = null;
		target.mDeleteButton = null;
		target.mUnselectButton = null;
	}
}
