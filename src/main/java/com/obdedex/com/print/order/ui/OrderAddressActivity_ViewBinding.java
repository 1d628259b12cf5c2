/*
 * Butter Knife view binding for OrderAddressActivity. The constructor finds the name, phone,
 * district and detail-address views by id and assigns them to the activity, and unbind sets those
 * fields back to null.
 */
package com.obdedex.com.print.order.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obdedex.com.R;

public class OrderAddressActivity_ViewBinding implements Unbinder {
  private OrderAddressActivity target;

  @UiThread
  public OrderAddressActivity_ViewBinding(OrderAddressActivity target) {
    // Binds against the window's decor view, so the content view has to be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OrderAddressActivity_ViewBinding(OrderAddressActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view is not of the required class, naming the
    // field in the message.
    target.editName = Utils.findRequiredViewAsType(source, R.id.edit_name, "field 'editName'", EditText.class);
    target.editPhone = Utils.findRequiredViewAsType(source, R.id.edit_phone, "field 'editPhone'", EditText.class);
    target.textDistrict = Utils.findRequiredViewAsType(source, R.id.text_district, "field 'textDistrict'", TextView.class);
    target.editDetailAddress = Utils.findRequiredViewAsType(source, R.id.edit_detailAddress, "field 'editDetailAddress'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderAddressActivity target = this.target;
    // Guards against unbinding twice: the first call sets target to null, so a second call throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editName = null;
    target.editPhone = null;
    target.textDistrict = null;
    target.editDetailAddress = null;
  }
}
