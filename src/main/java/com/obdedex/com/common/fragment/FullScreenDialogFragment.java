/*
 * Full-screen dialog fragment using the R.style.dialog theme with fade window animations. The
 * nested FullScreenDialog stretches its window to match the parent whenever content is set.
 * ButterKnife binds in onViewCreated and unbinds in onDestroyView. An optional cancel listener is
 * told when the user cancels or when cancel() is called.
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
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.obdedex.com.R;

/**
 * 全屏弹窗
 */

public class FullScreenDialogFragment extends DialogFragment implements DialogInterface.OnShowListener {
    private Unbinder unbinder;
    /**
     * Optional; notified from both cancel() and onCancel with the current dialog.
     */
    private DialogInterface.OnCancelListener cancelListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.dialog);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.unbinder = ButterKnife.bind(this, view);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getTheme returns the style set in onCreate, so onCreate must run first for the theme to
        // apply.
        FullScreenDialog dialog = new FullScreenDialog(getActivity(), getTheme());
        dialog.setOnShowListener(this);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setWindowAnimations(R.style.fadeAnimation);

        }
        return dialog;
    }

    @Override
    public void onShow(DialogInterface dialog) {
    }

    public void setCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * Programmatic cancel: notifies the listener itself, then dismisses; DialogFragment's dismiss
     * does not call onCancel, so the listener fires once.
     */
    public void cancel() {
        if (this.cancelListener != null) {
            this.cancelListener.onCancel(getDialog());
        }
        dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (this.cancelListener != null) {
            this.cancelListener.onCancel(getDialog());
        }
    }

    @Override
    public void onDestroyView() {
        // Unbinds before the view is torn down so bound fields don't outlive it; nulling keeps a
        // second call harmless.
        if (this.unbinder != null) {
            this.unbinder.unbind();
            this.unbinder = null;
        }
        super.onDestroyView();
    }

    public static class FullScreenDialog extends Dialog {

        public FullScreenDialog(@NonNull Context context, @StyleRes int themeResId) {
            super(context, themeResId);
        }

        @Override
        public void onContentChanged() {
            super.onContentChanged();
            // Re-applied each time content changes, so the window fills the screen instead of
            // wrapping its content.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
