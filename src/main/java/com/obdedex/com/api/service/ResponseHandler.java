/*
 * Callback that receives parsed response data and returns a request handle, possibly null.
 */
package com.obdedex.com.api.service;

import com.obdedex.com.api.http.HttpService;

public interface ResponseHandler<T> {

    HttpService.RequestHandle handle(T data);
}
