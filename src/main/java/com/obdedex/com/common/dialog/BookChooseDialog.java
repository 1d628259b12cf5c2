/*
 * Dialog with the bookChoosedialog theme that sits in the centre and wraps its content on both
 * axes.
 */
package com.obdedex.com.common.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;

import com.obdedex.com.R;

public class BookChooseDialog extends BaseDialog {

    public BookChooseDialog(Context context) {
        super(context, R.style.bookChoosedialog);

        getWindow().setGravity(Gravity.CENTER);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Runs on every setContentView, so the wrap-content size is applied again after each
        // content change.
        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

}
