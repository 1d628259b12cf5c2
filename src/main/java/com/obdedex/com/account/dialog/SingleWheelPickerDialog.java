/*
 * Base for dialogs with one wheel: it inflates the layout from getLayoutRes and binds the wheel
 * with id rightList. It leaves loadData and the button wiring to subclasses, which read
 * mOnDoneClicked when they finish.
 */
package com.obdedex.com.account.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.obdedex.com.R;
import com.obdedex.com.common.dialog.BottomCardDialog;
import com.obdedex.com.common.widget.spinnerwheel.WheelVerticalView;

/**
 * 滚轮选择器
 */
public abstract class SingleWheelPickerDialog<T> extends BottomCardDialog {

    protected final WheelVerticalView mRightView;

    protected boolean mScrolling;

    public SingleWheelPickerDialog(Context context) {
        super(context);
        setContentView(getLayoutRes());
        mRightView = (WheelVerticalView) findViewById(R.id.rightList);
    }

    /**
     * An overriding layout must still contain rightList, or mRightView is null.
     */
    protected int getLayoutRes() {
        return R.layout.dialog_select_blood_type;
    }

    public abstract void loadData();

    protected DialogInterface.OnClickListener mOnDoneClicked;

    public DialogInterface.OnClickListener getOnDoneClicked() {
        return mOnDoneClicked;
    }

    public void setOnDoneClicked(DialogInterface.OnClickListener onDoneClicked) {
        mOnDoneClicked = onDoneClicked;
    }
}
