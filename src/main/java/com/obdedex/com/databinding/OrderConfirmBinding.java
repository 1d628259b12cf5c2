/*
 * Holds typed references to the views of the activity_order_comfirm layout and five bindable
 * values: an Order, an OrderConfirmPresenter and three strings. It also offers static factories
 * that inflate that layout or attach to a view already built from it. Callers get an instance
 * through inflate or bind, which go through DataBindingUtil so that the concrete subclass for the
 * layout is created, and then push data in with the abstract setters. Each subclass setter decides
 * how its value reaches the views. The getters here only return what was last stored in the
 * protected fields, and the view fields are final, set once by the constructor.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.print.order.model.Order;
import com.obdedex.com.print.order.ui.OrderConfirmPresenter;

public abstract class OrderConfirmBinding extends ViewDataBinding {

    @NonNull
    public final TextView addressText;

    @NonNull
    public final ImageView arrowImage;

    @NonNull
    public final FrameLayout cancelFrame;

    @NonNull
    public final LinearLayout coverListLayout;

    @NonNull
    public final ImageView decorImage;

    @NonNull
    public final ImageView locationImage;

    @NonNull
    public final RelativeLayout locationLayout;

    @NonNull
    public final TextView overflowText;

    @NonNull
    public final TextView overflowTipText;

    @NonNull
    public final LinearLayout overflowLayout;

    @NonNull
    public final LinearLayout pageListLayout;

    @NonNull
    public final ImageView pageImage;

    @NonNull
    public final TextView pageInfoText;

    @NonNull
    public final TextView pagesCountText;

    @NonNull
    public final TextView priceText;

    @NonNull
    public final RelativeLayout priceLayout;

    @NonNull
    public final TextView remarkText;

    @NonNull
    public final FrameLayout submitFrame;

    @NonNull
    public final TextView submitText;

    @NonNull
    public final TextView totalPriceText;

    @NonNull
    public final TextView totalText;

    /**
     * Assigned by the subclass's setOrder; it stays null until that runs, so getOrder returns null
     * on a fresh binding.
     */
    @Bindable
    protected Order order;

    @Bindable
    protected OrderConfirmPresenter presenter;

    /**
     * Exposed like the other bindable values, but how a setter uses it is entirely up to the
     * subclass.
     */
    @Bindable
    protected String orderNo;

    @Bindable
    protected String pageInfo;

    @Bindable
    protected String remark;

    /**
     * Each argument is assigned to the public field of the same name. Many arguments share a type,
     * so a subclass that passes them in a different order still compiles but connects the wrong
     * view to a field. localFieldCount tells ViewDataBinding how many observable values to track
     * listeners for.
     */
    protected OrderConfirmBinding(DataBindingComponent bindingComponent, View root_, int localFieldCount
        , LinearLayout coverListLayout, ImageView arrowImage, ImageView locationImage
        , ImageView decorImage, ImageView pageImage, RelativeLayout locationLayout
        , RelativeLayout priceLayout, FrameLayout submitFrame, LinearLayout overflowLayout
        , FrameLayout cancelFrame, LinearLayout pageListLayout, TextView addressText
        , TextView pageInfoText, TextView remarkText, TextView pagesCountText
        , TextView overflowText, TextView submitText, TextView priceText
        , TextView overflowTipText, TextView totalText, TextView totalPriceText) {
        super(bindingComponent, root_, localFieldCount);
        this.coverListLayout = coverListLayout;
        this.arrowImage = arrowImage;
        this.locationImage = locationImage;
        this.decorImage = decorImage;
        this.pageImage = pageImage;
        this.locationLayout = locationLayout;
        this.priceLayout = priceLayout;
        this.submitFrame = submitFrame;
        this.overflowLayout = overflowLayout;
        this.cancelFrame = cancelFrame;
        this.pageListLayout = pageListLayout;
        this.addressText = addressText;
        this.pageInfoText = pageInfoText;
        this.remarkText = remarkText;
        this.pagesCountText = pagesCountText;
        this.overflowText = overflowText;
        this.submitText = submitText;
        this.priceText = priceText;
        this.overflowTipText = overflowTipText;
        this.totalText = totalText;
        this.totalPriceText = totalPriceText;
    }

    /**
     * Abstract so that the subclass can both record the value and mark which views need
     * refreshing; the getter below only reads the stored field.
     */
    public abstract void setOrder(@Nullable Order order);

    @Nullable
    public Order getOrder() {
        return order;
    }

    public abstract void setPresenter(@Nullable OrderConfirmPresenter presenter);

    @Nullable
    public OrderConfirmPresenter getPresenter() {
        return presenter;
    }

    public abstract void setOrderNo(@Nullable String orderNo);

    @Nullable
    public String getOrderNo() {
        return orderNo;
    }

    public abstract void setPageInfo(@Nullable String pageInfo);

    @Nullable
    public String getPageInfo() {
        return pageInfo;
    }

    public abstract void setRemark(@Nullable String remark);

    @Nullable
    public String getRemark() {
        return remark;
    }

    /**
     * Uses the default DataBindingComponent; attachToRoot decides whether the inflated root is
     * added to root or only uses it for layout parameters.
     */
    @NonNull
    public static OrderConfirmBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return OrderConfirmBinding.inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static OrderConfirmBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil looks up the binding class registered for this layout id, so the
        // returned object's runtime type is the concrete subclass.
        return DataBindingUtil.inflate(inflater, R.layout.activity_order_comfirm, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static OrderConfirmBinding inflate(@NonNull LayoutInflater inflater) {
        return OrderConfirmBinding.inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static OrderConfirmBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // A null parent and false mean the returned root view is not attached anywhere; the caller
        // must add it to a hierarchy itself.
        return DataBindingUtil.inflate(inflater, R.layout.activity_order_comfirm, null, false, bindingComponent);
    }

    /**
     * Unlike inflate, this wraps a view that was already inflated from this layout instead of
     * creating a new one.
     */
    public static OrderConfirmBinding bind(@NonNull View view) {
        return OrderConfirmBinding.bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static OrderConfirmBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Delegates to ViewDataBinding's lookup for this layout id; the cast holds because that
        // lookup yields the binding class for this layout.
        return (OrderConfirmBinding)bind(bindingComponent, view, R.layout.activity_order_comfirm);
    }
}
