/*
 * Binds the activity_order_comfirm layout to order data. The constructor stores a final reference
 * to each view the layout provides. Five bindable variables hold the address text, price text,
 * order callback, order id and order. Their getters return the stored field, while the abstract
 * setters are implemented by a concrete subclass that updates the bound views. The static inflate
 * and bind methods resolve the layout through ViewDataBinding, passing DataBindingUtil's default
 * component unless the caller supplies one.
 */
package com.obdedex.com.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obdedex.com.print.order.model.Order;
import com.obdedex.com.print.order.ui.OrderConfirmCallback;

public abstract class ActivityOrderComfirmBinding extends ViewDataBinding {

  /**
   * Every view field is assigned once in the constructor and marked non-null, so callers can use
   * them without checks while the binding lives.
   */
  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final ImageView statusImage;

  @NonNull
  public final ImageView arrowImage;

  @NonNull
  public final ImageView closeImage;

  @NonNull
  public final RelativeLayout addressLayout;

  @NonNull
  public final RelativeLayout productLayout;

  @NonNull
  public final FrameLayout couponFrame;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final FrameLayout payFrame;

  @NonNull
  public final LinearLayout payLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView priceLabel;

  @NonNull
  public final TextView countText;

  @NonNull
  public final TextView totalText;

  @NonNull
  public final TextView discountText;

  @NonNull
  public final TextView freightText;

  @NonNull
  public final TextView payText;

  @NonNull
  public final TextView remarkText;

  @NonNull
  public final TextView hintText;

  /**
   * Writing these fields directly skips the subclass setter, so the bound views would not refresh;
   * changes must go through the setters.
   */
  @Bindable
  protected String addressText;

  @Bindable
  protected String priceText;

  /**
   * The layout's click handlers and actions are expected to route through this callback, and it
   * may be null until set.
   */
  @Bindable
  protected OrderConfirmCallback orderViewModel;

  @Bindable
  protected String orderId;

  @Bindable
  protected Order order;

  /**
   * _localFieldCount goes to ViewDataBinding, which uses it to size its tracking of observable
   * local fields; the views follow in the same order as the fields they fill.
   */
  protected ActivityOrderComfirmBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout headerLayout, ImageView iconImage, ImageView statusImage, ImageView arrowImage,
      ImageView closeImage, RelativeLayout addressLayout, RelativeLayout productLayout,
      FrameLayout couponFrame, LinearLayout bottomLayout, FrameLayout payFrame,
      LinearLayout payLayout, TextView titleText, TextView nameText, TextView priceLabel,
      TextView countText, TextView totalText, TextView discountText, TextView freightText,
      TextView payText, TextView remarkText, TextView hintText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.headerLayout = headerLayout;
    this.iconImage = iconImage;
    this.statusImage = statusImage;
    this.arrowImage = arrowImage;
    this.closeImage = closeImage;
    this.addressLayout = addressLayout;
    this.productLayout = productLayout;
    this.couponFrame = couponFrame;
    this.bottomLayout = bottomLayout;
    this.payFrame = payFrame;
    this.payLayout = payLayout;
    this.titleText = titleText;
    this.nameText = nameText;
    this.priceLabel = priceLabel;
    this.countText = countText;
    this.totalText = totalText;
    this.discountText = discountText;
    this.freightText = freightText;
    this.payText = payText;
    this.remarkText = remarkText;
    this.hintText = hintText;
  }

  /**
   * Each abstract setter stores the value and triggers a rebind in the subclass, and null is
   * accepted for every variable.
   */
  public abstract void setAddressText(@Nullable String addressText);

  @Nullable
  public String getAddressText() {
    return addressText;
  }

  public abstract void setPriceText(@Nullable String priceText);

  @Nullable
  public String getPriceText() {
    return priceText;
  }

  public abstract void setOrderViewModel(@Nullable OrderConfirmCallback orderViewModel);

  @Nullable
  public OrderConfirmCallback getOrderViewModel() {
    return orderViewModel;
  }

  public abstract void setOrderId(@Nullable String orderId);

  @Nullable
  public String getOrderId() {
    return orderId;
  }

  public abstract void setOrder(@Nullable Order order);

  @Nullable
  public Order getOrder() {
    return order;
  }

  /**
   * Uses DataBindingUtil's default component; with attachToRoot true the inflated layout is added
   * to root, as with LayoutInflater.
   */
  @NonNull
  public static ActivityOrderComfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes an explicit binding component; both inflate paths end in inflateInternal with the
   * activity_order_comfirm layout id.
   */
  @Deprecated
  @NonNull
  public static ActivityOrderComfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityOrderComfirmBinding>inflateInternal(inflater, com.obdedex.com.R.layout.activity_order_comfirm, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching, so no parent layout parameters are applied to
   * the root view.
   */
  @NonNull
  public static ActivityOrderComfirmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityOrderComfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityOrderComfirmBinding>inflateInternal(inflater, com.obdedex.com.R.layout.activity_order_comfirm, null, false, component);
  }

  /**
   * The view must be the root of an already inflated activity_order_comfirm layout; binding a
   * different layout fails in ViewDataBinding's lookup.
   */
  public static ActivityOrderComfirmBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityOrderComfirmBinding bind(@NonNull View view, @Nullable Object component) {
    // ViewDataBinding's static bind returns the base type, so the result is cast to this binding.
    return (ActivityOrderComfirmBinding)bind(component, view, com.obdedex.com.R.layout.activity_order_comfirm);
  }
}
