/*
 * Shows a centred, full-width dialog with an event image taken from the EventEntranceModel in the
 * arguments, plus a close button. Tapping the image hands the dialog to an OnEntranceClickListener
 * set by the caller, which decides what happens, including whether to dismiss. The close button
 * dismisses with state loss allowed. A missing model dismisses the dialog right after the views
 * are created.
 */
package com.obdedex.com.myevents.sharebook.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.obdedex.com.R;
import com.obdedex.com.common.fragment.FullScreenDialogFragment;
import com.obdedex.com.myevents.sharebook.model.EventEntranceModel;
import com.obdedex.com.util.image.ImageLoaderFactory;

/**
 * 活动入口
 */
public class EventEntranceFragment extends FullScreenDialogFragment implements View.OnClickListener {

    public static final String EVENT_KEY = "event";
    private View rootView;
    private ImageView entranceImage;

    /**
     * Set through setEntranceListener; while it is null, tapping the image does nothing.
     */
    private OnEntranceClickListener listener;

    public static EventEntranceFragment newInstance(EventEntranceModel model) {
        EventEntranceFragment fragment = new EventEntranceFragment();
        Bundle bundle = new Bundle();
        // The model travels as a parcelable in the arguments and is read back in loadImage.
        bundle.putParcelable(EVENT_KEY, model);
        fragment.setArguments(bundle);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), getTheme());

        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;
        }

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_event_entrance, container, false);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (dialog != null && window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        loadImage();
    }

    private void initViews() {
        entranceImage = (ImageView) rootView.findViewById(R.id.iv_entrance_image);
        entranceImage.setOnClickListener(this);
        rootView.findViewById(R.id.iv_entrance_close).setOnClickListener(this);
    }

    private void loadImage() {
        // Runs from onViewCreated, after initViews has found entranceImage.
        EventEntranceModel model = getArguments().getParcelable(EVENT_KEY);
        if (model == null) {
            dismiss();
            return;
        }
        ImageLoaderFactory.get(getContext()).display(model.getImage(), entranceImage);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_entrance_image:
                if (listener != null) {
                    // Passes the dialog itself, so the listener can dismiss it or keep it open;
                    // this class never dismisses on an image tap.
                    listener.onClick(getDialog());
                }
                break;
            case R.id.iv_entrance_close:
                // Allows state loss, so closing still works if the activity has already saved its
                // state.
                dismissAllowingStateLoss();
                break;
        }
    }

    public void setEntranceListener(OnEntranceClickListener listener) {
        this.listener = listener;
    }

    /**
     * Callback for image taps, receiving the dialog from getDialog.
     */
    public interface OnEntranceClickListener {
        void onClick(Dialog dialog);
    }
}
