/*
 * Dialog asking the user to confirm deleting a comment. The layout's confirm and cancel texts both
 * route to onClick. That calls the optional listener's matching method, then dismisses the dialog.
 * Register the listener with setDeleteListener before a tap, or the tap only closes the dialog.
 */
package com.obdedex.com.sharepreview.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.obdedex.com.R;
import com.obdedex.com.common.fragment.BaseDialogFragment;

public class DeleteCommentDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    private OnDeleteConfirmListener deleteListener;

    public DeleteCommentDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Only delegates, so the dialog itself comes from BaseDialogFragment.
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_delete_comment_dialog, container, false);
        rootView.findViewById(R.id.tv_confirm).setOnClickListener(this);
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        return rootView;
    }

    public void setDeleteListener(OnDeleteConfirmListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                if (deleteListener != null) {
                    // Receives the tapped view, not the comment; the caller must track which
                    // comment is being deleted.
                    deleteListener.onConfirm(v);
                }
                break;
            case R.id.tv_cancel:
                if (deleteListener != null)
                    deleteListener.onCancel(v);
                break;
        }
        // Runs for both buttons whether or not a listener is set, so the dialog always closes
        // after either tap.
        dismiss();
    }


    /**
     * Callbacks run before dismiss, while the dialog is still showing.
     */
    public interface OnDeleteConfirmListener {
        public void onConfirm(View button);

        public void onCancel(View button);
    }
}
