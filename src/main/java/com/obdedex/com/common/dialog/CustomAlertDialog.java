package com.obdedex.com.common.dialog;

import android.content.Context;

/**
 * The app's alert dialog under its older name: the same dialog as CustomDialog (title, message,
 * up to three buttons and a close button).
 */
public class CustomAlertDialog extends CustomDialog {

    public CustomAlertDialog(Context context) {
        super(context);
    }
}
