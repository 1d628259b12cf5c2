/*
 * Dialog fragment that hands out a CustomAlertDialog built on the fragment's context.
 */
package com.obdedex.com.common.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.obdedex.com.common.fragment.BaseDialogFragment;

public class CustomAlertDialogFragment extends BaseDialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Every call creates a fresh dialog; nothing is kept between calls.
        return new CustomAlertDialog(getContext());
    }
}
