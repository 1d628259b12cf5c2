/*
 * Composite input for a trend post: inflates trend_edit_text and wires its REditText to a
 * CharLimitWatcher with a limit of 140, so a listener gets the weighted length on each edit.
 * Content and topic calls are forwarded to the REditText. getContent strips the leading topic tags
 * through getInputContent, while getTextLength measures the whole text, tags included.
 */
package com.obdedex.com.trend.view.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obdedex.com.R;
import com.obdedex.com.trend.post.TopicSelector;
import com.obdedex.com.trend.model.Topic;
import com.obdedex.com.util.LengthInputFilter;

import java.util.List;

public class TrendEditText extends LinearLayout {
    private REditText editText;
    private CharLimitWatcher textWatcher;
    private Context context;
    private TopicSelector topicManager;

    public TrendEditText(Context context) {
        super(context);
        init(context);
    }

    public TrendEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TrendEditText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    public void init(Context context) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.trend_edit_text, this);
        editText = findViewById(R.id.advice_et);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        topicManager = TopicSelector.getInstance();
        textWatcher = new CharLimitWatcher(140, editText, getContext());
        // The watcher is attached here but reports nothing until a listener is set through
        // setEditChangeListener or addChangeListener.
        editText.addTextChangedListener(textWatcher);
    }

    /**
     * Sets the listener on the shared watcher and registers that same watcher with the edit text
     * once more.
     */
    public void addChangeListener(int limit, CharLimitWatcher.LimitListener listener) {
        textWatcher.setListener(listener);
        editText.addTextChangedListener(textWatcher);
    }

    public void setEditChangeListener(CharLimitWatcher.LimitListener listener) {
        textWatcher.setListener(listener);
    }

    public EditText getEt() {
        return editText;
    }

    public String getContent() {
        return editText.getInputContent().toString();
    }

    /**
     * Weighted length of the full text, tags included, truncated to int.
     */
    public int getTextLength() {
        String content = editText.getText().toString();
        return (int) LengthInputFilter.getWeightedLength(content);
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }


    public void setTopics(List<Topic> topics) {
        editText.setTopics(topics);
    }

    public void addTopics(List<Topic> topics) {
        editText.addTopics(topics);
    }
}
