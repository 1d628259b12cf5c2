/*
 * Activity for trying out dialog widgets: it inflates the activity_uikit layout, and each of its
 * two View handlers builds and shows a dialog on demand.
 */
package com.obdedex.com.test;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.common.dialog.CustomDialog;
import com.obdedex.com.util.ToastUtil;

import im.maka.uikit.dialog.BannerDialog;

public class UIKitActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uikit);
    }
    /**
     * The clicked view's tag picks the buttons: "dlg1" gives one neutral button, "dlg2" neutral
     * plus positive, and "dlg3" neutral, negative and positive. Any other tag gives no buttons,
     * and the tag must be non-null because its text also becomes the message.
     */
    public void onBaseDialogClick(View v){
        CustomDialog dlg = new CustomDialog(this);
        if("dlg1".equals(v.getTag())){
            dlg.setNeutralButton(R.string.text_ok,null);
        }else if("dlg2".equals(v.getTag())){
            dlg.setNeutralButton(R.string.text_ok,null);
            dlg.setPositiveButton(R.string.text_cancel,null);
        }else if("dlg3".equals(v.getTag())){
            dlg.setNeutralButton(R.string.text_ok,null);
            dlg.setNegativeButton(R.string.text_score_later,null);
            dlg.setPositiveButton(R.string.text_cancel,null);
        }
        dlg.setMessage(v.getTag().toString());
        dlg.show();
    }
    public void onBannerDialogClick(View v){
        BannerDialog dlg = new BannerDialog(this);
        dlg.setMessage("kwkwfelkge");
        dlg.setTitle("seglikjtaet");
        dlg.getImageView().setImageResource(R.drawable.account_bg_top);
        dlg.setNegativeButton(R.string.text_cancel,null);
        // Only the positive button gets a listener, which shows an "OK" toast; the negative button
        // passes null.
        dlg.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ToastUtil.show(null,"OK");
            }
        });
        dlg.show();
    }

}
