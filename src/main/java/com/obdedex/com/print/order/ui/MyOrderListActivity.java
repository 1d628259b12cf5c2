/*
 * Screen listing the user's print orders. OrderListPresenter loads the data and reports back
 * through onRefresh(List), onLoadMore(List) and onEmpty, which update the adapter and hide the
 * loading indicators. The cancel, confirm and pay actions from OrderListAdapter rows go to the
 * presenter, and tapping a row opens OrderDetailActivity. A refresh runs on every onResume, so the
 * orders reload each time the screen comes back to the front.
 */
package com.obdedex.com.print.order.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.obdedex.com.R;
import com.obdedex.com.common.ButterKnifeActivity;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.common.widget.XSwipeRefreshLayout;
import com.obdedex.com.print.order.adapter.OrderListAdapter;
import com.obdedex.com.print.order.model.Order;
import com.obdedex.com.print.order.presenter.OrderListPresenter;
import com.obdedex.com.web.WebHelper;

import java.util.ArrayList;
import java.util.List;

public class MyOrderListActivity extends ButterKnifeActivity implements SwipeRefreshLayout.OnRefreshListener, BaseRecyclerAdapter.OnLoadMoreListener, OrderListAdapter.OnOrderActionListener, OrderListPresenter.OrderListCallback {

    @BindView(R.id.recycleView)
    RecyclerView mRecyclerView;

    @BindView(R.id.refresh_layout)
    XSwipeRefreshLayout refreshLayout;

    @BindView(R.id.layout_empty)
    ViewGroup layoutEmpty;

    private ProgressDialog loadingDialog;

    private OrderListPresenter orderPresenter;
    private OrderListAdapter orderAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order_list);
        // The activity serves as both the context and the callback that the presenter reports
        // results to.
        orderPresenter = new OrderListPresenter(this, this);
        orderAdapter = new OrderListAdapter(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(null, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(orderAdapter);
        refreshLayout.setOnRefreshListener(this);
        // Reaching the end of the list triggers onLoadMore(adapter), which asks the presenter for
        // the next page.
        orderAdapter.setLoadMoreListener(this);
        orderAdapter.setNoMoreData(true);
        orderAdapter.setActionListener(this);
        loadingDialog = new ProgressDialog(this);

        // On a row tap the adapter passes the row's data as an Object, which is cast back to
        // Order; a null item opens nothing.
        orderAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick2(Object data, int position) {
                Order order = (Order) data;
                if (order != null) {
                    OrderDetailActivity.start(MyOrderListActivity.this, order);
                }
            }
        });
        // Shown before the first load and dismissed only in onRefresh(List) and onEmpty;
        // onLoadMore does not dismiss it.
        loadingDialog.show();
    }

    /**
     * Reloads on every resume. This covers the first load after onCreate and the return from the
     * detail screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        orderPresenter.refreshOrders();
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, MyOrderListActivity.class));
    }

    public void onBackButtonClicked(View view) {
        finish();
    }

    public void callService(View view) {
        WebHelper.openWebView(this, getString(R.string.text_common_problem), "/shop/print/FAQ?showNav=1");
    }

    public void onClickPrintNow(View view) {
        WebHelper.openWebView(this, "", "/shop/print/detail?showNav=1");
    }

    /**
     * Pull-to-refresh listener; it is separate from the onRefresh(List) overload that the
     * presenter calls with results.
     */
    @Override
    public void onRefresh() {
        orderPresenter.refreshOrders();
    }

    @Override
    public void onLoadMore(BaseRecyclerAdapter adapter) {
        orderPresenter.loadMoreOrders();
    }

    @Override
    public void onRefresh(List<Order> orders) {
        loadingDialog.dismiss();
        refreshLayout.setRefreshing(false);
        // The empty view is hidden even when orders is null. An empty list clears earlier items.
        layoutEmpty.setVisibility(View.GONE);
        if (orders == null) {
            return;
        }
        orderAdapter.setData(orders);
    }

    /**
     * Appends a further page; a null or empty list leaves the adapter unchanged.
     */
    @Override
    public void onLoadMore(List<Order> orders) {
        if (orders == null) {
            return;
        }
        if (orders.size() > 0) {
            orderAdapter.appendData(orders);
            orderAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called when there are no orders: clears the list, shows the empty layout and stops both
     * loading indicators.
     */
    @Override
    public void onEmpty() {
        orderAdapter.setData(new ArrayList<Order>());
        layoutEmpty.setVisibility(View.VISIBLE);
        loadingDialog.dismiss();
        refreshLayout.setRefreshing(false);
    }

    /**
     * Cancel, confirm and pay taps from a row are passed straight to the presenter with the row's
     * Order.
     */
    @Override
    public void onCancel(Order order) {
        orderPresenter.cancelOrder(order);
    }

    @Override
    public void onConfirm(Order order) {
        orderPresenter.confirmReceipt(order);
    }

    @Override
    public void onPay(Order order) {
        orderPresenter.showOrderDialog(order);
    }

    /**
     * Releases the presenter; the null check covers a destroy that happens before onCreate
     * assigned it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (orderPresenter != null) {
            orderPresenter.release();
        }
    }
}
