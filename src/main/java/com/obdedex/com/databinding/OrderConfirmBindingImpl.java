/*
 * Implements the order confirmation binding: it captures the inflated views, tracks which inputs
 * changed in a bit mask, and on each binding pass writes order, remark and page-info data into the
 * views. Setters and order property callbacks set bits in mDirtyFlags and request a rebind.
 * executeBindings later copies and clears the mask, derives texts and visibilities only for the
 * views whose bits are set, and applies them. Two frame views click through PositionClickListener
 * back into onItemClick, which forwards position 1 or 2 to the presenter. The mask is only read
 * and written while holding this object's monitor, so setters running on other threads do not lose
 * bits.
 */
package com.obdedex.com.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.listener.PositionClickListener;
import com.obdedex.com.print.order.model.Order;
import com.obdedex.com.print.order.ui.OrderConfirmPresenter;

/**
 * Implements the click callback itself so that each listener only needs to carry a position
 * number.
 */
public class OrderConfirmBindingImpl extends OrderConfirmBinding implements PositionClickListener.ItemClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * These ids fill slots 19 to 25 of the 26-slot array built in the constructor; the lower slots
     * hold views found through their binding tags.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.text_title, 19);
        sViewsWithIds.put(R.id.image_location, 20);
        sViewsWithIds.put(R.id.image_arrow, 21);
        sViewsWithIds.put(R.id.coverListLayout, 22);
        sViewsWithIds.put(R.id.pageList, 23);
        sViewsWithIds.put(R.id.imageView7, 24);
        sViewsWithIds.put(R.id.text_submit, 25);
    }
    // views
    @NonNull
    private final LinearLayout titleLayout;
    @NonNull
    private final LinearLayout footerLayout;
    @NonNull
    private final TextView nameText;
    @NonNull
    private final TextView phoneText;
    @NonNull
    private final TextView addressText2;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener locationClickListener;
    @Nullable
    private final android.view.View.OnClickListener submitClickListener;

    public OrderConfirmBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root once and returns a 26-entry array indexed by slot, which the
        // private constructor then unpacks.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 26, sIncludes, sViewsWithIds));
    }
    private OrderConfirmBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the single observable value, local field 0, which setOrder registers. The casts
        // are by slot index and follow the parent constructor's parameter order; a slot moved out
        // of that order puts a view in the wrong public field or throws ClassCastException.
        super(bindingComponent, root, 1
            , (android.widget.LinearLayout) bindings[22]
            , (android.widget.ImageView) bindings[21]
            , (android.widget.ImageView) bindings[20]
            , (android.widget.ImageView) bindings[24]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.RelativeLayout) bindings[3]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.FrameLayout) bindings[16]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.FrameLayout) bindings[14]
            , (android.widget.LinearLayout) bindings[23]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[17]
            );
        // Each binding tag is cleared once its view is captured; setRootTag then marks the root as
        // owned by this binding, so a later lookup on that view finds it.
        this.pageImage.setTag(null);
        this.locationLayout.setTag(null);
        this.priceLayout.setTag(null);
        this.submitFrame.setTag(null);
        this.overflowLayout.setTag(null);
        this.cancelFrame.setTag(null);
        this.titleLayout = (android.widget.LinearLayout) bindings[0];
        this.titleLayout.setTag(null);
        this.footerLayout = (android.widget.LinearLayout) bindings[1];
        this.footerLayout.setTag(null);
        this.nameText = (android.widget.TextView) bindings[4];
        this.nameText.setTag(null);
        this.phoneText = (android.widget.TextView) bindings[5];
        this.phoneText.setTag(null);
        this.addressText2 = (android.widget.TextView) bindings[6];
        this.addressText2.setTag(null);
        this.addressText.setTag(null);
        this.pageInfoText.setTag(null);
        this.remarkText.setTag(null);
        this.pagesCountText.setTag(null);
        this.overflowText.setTag(null);
        this.priceText.setTag(null);
        this.overflowTipText.setTag(null);
        this.totalPriceText.setTag(null);
        setRootTag(root);
        // listeners
        locationClickListener = new PositionClickListener(this, 2);
        submitClickListener = new PositionClickListener(this, 1);
        // Must come last: it schedules the first executeBindings, which reads the fields assigned
        // above.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. 0x40000 is in every mask executeBindings tests, so this
                // one bit refreshes every view, and it is the only bit that attaches the click
                // listeners.
                mDirtyFlags = 0x40000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any bit counts as pending, including one set by a setter after the last pass ran.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Dispatches on the data binding variable id. An id not listed returns false, telling the
        // caller that this layout has no such variable. A value of the wrong type throws
        // ClassCastException at its cast.
        boolean variableSet = true;
        if (15 == variableId) {
            setOrderNo((String) variable);
        }
        else if (10 == variableId) {
            setRemark((String) variable);
        }
        else if (14 == variableId) {
            setPageInfo((String) variable);
        }
        else if (1 == variableId) {
            setPresenter((OrderConfirmPresenter) variable);
        }
        else if (18 == variableId) {
            setOrder((Order) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setOrderNo(@Nullable String OrderNo) {
        // Only stores the value: it sets no dirty bit, requests no rebind, and executeBindings
        // never reads orderNo, so calling this changes no view.
        this.orderNo = OrderNo;
    }
    @Override
    public void setRemark(@Nullable String Remark) {
        // Bit 0x4 makes the next pass rewrite both the text and the visibility of remarkText.
        // notifyPropertyChanged(10) informs anyone observing this binding itself.
        this.remark = Remark;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }
    @Override
    public void setPageInfo(@Nullable String PageInfo) {
        // Bit 0x8 is tested only by the mask 0x40008, so a page-info change touches pageInfoText
        // alone.
        this.pageInfo = PageInfo;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }
    @Override
    public void setPresenter(@Nullable OrderConfirmPresenter Presenter) {
        // Bit 0x10 is set, but no view mask in executeBindings tests it; the presenter is read at
        // click time in onItemClick instead.
        this.presenter = Presenter;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    public void setOrder(@Nullable Order Order) {
        // updateRegistration moves the property listener for local field 0 from the previous order
        // to this one, so later property changes inside the new order arrive in onFieldChange.
        updateRegistration(0, Order);
        this.order = Order;
        synchronized(this) {
            // Bit 0x1 is in every order mask, so replacing the order recomputes every
            // order-derived view.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0, the order, is observed; any other id reports no change.
        switch (localFieldId) {
            case 0 :
                return onOrderChanged((Order) object, fieldId);
        }
        return false;
    }
    private boolean onOrderChanged(Order Order, int fieldId) {
        // Property id 0 stands for the whole object changing. It sets the order bit 0x1, which
        // every order-dependent mask in executeBindings() includes, so all order views are
        // recomputed.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 33) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 32) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 29) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 13) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == 7) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == 31) {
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
            // Id 4 sets 0x2000, which is in both 0x42001 and 0x46001, so it refreshes the overflow
            // texts and overflowLayout. Id 21 sets 0x4000, which only 0x46001 holds, so it
            // refreshes the visibility alone.
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        else if (fieldId == 21) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        else if (fieldId == 30) {
            synchronized(this) {
                    mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        else if (fieldId == 16) {
            synchronized(this) {
                    mDirtyFlags |= 0x10000L;
            }
            return true;
        }
        else if (fieldId == 8) {
            synchronized(this) {
                    mDirtyFlags |= 0x20000L;
            }
            return true;
        }
        // An unrecognised property id returns false, so no rebind is scheduled for it.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copying and clearing under the lock means that a setter running during this pass sets
        // fresh bits and causes another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String remarkJavaLangObjectNullRemark = null;
        int remarkTextsVewVISIBLEAndRemarkJavaLangObjectNullRemark = 0;
        java.lang.String remark = this.remark;
        java.lang.String pageInfo = this.pageInfo;
        com.obdedex.com.print.order.ui.OrderConfirmPresenter presenter = this.presenter;
        com.obdedex.com.print.order.model.Order order = this.order;
        int locationLayoutVewINVISIBLELocationLayoutVewVISIBLE = 0;
        int priceLayoutVewVISIBLEPriceLayoutVewINVISIBLE = 0;
        int remarkTextVisibility = 0;
        java.lang.String printPageNumText = null;
        java.lang.String overflowTip = null;
        java.lang.String orderGetTitle = null;
        java.lang.String orderGetArea = null;
        boolean orderGetAreaNull = false;
        java.lang.String orderGetAddress = null;
        java.lang.String orderGetProvinceOrderGetCity = null;
        java.lang.String stringTextPrice = null;
        java.lang.String orderAmountJavaLangStringB = null;
        java.lang.String orderPhone = null;
        java.lang.String orderCoverPreview = null;
        java.lang.String totalPriceJavaLangString = null;
        java.lang.String addressJavaLangObjectNullatoJavaLangObjectNullAddress = null;

        // 0x40004 is remark's bit plus the full-rebind bit.
        if ((dirtyFlags & 0x40004L) != 0) {

                // read TextUtils.isEmpty(remark)
            boolean remarkEmpty = TextUtils.isEmpty(remark);
            if((dirtyFlags & 0x40004L) != 0) {
                if(remarkEmpty) {
                        dirtyFlags |= 0x100000L;
                }
                else {
                        dirtyFlags |= 0x80000L;
                }
            }
                // read TextUtils.isEmpty(remark) ? View.GONE : View.VISIBLE
            remarkTextVisibility = ((remarkEmpty) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }

        // 0x7ffe1 is the order bit, every order property bit from 0x20 to 0x20000 and the
        // full-rebind bit; order getters are called only when one of these is set.
        if ((dirtyFlags & 0x7ffe1L) != 0) {


            if ((dirtyFlags & 0x46001L) != 0) {

                    // read order.getBookPageNum()
                int orderGetBookPageNum = order != null ? order.getBookPageNum() : 0;
                    // read order.getPageNum()
                int orderGetPageNum = order != null ? order.getPageNum() : 0;
                if ((dirtyFlags & 0x42001L) != 0) {

                        // read @string/text_print_page_overflow_tip
                    overflowTip = overflowTipText.getResources().getString(R.string.text_print_page_overflow_tip, orderGetBookPageNum);
                        // read ("打印页数:") + (order.bookPageNum)
                    printPageNumText = ("打印页数:") + (orderGetBookPageNum);
                }
                    // read order.bookPageNum < order.pageNum
                boolean orderBookPageNumOrderPageNum = (orderGetBookPageNum) < (orderGetPageNum);
            if((dirtyFlags & 0x46001L) != 0) {
                if(orderBookPageNumOrderPageNum) {
                        dirtyFlags |= 0x1000000L;
                }
                else {
                        dirtyFlags |= 0x800000L;
                }
            }
                    // read order.bookPageNum < order.pageNum ? View.VISIBLE : View.GONE
                remarkTextsVewVISIBLEAndRemarkJavaLangObjectNullRemark = ((orderBookPageNumOrderPageNum) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            if ((dirtyFlags & 0x40041L) != 0) {

                    // read order.name
                remarkJavaLangObjectNullRemark = order != null ? order.getName() : null;
            }
            if ((dirtyFlags & 0x41001L) != 0) {

                    // read order.getTitle()
                orderGetTitle = order != null ? order.getTitle() : null;
            }
            // 0x40721 joins property bits 0x20, 0x100, 0x200 and 0x400 with the order and
            // full-rebind bits; all four strings are read together because addressText2 shows them
            // as one text.
            if ((dirtyFlags & 0x40721L) != 0) {



                    // read order.getProvince()
                java.lang.String orderGetProvince = order != null ? order.getProvince() : null;
                    // read order.getArea()
                orderGetArea = order != null ? order.getArea() : null;
                    // read order.getCity()
                java.lang.String orderGetCity = order != null ? order.getCity() : null;
                    // read order.getAddress()
                orderGetAddress = order != null ? order.getAddress() : null;
                    // read order.getArea() == null
                orderGetAreaNull = (orderGetArea) == (null);
                    // read order.getProvince() + order.getCity()
                orderGetProvinceOrderGetCity = (orderGetProvince) + (orderGetCity);
            if((dirtyFlags & 0x40721L) != 0) {
                if(orderGetAreaNull) {
                        dirtyFlags |= 0x4000000L;
                }
                else {
                        dirtyFlags |= 0x2000000L;
                }
            }
                if ((dirtyFlags & 0x40021L) != 0) {

                        // read TextUtils.isEmpty(order.getAddress())
                    boolean booleans = TextUtils.isEmpty(orderGetAddress);
                    if((dirtyFlags & 0x40021L) != 0) {
                        if(booleans) {
                                dirtyFlags |= 0x400000L;
                                dirtyFlags |= 0x10000000L;
                        }
                        else {
                                dirtyFlags |= 0x200000L;
                                dirtyFlags |= 0x8000000L;
                        }
                    }
                            // read TextUtils.isEmpty(order.getAddress()) ? View.GONE : View.VISIBLE
                            locationLayoutVewINVISIBLELocationLayoutVewVISIBLE = ((booleans) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                            // read TextUtils.isEmpty(order.getAddress()) ? View.VISIBLE : View.GONE
                            priceLayoutVewVISIBLEPriceLayoutVewINVISIBLE = ((booleans) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }
            }


            // The stored total is divided by 100 before formatting, so 1250 is passed as 12.5; a
            // null order formats 0.
            if ((dirtyFlags & 0x60001L) != 0) {

                    // read order.totalPrice
                double totalPrice=order != null ? order.getTotalPrice() : 0;
                    // read @string/text_price_float
                stringTextPrice = priceText.getResources().getString(R.string.text_price_float, totalPrice/100F);
            }
            // The int amount is followed by a fixed suffix; a null order gives 0 with that suffix.
            if ((dirtyFlags & 0x48001L) != 0) {

                    // read (order.amount) + ("本")
                orderAmountJavaLangStringB = (order != null ? order.getAmount() : 0) + ("本");
            }
            if ((dirtyFlags & 0x40081L) != 0) {

                    // read order.phone
                orderPhone = order != null ? order.getPhone() : null;
            }
            if ((dirtyFlags & 0x40801L) != 0) {

                    // read order.coverPreview
                orderCoverPreview = order != null ? order.getCoverPreview() : null;
            }


            // Freight gets the same division by 100, so 800 is passed as 8.0, and the result goes
            // to totalPriceText.
            if ((dirtyFlags & 0x50001L) != 0) {

                    // read order.freight
                float orderFreight = order != null ? order.getFreight() : 0;
                    // read @string/text_price_float
                totalPriceJavaLangString = totalPriceText.getResources().getString(R.string.text_price_float, orderFreight/100F);
            }
        }
        // Runs after the order block because it only combines values from the 0x40721 branch.
        // Example: province A, city B, area null and address C give ABC, since a null area adds an
        // empty string.
        if ((dirtyFlags & 0x40721L) != 0) {

                // read (order.getProvince() + order.getCity()) + (order.getArea() == null ? "" : order.getArea())
            java.lang.String orderGetProvinceOrderGetCityOrderGetAreaOrderGetAreaString = (orderGetProvinceOrderGetCity) + ((orderGetAreaNull) ? ("") : (orderGetArea));
                // read (...) + (order.getAddress())
            addressJavaLangObjectNullatoJavaLangObjectNullAddress = (orderGetProvinceOrderGetCityOrderGetAreaOrderGetAreaString) + (orderGetAddress);
        }
        if ((dirtyFlags & 0x40801L) != 0) {

            // Image loading is left to Order's static helper; when the order is null, a null
            // preview is passed.
            Order.loadCoverUrl(this.pageImage, orderCoverPreview);
        }
        if ((dirtyFlags & 0x40021L) != 0) {

            this.locationLayout.setVisibility(locationLayoutVewINVISIBLELocationLayoutVewVISIBLE);
            this.priceLayout.setVisibility(priceLayoutVewVISIBLEPriceLayoutVewINVISIBLE);
        }
        // Only a full rebind attaches the listeners, since they never change after construction.
        // submitFrame gets the position-2 listener and cancelFrame the position-1 one.
        if ((dirtyFlags & 0x40000L) != 0) {

            this.submitFrame.setOnClickListener(locationClickListener);
            this.cancelFrame.setOnClickListener(submitClickListener);
        }
        if ((dirtyFlags & 0x46001L) != 0) {

            this.overflowLayout.setVisibility(remarkTextsVewVISIBLEAndRemarkJavaLangObjectNullRemark);
        }
        if ((dirtyFlags & 0x40041L) != 0) {

            TextViewBindingAdapter.setText(this.nameText, remarkJavaLangObjectNullRemark);
        }
        if ((dirtyFlags & 0x40081L) != 0) {

            TextViewBindingAdapter.setText(this.phoneText, orderPhone);
        }
        if ((dirtyFlags & 0x40721L) != 0) {

            TextViewBindingAdapter.setText(this.addressText2, addressJavaLangObjectNullatoJavaLangObjectNullAddress);
        }
        if ((dirtyFlags & 0x41001L) != 0) {

            TextViewBindingAdapter.setText(this.addressText, orderGetTitle);
        }
        if ((dirtyFlags & 0x40008L) != 0) {

            TextViewBindingAdapter.setText(this.pageInfoText, pageInfo);
        }
        if ((dirtyFlags & 0x40004L) != 0) {

            // Text and visibility are set together so that an empty remark is both cleared and
            // hidden in the same pass.
            TextViewBindingAdapter.setText(this.remarkText, remark);
            this.remarkText.setVisibility(remarkTextVisibility);
        }
        if ((dirtyFlags & 0x48001L) != 0) {

            TextViewBindingAdapter.setText(this.pagesCountText, orderAmountJavaLangStringB);
        }
        if ((dirtyFlags & 0x42001L) != 0) {

            TextViewBindingAdapter.setText(this.overflowText, printPageNumText);
            TextViewBindingAdapter.setText(this.overflowTipText, overflowTip);
        }
        if ((dirtyFlags & 0x60001L) != 0) {

            TextViewBindingAdapter.setText(this.priceText, stringTextPrice);
        }
        if ((dirtyFlags & 0x50001L) != 0) {

            TextViewBindingAdapter.setText(this.totalPriceText, totalPriceJavaLangString);
        }
    }
    @Override
    public final void onItemClick(int position, android.view.View callbackArg_0) {

        // presenter != null
        boolean presenterJavaLangObjectNull = false;
        // presenter
        com.obdedex.com.print.order.ui.OrderConfirmPresenter presenter = this.presenter;

        // Positions other than 1 and 2 match no case and do nothing. A null presenter also makes
        // the click do nothing, so clicks before setPresenter are dropped.
        int callbackArg_0_ = position;
        switch (callbackArg_0_) {
            case 2: {
                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {
                    presenter.decreaseQuantity();
                }
                break;
            }
            case 1: {
                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {
                    presenter.increaseQuantity();
                }
                break;
            }
        }
    }
    // dirty flag bits: 0x1 order, 0x4 remark, 0x8 pageInfo, 0x10 presenter,
    // 0x20-0x20000 order property changes, 0x40000 full rebind
    private long mDirtyFlags = 0xffffffffffffffffL;
}
