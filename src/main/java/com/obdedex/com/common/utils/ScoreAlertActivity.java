package com.obdedex.com.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

/**
 * A see-through screen that hosts the rate-the-app dialog, so the prompt can be raised from any
 * context; it closes with the dialog.
 */
public class ScoreAlertActivity extends Activity {

    public static void start(Context context) {
        Intent intent = new Intent(context, ScoreAlertActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScoreAlertHelper.createScoreDialog(this).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }
}
