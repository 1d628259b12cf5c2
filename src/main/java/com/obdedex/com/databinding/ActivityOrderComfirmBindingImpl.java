/*
 * Binds an order-confirmation layout to an observable Order, three strings and a click callback,
 * using the Android data binding dirty-flag scheme. Setters and Order property changes each OR a
 * bit into mDirtyFlags and request a rebind. executeBindings later takes and clears those bits
 * under a lock and updates only the views whose mask overlaps them. Bit 0x40000 stands for a full
 * refresh: invalidateAll sets it and every mask includes it, so the first pass fills every view
 * and attaches both click listeners. Clicks on payFrame and couponFrame come back through
 * onCallbackClick, which forwards them to whichever OrderConfirmCallback is set at that moment.
 */
package com.obdedex.com.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obdedex.com.R;
import com.obdedex.com.binding.callback.ClickListener;
import com.obdedex.com.print.order.model.Order;
import com.obdedex.com.print.order.ui.OrderConfirmCallback;

/**
 * Implements ClickListener.Listener so the two ClickListener objects it creates can call back into
 * onCallbackClick with their own source ids.
 */
public class ActivityOrderComfirmBindingImpl extends ActivityOrderComfirmBinding implements ClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views that have an id but no binding expression get fixed slots 19 to 25 in the array
        // mapBindings fills; slots 0 to 18 hold the views that expressions or listeners write to.
        sViewsWithIds = new android.util.SparseIntArray();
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
    private final android.widget.LinearLayout headerLayout2;
    @NonNull
    private final android.widget.LinearLayout footerLayout;
    @NonNull
    private final android.widget.TextView nameText2;
    @NonNull
    private final android.widget.TextView codeText;
    @NonNull
    private final android.widget.TextView priceText2;
    /**
     * Listener for couponFrame; reports source id 2.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback12;
    /**
     * Listener for payFrame; reports source id 1.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback11;

    public ActivityOrderComfirmBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root view into a 26-slot array, one slot per indexed view, which
        // the private constructor then casts into fields.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 26, sIncludes, sViewsWithIds));
    }
    private ActivityOrderComfirmBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 tells the base class there is one observable local field: the Order that setOrder
        // registers as local id 0.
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
        // The bound views' tags are cleared once mapBindings has located them.
        this.closeImage.setTag(null);
        this.addressLayout.setTag(null);
        this.productLayout.setTag(null);
        this.couponFrame.setTag(null);
        this.bottomLayout.setTag(null);
        this.payFrame.setTag(null);
        // Indexes 0, 1, 4, 5 and 6 are not passed to super, so headerLayout2 through priceText2
        // are held only in this class.
        this.headerLayout2 = (android.widget.LinearLayout) bindings[0];
        this.headerLayout2.setTag(null);
        this.footerLayout = (android.widget.LinearLayout) bindings[1];
        this.footerLayout.setTag(null);
        this.nameText2 = (android.widget.TextView) bindings[4];
        this.nameText2.setTag(null);
        this.codeText = (android.widget.TextView) bindings[5];
        this.codeText.setTag(null);
        this.priceText2 = (android.widget.TextView) bindings[6];
        this.priceText2.setTag(null);
        this.titleText.setTag(null);
        this.nameText.setTag(null);
        this.priceLabel.setTag(null);
        this.countText.setTag(null);
        this.totalText.setTag(null);
        this.freightText.setTag(null);
        this.payText.setTag(null);
        this.hintText.setTag(null);
        // Stores this binding on the root view so the binding can be looked up from that view
        // later.
        setRootTag(root);
        // listeners
        mCallback12 = new ClickListener(this, 2);
        mCallback11 = new ClickListener(this, 1);
        // Starts from the full-refresh bit so the first executeBindings fills every view and
        // attaches the listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning instead of OR-ing loses no work, because 0x40000 is part of every mask
                // executeBindings checks and so makes every block run.
                mDirtyFlags = 0x40000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including one raised by an Order property change that
            // has not been bound yet.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable ids 15, 10, 18, 14 and 1 route to the typed setters. Any other id returns
        // false, so the caller knows this layout has no such variable. A value of the wrong type
        // fails its cast with ClassCastException.
        if (15 == variableId) {
            setOrderId((String) variable);
        }
        else if (10 == variableId) {
            setAddressText((String) variable);
        }
        else if (18 == variableId) {
            setOrder((Order) variable);
        }
        else if (14 == variableId) {
            setPriceText((String) variable);
        }
        else if (1 == variableId) {
            setOrderViewModel((OrderConfirmCallback) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setOrderId(@Nullable String OrderId) {
        this.mOrderId = OrderId;
    }
    @Override
    public void setAddressText(@Nullable String AddressText) {
        this.mAddressText = AddressText;
        synchronized(this) {
            // Bit 0x4 drives both the text and the visibility of priceLabel.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }
    @Override
    public void setPriceText(@Nullable String PriceText) {
        this.mPriceText = PriceText;
        synchronized(this) {
            // Bit 0x8 drives the text of nameText.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }
    @Override
    public void setOrder(@Nullable Order Order) {
        // updateRegistration moves observation onto this Order under local id 0, so its later
        // property changes arrive in onFieldChange.
        updateRegistration(0, Order);
        this.mOrder = Order;
        synchronized(this) {
            // Bit 0x1 is in every Order-related mask, so replacing the Order refreshes all of its
            // derived views at once.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }
    @Override
    public void setOrderViewModel(@Nullable OrderConfirmCallback OrderViewModel) {
        this.mOrderViewModel = OrderViewModel;
        synchronized(this) {
            // The callback is read at click time in onCallbackClick, so a new one takes effect
            // without any view update.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local id 0 is the Order registered in setOrder; any other id reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeOrder((Order) object, fieldId);
        }
        return false;
    }
    /**
     * Maps each Order property id to its own dirty bit so only the views using that property
     * rebind. For example, id 16 sets 0x10000, which only the 0x50001 mask tests, so only hintText
     * updates. Id 0, which the library uses for a change to all properties, sets 0x1, like
     * replacing the Order. Returning false for an unknown id tells the base class nothing needs
     * rebinding.
     */
    private boolean onChangeOrder(Order Order, int fieldId) {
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
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the flags under the lock means a change arriving while views are
            // being updated sets a fresh bit for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Each variable is read once into a local, so the whole pass works from one snapshot even
        // if a setter runs meanwhile.
        java.lang.String addressText = mAddressText;
        com.obdedex.com.print.order.model.Order order = mOrder;
        java.lang.String priceText = mPriceText;
        boolean addressTextEmpty = false;
        int addressTextVisibility = 0;
        int printPage = 0;
        int pageCount = 0;
        boolean pagesOverflow = false;
        int overflowVisibility = 0;
        java.lang.String printPageText = null;
        java.lang.String overflowTip = null;
        java.lang.String receiverName = null;
        int bookCount = 0;
        java.lang.String printCountString = null;
        java.lang.String receiverPhone = null;
        java.lang.String province = null;
        java.lang.String city = null;
        java.lang.String district = null;
        java.lang.String addressDetail = null;
        boolean districtNull = false;
        java.lang.String provinceCity = null;
        boolean addressDetailEmpty = false;
        int addressLayoutVisibility = 0;
        int productLayoutVisibility = 0;
        java.lang.String imageUrl = null;
        java.lang.String title = null;
        double freightPrice = 0.0;
        java.lang.String freightTip = null;
        float totalPrice = 0f;
        java.lang.String hintTip = null;
        java.lang.String fullAddress = null;

        if ((dirtyFlags & 0x40004L) != 0) {
            // An empty or null addressText hides priceLabel; otherwise priceLabel is shown with
            // that text.
            addressTextEmpty = android.text.TextUtils.isEmpty(addressText);
            if ((dirtyFlags & 0x40004L) != 0) {
                if (addressTextEmpty) {
                        dirtyFlags |= 0x4000000L;
                }
                else {
                        dirtyFlags |= 0x2000000L;
                }
            }
            addressTextVisibility = addressTextEmpty ? android.view.View.GONE : android.view.View.VISIBLE;
        }
        // 0x7FFE1 covers the full-refresh bit, the Order bit and every property bit from 0x20 to
        // 0x20000, so all Order reads are skipped when only the strings changed.
        if ((dirtyFlags & 0x7FFE1L) != 0) {

            if ((dirtyFlags & 0x46001L) != 0) {
                    // With a null order both counts stay 0, the overflow check comes out false and
                    // bottomLayout is hidden.
                    if (order != null) {
                        printPage = order.getPrintPageCount();
                        pageCount = order.getPageCount();
                    }

                    if ((dirtyFlags & 0x42001L) != 0) {
                        // Both texts depend on printPage alone, so only bit 0x2000 (plus the Order
                        // and full-refresh bits) refreshes them, while pageCount's bit 0x4000 only
                        // affects visibility.
                        overflowTip = payText.getResources().getString(R.string.text_print_page_overflow_tip, printPage);
                        printPageText = "打印页数:" + printPage;
                    }

                    // the overflow tip is shown when fewer pages are printed than the order has
                    pagesOverflow = printPage < pageCount;
                if ((dirtyFlags & 0x46001L) != 0) {
                    if (pagesOverflow) {
                            dirtyFlags |= 0x100000L;
                    }
                    else {
                            dirtyFlags |= 0x80000L;
                    }
                }
                    // Example: printPage 3 and pageCount 5 give VISIBLE for bottomLayout, while
                    // equal counts of 5 and 5 give GONE.
                    overflowVisibility = pagesOverflow ? android.view.View.VISIBLE : android.view.View.GONE;
            }
            if ((dirtyFlags & 0x40041L) != 0) {
                    if (order != null) {
                        receiverName = order.getReceiverName();
                    }
            }
            if ((dirtyFlags & 0x48001L) != 0) {
                    if (order != null) {
                        bookCount = order.getBookCount();
                    }

                    // With no order, bookCount stays 0, so the text is 0 followed by the fixed
                    // suffix.
                    printCountString = String.valueOf(bookCount) + "本";
            }
            if ((dirtyFlags & 0x40081L) != 0) {
                    if (order != null) {
                        receiverPhone = order.getReceiverPhone();
                    }
            }
            // This mask combines the four address property bits 0x20, 0x100, 0x200 and 0x400,
            // because the joined address depends on all of them.
            if ((dirtyFlags & 0x40721L) != 0) {
                    if (order != null) {
                        district = order.getDistrict();
                        province = order.getProvince();
                        city = order.getCity();
                        addressDetail = order.getAddressDetail();
                    }

                    districtNull = district == null;
                    provinceCity = province + city;

                if ((dirtyFlags & 0x40721L) != 0) {
                    if (districtNull) {
                            dirtyFlags |= 0x400000L;
                    }
                    else {
                            dirtyFlags |= 0x200000L;
                    }
                }
                // addressDetail alone decides a two-way swap: an empty or null detail hides
                // addressLayout and shows productLayout, and a non-empty one does the reverse.
                if ((dirtyFlags & 0x40021L) != 0) {
                    addressDetailEmpty = android.text.TextUtils.isEmpty(addressDetail);
                    if ((dirtyFlags & 0x40021L) != 0) {
                        if (addressDetailEmpty) {
                                dirtyFlags |= 0x1000000L;
                                dirtyFlags |= 0x10000000L;
                        }
                        else {
                                dirtyFlags |= 0x800000L;
                                dirtyFlags |= 0x8000000L;
                        }
                    }
                    addressLayoutVisibility = addressDetailEmpty ? android.view.View.GONE : android.view.View.VISIBLE;
                    productLayoutVisibility = addressDetailEmpty ? android.view.View.VISIBLE : android.view.View.GONE;
                }
            }
            if ((dirtyFlags & 0x40801L) != 0) {
                    if (order != null) {
                        imageUrl = order.getImageUrl();
                    }
            }
            if ((dirtyFlags & 0x41001L) != 0) {
                    if (order != null) {
                        title = order.getTitle();
                    }
            }
            if ((dirtyFlags & 0x60001L) != 0) {
                    if (order != null) {
                        freightPrice = order.getFreightPrice();
                    }

                    // The stored value is divided by 100 before formatting with text_price_float,
                    // so 1250 becomes 12.5.
                    freightPrice = freightPrice / 100.0;
                    freightTip = freightText.getResources().getString(R.string.text_price_float, freightPrice);
            }
            if ((dirtyFlags & 0x50001L) != 0) {
                    if (order != null) {
                        totalPrice = order.getTotalPrice();
                    }

                    // Same scaling in float for hintText: 999 becomes 9.99.
                    totalPrice = totalPrice / 100f;
                    hintTip = hintText.getResources().getString(R.string.text_price_float, totalPrice);
            }
        }
        // Computed outside the Order block under the same mask, so it reuses the locals gathered
        // there; for example province A, city B, a null district and detail C join to ABC.
        if ((dirtyFlags & 0x40721L) != 0) {
            // a missing district is left out of the joined address
            fullAddress = provinceCity + (districtNull ? "" : district) + addressDetail;
        }
        if ((dirtyFlags & 0x40801L) != 0) {
            // The static Order.loadImage puts imageUrl into closeImage, and runs only for the
            // image-url bit, the Order bit or a full refresh.
            com.obdedex.com.print.order.model.Order.loadImage(this.closeImage, imageUrl);
        }
        if ((dirtyFlags & 0x40021L) != 0) {
            this.addressLayout.setVisibility(addressLayoutVisibility);
            this.productLayout.setVisibility(productLayoutVisibility);
        }
        if ((dirtyFlags & 0x40000L) != 0) {
            // The listeners are attached only on a full refresh, since the listener objects are
            // fixed at construction.
            this.couponFrame.setOnClickListener(mCallback12);
            this.payFrame.setOnClickListener(mCallback11);
        }
        if ((dirtyFlags & 0x46001L) != 0) {
            this.bottomLayout.setVisibility(overflowVisibility);
        }
        if ((dirtyFlags & 0x40041L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameText2, receiverName);
        }
        if ((dirtyFlags & 0x40081L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.codeText, receiverPhone);
        }
        if ((dirtyFlags & 0x40721L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.priceText2, fullAddress);
        }
        if ((dirtyFlags & 0x41001L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, title);
        }
        // nameText shows priceText and priceLabel shows addressText; the pairing comes from these
        // calls, not from the view names.
        if ((dirtyFlags & 0x40008L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, priceText);
        }
        if ((dirtyFlags & 0x40004L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.priceLabel, addressText);
            this.priceLabel.setVisibility(addressTextVisibility);
        }
        if ((dirtyFlags & 0x48001L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.countText, printCountString);
        }
        if ((dirtyFlags & 0x42001L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.totalText, printPageText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.payText, overflowTip);
        }
        if ((dirtyFlags & 0x60001L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.freightText, freightTip);
        }
        if ((dirtyFlags & 0x50001L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.hintText, hintTip);
        }
    }
    // callback impls
    @Override
    public final void onCallbackClick(int sourceId, View view) {
        // Id 1 comes from mCallback11 on payFrame and id 2 from mCallback12 on couponFrame. When
        // no callback is set, the click does nothing.
        if (sourceId == 1) {
            OrderConfirmCallback orderViewModel = mOrderViewModel;
            if (orderViewModel != null) {
                orderViewModel.onPayClick();
            }
        }
        else if (sourceId == 2) {
            OrderConfirmCallback orderViewModel = mOrderViewModel;
            if (orderViewModel != null) {
                orderViewModel.onCouponClick();
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
