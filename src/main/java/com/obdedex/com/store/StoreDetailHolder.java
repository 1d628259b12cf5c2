/*
 * Mutable wrapper holding one StoreDetailModel in a public field, null when built empty.
 */
package com.obdedex.com.store;

import com.obdedex.com.store.model.StoreDetailModel;

/**
 * 商品资源实体的容器
 */
public class StoreDetailHolder {
	public StoreDetailModel detail;

	public StoreDetailHolder() {
	}

	public StoreDetailHolder(StoreDetailModel r) {
		detail = r;
	}
}
