/*
 * Builds a dialog fragment whose dialog uses the app's dialog theme, fades in and out, and fills
 * the whole window. onCreate sets the style that onCreateDialog later reads through getTheme().
 * cancel() lets an optional listener react before the dialog is dismissed.
 */
package com.obdedex.com.common.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v4.app.DialogFragment;

import com.obdedex.com.R;

public class BaseDialogFragment extends DialogFragment implements DialogInterface.OnShowListener {

    private DialogInterface.OnCancelListener mOnCancelListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before onCreateDialog, because getTheme() there returns the theme set here.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MyDialog dialog = new MyDialog(getActivity(),getTheme());
        // Sends show events to onShow, an empty hook that subclasses may override.
        dialog.setOnShowListener(this);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setWindowAnimations(R.style.fadeAnimation);
        }
        return dialog;
    }

    @Override
    public void onShow(DialogInterface dialog) {
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        mOnCancelListener = listener;
    }

    /**
     * Calls the stored listener, if one is set, while the dialog still exists, then dismisses it;
     * the listener is only ever called from here.
     */
    public void cancel(){
        if(mOnCancelListener != null) {
            mOnCancelListener.onCancel(getDialog());
        }
        dismiss();
    }

    public static class MyDialog extends Dialog {

        public MyDialog(@NonNull Context context, @StyleRes int themeResId) {
            super(context, themeResId);
        }

        @Override
        public void onContentChanged() {
            super.onContentChanged();
            // -1 is MATCH_PARENT, so each time content is set the window stretches to full width
            // and height.
            getWindow().setLayout(-1, -1);
        }
    }


}
