/*
 * Callback for async resource loads: a value, or a message and code.
 */
package com.obdedex.com.editor.resource;

public interface ResourceCallback<T> {
    void onComplete(T t);
    void onError(String message, int code);
}
