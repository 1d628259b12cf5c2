/*
 * Shows one print order, either parcelled in the intent or loaded by id through
 * OrderDetailController, which receives this activity as its callback and reports back through
 * onOrderLoaded. That method puts the order and this presenter into the binding and sets the
 * amount text's background from the order status. The layout's actions (copy id, cancel, pay
 * again, confirm receipt, customer service) each delegate to one controller method. On destroy the
 * binding is unbound and the controller released.
 */
package com.obdedex.com.print.order.ui;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.databinding.OrderDetailBinding;
import com.obdedex.com.print.order.controller.OrderDetailController;
import com.obdedex.com.print.order.model.Order;

public class OrderDetailActivity extends BaseActivity2 implements OrderDetailController.OrderDetailCallback, OrderDetailPresenter {

    private OrderDetailBinding binding;
    /**
     * Created in onCreate with this activity as both context and callback, and released in
     * onDestroy.
     */
    private OrderDetailController presenter;

    public static void start(Context context, Order mOrder) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra("order", mOrder);
        context.startActivity(intent);
    }
    /**
     * With showPayDialog true, onCreate opens the pay dialog right after the order is set up.
     */
    public static void startWithPay(Context context, Order mOrder, boolean showPayDialog) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra("order", mOrder);
        intent.putExtra("pay", showPayDialog);
        context.startActivity(intent);
    }
    /**
     * With only an id, the binding has no order until the controller calls onOrderLoaded.
     */
    public static void startWithOrderId(Context context, String orderId) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra("orderId", orderId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_order_detail);
        
        Intent intent = getIntent();
        presenter = new OrderDetailController(this, this);
        Order mOrder = intent.getParcelableExtra("order");
        String orderId = intent.getStringExtra("orderId");
        // Neither an order nor an id leaves nothing to show, so the screen closes.
        if (mOrder == null && TextUtils.isEmpty(orderId)) {
            finish();
            return;
        } else {
            // When both are present, the parcelled order is used and the id is ignored.
            if (mOrder != null) {
                onOrderLoaded(mOrder);
                presenter.setOrder(mOrder);
            } else if (!TextUtils.isEmpty(orderId)){
                presenter.loadOrder(orderId);
            }
        }
        // The pay flag is honoured whichever source supplied the order.
        if (intent.getBooleanExtra("pay", false)) {
            onPayRetry();
        }
    }

    @Override
    public void onOrderLoaded(Order order) {
        binding.setOrder(order);
        binding.setPresenter(this);
        updateStatusBackground();
    }

    /**
     * Statuses 1 to 4 map to indices 0 to 3; any other status, including 0, uses the last entry.
     */
    int[] statusBackgrounds = new int[]{
        R.drawable.wait_pay,
        R.drawable.wait_driver,
        R.drawable.delivered,
        R.drawable.trade_success,
        R.drawable.trade_fail
    };

    private void updateStatusBackground() {
        Order order = binding.getOrder();
        if (order.getStatus() == 1) {
            binding.amountText.setBackgroundResource(statusBackgrounds[0]);
        } else if (order.getStatus() == 2) {
            binding.amountText.setBackgroundResource(statusBackgrounds[1]);
        } else if (order.getStatus() == 3) {
            binding.amountText.setBackgroundResource(statusBackgrounds[2]);
        } else if (order.getStatus() == 4) {
            binding.amountText.setBackgroundResource(statusBackgrounds[3]);
        } else {
            binding.amountText.setBackgroundResource(statusBackgrounds[4]);
        }
    }

    public void onBackButtonClicked(View view) {
        finish();
    }

    @Override
    public void onCopyOrderId() {
        presenter.copyOrderId();
    }

    @Override
    public void onClickCancel() {
        presenter.confirmCancel();
    }

    @Override
    public void onPayRetry() {
        presenter.showOrderDialog();
    }

    /**
     * Refresh opens the confirm-receipt flow rather than reloading the order.
     */
    @Override
    public void onRefresh() {
        presenter.showConfirmReceipt();
    }

    @Override
    public void onCallService() {
        presenter.callService();
    }

    /**
     * Unbinds the layout and releases the controller once the activity goes away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (binding != null)
            binding.unbind();
        presenter.release();
    }
}
