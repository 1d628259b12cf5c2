/*
 * Contract for asynchronous loads: one result on success, or a path and error code.
 */
package com.obdedex.com.editor.resource;

public interface LoadCallback<T> {
    void onSuccess(T result);

    void onError(String path, int errorCode);
}
