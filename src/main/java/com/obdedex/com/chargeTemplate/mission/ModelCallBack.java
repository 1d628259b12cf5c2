/*
 * Receives a request's outcome: a built model, or an error code and message.
 */
package com.obdedex.com.chargeTemplate.mission;

public interface ModelCallBack<T>{
    void showModel(T model);
    void onError(int code, String msg);
}
