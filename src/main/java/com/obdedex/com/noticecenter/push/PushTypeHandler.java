package com.obdedex.com.noticecenter.push;

import android.content.Context;

/**
 * Push类型处理器
 *
 */
public interface PushTypeHandler {
    /**
     * 点击通知时处理
     * @param type  通知类型
     * @param data  通知数据
     */
    void handleClick(Context context, String type, String data);

    /**
     * 是否打开推送
     * 用来决定是否应该隐藏推送
     * @param pushType  推送类型
     */
    boolean isPushEnabled(Context context, String pushType);

    /**
     * 推送被接受时处理
     * @param type 通知类型
     * @param extraData data
     */
     void handleReceive(Context context, String type, String extraData);
}
