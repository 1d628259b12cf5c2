package com.obdedex.com.common.dialog;

import android.content.Context;

/** The app's loading dialog under its other name: the same spinner dialog as ProgressDialog. */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
    }
}
