/*
 * Drives a send-code TextView through a countdown. Ticks disable it and show the seconds left,
 * finish re-enables it with a retry label, and reset stops it early.
 */
package com.obdedex.com.artist.ui;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.obdedex.com.R;

public class ResendCodeTimer extends CountDownTimer {
    private TextView textView;
    public ResendCodeTimer(long millisInFuture, long countDownInterval, TextView view) {
        super(millisInFuture, countDownInterval);
        textView =view;
    }

    public void reset(){
        cancel();
        textView.setText(R.string.text_send_code);
        textView.setEnabled(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        textView.setEnabled(false);
        // Integer division truncates, so 59500 ms shows "59s".
        textView.setText(millisUntilFinished/1000 + "s");
    }

    @Override
    public void onFinish() {
        textView.setText("重新验证");
        textView.setEnabled(true);
    }
}
