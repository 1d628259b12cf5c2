/*
 * Fixes ResultModel's type parameter to PayOrderModelNew, giving pay-order responses a concrete
 * type.
 */
package com.obdedex.com.api.model;

public class PayOrderResultModel extends ResultModel<PayOrderModelNew> {
}
