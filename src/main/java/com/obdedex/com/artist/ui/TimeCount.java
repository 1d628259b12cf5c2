/*
 * Runs a countdown on a verification button. While it runs, the button is locked and shows whole
 * remaining seconds, so 4999 ms shows "4s"; when it finishes, the label, colour and clickability
 * are restored.
 */
package com.obdedex.com.artist.ui;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.Button;

import com.obdedex.com.R;

public class TimeCount extends CountDownTimer {
    private Button mView;

    public TimeCount(long millisInFuture, long countDownInterval, Button v) {//构造
        super(millisInFuture, countDownInterval);
        mView = v;
    }

    @Override
    public void onFinish() {  //倒计时结束
        mView.setText("重新验证");
        mView.setClickable(true);
        mView.setBackgroundResource(R.color.colorPrimaryV2);

    }

    @Override
    public void onTick(long millisUntilFinished) {   //倒计时过程
        mView.setClickable(false);
        mView.setText(millisUntilFinished / 1000 + "s");
        mView.setBackgroundColor(Color.parseColor("#C4C4C4"));
    }
}
