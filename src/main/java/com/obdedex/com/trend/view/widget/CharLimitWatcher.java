/*
 * Text watcher that measures the whole text after each edit with LengthInputFilter's weighted
 * length. It reports that length, and whether it exceeds the limit, to an optional listener.
 * beforeTextChanged and onTextChanged only record the old length and the edit start, so
 * afterTextChanged is the only callback that reports.
 */
package com.obdedex.com.trend.view.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.obdedex.com.util.LengthInputFilter;

public class CharLimitWatcher implements TextWatcher {
    private final int defaultLimit = 140;
    int lengthBefore;
    int changeStart = 0;
    private Context context;
    private EditText editText;
    private boolean enabled;
    private LimitListener listener;
    private int limit = defaultLimit;

    public CharLimitWatcher(int limit, EditText editText, Context context) {
        this.limit = limit;
        this.editText = editText;
        this.context = context;
    }


    public void setListener(LimitListener l) {
        listener = l;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        System.out.println("####Watch beforeTextChanged ：" + start);
        lengthBefore = s.length();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        changeStart = start;
        System.out.println("####Watch onTextChanged ：" + start);
    }

    @Override
    public void afterTextChanged(Editable s) {
        System.out.println("####Watch afterTextChanged ：" + s);
        // The weighted length is cast to int, dropping any fraction; the over flag compares with
        // defaultLimit, 140, so 141 reports true and 140 reports false.
        int len = (int) LengthInputFilter.getWeightedLength(s.toString());
        boolean isOver = len > defaultLimit;
        if (listener != null) {
            listener.onCountChanged(len, isOver);
        }
    }


    public interface LimitListener {
        public void onCountChanged(int currentSize, boolean isOverSize);
    }
}
