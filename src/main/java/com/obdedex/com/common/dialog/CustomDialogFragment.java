/*
 * Full-screen dialog fragment whose dialog is a new CustomDialog built from getContext() each time
 * one is created. Its title and buttons therefore start in CustomDialog's hidden default state.
 */
package com.obdedex.com.common.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.obdedex.com.common.fragment.FullScreenDialogFragment;

public class CustomDialogFragment extends FullScreenDialogFragment {
    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
        return new CustomDialog(getContext());
    }

}
