/*
 * Actions the order detail layout triggers; OrderDetailActivity delegates each to its controller.
 */
package com.obdedex.com.print.order.ui;

public interface OrderDetailPresenter {

    void onCopyOrderId();
    // 取消订单
    void onClickCancel();
    // 支付
    void onPayRetry();

    void onRefresh();
    /**
     * 联系客服
     */
    void onCallService();

}
