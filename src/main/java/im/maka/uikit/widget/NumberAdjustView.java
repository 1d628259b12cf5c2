/*
 * Shows a number between a prefix and a postfix label, with plus and minus image buttons that
 * change it by a step and stop at the maximum or minimum. Taps, touch releases and long-press
 * ticks all go through applyIncrement or applyDecrement, which render the result with setValue and
 * tell the optional OnChangeListener. previousValue is the shared baseline: a touch down or a
 * click captures it, and every later notification reports it as the old value until the next
 * capture. When long-press adjusting is enabled, a posted Runnable keeps stepping every 40 ms by a
 * growing amount until the finger lifts or the touch is cancelled.
 */
package im.maka.uikit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.maka.uikit.R;

public class NumberAdjustView extends LinearLayout implements View.OnTouchListener {

    /**
     * Used by setValue whenever format is null or empty; it shows the value with no decimals.
     */
    public static final String DEFAULT_FORMAT = "%.0f";
    private TextView valueView;
    private TextView prefixView;
    private TextView postfixView;

    private float minValue;
    private float maxValue = 100;
    private float value;
    private float step = 1;
    /**
     * A java.util.Formatter pattern given one float argument; a pattern that throws falls back to
     * the plain float text.
     */
    private String format;

    private ImageView incView;
    private ImageView decView;

    /**
     * Value captured at the start of the current press or click; it is passed as oldValue to the
     * listener and compared with the new value to decide whether to notify.
     */
    private float previousValue;
    private OnChangeListener changeListener;
    /**
     * False by default, so a long press does not start repeating unless
     * setLongPressAdjustEnabled(true) is called.
     */
    private boolean longPressAdjustEnabled;

    /**
     * Divisor for the per-tick amount during a long press: it starts at 1 and drops by 0.05 each
     * tick to a floor of 0.2, so the amount grows from step to five times step.
     */
    private float repeatStep;
    private boolean repeating;
    private Runnable incRepeater = new Runnable() {
        @Override
        public void run() {
            // With step 1, ticks add 1, then about 1.053, then 1.111 and so on; after roughly
            // sixteen ticks (around 0.65 s) each tick adds 5. incrementBy reports with byUser
            // false.
            incrementBy(step / repeatStep);
            repeatStep -= 0.05f;
            if (repeatStep <= 0.2f) {
                repeatStep = 0.2f;
            }
            // Rescheduling stops once onTouch clears repeating on release or cancel, and onTouch
            // also removes any run already queued.
            if (repeating) {
                incView.postDelayed(incRepeater, 40);
            }
        }
    };
    /**
     * Mirror of incRepeater that lowers the value and stops at minValue.
     */
    private Runnable decRepeater = new Runnable() {
        @Override
        public void run() {
            decrementBy(step / repeatStep);
            repeatStep -= 0.05f;
            if (repeatStep <= 0.2f) {
                repeatStep = 0.2f;
            }
            if (repeating) {
                decView.postDelayed(decRepeater, 40);
            }
        }
    };

    private OnLongClickListener longClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so the button does not also fire its click
            // on release; when disabled, false lets the normal click run.
            if (longPressAdjustEnabled) {
                repeating = true;
                // Every long press restarts the acceleration from the plain step.
                repeatStep = 1;
                if (v == incView) {
                    v.post(incRepeater);
                } else if (v == decView) {
                    v.post(decRepeater);
                }
                return true;
            }
            return false;
        }
    };


    public NumberAdjustView(Context context) {
        this(context, null);
    }

    public NumberAdjustView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberAdjustView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public void setOnChangeListener(OnChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    private void init(Context context, @Nullable AttributeSet attrs, int defStyle) {
        // Inflating into this makes the layout's views children of this LinearLayout, which is
        // what lets the findViewById calls below find them.
        inflate(context, R.layout.view_number_adjust, this);

        prefixView = (TextView) findViewById(R.id.number_adjust_prefix);
        postfixView = (TextView) findViewById(R.id.number_adjust_postfix);
        valueView = (TextView) findViewById(R.id.number_adjust_value);
        incView = (ImageView) findViewById(R.id.number_adjust_inc);
        decView = (ImageView) findViewById(R.id.number_adjust_dec);

        // The click records the current value as the baseline first, so the listener gets the
        // value from just before this step and is called even at a bound because byUser is true.
        incView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                previousValue = value;
                applyIncrement(step, true);
            }
        });

        decView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                previousValue = value;
                applyDecrement(step, true);
            }
        });

        // The touch listener only sets the baseline and ends repeating; it still hands every event
        // to the button, so clicks and long clicks keep working.
        incView.setOnTouchListener(this);
        decView.setOnTouchListener(this);

        incView.setOnLongClickListener(longClickListener);
        decView.setOnLongClickListener(longClickListener);

        // Without attributes the fields keep their initial values (min 0, max 100, step 1, value
        // 0, no format) and the value text stays as the layout sets it, since setValue is not
        // called.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberAdjustView, defStyle, 0);
            minValue = a.getFloat(R.styleable.NumberAdjustView_minValue, 0);
            maxValue = a.getFloat(R.styleable.NumberAdjustView_maxValue, 100);
            step = a.getFloat(R.styleable.NumberAdjustView_step, 1);
            value = a.getFloat(R.styleable.NumberAdjustView_value, 0);
            int incSrc = a.getResourceId(R.styleable.NumberAdjustView_incSrc, R.drawable.ic_text_lineheight_plus);
            int decSrc = a.getResourceId(R.styleable.NumberAdjustView_decSrc, R.drawable.ic_text_lineheight_minus);
            int textSize = a.getDimensionPixelSize(R.styleable.NumberAdjustView_textSize, context.getResources().getDimensionPixelSize(R.dimen.uk_text_size_13));
            int textColor = a.getColor(R.styleable.NumberAdjustView_textColor, context.getResources().getColor(R.color.uk_base_placeholder));

            valueView.setTextColor(textColor);
            postfixView.setTextColor(textColor);
            prefixView.setTextColor(textColor);

            valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            postfixView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            prefixView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            incView.setImageResource(incSrc);
            decView.setImageResource(decSrc);

            String prefix = a.getString(R.styleable.NumberAdjustView_prefix);
            String postfix = a.getString(R.styleable.NumberAdjustView_postfix);
            setPrefix(prefix);
            setPostfix(postfix);

            // format must be read before setValue so the first rendered text uses it.
            format = a.getString(R.styleable.NumberAdjustView_format);
            setValue(value);

            a.recycle();
        }

    }


    public float getMinValue() {
        return minValue;
    }

    /**
     * Changing a bound does not re-clamp the current value; clamping happens only on the next
     * increment or decrement.
     */
    public void setMinValue(float minValue) {
        this.minValue = minValue;
    }

    public float getValue() {
        return value;
    }

    /**
     * Stores the value as given without clamping it to the range, then renders it. For example,
     * 12.6 shows as 13 with the default pattern and as 12.60 with %.2f; String.format uses the
     * default locale.
     */
    public void setValue(float value) {
        this.value = value;
        String fmt = format;
        if (TextUtils.isEmpty(fmt)) {
            fmt = DEFAULT_FORMAT;
        }
        try {
            valueView.setText(String.format(fmt, this.value));
        } catch (Exception e) {
            valueView.setText(String.valueOf(this.value));
        }
    }

    public float getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    public void increment() {
        incrementBy(step);
    }

    public void decrement() {
        decrementBy(step);
    }


    /**
     * Programmatic change: the listener is told only when the clamped result differs from
     * previousValue, which holds whatever the last touch or click captured.
     */
    public void incrementBy(float v) {
        applyIncrement(v, false);
    }

    public void decrementBy(float v) {
        applyDecrement(v, false);
    }

    /**
     * Adds v and clamps at maxValue only, so a negative v can go below minValue. Example: max 100,
     * value 98, previous 98, v 5 gives 100 and notifies with oldValue 98. With notifyByUser true
     * the listener fires even when nothing changed, such as a click at the maximum.
     */
    private void applyIncrement(float v, boolean notifyByUser) {
        float newValue = value + v;
        if (newValue > maxValue) {
            newValue = maxValue;
        }
        float oldValue = previousValue;
        setValue(newValue);
        if (changeListener != null && (newValue != oldValue || notifyByUser)) {
            changeListener.onValueChanged(this, oldValue, notifyByUser);
        }
    }

    /**
     * Mirror of applyIncrement that subtracts v and clamps at minValue only.
     */
    private void applyDecrement(float v, boolean notifyByUser) {
        float newValue = value - v;
        if (newValue < minValue) {
            newValue = minValue;
        }
        float oldValue = previousValue;
        setValue(newValue);
        if (changeListener != null && (newValue != oldValue || notifyByUser)) {
            changeListener.onValueChanged(this, oldValue, notifyByUser);
        }
    }


    public String getFormat() {
        return format;
    }

    /**
     * The new pattern takes effect on the next setValue; the text on screen is not redrawn here.
     */
    public void setFormat(String format) {
        this.format = format;
    }


    /**
     * Null or empty text hides the label with GONE so it takes no space.
     */
    public void setPrefix(String prefix) {
        prefixView.setText(prefix);
        prefixView.setVisibility(TextUtils.isEmpty(prefix) ? GONE : VISIBLE);
    }

    public void setPostfix(String postfix) {
        postfixView.setText(postfix);
        postfixView.setVisibility(TextUtils.isEmpty(postfix) ? GONE : VISIBLE);
    }


    /**
     * On release or cancel, repeating stops, both queued repeaters are removed, and a zero-size
     * user change is reported with the touch-down baseline as oldValue. The event then goes to
     * v.onTouchEvent, whose result is returned, so the button's press, click and long-press
     * detection still run.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                previousValue = value;
                break;

            case MotionEvent.ACTION_CANCEL:
                // fall-through
            case MotionEvent.ACTION_UP:
                repeating = false;

                incView.removeCallbacks(incRepeater);
                decView.removeCallbacks(decRepeater);

                if (v == incView) {
                    applyIncrement(0, true);
                } else if (v == decView) {
                    applyDecrement(0, true);
                }

                break;
        }

        return v.onTouchEvent(event);
    }

    public boolean isLongPressAdjustEnabled() {
        return longPressAdjustEnabled;
    }

    public void setLongPressAdjustEnabled(boolean longPressAdjustEnabled) {
        this.longPressAdjustEnabled = longPressAdjustEnabled;
    }

    /**
     * byUser is true for clicks and touch releases and false for increment, decrement and
     * long-press ticks; oldValue is the captured baseline, and the new value comes from
     * view.getValue().
     */
    public interface OnChangeListener {
        public void onValueChanged(NumberAdjustView view, float oldValue, boolean byUser);
    }
}
