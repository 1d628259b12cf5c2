/*
 * Account-side model type that inherits every member of StoreDetailModel and adds nothing.
 */
package com.obdedex.com.account.model;

import com.obdedex.com.store.model.StoreDetailModel;

public class AuthConsoleModel extends StoreDetailModel {
}
