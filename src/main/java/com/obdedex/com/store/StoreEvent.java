/*
 * Carries one StoreDetailModel in a public field, which stays null after the no-argument
 * constructor.
 */
package com.obdedex.com.store;

import com.obdedex.com.store.model.StoreDetailModel;

public class StoreEvent {
    public StoreDetailModel mModel;
    public StoreEvent(){}
    public StoreEvent(StoreDetailModel model){
        mModel=model;
    }
}
