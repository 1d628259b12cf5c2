package com.obdedex.com.api.service;

import android.support.annotation.Nullable;

import com.obdedex.com.api.network.HttpClient;

/**
 * Callback that receives a possibly null result, for example after a failed request.
 */
public interface CompleteAction<T> {

    /**
     * @param result 返回对象
     * @return 若有, 后面执行;
     * 若无, 请返回null
     */
    HttpClient.Task onComplete(@Nullable T result);
}
