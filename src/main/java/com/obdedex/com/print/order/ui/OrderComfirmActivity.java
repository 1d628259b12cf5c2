/*
 * Confirms a print order: it reads a book and its goods catalog from the launching intent, builds
 * an Order held by the data binding, and lets the user choose a cover item, a page option and a
 * quantity, each of which rewrites the order's price fields. Choosing a cover (applyGoodsItem)
 * rebuilds the page options, and choosing a page option (selectPageNum) recomputes the total and
 * the book version; both clear the order's print JSON. Submitting validates the order, pads the
 * book with blank pages, then on an io thread loads back head pages, uploads the cover and creates
 * the order, and hands the order id to a pay dialog. Payment success, or cancelling the cancel
 * dialog, finishes with a result intent, and back press returns the book as changed here.
 */
package com.obdedex.com.print.order.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.common.ButterKnifeActivity;
import com.obdedex.com.common.dialog.CustomDialog;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.databinding.OrderConfirmBinding;
import com.obdedex.com.pay.PayDialogFragment;
import com.obdedex.com.print.goods.PrintGoods;
import com.obdedex.com.print.goods.PrintGoodsItem;
import com.obdedex.com.print.order.OrderAddressStorage;
import com.obdedex.com.print.order.OrderUtil;
import com.obdedex.com.print.order.model.Order;
import com.obdedex.com.print.order.model.OrderAddress;
import com.obdedex.com.print.preview.model.PrintBook;
import com.obdedex.com.print.preview.page.HeadPageUtil;
import com.obdedex.com.print.preview.page.PrintBookUtil;
import com.obdedex.com.print.preview.presenter.PrintPresenter;
import com.obdedex.com.util.LogHelper;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.web.WebHelper;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderComfirmActivity extends ButterKnifeActivity implements OrderConfirmPresenter {

    /**
     * Holds the Order that almost every method reads through binding.getOrder(), so nothing that
     * touches the order may run before onCreate sets it; an early finish in onCreate leaves it
     * null.
     */
    private OrderConfirmBinding binding;

    public final static String EXTRA_PRINT_BOOK = "printBook";
    public final static String EXTRA_PRINT_GOODS = "printGoods";

    private PrintBook printBook;
    private PrintGoods printGoods;
    /**
     * Shown while an order is being created; cancelling it unsubscribes the submit chain.
     */
    private ProgressDialog loadingDialog;
    /**
     * Tracks the last pay dialog so a new submit can dismiss it before showing another.
     */
    private PayDialogFragment payDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        printBook = intent.getParcelableExtra(EXTRA_PRINT_BOOK);
        printGoods = intent.getParcelableExtra(EXTRA_PRINT_GOODS);
        // Leaves without setting a layout when the book or goods are missing or the book's
        // overflow count is zero, since the page logic below needs a nonzero count to compare
        // options against.
        if (printBook == null || printBook.getOverflowCount() == 0 || printGoods == null) {
            finish();
            return;
        }
        // The layout must exist before initOrder stores the order in it, and initOrder must run
        // before showGoodsInfo, because applyGoodsItem writes into binding.getOrder().
        binding = DataBindingUtil.setContentView(this, R.layout.activity_order_comfirm);
        loadingDialog = new ProgressDialog(this);
        initOrder();
        showGoodsInfo();
    }

    private void showGoodsInfo() {
        PrintGoods goods = printGoods;
        if (goods == null) {
            return;
        }
        renderGoodsItems(goods.getItems());
        // The remark view shows the old price, so it is drawn struck through.
        binding.remarkText.getPaint().setStrikeThruText(true);
    }

    private void renderGoodsItems(List<PrintGoodsItem> items) {
        if (binding == null || binding.coverListLayout == null)
            return;
        LinearLayout coverListView = binding.coverListLayout;
        // With a single cover item the list's parent view is hidden, but that item is still added
        // and selected below.
        if (items.size() == 1 && coverListView.getParent() instanceof View) {
            ((View) coverListView.getParent()).setVisibility(View.GONE);
        }
        coverListView.removeAllViews();
        View.OnClickListener itemListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrintGoodsItem item = (PrintGoodsItem) v.getTag();
                onGoodsItemSelected(v, item);
            }
        };
        View selectedView = null;
        // The book's current item is matched by equals, so an equal instance from the catalog
        // counts as selected.
        PrintGoodsItem selectedItem = printBook.getGoods();
        for (PrintGoodsItem item : items) {
            View itemView = LayoutInflater.from(this).inflate(R.layout.view_print_order_cover_select_item, coverListView, false);
            ((TextView)itemView).setText(item.getCoverName());
            itemView.setTag(item);
            itemView.setOnClickListener(itemListener);
            if (item.equals(selectedItem)) {
                selectedView = itemView;
            }
            coverListView.addView(itemView);
        }
        // If the book has no goods item, nothing is selected and the page options are never
        // rendered.
        if (selectedItem == null)
            return;
        onGoodsItemSelected(selectedView, selectedItem);
    }

    /**
     * Both branches end in applyGoodsItem; the only difference is that a differing item is first
     * stored on the book.
     */
    protected void onGoodsItemSelected(View itemView, @NonNull PrintGoodsItem goodsItem) {
        if (goodsItem.equals(printBook.getGoods())) {
            applyGoodsItem(goodsItem);
            return;
        }
        // This must happen before applyGoodsItem, because findPageNum reads the page options from
        // printBook.getGoods().
        printBook.setGoods(goodsItem);  // 切换商品
        applyGoodsItem(goodsItem);
    }

    /**
     * Copies freight, item id, preview and name into the order, clears the print JSON, and puts
     * the item's front and back covers on book pages 0 and -1. The total price is not recomputed
     * here; selectPageNum does that when renderPageNums finds a fitting option.
     */
    private void applyGoodsItem(@NonNull PrintGoodsItem goodsItem) {
        Order order = binding.getOrder();
        order.setFreight(goodsItem.getFreight());
        order.setResId(goodsItem.getItemId());
        order.setCoverPreview(goodsItem.getCoverPreview());
        order.setCoverName(goodsItem.getCoverName());
        order.setPrintJson(null);
        printBook.getPage(0).setUrl(goodsItem.getFrontCover());
        printBook.getPage(-1).setUrl(goodsItem.getBackCover());

        LinearLayout itemLayout = binding.coverListLayout;
        for (int i = 0; i < itemLayout.getChildCount(); i++) {
            View child = itemLayout.getChildAt(i);
            // Cover views are matched to the item by equals on their tag.
            child.setSelected(goodsItem.equals(child.getTag()));
        }

        renderPageNums(goodsItem.getPageNums());
    }



    /**
     * 页数列表
     */
    private void renderPageNums(List<PrintGoodsItem.PageNum> pageNums) {
        if (binding == null || binding.pageListLayout == null)
            return;
        ViewGroup pageListLayout = binding.pageListLayout;
        // Options are rebuilt from scratch each time a cover item is applied.
        pageListLayout.removeAllViews();
        View.OnClickListener itemListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrintGoodsItem.PageNum item = (PrintGoodsItem.PageNum) v.getTag();
                selectPageNum(item);
            }
        };

        for (PrintGoodsItem.PageNum item : pageNums) {
            View itemView = LayoutInflater.from(this).inflate(R.layout.view_print_order_cover_select_item, pageListLayout, false);
            // For example, with an overflow count of 30, an option of 24 pages is disabled and one
            // of 40 is enabled; Android does not deliver clicks to disabled views.
            itemView.setEnabled(item.pageCount >= printBook.getOverflowCount());  // 图片数不能大于最大值
            ((TextView) itemView).setText(item.description);
            itemView.setTag(item);
            itemView.setOnClickListener(itemListener);
            pageListLayout.addView(itemView);
        }

        // Keeps the order's current page count if it still fits, otherwise takes the smallest
        // option that does.
        PrintGoodsItem.PageNum pageNum = findPageNum(binding.getOrder());
        if (pageNum == null) {
            // No option can hold the book, so the order is left without a page option.
            binding.getOrder().setPageNum(0);
            return;
        }
        selectPageNum(pageNum);
    }


    /**
     * The price is not set here, so the first total is the Order's default price times 1 plus zero
     * freight; selectPageNum later replaces it.
     */
    private void initOrder() {
        Order order = new Order();
        PrintGoodsItem goodsItem = printBook.getGoods();
        if (goodsItem != null) {
            order.setCoverPreview(goodsItem.getCoverPreview());
            order.setResId(goodsItem.getItemId());
            order.setTitle(goodsItem.getTitle());
        }
        // Records the book's overflow count as its page count, the lower bound the page options
        // are checked against.
        order.setBookPageNum(printBook.getOverflowCount());
        order.setAmount(1);
        order.setFreight(0f);   // 运费
        order.setTotalPrice(order.getPrice() * order.getAmount() + order.getFreight());
        // Fills the contact fields from the saved address; applyAddress ignores a null result.
        applyAddress(OrderAddressStorage.load(), order);
        // The layout reaches decreaseQuantity and increaseQuantity through this presenter.
        binding.setPresenter(this);
        binding.setOrder(order);

    }

    /**
     * Requires the book to have a goods item. It returns the smallest option whose pageCount is at
     * least the book's overflow count, unless the order already holds a page count that matches an
     * option and is no smaller than that. For example, with options 20, 40 and 60 and an overflow
     * of 30, the candidate is 40; an order at 60 keeps 60, while an order at 20 gets 40. If no
     * option fits, candidateValue stays at MAX_VALUE and null is returned.
     */
    private PrintGoodsItem.PageNum findPageNum(Order order) {
        List<PrintGoodsItem.PageNum> items = printBook.getGoods().getPageNums();
        int pageCount = printBook.getOverflowCount();
        PrintGoodsItem.PageNum candidate = null;
        Map<Integer, PrintGoodsItem.PageNum> idToPageNum = new HashMap<>();
        int candidateValue = Integer.MAX_VALUE;
        for (PrintGoodsItem.PageNum item : items) {
            // With duplicate page counts the map keeps the last option, while the candidate keeps
            // the first of the smallest.
            idToPageNum.put(item.pageCount, item);
            if (pageCount > item.pageCount)
                continue;
            if (candidateValue > item.pageCount) {
                candidate = item;
                candidateValue = item.pageCount;
            }
        }
        // A page count of 0, meaning no option was chosen, only matches if an option has 0 pages.
        if (idToPageNum.containsKey(order.getPageNum())) {
            if (order.getPageNum() >= candidateValue) {
                candidate = idToPageNum.get(order.getPageNum());
            }
        }
        return candidate;
    }

    public void onBackButtonClicked(View view) {
        onBackPressed();
    }

    /**
     * Returns the book with RESULT_OK so the caller gets the cover, covers, version and any blank
     * pages set here.
     */
    @Override
    public void onBackPressed() {
        Intent result = new Intent();
        result.putExtra(EXTRA_PRINT_BOOK, printBook);
        setResult(RESULT_OK, result);
        super.onBackPressed();
    }

    public void callService(View view) {
        // Opens the print FAQ page in a web view titled with the common-problem string.
        WebHelper.openWebView(this, getString(R.string.text_common_problem), "/shop/print/FAQ?showNav=1");
    }

    /**
     * Pre-fills the address editor with the order's current contact fields under the extra
     * "orderAddress"; the edited address comes back in onActivityResult under "mOrderAddress".
     */
    public void addOrderAddress(View view) {
        Intent intent = new Intent(this, OrderAddressActivity.class);
        Order order = binding.getOrder();
        OrderAddress mOrderAddress = new OrderAddress();
        mOrderAddress.setName(order.getName());
        mOrderAddress.setPhone(order.getPhone());
        mOrderAddress.setDetailAddress(order.getAddress());
        mOrderAddress.setProvince(order.getProvince());
        mOrderAddress.setCity(order.getCity());
        mOrderAddress.setDistrict(order.getArea());
        intent.putExtra("orderAddress", mOrderAddress);
        startActivityForResult(intent, REQUEST_ADDRESS);
    }

    /**
     * The caller receives this screen's result under PrintPresenter.REQUEST_ORDER.
     */
    public static void start(Activity activity, PrintBook printBook, PrintGoods printGoods) {
        Intent intent = new Intent(activity, OrderComfirmActivity.class);
        intent.putExtra(EXTRA_PRINT_BOOK, printBook);
        intent.putExtra(EXTRA_PRINT_GOODS, printGoods);
        activity.startActivityForResult(intent, PrintPresenter.REQUEST_ORDER);
    }

    public static final int REQUEST_ADDRESS = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADDRESS && resultCode == RESULT_OK) {
            // A result without an address leaves the order unchanged.
            OrderAddress address = data.getParcelableExtra("mOrderAddress");
            if (address == null)
                return;
            applyAddress(address, binding.getOrder());
        }

    }

    /**
     * Copies the address fields one by one into the order, mapping district to area and detail
     * address to address.
     */
    private void applyAddress(OrderAddress address, Order order) {
        if (address == null) {
            return;
        }
        order.setName(address.getName());
        order.setPhone(address.getPhone());
        order.setAddress(address.getDetailAddress());
        order.setProvince(address.getProvince());
        order.setCity(address.getCity());
        order.setArea(address.getDistrict());
    }

    @Override
    public void decreaseQuantity() {
        Order order = binding.getOrder();
        int amount = order.getAmount();
        // The quantity never drops below 1: 3 becomes 2, and 1 stays 1.
        if (amount > 1) {
            amount--;
        }
        order.setAmount(amount);
        // Prices are in hundredths, as shown by the /100 display; for example a price of 5000, an
        // amount of 2 and freight of 800 give 10800.
        order.setTotalPrice(order.getPrice() * amount + order.getFreight());
    }

    @Override
    public void increaseQuantity() {
        Order order = binding.getOrder();
        // No upper limit is applied.
        int amount = order.getAmount() + 1;
        order.setAmount(amount);
        order.setTotalPrice(order.getPrice() * amount + order.getFreight());
    }

    public void selectPageNum(PrintGoodsItem.PageNum item) {
        // Price is shown divided by 100, so 4990 displays as 49.9 through the float format string.
        binding.setPageInfo(getString(R.string.text_price_float, item.price / 100f));
        // With no old price the remark is not updated and keeps its previous text.
        if (item.oldPrice > 0)
            binding.setRemark(getString(R.string.text_price_float, item.oldPrice / 100f));

        Order order = binding.getOrder();
        order.setPageNum(item.pageCount);
        order.setPageNumDes(item.description);
        order.setPageNumId(item.pageId);
        order.setPrice(item.price);
        order.setTotalPrice(order.getPrice() * order.getAmount() + order.getFreight());
        // The version follows the chosen page count, and the print JSON is cleared so the next
        // submit uploads with none.
        order.setPrintJson(null);
        printBook.setVersion(item.pageCount);
        // 选中状态
        for (int i = 0; i < binding.pageListLayout.getChildCount(); i++) {
            View child = binding.pageListLayout.getChildAt(i);
            // Views are matched by reference to the tag, so only a PageNum instance taken from the
            // rendered list marks a view as selected.
            child.setSelected(child.getTag() == item);
        }
    }

    public void onClickSubmit(View view) {
        if (!validateOrder())
            return;
        // An order id is present once an order has been created; in that case creation is skipped
        // and only payment is reopened.
        if (!TextUtils.isEmpty(binding.getOrder().getOrderId())) {
            // 未支付完成的订单，转支付
            submitOrder(binding.getOrder().getOrderId());
            return;
        }

        // The gap between the chosen option and the book is filled with blank pages, for example
        // 40 − 30 = 10 pages.
        final int num = binding.getOrder().getPageNum() - printBook.getOverflowCount();
        PrintBookUtil.addBlankPages(printBook, num);
        loadingDialog.show();
        // On the io thread it loads the back head pages, uploads the cover with the current print
        // JSON, stores the returned JSON on the order and creates the order; the order id then
        // arrives on the main thread.
        final Subscription sub = HeadPageUtil.loadBackHeadPages(this, printBook)
                .flatMap(new Func1<String[], Observable<String>>() {
                    @Override
                    public Observable<String> call(String[] covers) {
                        if (covers == null) {
                            // Throwing here sends the chain to onError, which logs the error,
                            // shows its message and dismisses the loading dialog.
                            throw new RuntimeException("保存扉页失败！");
                        }
                        return PrintBookUtil.uploadBookCover(printBook, binding.getOrder().getPrintJson());
                    }
                })
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String printJson) {
                        Order order = binding.getOrder();
                        order.setPrintJson(printJson);
                        return OrderUtil.createOrder(order, printJson);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogHelper.Logger.error("BaseActivity", "onClickSubmit", e);
                        ToastUtil.show(null, e.getLocalizedMessage());
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onNext(String orderId) {
                        loadingDialog.dismiss();
                        // A null id means creation failed, so payment is not opened.
                        if (orderId == null) {
                            ToastUtil.show(null, "提交失败！");
                        } else {
                            submitOrder(orderId);
                        }
                    }
                });
        // Cancelling the loading dialog unsubscribes, which stops the chain from delivering either
        // onNext or onError.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (sub != null)
                    sub.unsubscribe();
            }
        });
    }

    /**
     * Storing the id first makes a later onClickSubmit go straight to payment. A failure while
     * dismissing the old dialog is only printed, so the new pay dialog is still shown.
     */
    public void submitOrder(String orderId) {
        binding.getOrder().setOrderId(orderId);
        if (payDialog != null) {
            try {
                payDialog.dismissAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        payDialog = OrderUtil.showPayDialog(this, orderId, paymentListener, cancelListener); // 进入支付页面
    }

    public void finishWithSuccess() {
        Intent data = new Intent();
        data.putExtra("success", true);
        data.putExtra("orderId", binding.getOrder().getOrderId());
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * This also returns RESULT_OK; the caller tells failure from success by the "fail" and
     * "success" extras.
     */
    public void finishWithFailure() {
        Intent data = new Intent();
        data.putExtra("fail", true);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * When payment succeeds, dismissing the confirmation dialog finishes the screen with the order
     * id.
     */
    private final PayDialogFragment.PayResultListener paymentListener = new PayDialogFragment.PayResultListener() {
        @Override
        public void onPaySuccess(String orderId, String payJson) {
            CustomDialog dialog = new CustomDialog(OrderComfirmActivity.this);
            dialog.setMessage("支付成功！");
            dialog.setNeutralButton(R.string.text_ok, null);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finishWithSuccess();
                }
            });
            dialog.show();
        }

        @Override
        public void onPayFailure(String orderId, String payJson, int what) {
            // -2: 用户取消支付
            if (what == -2) {
                showCancelDialog();
            }
        }
    };

    /**
     * Cancelling the pay dialog itself leads to the same cancel dialog.
     */
    private final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            showCancelDialog();
        }
    };

    /**
     * "Continue paying" calls onClickSubmit, which revalidates and, since the order id is set,
     * reopens payment. "Give up" has no listener of its own, and only cancelling this dialog
     * finishes with failure.
     */
    private void showCancelDialog() {
        CustomDialog dialog = new CustomDialog(OrderComfirmActivity.this);
        dialog.setMessage("取消的订单可到“我的”-“打印订单”中重新支付")
                .setNeutralButton("继续支付", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onClickSubmit(null);
                    }
                })
                .setPositiveButton("放弃支付", null)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finishWithFailure();
                    }
                })
        ;
        dialog.show();
    }

    /**
     * Checks run in order (name and address, a chosen page option, since 0 means none, then a
     * positive amount), and the first failure shows a toast and stops.
     */
    private boolean validateOrder() {
        Order order = binding.getOrder();
        if (TextUtils.isEmpty(order.getName()) || TextUtils.isEmpty(order.getAddress())) {
            ToastUtil.show(null, "请填写收货地址");
            return false;
        }
        if (order.getPageNum() == 0) {
            ToastUtil.show(null, getString(R.string.text_page_unSelect));
            return false;
        }
        if (order.getAmount() <= 0) {
            ToastUtil.show(null, getString(R.string.text_bug_zore));
            return false;
        }
        return true;
    }
}
