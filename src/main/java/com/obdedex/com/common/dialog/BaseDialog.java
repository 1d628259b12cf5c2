/*
 * Base dialog whose dismiss never lets an Exception escape, so subclasses and callers can dismiss
 * without their own guard.
 */
package com.obdedex.com.common.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * 基本对话框
 * 关闭时忽略异常
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        if(getWindow() == null) {
            return;
        }
    }

    @Override
    public void dismiss() {
        // Any Exception from the platform dismiss is dropped without logging.
        try {
            super.dismiss();
        } catch (Exception e) {
        }
    }
}
