/*
 * Restyles an AlertDialog from the support library. The content gets a rounded, padded background
 * and the title is white and right-aligned. The message is centred, and the two standard buttons
 * are stretched to equal widths with white text. Views are found by framework and appcompat ids,
 * so this must run after the dialog has created its views; before that the content lookup gives
 * null and nothing changes.
 */
package com.obdedex.com.common.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.util.LogHelper;

public class AlertDialogHelper {


    public static void applyStyle(AlertDialog dialog) {
        Resources res = dialog.getContext().getResources();
        Context context = dialog.getContext();
        View contentLayout = dialog.findViewById(android.R.id.content);
        if(contentLayout == null){
            //NOTE:没有内容布局时不处理
            return;
        }
        contentLayout.setBackgroundResource(R.drawable.bg_round12);
        int padding = dpToPx(context, 15);
        contentLayout.setPadding(padding, padding, padding, padding);
        int topPanelId = R.id.topPanel;
        LogHelper.Logger.debug(TAG, "setCustomStyle:topPanelId=" + topPanelId);
        // Without a top panel nothing more is styled. Past this point the title, message, button
        // panel and both buttons are cast and used without null checks.
        LinearLayout topPanel = (LinearLayout) dialog.getWindow().findViewById(topPanelId);
        if(topPanel == null){
            return;
        }
        topPanel.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);

        TextView titleText = (TextView) dialog.findViewById(R.id.alertTitle);
        titleText.setTextColor(Color.WHITE);
        titleText.setTextSize(18);
        // -1 is MATCH_PARENT, so the right gravity applies across the whole panel.
        titleText.getLayoutParams().width = -1;
        titleText.setGravity(Gravity.RIGHT);

        TextView contentText = (TextView) dialog.findViewById(android.R.id.message);
        contentText.setGravity(Gravity.CENTER);
        contentText.setTextSize(17);

        LinearLayout buttons = (LinearLayout)dialog.findViewById(R.id.buttonPanel);
        buttons.setGravity(Gravity.CENTER);
        buttons.setBackgroundResource(0);
        buttons.setPadding(dpToPx(context, 8), 0, dpToPx(context, 8), 1);

        Button positiveButton = (Button) dialog.findViewById(android.R.id.button1);
        LinearLayout.LayoutParams positiveButtonParams = (LinearLayout.LayoutParams)positiveButton.getLayoutParams();
        // Width MATCH_PARENT with weight 1 on both buttons splits the panel's width evenly between
        // them.
        positiveButtonParams.width = -1;
        positiveButtonParams.weight = 1;
        positiveButton.setTextColor(Color.WHITE);
        positiveButton.setTextSize(16);
        positiveButton.setBackgroundResource(R.drawable.bg_button_negtive);

        Button negtiveButton = (Button) dialog.findViewById(android.R.id.button2);
        LinearLayout.LayoutParams negtiveButtonParams = (LinearLayout.LayoutParams)negtiveButton.getLayoutParams();
        negtiveButtonParams.width = -1;
        negtiveButtonParams.weight = 1;
        negtiveButton.setTextColor(Color.WHITE);
        negtiveButton.setTextSize(16);
        negtiveButton.setBackgroundResource(R.drawable.bg_button_positive);
    }

    private static int dpToPx(Context context, float dp){
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 15 dp at density 2.75 is 41.25 + 0.5, truncated to 41.
        return (int) (dp * density  + 0.5f);
    }

    private static final String TAG = "AlertDialogHelper";
}
