/*
 * Opens the web page for resetting the lock password, and closes itself when the forgot-password
 * wait tracked by LockManager runs out. The static starter builds the page URL with the common
 * request parameters and passes it with a title as extras. onCreate works out how much of the wait
 * is left from the stored forgot time and schedules finish for that moment.
 */
package com.obdedex.com.myevents.setting.lock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.obdedex.com.R;
import com.obdedex.com.api.http.RequestManager;
import com.obdedex.com.common.dialog.CustomDialog;
import com.obdedex.com.web.MoriWebViewActivity;
import com.obdedex.com.web.WebHelper;

/**
 * 忘记密码，使用webview展示重置密码的页面
 */
public class ForgotPassowrdActivity extends MoriWebViewActivity {
    private CustomDialog dialog;

    public static void startForgotPassword(Context context) {
        Intent intent = new Intent(context, ForgotPassowrdActivity.class);
        // An activity started from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("url", RequestManager.appendCommonParams(WebHelper.buildUrl(PasswordDialogFragment.RESET_URL)));
        intent.putExtra("title", context.getString(R.string.text_forgot_passowrd));
        context.startActivity(intent);
    }

    // 忘记密码的等待时间结束后关闭页面
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LockManager lm = LockManager.getInstance(this);
        long time = lm.getForgotTime();
        long now = System.currentTimeMillis();
        long expireTime = lm.getForgotWaitMs();
        // Time left equals the wait length minus the time elapsed since the forgot time. For
        // example, a 600000 ms wait that started 240000 ms ago leaves 360000 ms. If no forgot time
        // is stored (0), the elapsed time is the whole epoch time, diff is negative, and no close
        // is scheduled.
        long diff = expireTime - (now - time);

        if (diff > 0) {
            // finish is posted on the object that showLoading returns, delayed by the remaining
            // milliseconds.
            showLoading().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, diff);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
