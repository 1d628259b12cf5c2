/*
 * A dialog themed with its own style that sits at the top of the window and resizes to wrap its
 * content each time the content view is set.
 */
package com.obdedex.com.common.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;

import com.obdedex.com.R;

public class BookChooseDialog2 extends BaseDialog {

    public BookChooseDialog2(Context context) {
        super(context,R.style.bookChoosedialog);
        getWindow().setGravity(Gravity.TOP);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
