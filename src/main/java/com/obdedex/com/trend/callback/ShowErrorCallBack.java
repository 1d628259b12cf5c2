/*
 * Callback contract for reporting an error code and message to a view.
 */
package com.obdedex.com.trend.callback;

public interface ShowErrorCallBack {
    void showError(int errorId, String errorInfo);
}
