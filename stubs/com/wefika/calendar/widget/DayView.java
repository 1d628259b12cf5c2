// Stand-in for the wefika CollapseCalendarView library (com.wefika.calendar), which is not served: only
// what this app calls.
package com.wefika.calendar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.widget.TextView;

import org.joda.time.LocalDate;

/** One day cell; a dot under the number when it has an indicator. */
public class DayView extends TextView {
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LocalDate date;
    private boolean indicator;

    public DayView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        dotPaint.setColor(Color.rgb(0xE0, 0x60, 0x40));
    }

    public LocalDate getDate() {
        return date;
    }

    public void setDate(LocalDate date) {
        this.date = date;
        setText(String.valueOf(date.getDayOfMonth()));
    }

    public boolean hasIndicator() {
        return indicator;
    }

    public void setIndicator(boolean indicator) {
        if (this.indicator != indicator) {
            this.indicator = indicator;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (indicator) {
            float r = Math.max(2f, getHeight() / 20f);
            canvas.drawCircle(getWidth() / 2f, getHeight() - 2 * r, r, dotPaint);
        }
    }
}
