package com.obdedex.com.common.dialog;

import android.content.Context;

/** A message with buttons: the app's CustomDialog under the name some screens use. */
public class MessageDialog extends CustomDialog {

    public MessageDialog(Context context) {
        super(context);
    }
}
