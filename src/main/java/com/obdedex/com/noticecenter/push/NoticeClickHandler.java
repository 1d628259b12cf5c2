/*
 * Defines the contract for each push type: isVisible decides display, and handleClick acts on a
 * tap.
 */
package com.obdedex.com.noticecenter.push;

import android.content.Context;

public interface NoticeClickHandler {
    void handleClick(Context context, String type, String data);

    /**
     * 该消息是否显示
     */
    boolean isVisible(Context context, String type);
}
