/*
 * Dialog anchored to the bottom, using the dialog theme and bottomCardDialogAnimation for its
 * window transitions.
 */
package com.obdedex.com.common.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;

import com.obdedex.com.R;

/**
 * 默认从下方弹出的对话框， 占满屏幕宽度
 */
public class BottomCardDialog extends BaseDialog {

    public BottomCardDialog(Context context) {
        super(context, R.style.dialog);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.bottomCardDialogAnimation);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Applied again on each content change, so the window spans the full width while its
        // height follows the content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
