/*
 * Bottom card dialog whose content is the dialog_bottom_list layout, from which the list view is
 * looked up.
 */
package com.obdedex.com.common.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;

import com.obdedex.com.R;

/**
 * 从下方弹出的列表对话框， 占满屏幕宽度
 */
public class BottomListDialog extends BottomCardDialog {

    private DialogInterface.OnClickListener clickListener;

    public BottomListDialog(Context context, String[] items, DialogInterface.OnClickListener listener) {
        super(context);
        setContentView(R.layout.dialog_bottom_list);

        ListView list = (ListView) findViewById(R.id.list);
    }



}
