/*
 * Declares typed view references and three bindable values for the activity_order_detail layout:
 * an OrderDetailPresenter, an Order and an order number string. It also provides static factories
 * that inflate that layout or attach to a view built from it. The factories go through
 * DataBindingUtil, which picks the concrete subclass for the layout id, and callers then supply
 * data through the abstract setters. The getters only return the protected fields, which stay null
 * until a subclass setter assigns them. The view fields are final and set once by the constructor.
 */
package com.obdedex.com.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.print.order.model.Order;
import com.obdedex.com.print.order.ui.OrderDetailPresenter;

public abstract class OrderDetailBinding extends ViewDataBinding {

    @NonNull
    public final TextView addressText;

    @NonNull
    public final TextView amountText;

    @NonNull
    public final ImageView coverImage;

    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final TextView countText;

    @NonNull
    public final TextView dateText;

    @NonNull
    public final TextView discountText;

    @NonNull
    public final RelativeLayout headerLayout;

    @NonNull
    public final ImageView logoImage;

    @NonNull
    public final TextView nameText;

    @NonNull
    public final TextView noteText;

    @NonNull
    public final TextView payText;

    @NonNull
    public final TextView phoneText;

    @NonNull
    public final TextView priceText;

    @NonNull
    public final TextView remarkText;

    @NonNull
    public final TextView statusText;

    @NonNull
    public final TextView tagText;

    @NonNull
    public final TextView timeText;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView totalText;

    @NonNull
    public final TextView userText;

    /**
     * Stored by the subclass's setPresenter; getPresenter returns null until then.
     */
    @Bindable
    protected OrderDetailPresenter presenter;

    @Bindable
    protected Order order;

    @Bindable
    protected String orderNo;

    /**
     * Arguments are stored by name into the matching final fields. Most of them are TextViews, so
     * a subclass passing them in another order still compiles but connects the wrong views.
     */
    protected OrderDetailBinding(DataBindingComponent bindingComponent, View root_, int localFieldCount
        , ImageView coverImage, ImageView logoImage, LinearLayout contentLayout
        , RelativeLayout headerLayout, TextView titleText, TextView priceText
        , TextView countText, TextView dateText, TextView statusText, TextView nameText
        , TextView addressText, TextView phoneText, TextView remarkText, TextView totalText
        , TextView discountText, TextView payText, TextView tagText, TextView timeText
        , TextView noteText, TextView userText, TextView amountText) {
        // localFieldCount tells ViewDataBinding how many observable values the subclass will
        // register listeners for.
        super(bindingComponent, root_, localFieldCount);
        this.coverImage = coverImage;
        this.logoImage = logoImage;
        this.contentLayout = contentLayout;
        this.headerLayout = headerLayout;
        this.titleText = titleText;
        this.priceText = priceText;
        this.countText = countText;
        this.dateText = dateText;
        this.statusText = statusText;
        this.nameText = nameText;
        this.addressText = addressText;
        this.phoneText = phoneText;
        this.remarkText = remarkText;
        this.totalText = totalText;
        this.discountText = discountText;
        this.payText = payText;
        this.tagText = tagText;
        this.timeText = timeText;
        this.noteText = noteText;
        this.userText = userText;
        this.amountText = amountText;
    }

    /**
     * Left to a subclass, which decides whether and how a new presenter reaches the views.
     */
    public abstract void setPresenter(@Nullable OrderDetailPresenter presenter);

    @Nullable
    public OrderDetailPresenter getPresenter() {
        return presenter;
    }

    /**
     * As with the presenter, how the order updates the views is defined by the subclass; this
     * class only keeps the field for getOrder.
     */
    public abstract void setOrder(@Nullable Order order);

    @Nullable
    public Order getOrder() {
        return order;
    }

    public abstract void setOrderNo(@Nullable String orderNo);

    @Nullable
    public String getOrderNo() {
        return orderNo;
    }

    /**
     * Uses the default DataBindingComponent; attachToRoot decides whether the new root is added to
     * root or only takes layout parameters from it.
     */
    @NonNull
    public static OrderDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return OrderDetailBinding.inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static OrderDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil resolves the binding class registered for this layout id, so the
        // returned object is the concrete subclass.
        return DataBindingUtil.inflate(inflater, R.layout.activity_order_detail, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static OrderDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return OrderDetailBinding.inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static OrderDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // The null parent and false mean that the returned root view is unattached and the caller
        // must place it in a hierarchy.
        return DataBindingUtil.inflate(inflater, R.layout.activity_order_detail, null, false, bindingComponent);
    }

    /**
     * Wraps a view already inflated from this layout instead of inflating a new one.
     */
    public static OrderDetailBinding bind(@NonNull View view) {
        return OrderDetailBinding.bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static OrderDetailBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The cast holds because the lookup is keyed by this layout's id.
        return (OrderDetailBinding)bind(bindingComponent, view, R.layout.activity_order_detail);
    }
}
