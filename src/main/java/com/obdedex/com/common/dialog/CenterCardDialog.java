/*
 * Dialog in the bookChoosedialog style, centred on screen, whose window wraps its content again
 * each time the content view changes.
 */
package com.obdedex.com.common.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;

import com.obdedex.com.R;

/**
 * 居中卡片对话框
 */

public class CenterCardDialog extends BaseDialog {
    public CenterCardDialog(Context context) {
        super(context, R.style.bookChoosedialog);
        getWindow().setGravity(Gravity.CENTER);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Runs after the base handling, so wrap-content sizing is applied once the new content is
        // installed.
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
