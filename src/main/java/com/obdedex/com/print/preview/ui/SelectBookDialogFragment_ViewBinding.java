/*
 * Binds listView, mTextComfirm and mLayoutContent of SelectBookDialogFragment from a source view
 * and fails if an id is missing or has the wrong type; unbind sets the three fields to null and
 * throws if it is called twice.
 */
package com.obdedex.com.print.preview.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obdedex.com.R;

public class SelectBookDialogFragment_ViewBinding implements Unbinder {
  private SelectBookDialogFragment target;

  /**
   * Lookups start at source, so the caller must pass the fragment's inflated root view.
   */
  @UiThread
  public SelectBookDialogFragment_ViewBinding(SelectBookDialogFragment target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
    target.mTextComfirm = Utils.findRequiredViewAsType(source, R.id.text_comfirm, "field 'mTextComfirm'", TextView.class);
    target.mLayoutContent = Utils.findRequiredViewAsType(source, R.id.layout_list, "field 'mLayoutContent'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectBookDialogFragment target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.mTextComfirm = null;
    target.mLayoutContent = null;
  }
}
