/*
 * Base for single-column bottom dialogs: the constructor inflates the layout from getLayoutRes,
 * binds only the rightList wheel, and keeps a listener for subclasses to call from their confirm
 * buttons. Subclasses fill the wheel in setupWheel and call it themselves.
 */
package com.obdedex.com.account.picker;

import android.content.Context;
import android.content.DialogInterface;

import com.obdedex.com.R;
import com.obdedex.com.common.dialog.BottomCardDialog;
import com.obdedex.com.common.widget.spinnerwheel.WheelVerticalView;

public abstract class UploadManager<T> extends BottomCardDialog
{
    protected final WheelVerticalView rightWheel;
    protected boolean loaded;
    protected DialogInterface.OnClickListener listener;

    public UploadManager(Context context) {
        super(context);
        // Runs before subclass field initializers, so a getLayoutRes override must not read
        // subclass fields; the layout must contain a rightList wheel.
        setContentView(getLayoutRes());
        rightWheel = (WheelVerticalView) findViewById(R.id.rightList);
    }


    public DialogInterface.OnClickListener getListener() {
        return listener;
    }

    /**
     * 设置人为点击确定后的回调
     */
    public void setListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    protected int getLayoutRes() {
        // Default layout shared by the blood type, school time and school type dialogs, none of
        // which override it.
        return R.layout.dialog_select_blood_type;
    }

    /**
     * 初始化列表
     */
    public abstract void setupWheel();



}
