package com.obdedex.com.api.model;

/**
 * 下单的结果
 */
public class PayOrderModel extends ResultModel<String>{
}
