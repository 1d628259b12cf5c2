package com.obdedex.com.store.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.obdedex.com.R;

/**
 * The infringement complaint notice of a font or template detail page: how to report a work that
 * infringes someone's rights, closed with one button.
 */
public class FontComplaintDialog extends DialogFragment {

    public static FontComplaintDialog newInstance() {
        return new FontComplaintDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getContext())
                .setTitle(R.string.text_infringement_complaints)
                .setMessage(R.string.text_infringement_complaints_notice)
                .setPositiveButton(R.string.text_ok, null)
                .create();
    }
}
