/*
 * Watches an EditText and, after each change, measures the whole text with
 * TextLengthFilter.length. It reports that length to an optional EditChangeListener, along with
 * whether it exceeds MAXLENGTH. The before and on-change callbacks only log and record the old
 * length and the start of the change. Reporting happens only in afterTextChanged.
 */
package com.obdedex.com.trend.view.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.obdedex.com.util.TextLengthFilter;

public class TrendTextWatcher implements TextWatcher {

    public TrendTextWatcher(int limit, EditText editText, Context context) {
        this.limit = limit;
        this.editText = editText;
        this.context = context;
    }

    public void setEditChangeListener(EditChangeListener editChangeListener) {
        this.editChangeListener = editChangeListener;
    }

    /**
     * Called once per edit with the measured length and the overflow flag.
     */
    public interface EditChangeListener{
        public void onInputCountLength(int inputLength, boolean isOverFlow);
    }

    private EditText editText;
    private Context context;

    private EditChangeListener editChangeListener;

    private int limit;
    private boolean isTopicText;

    /**
     * Overflow is strictly greater than this, so a length of 140 is not flagged and 141 is.
     */
    private final int MAXLENGTH = 140;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        System.out.println("####Watch beforeTextChanged ："+start);
        before_length = s.length();
    }

    int before_length;

    public void setTopicText(boolean topicText) {
        isTopicText = topicText;
    }

    int cursor = 0;

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        cursor = start;
        System.out.println("####Watch onTextChanged ："+start);
    }

    @Override
    public void afterTextChanged(Editable s) {
        System.out.println("####Watch afterTextChanged ："+s);
        final String s1 = s.toString();
        // The measured length is cast to int, so any fractional part is dropped.
        int after_length = (int) TextLengthFilter.length(s1);
        boolean isOverFlow = after_length > MAXLENGTH;
        // With no listener set, the length is measured but not reported anywhere.
        if (null != editChangeListener) {
            editChangeListener.onInputCountLength(after_length, isOverFlow);
        }
    }


}
