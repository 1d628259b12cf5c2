/*
 * Keeps the order detail screen in step with one Order. setOrder registers the order for
 * property-change callbacks, and onChangeOrder turns each reported property into a bit in
 * dirtyFlags. executeBindings later reads and clears those bits under a lock, then updates only
 * the texts, cover image and visibilities the bits point to. The presenter serves clicks only:
 * five PositionClickListener instances route taps back through onItemClick by fixed numbers. The
 * constructor ends with invalidateAll, so the first pass binds every view and attaches the
 * listeners.
 */
package com.obdedex.com.databinding;

import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.DataBindingComponent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.listener.PositionClickListener;
import com.obdedex.com.print.order.model.Order;
import com.obdedex.com.print.order.ui.OrderDetailPresenter;

/**
 * Binds one Order and one OrderDetailPresenter to the order detail layout. Each observable order
 * property has its own dirty bit, so executeBindings() rewrites only the views that depend on what
 * changed. Bit 0x400000 forces a full rebind.
 */
public class OrderDetailBinding2 extends OrderDetailBinding implements PositionClickListener.ItemClickCallback {

    /**
     * There are no included layouts, so mapBindings resolves views from this layout alone.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;

    @Nullable
    private static final SparseIntArray VIEWS_WITH_IDS;
    static {
        // Views are located by id and placed in slots 23 to 26 of the 27-slot array that
        // mapBindings returns. The private constructor reads those slots by the same numbers.
        VIEWS_WITH_IDS = new SparseIntArray();
        VIEWS_WITH_IDS.put(R.id.text_title, 23);
        VIEWS_WITH_IDS.put(R.id.text_top, 24);
        VIEWS_WITH_IDS.put(R.id.layout_location_content, 25);
        VIEWS_WITH_IDS.put(R.id.image_location, 26);
    }
    // views
    @NonNull
    private final LinearLayout layoutRoot;
    @NonNull
    private final ImageView imagePrint;
    @NonNull
    private final TextView textCopies;
    @NonNull
    private final TextView textPrice;
    @NonNull
    private final TextView textOrderTitle;
    @NonNull
    private final TextView textOrderNumber;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener clickListener4;
    @Nullable
    private final android.view.View.OnClickListener clickListener5;
    @Nullable
    private final android.view.View.OnClickListener clickListener2;
    @Nullable
    private final android.view.View.OnClickListener clickListener3;
    @Nullable
    private final android.view.View.OnClickListener clickListener1;

    /**
     * mapBindings walks the inflated root once and fills a 27-slot array. The private constructor
     * splits that array between the base class fields and this class's own fields.
     */
    public OrderDetailBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 27, INCLUDES, VIEWS_WITH_IDS));
    }
    private OrderDetailBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed local fields. Only the order reports property changes,
        // registered as local field 0 in setOrder and dispatched in onFieldChange.
        super(bindingComponent, root, 1
            , (ImageView) bindings[26]
            , (ImageView) bindings[7]
            , (LinearLayout) bindings[19]
            , (RelativeLayout) bindings[25]
            , (TextView) bindings[8]
            , (TextView) bindings[20]
            , (TextView) bindings[22]
            , (TextView) bindings[16]
            , (TextView) bindings[6]
            , (TextView) bindings[11]
            , (TextView) bindings[4]
            , (TextView) bindings[17]
            , (TextView) bindings[18]
            , (TextView) bindings[21]
            , (TextView) bindings[5]
            , (TextView) bindings[12]
            , (TextView) bindings[9]
            , (TextView) bindings[10]
            , (TextView) bindings[15]
            , (TextView) bindings[23]
            , (TextView) bindings[24]
            );
        // Each view that takes part in binding has its tag cleared once it is captured. setRootTag
        // then links the root view to this binding.
        this.logoImage.setTag(null);
        this.contentLayout.setTag(null);
        this.layoutRoot = (LinearLayout) bindings[0];
        this.layoutRoot.setTag(null);
        this.imagePrint = (ImageView) bindings[1];
        this.imagePrint.setTag(null);
        this.textCopies = (TextView) bindings[13];
        this.textCopies.setTag(null);
        this.textPrice = (TextView) bindings[14];
        this.textPrice.setTag(null);
        this.textOrderTitle = (TextView) bindings[2];
        this.textOrderTitle.setTag(null);
        this.textOrderNumber = (TextView) bindings[3];
        this.textOrderNumber.setTag(null);
        this.titleText.setTag(null);
        this.priceText.setTag(null);
        this.countText.setTag(null);
        this.dateText.setTag(null);
        this.statusText.setTag(null);
        this.nameText.setTag(null);
        this.addressText.setTag(null);
        this.phoneText.setTag(null);
        this.remarkText.setTag(null);
        this.totalText.setTag(null);
        this.discountText.setTag(null);
        this.payText.setTag(null);
        this.tagText.setTag(null);
        this.timeText.setTag(null);
        this.noteText.setTag(null);
        setRootTag(root);
        // listeners
        clickListener4 = new PositionClickListener(this, 4);
        clickListener5 = new PositionClickListener(this, 5);
        clickListener2 = new PositionClickListener(this, 2);
        clickListener3 = new PositionClickListener(this, 3);
        clickListener1 = new PositionClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The flags are replaced rather than ORed. Bit 0x400000 alone passes every mask
                // test in executeBindings, so any partial bits still pending are covered anyway.
                dirtyFlags = 0x400000l;
        }
        // requestRebind schedules executeBindings instead of running it here, so several changes
        // made before the pass are bound together.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending. This includes the 0x4 left by a presenter change,
            // even though executeBindings rewrites no view for it.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 1 and 18 are the same ids that setPresenter and setOrder report through
        // notifyPropertyChanged.
        if (15 == variableId) {
            // This only stores the value. It sets no dirty bit, and executeBindings() never reads
            // orderNo.
            setOrderNo((String) variable);
        }
        else if (1 == variableId) {
            setPresenter((com.obdedex.com.print.order.ui.OrderDetailPresenter) variable);
        }
        else if (18 == variableId) {
            setOrder((com.obdedex.com.print.order.model.Order) variable);
        }
        else {
            // An unknown id returns false, telling the caller the variable does not belong to this
            // layout. A value of the wrong type for a known id fails its cast with a
            // ClassCastException.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the order registered in setOrder. Returning true is what lets the base
        // class schedule a rebind, so an unrecognised local field or property id causes none.
        switch (localFieldId) {
            case 0 :
                return onChangeOrder((com.obdedex.com.print.order.model.Order) object, fieldId);
        }
        return false;
    }
    /**
     * fieldId 0 marks the whole order with bit 0x1, which is part of every order mask in
     * executeBindings(). Every other known id sets one bit of its own. For example, fieldId 35 sets
     * 0x8, and executeBindings() tests 0x400009 before rewriting the title, so only that view is
     * redone. Bits 0x80 to 0x400 all feed the combined address. An unknown id returns false and
     * sets nothing.
     */
    private boolean onChangeOrder(com.obdedex.com.print.order.model.Order Order, int fieldId) {
        if (fieldId == 0) {
            // Each bit is ORed in under the same lock that executeBindings takes to read and clear
            // the flags. A change that arrives during a binding pass is therefore kept for the
            // next pass.
            synchronized(this) {
                    dirtyFlags |= 0x1l;
                }
            return true;
        }
        else if (fieldId == 35) {
            synchronized(this) {
                    dirtyFlags |= 0x8l;
                }
            return true;
        }
        else if (fieldId == 12) {
            synchronized(this) {
                    dirtyFlags |= 0x10l;
                }
            return true;
        }
        else if (fieldId == 32) {
            synchronized(this) {
                    dirtyFlags |= 0x20l;
                }
            return true;
        }
        else if (fieldId == 29) {
            synchronized(this) {
                    dirtyFlags |= 0x40l;
                }
            return true;
        }
        else if (fieldId == 13) {
            synchronized(this) {
                    dirtyFlags |= 0x80l;
                }
            return true;
        }
        else if (fieldId == 7) {
            synchronized(this) {
                    dirtyFlags |= 0x100l;
                }
            return true;
        }
        else if (fieldId == 31) {
            synchronized(this) {
                    dirtyFlags |= 0x200l;
                }
            return true;
        }
        else if (fieldId == 33) {
            synchronized(this) {
                    dirtyFlags |= 0x400l;
                }
            return true;
        }
        else if (fieldId == 27) {
            synchronized(this) {
                    dirtyFlags |= 0x800l;
                }
            return true;
        }
        else if (fieldId == 24) {
            synchronized(this) {
                    dirtyFlags |= 0x1000l;
                }
            return true;
        }
        else if (fieldId == 4) {
            synchronized(this) {
                    dirtyFlags |= 0x2000l;
                }
            return true;
        }
        else if (fieldId == 17) {
            synchronized(this) {
                    dirtyFlags |= 0x4000l;
                }
            return true;
        }
        else if (fieldId == 34) {
            synchronized(this) {
                    dirtyFlags |= 0x8000l;
                }
            return true;
        }
        else if (fieldId == 30) {
            synchronized(this) {
                    dirtyFlags |= 0x10000l;
                }
            return true;
        }
        else if (fieldId == 16) {
            synchronized(this) {
                    dirtyFlags |= 0x20000l;
                }
            return true;
        }
        else if (fieldId == 8) {
            synchronized(this) {
                    dirtyFlags |= 0x40000l;
                }
            return true;
        }
        else if (fieldId == 6) {
            synchronized(this) {
                    dirtyFlags |= 0x80000l;
                }
            return true;
        }
        else if (fieldId == 28) {
            synchronized(this) {
                    dirtyFlags |= 0x100000l;
                }
            return true;
        }
        else if (fieldId == 36) {
            synchronized(this) {
                    dirtyFlags |= 0x200000l;
                }
            return true;
        }
        return false;
    }

    @Override
    public void setOrderNo(@Nullable String OrderNo) {
        this.orderNo = OrderNo;
    }
    @Override
    public void setPresenter(@Nullable OrderDetailPresenter Presenter) {
        // Bit 0x4 appears in no view mask in executeBindings(), so a presenter change rewrites no
        // view. onItemClick reads presenter at click time, so the existing listeners use the new
        // one.
        this.presenter = Presenter;
        synchronized(this) {
            dirtyFlags |= 0x4l;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    public void setOrder(@Nullable Order Order) {
        // updateRegistration moves the change listener from the previous order to this one, or
        // drops it for null. Callbacks from a replaced order then no longer reach onChangeOrder.
        updateRegistration(0, Order);
        this.order = Order;
        synchronized(this) {
            // Bit 0x1 is in every order mask, so a new order rewrites every order-derived view.
            // The click listeners are not reattached, since they need 0x400000.
            dirtyFlags |= 0x1l;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared in one locked step. Bits set by another thread
            // after this point start a new pending pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // localize variables for thread safety
        OrderDetailPresenter presenter = this.presenter;
        Order order = this.order;
        String orderTitle;
        String orderName;
        String orderExpress;
        String coverTypeText;
        boolean statusIs1;
        int status3Visibility;
        boolean expressNumEmpty;
        String expressNum;
        String pageCountText;
        String orderPriceText;
        String totalPriceText;
        String pageSpecText;
        int status1Visibility;
        String amountText;
        String orderPhone;
        String fullAddress;
        String freightText;
        String coverPreview;
        boolean statusIs3;
        String createTimeText;
        String orderIdText;

        // 0x7ffff9 covers the order bits and the full-rebind bit but not 0x4. A presenter-only
        // change therefore skips every order read here, and each view test below then finds its
        // mask clear.
        if ((dirtyFlags & 0x7ffff9l) != 0) {
            if ((dirtyFlags & 0x402001l) != 0) {
                // Each mask below is 0x400001 plus the bit onChangeOrder sets for one property;
                // here 0x2000 comes from fieldId 4. A null order shows the label followed by 0.
                pageCountText = "打印页数：" + (order != null ? order.getBookPageNum() : 0);
            }
            else {
                pageCountText = null;
            }
            orderTitle = (dirtyFlags & 0x400009l) != 0 && order != null ? order.getTitle() : null;
            if ((dirtyFlags & 0x408001l) != 0) {
                // 0x8000 comes from fieldId 34. The price is divided as a float: 1250 gives 12.5
                // and the text ¥12.5, and a null order gives ¥0.0.
                orderPriceText = "¥" + (order != null ? order.getPrice() : 0.0F) / 100.0F;
            }
            else {
                orderPriceText = null;
            }
            orderName = (dirtyFlags & 0x400021l) != 0 && order != null ? order.getName() : null;
            orderExpress = (dirtyFlags & 0x401001l) != 0 && order != null ? order.getExpress() : null;
            if ((dirtyFlags & 0x400781l) != 0) {
                String province;
                String area;
                String city;
                String address;
                if (order != null) {
                    province = order.getProvince();
                    area = order.getArea();
                    city = order.getCity();
                    address = order.getAddress();
                }
                else {
                    area = null;
                    address = null;
                    province = null;
                    city = null;
                }
                // The parts are joined with no separator: province A, city B, area C and address D
                // give ABCD. With a null order each part is null, and Java string concatenation
                // writes each as the text null.
                String provinceCity = province + city;
                String provinceCityArea = provinceCity + area;
                fullAddress = provinceCityArea + address;
            }
            else {
                fullAddress = null;
            }
            if ((dirtyFlags & 0x440001l) != 0) {
                // 0x40000 comes from fieldId 8. This amount is divided as a double: a total of
                // 1999 gives 19.99 and the text ¥19.99.
                totalPriceText = "¥" + (order != null ? order.getTotalPrice() : 0.0) / 100.0;
            }
            else {
                totalPriceText = null;
            }
            // 0x4000 comes from fieldId 17. With a null order the label is followed by the text
            // null.
            coverTypeText = (dirtyFlags & 0x404001l) != 0 ? "封面类型：" + (order != null ? order.getCoverName() : null) : null;
            if ((dirtyFlags & 0x400001l) != 0) {
                // Mask 0x400001 holds no per-property bit. This label therefore changes only with
                // a new order, a whole-order change (fieldId 0) or a full rebind.
                pageSpecText = "页数规格：" + (order != null ? order.getPageNumDes() : null);
            }
            else {
                pageSpecText = null;
            }
            // 0x200000 comes from fieldId 36. A null order counts as status 0, which gives 8 for
            // every status-based visibility and so hides those views.
            long statusDirty = dirtyFlags & 0x600001l;
            if (statusDirty != 0) {
                int status;
                if (order != null) {
                    status = order.getStatus();
                }
                else {
                    status = 0;
                }
                statusIs1 = status == 1;
                statusIs3 = status == 3;
                if (statusDirty != 0) {
                    if (statusIs1) {
                        dirtyFlags = dirtyFlags | 0x1000000l | 0x100000000l;
                    }
                    else {
                        dirtyFlags = dirtyFlags | 0x800000l | 0x80000000l;
                    }
                }
                if ((dirtyFlags & 0x600001l) != 0) {
                    if (statusIs3) {
                        dirtyFlags |= 0x40000000l;
                    }
                    else {
                        dirtyFlags |= 0x20000000l;
                    }
                }
                // 0 and 8 are View.VISIBLE and View.GONE. Status 1 shows the views driven by
                // status1Visibility and removes the one driven by status3Visibility, and status 3
                // does the reverse.
                status1Visibility = statusIs1 ? 0 : 8;
                status3Visibility = statusIs3 ? 0 : 8;
            }
            else {
                // These defaults are never applied to a view. The visibility setters run only when
                // 0x600001 is set, and that case takes the branch above.
                statusIs3 = false;
                status1Visibility = 0;
                status3Visibility = 0;
                statusIs1 = false;
            }
            if ((dirtyFlags & 0x480001l) != 0) {
                String orderId;
                if (order != null) {
                    orderId = order.getOrderId();
                }
                else {
                    orderId = null;
                }
                orderIdText = "订单号：" + orderId;
            }
            else {
                orderIdText = null;
            }
            // 0x10 comes from fieldId 12. TextUtils.isEmpty treats null and an empty string alike,
            // so either one leads to the placeholder text chosen further down.
            long expressNumDirty = dirtyFlags & 0x400011l;
            if (expressNumDirty != 0) {
                if (order != null) {
                    expressNum = order.getExpressNum();
                }
                else {
                    expressNum = null;
                }
                expressNumEmpty = TextUtils.isEmpty(expressNum);
                if (expressNumDirty != 0) {
                    if (expressNumEmpty) {
                        dirtyFlags |= 0x4000000l;
                    }
                    else {
                        dirtyFlags |= 0x2000000l;
                    }
                }
            }
            else {
                expressNum = null;
                expressNumEmpty = false;
            }
            if ((dirtyFlags & 0x410001l) != 0) {
                int amount;
                if (order != null) {
                    amount = order.getAmount();
                }
                else {
                    amount = 0;
                }
                // The count is followed by a fixed unit suffix: 3 gives 3本, and a null order gives
                // 0本. 0x10000 comes from fieldId 30.
                amountText = amount + "本";
            }
            else {
                amountText = null;
            }
            // The phone, like the title, name, express value and cover preview, skips its getter
            // when order is null and passes null on to its view.
            if ((dirtyFlags & 0x400041l) != 0 && order != null) {
                orderPhone = order.getPhone();
            }
            else {
                orderPhone = null;
            }
            if ((dirtyFlags & 0x400801l) != 0 && order != null) {
                coverPreview = order.getCoverPreview();
            }
            else {
                coverPreview = null;
            }
            if ((dirtyFlags & 0x500001l) != 0) {
                String createTime;
                if (order != null) {
                    createTime = order.getCreateTime();
                }
                else {
                    createTime = null;
                }
                // 0x100000 comes from fieldId 28. A null order yields the label followed by the
                // text null.
                createTimeText = "下单时间：" + createTime;
            }
            else {
                createTimeText = null;
            }
            if ((dirtyFlags & 0x420001l) != 0) {
                // 0x20000 comes from fieldId 16. Freight is divided as a float like the price: 800
                // gives 8.0 and the text ¥8.0.
                freightText = "¥" + (order != null ? order.getFreight() : 0.0F) / 100.0F;
            }
            else {
                freightText = null;
            }
        }
        else {
            // This branch runs only when neither an order bit nor the full-rebind bit is set.
            // Every view write below is then skipped too, so these values never reach a view.
            coverPreview = null;
            amountText = null;
            createTimeText = null;
            freightText = null;
            orderTitle = null;
            fullAddress = null;
            orderIdText = null;
            coverTypeText = null;
            orderName = null;
            orderExpress = null;
            expressNum = null;
            orderPhone = null;
            orderPriceText = null;
            pageCountText = null;
            pageSpecText = null;
            totalPriceText = null;
            status1Visibility = 0;
            status3Visibility = 0;
            expressNumEmpty = false;
            statusIs1 = false;
            statusIs3 = false;
        }
        long statusDirty = dirtyFlags & 0x600001l;
        int status1Or3Visibility;
        if (statusDirty != 0) {
            // from here on statusIs3 is true for status 1 or 3
            if (statusIs1) {
                statusIs3 = true;
            }
            if (statusDirty != 0) {
                if (statusIs3) {
                    dirtyFlags |= 0x10000000l;
                }
                else {
                    dirtyFlags |= 0x8000000l;
                }
            }
            // Status 2, for example, leaves statusIs3 false and gives 8, which removes
            // contentLayout.
            status1Or3Visibility = statusIs3 ? 0 : 8;
        }
        else {
            status1Or3Visibility = 0;
        }
        long expressNumDirty = dirtyFlags & 0x400011l;
        // An empty or null number shows a fixed placeholder, and a non-empty one is shown as it
        // is. With the mask clear, the text stays null and the view is left untouched.
        String expressNumText = expressNumDirty != 0 ? expressNumEmpty ? "暂无单号" : expressNum : null;

        if ((dirtyFlags & 0x400801l) != 0) {
            // The preview is passed even when it is null or the order is null.
            Order.loadCoverUrl(this.logoImage, coverPreview);
        }
        // All four visibilities change together. priceText and totalText share status1Visibility,
        // countText follows status 3, and contentLayout follows status 1 or 3.
        if ((dirtyFlags & 0x600001l) != 0) {
            this.contentLayout.setVisibility(status1Or3Visibility);
            this.priceText.setVisibility(status1Visibility);
            this.countText.setVisibility(status3Visibility);
            this.totalText.setVisibility(status1Visibility);
        }
        // Listeners are attached only on a full rebind, which the constructor's invalidateAll
        // triggers once. Later order or presenter changes leave them in place.
        if ((dirtyFlags & 0x400000l) != 0) {
            this.imagePrint.setOnClickListener(clickListener1);
            this.priceText.setOnClickListener(clickListener3);
            this.countText.setOnClickListener(clickListener5);
            this.dateText.setOnClickListener(clickListener2);
            this.totalText.setOnClickListener(clickListener4);
        }
        if ((dirtyFlags & 0x410001l) != 0) {
            // Each text is written only when its own mask is set. TextViewBindingAdapter.setText
            // also skips the write when the new text equals the current one.
            TextViewBindingAdapter.setText(this.textCopies, amountText);
        }
        if ((dirtyFlags & 0x420001l) != 0) {
            TextViewBindingAdapter.setText(this.textPrice, freightText);
        }
        if ((dirtyFlags & 0x400009l) != 0) {
            TextViewBindingAdapter.setText(this.textOrderTitle, orderTitle);
        }
        if (expressNumDirty != 0) {
            TextViewBindingAdapter.setText(this.textOrderNumber, expressNumText);
        }
        if ((dirtyFlags & 0x401001l) != 0) {
            // titleText receives the express value, not the title.
            TextViewBindingAdapter.setText(this.titleText, orderExpress);
        }
        if ((dirtyFlags & 0x400781l) != 0) {
            // statusText receives the combined address. In the same way, addressText gets the
            // order name, phoneText the order id label and discountText the phone.
            TextViewBindingAdapter.setText(this.statusText, fullAddress);
        }
        if ((dirtyFlags & 0x404001l) != 0) {
            TextViewBindingAdapter.setText(this.nameText, coverTypeText);
        }
        if ((dirtyFlags & 0x400021l) != 0) {
            TextViewBindingAdapter.setText(this.addressText, orderName);
        }
        if ((dirtyFlags & 0x480001l) != 0) {
            TextViewBindingAdapter.setText(this.phoneText, orderIdText);
        }
        if ((dirtyFlags & 0x500001l) != 0) {
            TextViewBindingAdapter.setText(this.remarkText, createTimeText);
        }
        if ((dirtyFlags & 0x400041l) != 0) {
            TextViewBindingAdapter.setText(this.discountText, orderPhone);
        }
        if ((dirtyFlags & 0x408001l) != 0) {
            TextViewBindingAdapter.setText(this.payText, orderPriceText);
        }
        if ((dirtyFlags & 0x402001l) != 0) {
            TextViewBindingAdapter.setText(this.tagText, pageCountText);
        }
        if ((dirtyFlags & 0x400001l) != 0) {
            TextViewBindingAdapter.setText(this.timeText, pageSpecText);
        }
        if ((dirtyFlags & 0x440001l) != 0) {
            TextViewBindingAdapter.setText(this.noteText, totalPriceText);
        }
    }

    @Override
    public final void onItemClick(int viewId, View argView) {
        int enabled = 0;
        com.obdedex.com.print.order.ui.OrderDetailPresenter presenterClickHandlerJavaLangObjectNullPresenterOnCallService = null;
        switch(viewId) {
        case 2: {
            presenterClickHandlerJavaLangObjectNullPresenterOnCallService = presenter;
            enabled = (presenterClickHandlerJavaLangObjectNullPresenterOnCallService != null) ? 1 : 0;
            if (enabled != 0) {
                presenterClickHandlerJavaLangObjectNullPresenterOnCallService.onCallService();
            }
            break;
        }
        // Number 3 is attached to priceText, 4 to totalText and 5 to countText. Those views are
        // shown or hidden by status in executeBindings.
        case 3: {
            presenterClickHandlerJavaLangObjectNullPresenterOnCallService = presenter;
            enabled = (presenterClickHandlerJavaLangObjectNullPresenterOnCallService != null) ? 1 : 0;
            if (enabled != 0) {
                presenterClickHandlerJavaLangObjectNullPresenterOnCallService.onClickCancel();
            }
            break;
        }
        case 4: {
            presenterClickHandlerJavaLangObjectNullPresenterOnCallService = presenter;
            enabled = (presenterClickHandlerJavaLangObjectNullPresenterOnCallService != null) ? 1 : 0;
            if (enabled != 0) {
                presenterClickHandlerJavaLangObjectNullPresenterOnCallService.onPayRetry();
            }
            break;
        }
        case 5: {
            presenterClickHandlerJavaLangObjectNullPresenterOnCallService = presenter;
            enabled = (presenterClickHandlerJavaLangObjectNullPresenterOnCallService != null) ? 1 : 0;
            if (enabled != 0) {
                presenterClickHandlerJavaLangObjectNullPresenterOnCallService.onRefresh();
            }
            break;
        }
        // Number 1 belongs to imagePrint and calls the same onCallService as number 2 on dateText.
        case 1: {
            presenterClickHandlerJavaLangObjectNullPresenterOnCallService = presenter;
            enabled = (presenterClickHandlerJavaLangObjectNullPresenterOnCallService != null) ? 1 : 0;
            if (enabled != 0) {
                presenterClickHandlerJavaLangObjectNullPresenterOnCallService.onCallService();
            }
            break;
        }
        }
    }
    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffl;
}
