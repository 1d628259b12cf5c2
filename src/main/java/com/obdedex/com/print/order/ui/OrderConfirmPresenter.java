/*
 * Quantity step actions the order confirmation layout calls through its presenter.
 */
package com.obdedex.com.print.order.ui;

public interface OrderConfirmPresenter {

    // 减，最少1套
    void decreaseQuantity();
    // 加
    void increaseQuantity();

}
