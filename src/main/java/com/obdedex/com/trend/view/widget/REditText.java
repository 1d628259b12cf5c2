/*
 * Edit text whose text starts with a run of topic tags, each written as '#' + title + '# ',
 * followed by the user's free text. The topics list and the text must stay in step, because
 * getTopicStrLength sums tag lengths to find where the tags end. getInputContent, updateSpans and
 * onSelectionChanged all rely on that sum. The key listener turns a backspace inside the tags into
 * removing a whole topic, and onSelectionChanged pushes the cursor past the tags. The deleting
 * flag stops that cursor correction from undoing the selections this class sets itself.
 */
package com.obdedex.com.trend.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.trend.post.TopicSelector;
import com.obdedex.com.trend.model.Topic;
import com.obdedex.com.util.LengthInputFilter;

import java.util.ArrayList;
import java.util.List;

public class REditText extends AppCompatEditText {
    private static final int TOPIC_TEXT_COLOR = Color.parseColor("#FF8C00");
    private static final int TOPIC_BG_COLOR = Color.parseColor("#FFDEAD");
    private String prefix = "#", suffix = "# ";
    private List<Topic> topics;
    private int lastSelStart;
    private CharLimitWatcher textWatcher;
    private final int maxLength = 140;
    private BackgroundColorSpan bgSpan;
    private ForegroundColorSpan fgSpan;
    private boolean deleting = false;
    private LengthInputFilter lengthCounter;
    private int textColor = TOPIC_TEXT_COLOR, bgColor = TOPIC_BG_COLOR;
    private Topic pendingTopic;

    /**
     * Sums tag lengths in list order; titles 'ab' and 'c' give 5 + 4 = 9, the index where free
     * text begins.
     */
    public int getTopicStrLength() {
        int length = 0;
        for (int i = 0; i < topics.size(); i++) {
            length += topicString(i).length();
        }
        return length;
    }

    /**
     * Cuts the tag run off by length, so the text must still begin with every tag in topics; a
     * text shorter than the sum makes substring throw.
     */
    public CharSequence getInputContent() {
        return getText().toString().substring(getTopicStrLength());
    }

    public REditText(Context context) {
        this(context, null);
    }

    public REditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        topics = new ArrayList<>();
        // Attributes are read by index: 0 is the topic text color and 1 the background color, each
        // falling back to its constant.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.REditText);
        bgColor = ta.getColor(1, TOPIC_BG_COLOR);
        textColor = ta.getColor(0, TOPIC_TEXT_COLOR);
        ta.recycle();
        init();
    }

    /**
     * Both spans are created once and reused, so each later setSpan moves the same span instead of
     * stacking new ones.
     */
    private void init() {
        bgSpan = new BackgroundColorSpan(bgColor);
        fgSpan = new ForegroundColorSpan(textColor);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recolors after every edit, because inserted or deleted text shifts where the tag
                // run ends.
                updateSpans();
            }
        });
        // Backspace inside the leading topic tags removes a whole topic
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On a backspace press, a topic already marked in pendingTopic is removed;
                // otherwise the topic at the cursor is highlighted and removed. Every path returns
                // false, so the key still reaches the default delete handling.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    int start = getSelectionStart();
                    int end = getSelectionEnd();
                    System.out.println("####onSelectionChanged, isDetele:" + deleting);
                    Topic topic = pendingTopic;
                    if (topic != null) {
                        removeTopic(topic);
                        pendingTopic = null;
                        deleting = false;
                        return false;
                    }
                    topic = selectTopicAt(start);
                    if (topic != null) {
                        removeTopic(topic);
                        return false;
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (topics == null || topics.size() == 0) {
            return;
        }
        int length = getTopicStrLength();
        System.out.println("####onSelectionChanged  selStart:" + selStart + ", selEnd=" + selEnd + " , length:" + length + ", isDelete:" + deleting);
        // Cursor positions outside the tags, and any change while deleting, are only remembered in
        // lastSelStart. A cursor inside the tags moves to max(lastSelStart, tag length), capped at
        // the text length; with tags of 9, text of 20 and lastSelStart 3, it lands at 9.
        if (selStart < 0 || selStart > length - 1 || deleting) {
            if (deleting) {

            } else {
                lastSelStart = selStart;
                pendingTopic = null;
            }
        } else {
            // Keep the cursor out of the topic tags at the start of the text
            int max = Math.max(lastSelStart, length);
            max = Math.min(max, length());
            // setSelection calls back into this method; when the text holds every tag the new
            // start is at or past the tag length, so the nested call takes the first branch.
            if (selStart == selEnd) {
                setSelection(max);
            } else if (max < selEnd) {
                setSelection(max, selEnd);
            } else {
                setSelection(max);
            }
            pendingTopic = null;
        }
        updateSpans();
    }

    /**
     * Changes only the list, the shared TopicSelector selection and the spans; the text is not
     * edited here.
     */
    protected void removeTopic(Topic t) {
        topics.remove(t);
        TopicSelector.getInstance().deselectTopic(t.getId());
        updateSpans();
    }

    /**
     * Walks the tags in order and picks the first whose end is at or after pos. With tags of
     * length 5 and 4, pos 7 picks the second tag, range 5 to 9, and pos 5 picks the first. That
     * range is selected and given the background span while deleting is true, so
     * onSelectionChanged leaves it alone. Returns null when pos lies past every tag.
     */
    public Topic selectTopicAt(int pos) {
        int start = 0, end = 0, p = start;
        Topic topic = null;
        int index = -1;
        deleting = true;

        for (int i = 0; i < topics.size(); i++) {
            String s = topicString(i);
            end = start + s.length();
            if (end >= pos) {
                topic = topics.get(i);
                index = i;
                break;
            }
            p = start;
            start = end;
        }
        if (index >= 0 && start < length()) {
            setSelection(start, end);
            getText().removeSpan(bgSpan);
            getText().setSpan(bgSpan, getSelectionStart(), getSelectionEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        deleting = false;
        return topic;
    }

    /**
     * With no topics it returns before touching spans; otherwise it clears both spans and colors
     * the tag run only if the text still covers it.
     */
    private void updateSpans() {
        if (topics.size() == 0) {
            return;
        }
        Editable e = getText();
        e.removeSpan(bgSpan);
        e.removeSpan(fgSpan);
        int start = getTopicStrLength();
        if (start > e.length()) {
            return;
        }
        e.setSpan(fgSpan, 0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public String topicString(int pos) {
        return prefix + topics.get(pos).getTitle() + suffix;
    }

    /**
     * Old tags are cut from the text first, then each new tag is appended after the existing ones,
     * and the cursor ends at the end of the text.
     */
    public void setTopics(List<Topic> topics) {
        clearTopics();
        for (Topic topic : topics) {
            setObject(topic);
        }
        setSelection(getText().length());
    }

    /**
     * deleting is held true across the replace and setSelection, so onSelectionChanged does not
     * move the cursor midway.
     */
    public void clearTopics() {
        int n = getTopicStrLength();
        if (n > 0) {
            deleting = true;
            getText().replace(0, n, "");
            setSelection(0);
            deleting = false;
        }
        topics.clear();
    }

    /**
     * Skips null topics and empty titles. The insert point is taken before the add, but the topic
     * joins the list before the insert, so the watcher's updateSpans already counts the new tag.
     */
    public void setObject(Topic t) {
        if (t == null) return;
        String title = t.getTitle();
        if (TextUtils.isEmpty(title)) return;
        String suffix = prefix + title + this.suffix;
        int start = getTopicStrLength();
        topics.add(t);
        getText().insert(start, suffix);
    }


    /**
     * Only extends the list; no tag text is written.
     */
    public void addTopics(List<Topic> topics) {
        this.topics.addAll(topics);
    }

}
