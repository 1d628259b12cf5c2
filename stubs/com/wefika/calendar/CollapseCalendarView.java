// Stand-in for the wefika CollapseCalendarView library (com.wefika.calendar), which is not served: only
// what this app calls. A row of weekday names above the weeks of the month (or the one week of the
// selected day when collapsed); a tap on a day selects it.
package com.wefika.calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wefika.calendar.manager.CalendarManager;
import com.wefika.calendar.manager.CalendarUnit;
import com.wefika.calendar.widget.DayView;
import com.wefika.calendar.widget.WeekView;

import org.joda.time.LocalDate;

public class CollapseCalendarView extends LinearLayout implements View.OnClickListener {

    public interface OnDateSelect {
        void onDateSelected(LocalDate date);

        /** Called for each day cell after the cells were laid out anew. */
        default void onDayViewUpdated(DayView dayView) {
        }
    }

    public interface OnReLayoutListener {
        void onReLayout();
    }

    private final LinearLayout daysView;
    private final LinearLayout weeksView;
    private CalendarManager manager;
    private OnDateSelect listener;
    private OnReLayoutListener reLayoutListener;

    public CollapseCalendarView(Context context) {
        this(context, null);
    }

    public CollapseCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // No header with a title and previous/next buttons is built in this stub, unlike the
        // library's view, so next() and prev() change the shown month or week only when called
        // from code.
        setOrientation(VERTICAL);
        daysView = new LinearLayout(context);
        weeksView = new LinearLayout(context);
        weeksView.setOrientation(VERTICAL);
        addView(daysView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(weeksView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void init(CalendarManager manager) {
        this.manager = manager;
        populateLayout();
    }

    public CalendarManager getManager() {
        return manager;
    }

    public void setListener(OnDateSelect listener) {
        this.listener = listener;
    }

    public void setOnReLayoutListener(OnReLayoutListener listener) {
        this.reLayoutListener = listener;
    }

    public LinearLayout getWeeksView() {
        return weeksView;
    }

    public void next() {
        if (manager != null && manager.next()) {
            populateLayout();
        }
    }

    public void prev() {
        if (manager != null && manager.prev()) {
            populateLayout();
        }
    }

    /** Shows only the selected day's week. */
    public void collapse() {
        if (manager != null && manager.getState() == CalendarManager.State.MONTH) {
            manager.toggleView();
            populateLayout();
        }
    }

    /** Shows the whole month again. */
    public void expand() {
        if (manager != null && manager.getState() == CalendarManager.State.WEEK) {
            manager.toggleView();
            populateLayout();
        }
    }

    /** Selects the day and shows its month or week. */
    public void toDate(LocalDate date) {
        if (manager != null && manager.selectDay(date)) {
            populateLayout();
            if (listener != null) {
                listener.onDateSelected(date);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v instanceof DayView) {
            toDate(((DayView) v).getDate());
        }
    }

    public void populateLayout() {
        if (manager == null) {
            return;
        }
        CalendarUnit unit = manager.getUnits();
        daysView.removeAllViews();
        for (LocalDate d = unit.getFrom(); d.isBefore(unit.getFrom().plusDays(7)); d = d.plusDays(1)) {
            TextView name = new TextView(getContext());
            name.setGravity(Gravity.CENTER);
            name.setText(manager.getFormatter().getDayName(d));
            daysView.addView(name, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        weeksView.removeAllViews();
        LocalDate month = manager.getActiveMonth();
        for (LocalDate week = unit.getFrom(); !week.isAfter(unit.getTo()); week = week.plusWeeks(1)) {
            WeekView weekView = new WeekView(getContext());
            for (int i = 0; i < 7; i++) {
                LocalDate day = week.plusDays(i);
                DayView dayView = new DayView(getContext());
                dayView.setDate(day);
                boolean inRange = manager.isInRange(day);
                dayView.setEnabled(inRange);
                dayView.setSelected(day.equals(manager.getSelectedDay()));
                dayView.setTextColor(day.equals(manager.getSelectedDay()) ? Color.RED
                        : manager.getState() == CalendarManager.State.MONTH && day.getMonthOfYear() != month.getMonthOfYear()
                        ? Color.LTGRAY : Color.DKGRAY);
                if (inRange) {
                    dayView.setOnClickListener(this);
                }
                weekView.addView(dayView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            weeksView.addView(weekView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (listener != null) {
            for (int i = 0; i < weeksView.getChildCount(); i++) {
                ViewGroup weekView = (ViewGroup) weeksView.getChildAt(i);
                for (int j = 0; j < weekView.getChildCount(); j++) {
                    listener.onDayViewUpdated((DayView) weekView.getChildAt(j));
                }
            }
        }
        if (reLayoutListener != null) {
            reLayoutListener.onReLayout();
        }
    }
}
