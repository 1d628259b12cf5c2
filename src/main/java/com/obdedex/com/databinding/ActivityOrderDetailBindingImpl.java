/*
 * Binds an Order and a presenter to the views of an order-detail layout: text fields, section
 * visibility, a cover image and five click handlers. Values come in through setVariable or the
 * typed setters. Each setter records a bit in mDirtyFlags and requests a rebind. Property changes
 * on the registered Order arrive through onFieldChange and onChangeOrder, which set one bit per
 * property. executeBindings later takes and clears those bits under the object's lock, recomputes
 * only the strings and visibilities whose masks match, and writes them to the views. Clicks travel
 * through ClickListener objects carrying ids 1 to 5 back to _internalCallbackOnClick, which
 * forwards them to the presenter that is current at click time.
 */
package com.obdedex.com.databinding;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.obdedex.com.R;
import com.obdedex.com.binding.callback.ClickListener;
import com.obdedex.com.print.order.model.Order;

public class ActivityOrderDetailBindingImpl extends ActivityOrderDetailBinding implements ClickListener.ClickCallback {

    /**
     * No included layouts are used, so the slot mapping below relies only on binding tags and
     * sViewsWithIds.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Four views have ids but no binding expressions, so they get fixed slots 23 to 26 of the
        // bindings array and can still be passed to the superclass constructor.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.text_title, 23);
        sViewsWithIds.put(R.id.text_top, 24);
        sViewsWithIds.put(R.id.layout_location_content, 25);
        sViewsWithIds.put(R.id.image_location, 26);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Views that carry binding expressions but no id, taken from their numbered binding slots in
     * the constructor.
     */
    @NonNull
    private final android.widget.ImageView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView13;
    @NonNull
    private final android.widget.TextView mboundView14;
    @NonNull
    private final android.widget.TextView mboundView2;
    @NonNull
    private final android.widget.TextView mboundView3;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback5;
    /**
     * Each listener is created once in the constructor and reused, and forwards to
     * _internalCallbackOnClick with its own id.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    @Nullable
    private final android.view.View.OnClickListener mCallback3;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    @Nullable
    private final android.view.View.OnClickListener mCallback4;

    public ActivityOrderDetailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root's view tree and fills a 27-slot array, slots 0 to 22 from the
        // layout's binding tags and slots 23 to 26 from sViewsWithIds. Every index read in the
        // next constructor must stay below 27.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 27, sIncludes, sViewsWithIds));
    }
    private ActivityOrderDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observable local fields, and field 0 is the Order registered in
        // setOrder. The slot order must match the superclass constructor's parameter order,
        // because the casts only check view types, not which view is meant.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[26]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.LinearLayout) bindings[19]
            , (android.widget.RelativeLayout) bindings[25]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[24]
            );
        // Clearing each bound view's tag removes the marker mapBindings read to locate it, which
        // leaves the tag free for other uses.
        this.imageLocation.setTag(null);
        this.imageCover.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView13 = (android.widget.TextView) bindings[13];
        this.mboundView13.setTag(null);
        this.mboundView14 = (android.widget.TextView) bindings[14];
        this.mboundView14.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.textContactName.setTag(null);
        this.layoutExpress.setTag(null);
        this.layoutPrint.setTag(null);
        this.pay.setTag(null);
        this.textContact.setTag(null);
        this.textCoverType.setTag(null);
        this.textPaperType.setTag(null);
        this.textOrderNo.setTag(null);
        this.textOrderTime.setTag(null);
        this.layoutPayment.setTag(null);
        this.textPayStatus.setTag(null);
        this.textTotal.setTag(null);
        this.textPages.setTag(null);
        this.textPageSpec.setTag(null);
        this.textPriceSum.setTag(null);
        // Associates this binding object with the root view so it can be looked up from that view
        // later.
        setRootTag(root);
        // listeners
        mCallback5 = new ClickListener(this, 5);
        mCallback1 = new ClickListener(this, 1);
        mCallback3 = new ClickListener(this, 3);
        mCallback2 = new ClickListener(this, 2);
        mCallback4 = new ClickListener(this, 4);
        // Marks everything dirty, so the first executeBindings fills every view and attaches the
        // click listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs. Every mask tested in executeBindings includes
                // 0x400000, so this bit alone forces every value to be recomputed. It is also the
                // only bit that attaches the click listeners.
                mDirtyFlags = 0x400000L;
        }
        // Schedules executeBindings to run later instead of writing the views right away.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // With no included layouts, pending work consists only of this binding's own dirty
            // bits.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 15, 18 and 1 select the order number, the order and the presenter. Any other id
        // returns false so the caller knows the variable does not belong here. A value of the
        // wrong type fails the cast with a ClassCastException.
        if (15 == variableId) {
            setOrderNo((String) variable);
        }
        else if (18 == variableId) {
            setOrder((Order) variable);
        }
        else if (1 == variableId) {
            setPresenter((com.obdedex.com.print.order.ui.OrderDetailPresenter) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setOrderNo(@Nullable String OrderNo) {
        this.mOrderNo = OrderNo;
    }
    @Override
    public void setOrder(@Nullable Order Order) {
        // Registering the order as local field 0 moves the property-change subscription from the
        // previous order to this one. Its later changes then reach onFieldChange with localFieldId
        // 0.
        updateRegistration(0, Order);
        this.mOrder = Order;
        synchronized(this) {
            // Bit 0x1 is part of every order-derived mask in executeBindings, so a new order
            // refreshes every view that depends on it.
            mDirtyFlags |= 0x1L;
        }
        // Id 18 is the same id setVariable uses for the order, so observers of this binding learn
        // that the variable changed.
        notifyPropertyChanged(18);
        super.requestRebind();
    }
    @Override
    public void setPresenter(@Nullable com.obdedex.com.print.order.ui.OrderDetailPresenter Presenter) {
        // The click callbacks read mPresenter when a click arrives, so a new presenter takes
        // effect on the next click. No branch in executeBindings tests bit 0x4.
        this.mPresenter = Presenter;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0, the Order from setOrder, is observed. Any other id reports no change
        // and causes no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeOrder((com.obdedex.com.print.order.model.Order) object, fieldId);
        }
        return false;
    }
    // maps a changed property id of the order to its dirty flag
    private boolean onChangeOrder(com.obdedex.com.print.order.model.Order Order, int fieldId) {
        // Each observed property id sets one dirty bit that appears in the masks of the views
        // depending on it. For example, id 35 sets 0x8, which mask 0x400009 picks up to rebind the
        // remark text. Id 0 stands for all properties and sets 0x1, just like a new order.
        // Returning true makes the library schedule a rebind. An unlisted id returns false and
        // changes nothing.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 35) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 12) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 32) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 29) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 13) {
            // Ids 13, 7, 31 and 33 set 0x80, 0x100, 0x200 and 0x400. Together these form the 0x780
            // part of the address mask 0x400781, so a change to any one address part rebuilds the
            // whole address.
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 7) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == 31) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == 33) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        else if (fieldId == 27) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        else if (fieldId == 24) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        else if (fieldId == 4) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        else if (fieldId == 17) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        else if (fieldId == 34) {
            synchronized(this) {
                    mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        else if (fieldId == 30) {
            synchronized(this) {
                    mDirtyFlags |= 0x10000L;
            }
            return true;
        }
        else if (fieldId == 16) {
            synchronized(this) {
                    mDirtyFlags |= 0x20000L;
            }
            return true;
        }
        else if (fieldId == 8) {
            synchronized(this) {
                    mDirtyFlags |= 0x40000L;
            }
            return true;
        }
        else if (fieldId == 6) {
            synchronized(this) {
                    mDirtyFlags |= 0x80000L;
            }
            return true;
        }
        else if (fieldId == 28) {
            synchronized(this) {
                    mDirtyFlags |= 0x100000L;
            }
            return true;
        }
        else if (fieldId == 36) {
            // Id 36 sets 0x200000, the extra bit in mask 0x600001 that drives every type-dependent
            // visibility.
            synchronized(this) {
                    mDirtyFlags |= 0x200000L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The bits are copied and cleared while holding the lock. A change that arrives while
            // views are being written therefore sets fresh bits and schedules another pass instead
            // of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String orderImageUrl = null;
        java.lang.String payPriceText = null;
        java.lang.String createTimeText = null;
        java.lang.String orderContactName = null;
        java.lang.String fullAddress = null;
        java.lang.String coverTypeText = null;
        java.lang.String orderRemark = null;
        java.lang.String orderPaperType = null;
        java.lang.String countText = null;
        java.lang.String orderNoText = null;
        java.lang.String orderPayStatus = null;
        java.lang.String orderTradeNo = null;
        java.lang.String totalFeeText = null;
        java.lang.String pageCountText = null;
        java.lang.String pageSizeText = null;
        java.lang.String priceText = null;
        java.lang.String orderProvince = null;
        java.lang.String orderCity = null;
        java.lang.String orderDistrict = null;
        java.lang.String orderAddress = null;
        java.lang.String tradeNoText = null;
        int orderType = 0;
        boolean isTypePrint = false;
        boolean isTypeExpress = false;
        boolean isTypePrintOrExpress = false;
        boolean tradeNoEmpty = false;
        int printVisibility = 0;
        int expressVisibility = 0;
        int coverVisibility = 0;
        // Reading mOrder once keeps a single order for the whole pass even if setOrder runs
        // meanwhile. Each getter below is guarded by a null check and falls back to null, 0 or
        // 0.0.
        com.obdedex.com.print.order.model.Order order = mOrder;

        // Mask 0x7ffff9 covers the invalidate bit, the order bit and every property bit but leaves
        // out 0x2 and 0x4. When only those two bits are set, nothing is read from the order.
        if (((dirtyFlags & 0x7ffff9L) != 0)) {


            // Type 3 shows layoutPrint, and type 1 shows layoutExpress and layoutPayment. For
            // example, type 2, or a null order that leaves the type at 0, hides all three.
            if (((dirtyFlags & 0x600001L) != 0)) {

                    // read order.type
                    if (order != null) {
                        orderType = order.getType();
                    }


                    isTypePrint = orderType == 3;
                    isTypeExpress = orderType == 1;
                if((dirtyFlags & 0x600001L) != 0) {
                    if(isTypePrint) {
                            dirtyFlags |= 0x4000000L;
                    }
                    else {
                            dirtyFlags |= 0x2000000L;
                    }
                }
                if((dirtyFlags & 0x600001L) != 0) {
                    if(isTypeExpress) {
                            dirtyFlags |= 0x10000000L;
                            dirtyFlags |= 0x40000000L;
                    }
                    else {
                            dirtyFlags |= 0x8000000L;
                            dirtyFlags |= 0x20000000L;
                    }
                }


                    // read order.type == 3 ? View.VISIBLE : View.GONE
                    printVisibility = ((isTypePrint) ? (View.VISIBLE) : (View.GONE));
                    // read order.type == 1 ? View.VISIBLE : View.GONE
                    expressVisibility = ((isTypeExpress) ? (View.VISIBLE) : (View.GONE));
            }
            // Each block below follows the same rule: its mask is the invalidate bit 0x400000, the
            // order bit 0x1 and the bit onChangeOrder sets for that property. Here that is 0x2000,
            // from property id 4, for the page count text.
            if (((dirtyFlags & 0x402001L) != 0)) {


                    // read "打印页数：" + order.pageCount
                    pageCountText = ("打印页数：") + ((order != null) ? order.getPageCount() : 0);
            }
            if (((dirtyFlags & 0x400009L) != 0)) {

                    // read order.remark
                    orderRemark = ((order != null) ? order.getRemark() : null);
            }
            if (((dirtyFlags & 0x480001L) != 0)) {


                    // read "订单号：" + order.orderNo
                    orderNoText = ("订单号：") + ((order != null) ? order.getOrderNo() : null);
            }
            // The emptiness test is computed here because the trade number text chosen after this
            // block depends on it.
            if (((dirtyFlags & 0x400011L) != 0)) {

                    // read order.tradeNo
                    orderTradeNo = ((order != null) ? order.getTradeNo() : null);


                    // read TextUtils.isEmpty(order.tradeNo)
                    tradeNoEmpty = TextUtils.isEmpty(orderTradeNo);
                if((dirtyFlags & 0x400011L) != 0) {
                    if(tradeNoEmpty) {
                            dirtyFlags |= 0x100000000L;
                    }
                    else {
                            dirtyFlags |= 0x80000000L;
                    }
                }
            }
            // Fees are stored in hundredths and divided as floats. A total fee of 1250 shows as
            // the currency sign followed by 12.5, since float concatenation prints no fixed number
            // of decimals.
            if (((dirtyFlags & 0x408001L) != 0)) {


                    // read "¥" + order.totalFee / 100
                    totalFeeText = ("¥") + (((order != null) ? order.getTotalFee() : 0.0F) / 100.0F);
            }
            if (((dirtyFlags & 0x400021L) != 0)) {

                    // read order.paperType
                    orderPaperType = ((order != null) ? order.getPaperType() : null);
            }
            if (((dirtyFlags & 0x410001L) != 0)) {


                    // read order.count + "本"
                    countText = ((order != null) ? order.getCount() : 0) + ("本");
            }
            if (((dirtyFlags & 0x400041L) != 0)) {

                    // read order.payStatus
                    orderPayStatus = ((order != null) ? order.getPayStatus() : null);
            }
            // The address needs four properties, so this mask joins all four property bits. The
            // parts are concatenated with no separator between them.
            if (((dirtyFlags & 0x400781L) != 0)) {

                if (order != null) {
                    // read order.district
                    orderDistrict = order.getDistrict();
                    // read order.province
                    orderProvince = order.getProvince();
                    // read order.city
                    orderCity = order.getCity();
                    // read order.address
                    orderAddress = order.getAddress();
                }


                    // read order.province + order.city + order.district + order.address
                    fullAddress = (((((orderProvince) + (orderCity))) + (orderDistrict))) + (orderAddress);
            }
            if (((dirtyFlags & 0x400801L) != 0)) {

                    // read order.imageUrl
                    orderImageUrl = ((order != null) ? order.getImageUrl() : null);
            }
            if (((dirtyFlags & 0x401001L) != 0)) {

                    // read order.contactName
                    orderContactName = ((order != null) ? order.getContactName() : null);
            }
            // The price is divided as a double, so 999 becomes 9.99 after the currency sign.
            if (((dirtyFlags & 0x440001L) != 0)) {


                    // read "¥" + order.price / 100.0
                    priceText = ("¥") + (((order != null) ? order.getPrice() : 0.0) / 100.0);
            }
            if (((dirtyFlags & 0x404001L) != 0)) {


                    // read "封面类型：" + order.coverType
                    coverTypeText = ("封面类型：") + ((order != null) ? order.getCoverType() : null);
            }
            // Mask 0x400001 has no property bit, so this text is recomputed only when the whole
            // order is set, property id 0 fires, or everything is invalidated.
            if (((dirtyFlags & 0x400001L) != 0)) {


                    // read "页数规格：" + order.pageSize
                    pageSizeText = ("页数规格：") + ((order != null) ? order.getPageSize() : null);
            }
            if (((dirtyFlags & 0x500001L) != 0)) {


                    // read "下单时间：" + order.createTime
                    createTimeText = ("下单时间：") + ((order != null) ? order.getCreateTime() : null);
            }
            // The pay price uses float division like the total fee; a pay price of 50 gives 0.5.
            if (((dirtyFlags & 0x420001L) != 0)) {


                    // read "¥" + order.payPrice / 100
                    payPriceText = ("¥") + (((order != null) ? order.getPayPrice() : 0.0F) / 100.0F);
            }
        }
        // The cover image shows when the type is 3 or 1 and is gone otherwise. This runs outside
        // the 0x7ffff9 block but uses the isTypePrint and isTypeExpress values computed inside it
        // under the same mask.
        if ((dirtyFlags & 0x600001L) != 0) {

                // read order.type == 3 || order.type == 1
                isTypePrintOrExpress = isTypePrint || isTypeExpress;
            if((dirtyFlags & 0x600001L) != 0) {
                if(isTypePrintOrExpress) {
                        dirtyFlags |= 0x1000000L;
                }
                else {
                        dirtyFlags |= 0x800000L;
                }
            }
                coverVisibility = ((isTypePrintOrExpress) ? (View.VISIBLE) : (View.GONE));
        }
        // TextUtils.isEmpty treats both null and an empty string as empty. In either case a fixed
        // placeholder string is shown; otherwise the trade number is shown as it is.
        if ((dirtyFlags & 0x400011L) != 0) {

                // read TextUtils.isEmpty(order.tradeNo) ? "暂无单号" : order.tradeNo
                tradeNoText = ((tradeNoEmpty) ? ("暂无单号") : (orderTradeNo));
        }
        if ((dirtyFlags & 0x400801L) != 0) {

            // Loading is handed to the static Order.loadImage with the current URL, which is null
            // when there is no order.
            Order.loadImage(this.imageCover, orderImageUrl);
        }
        if ((dirtyFlags & 0x600001L) != 0) {

            // layoutPayment shares the express visibility, so it appears only for type 1.
            this.imageCover.setVisibility(coverVisibility);
            this.layoutExpress.setVisibility(expressVisibility);
            this.layoutPrint.setVisibility(printVisibility);
            this.layoutPayment.setVisibility(expressVisibility);
        }
        // Listeners are attached only under the invalidate bit, that is on the first pass and
        // after invalidateAll. They never need reattaching because each one looks up the presenter
        // at click time.
        if ((dirtyFlags & 0x400000L) != 0) {

            this.mboundView1.setOnClickListener(mCallback1);
            this.layoutExpress.setOnClickListener(mCallback3);
            this.layoutPrint.setOnClickListener(mCallback5);
            this.pay.setOnClickListener(mCallback2);
            this.layoutPayment.setOnClickListener(mCallback4);
        }
        if ((dirtyFlags & 0x410001L) != 0) {

            // The four id-less views receive the copy count, pay price, remark and trade number
            // text, in that order.
            TextViewBindingAdapter.setText(this.mboundView13, countText);
        }
        if ((dirtyFlags & 0x420001L) != 0) {

            TextViewBindingAdapter.setText(this.mboundView14, payPriceText);
        }
        if ((dirtyFlags & 0x400009L) != 0) {

            TextViewBindingAdapter.setText(this.mboundView2, orderRemark);
        }
        if ((dirtyFlags & 0x400011L) != 0) {

            TextViewBindingAdapter.setText(this.mboundView3, tradeNoText);
        }
        if ((dirtyFlags & 0x401001L) != 0) {

            TextViewBindingAdapter.setText(this.textContactName, orderContactName);
        }
        // textContact receives the joined address, not the contact name.
        if ((dirtyFlags & 0x400781L) != 0) {

            TextViewBindingAdapter.setText(this.textContact, fullAddress);
        }
        if ((dirtyFlags & 0x404001L) != 0) {

            TextViewBindingAdapter.setText(this.textCoverType, coverTypeText);
        }
        if ((dirtyFlags & 0x400021L) != 0) {

            TextViewBindingAdapter.setText(this.textPaperType, orderPaperType);
        }
        if ((dirtyFlags & 0x480001L) != 0) {

            TextViewBindingAdapter.setText(this.textOrderNo, orderNoText);
        }
        if ((dirtyFlags & 0x500001L) != 0) {

            TextViewBindingAdapter.setText(this.textOrderTime, createTimeText);
        }
        if ((dirtyFlags & 0x400041L) != 0) {

            TextViewBindingAdapter.setText(this.textPayStatus, orderPayStatus);
        }
        if ((dirtyFlags & 0x408001L) != 0) {

            TextViewBindingAdapter.setText(this.textTotal, totalFeeText);
        }
        if ((dirtyFlags & 0x402001L) != 0) {

            TextViewBindingAdapter.setText(this.textPages, pageCountText);
        }
        // textPageSpec changes only under the narrow mask described where pageSizeText is built.
        if ((dirtyFlags & 0x400001L) != 0) {

            TextViewBindingAdapter.setText(this.textPageSpec, pageSizeText);
        }
        if ((dirtyFlags & 0x440001L) != 0) {

            TextViewBindingAdapter.setText(this.textPriceSum, priceText);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Each case copies mPresenter into a local before the null check, so a concurrent
        // setPresenter cannot clear it between the check and the call. With no presenter, a click
        // does nothing. Ids without a case are ignored.
        switch(sourceId) {
            case 5: {
                // localize variables for thread safety
                // presenter
                com.obdedex.com.print.order.ui.OrderDetailPresenter presenter = mPresenter;
                // presenter != null
                boolean presenterJavaLangObjectNull = false;

                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {



                    // Id 5 comes from layoutPrint's listener.
                    presenter.onDetailClick();
                }
                break;
            }
            case 1: {
                // localize variables for thread safety
                // presenter
                com.obdedex.com.print.order.ui.OrderDetailPresenter presenter = mPresenter;
                // presenter != null
                boolean presenterJavaLangObjectNull = false;

                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {



                    // Id 1 comes from mboundView1's listener.
                    presenter.onBackClick();
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // presenter
                com.obdedex.com.print.order.ui.OrderDetailPresenter presenter = mPresenter;
                // presenter != null
                boolean presenterJavaLangObjectNull = false;

                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {



                    // Id 3 comes from layoutExpress's listener.
                    presenter.onExpressClick();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // presenter
                com.obdedex.com.print.order.ui.OrderDetailPresenter presenter = mPresenter;
                // presenter != null
                boolean presenterJavaLangObjectNull = false;

                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {



                    // Id 2 comes from the pay view's listener.
                    presenter.onPayClick();
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                // presenter
                com.obdedex.com.print.order.ui.OrderDetailPresenter presenter = mPresenter;
                // presenter != null
                boolean presenterJavaLangObjectNull = false;

                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {



                    // Id 4 comes from layoutPayment's listener, not from layoutPrint.
                    presenter.onPrintClick();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
