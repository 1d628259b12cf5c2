/*
 * Shows a confirmation dialog with confirm and cancel buttons. Each button forwards the clicked
 * view to an optional DeleteConfirmListener, and any click then dismisses the dialog. The click
 * handlers are attached in onCreateView, and onCreateDialog keeps the base class dialog.
 */
package com.obdedex.com.sharepreview.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdedex.com.R;
import com.obdedex.com.common.fragment.FullScreenDialogFragment;

public class DeleteCommentFragment extends FullScreenDialogFragment implements View.OnClickListener{

    /**
     * Optional. With none set, both buttons just dismiss.
     */
    private DeleteConfirmListener listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View  view= inflater.inflate(R.layout.fragment_delete_comment_dialog, container, false);
        view.findViewById(R.id.tv_confirm).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        if(id==R.id.tv_confirm){
            if(listener!=null){
                listener.onConfirm(v);
            }
        }else if(id==R.id.tv_cancel){
            if(listener!=null){
                listener.onCancel(v);
            }
        }
        // Dismisses whether or not a listener is set, so listeners never need to close the dialog
        // themselves.
        dismiss();
    }

    public void setListener(DeleteConfirmListener listener){
        this.listener=listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    public  interface DeleteConfirmListener{
        void onConfirm(View v);
        void onCancel(View v);
    }
}
