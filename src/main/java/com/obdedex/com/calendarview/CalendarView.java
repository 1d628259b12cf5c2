/*
 * Vertical calendar widget: a row of seven weekday header cells above a MonthViewLayout that shows
 * one month of days. initView builds a Calendar for now, sets currentMonth from it, creates the
 * header and month layout, and uses one DefaultCellProvider as both the month's day-cell provider
 * and the header factory before filling the header. Month changes flow from MonthViewLayout into
 * onMonthChanged, which updates currentMonth in place and then forwards to an optional outside
 * listener. viewCache lets header cells be reused when the header is rebuilt.
 */
package com.obdedex.com.calendarview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Calendar;

public class CalendarView extends LinearLayout implements MonthViewLayout.OnMonthChangeListener {

    private static final int MODE_MONTH = 1;
    private static final int MODE_WEEK = 2;

    /**
     * Keyed by Calendar weekday value, 1 through 7, so each header cell can be passed back to the
     * factory as its convertView on a refill.
     */
    private SparseArray<View> viewCache = new SparseArray<>(7);

    /**
     * Mutated in place by onMonthChanged and returned as the same object by getCurrentMonth(), so
     * callers holding it see later changes; its day field keeps the day from creation.
     */
    private CalendarDate currentMonth;

    private CalendarDate selectedDay;

    private Calendar calendar;

    private DayViewFactory dayProvider;

    private ViewPager viewPager;

    private LinearLayout weekHeader;

    private MonthViewLayout montViewLayout;

    private MonthViewLayout.OnMonthChangeListener monthChangeListener;

    private int measuredHeight;

    private float touchStartX;

    private float touchStartY;

    /**
     * 这里默认从星期天开始
     */
    private int weekStart = Calendar.SUNDAY;

    /**
     * 0 matches neither MODE_MONTH nor MODE_WEEK, so cacheMeasuredHeight stores nothing while mode
     * stays 0.
     */
    private int mode = 0;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs, defStyleAttr);
    }

    private void initView(AttributeSet attrs, int defStyleAttr) {
        setOrientation(LinearLayout.VERTICAL);
        calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(weekStart);
        currentMonth = new CalendarDate(calendar);

        weekHeader = new LinearLayout(getContext());
        montViewLayout = new MonthViewLayout(getContext());
        montViewLayout.setOnMonthChangeListener(this);
        viewPager = new ViewPager(getContext());
        addView(weekHeader, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The same instance serves both roles; setProvider later replaces only the header factory,
        // not the month's cell provider.
        DefaultCellProvider cellProvider = new DefaultCellProvider(getContext());
        montViewLayout.setDayCellProvider(cellProvider);
        this.dayProvider = cellProvider;
        addView(montViewLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // 初始化日历
        montViewLayout.setYearMonth(currentMonth.year, currentMonth.month);
        // Must run after dayProvider is assigned, since addWeekHeaderCell calls it.
        fillWeekHeader(weekStart);
    }

    public void setYearMonth(int year, int month) {
        montViewLayout.setYearMonth(year, month);
    }

    /**
     * Walks seven weekday values from week, wrapping 8 back to 1. With week = Calendar.MONDAY (2)
     * the cells get 2,3,4,5,6,7,1 at indices 0 to 6.
     */
    protected void fillWeekHeader(int week) {
        for (int i = 0; i < 7; i++) {
            addWeekHeaderCell(week, i);
            week += 1;
            if (week == 8) {
                week = 1;
            }
        }
    }

    private void addWeekHeaderCell(int week, int i) {
        View view = viewCache.get(week);
        // The factory gets week - 1, so Sunday (1) arrives as 0 and Saturday (7) as 6.
        View child = dayProvider.createDayView(this, view, week - 1);
        viewCache.put(week, child);
        // Params are set only when missing, so reused cells keep theirs. Weight 1 gives each of
        // the seven cells an equal share of the row width.
        if (child.getLayoutParams() == null) {
            child.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f));
        }

        // addView throws if the child still has a parent, which is why setWeekStart empties
        // weekHeader before refilling from the cache.
        weekHeader.addView(child, i, child.getLayoutParams());
    }

    private void refreshHeaderCell(int position) {
        View child = dayProvider.createDayView(this, viewCache.get(position), position);
        viewCache.put(position, child);
    }

    public CalendarDate getSelectedDay() {
        return selectedDay;
    }

    public void setSelectedDay(CalendarDate selectedDay) {
        this.selectedDay = selectedDay;
    }

    public CalendarDate getCurrentMonth() {
        return currentMonth;
    }

    /**
     * Compares the three fields the way CalendarDate.equals does. Returns false while nothing is
     * selected, and day must not be null.
     */
    public boolean isSelectedDay(CalendarDate day) {
        if (selectedDay == null) {
            return false;
        }
        return selectedDay.year == day.year && selectedDay.month == day.month && selectedDay.day == day.day;
    }

    private void setScrollOffset(float offset) {

    }

    public void setProvider(DayViewFactory dayProvider) {
        this.dayProvider = dayProvider;
    }

    public void previousMonth() {
        montViewLayout.showNextMonth();
    }

    public void nextMonth() {
        montViewLayout.showPrevMonth();
    }

    /**
     * Only the header and the month layout receive the new start; the Calendar built in initView
     * keeps the first day of week it was given there.
     */
    public void setWeekStart(int weekStart) {
        this.weekStart = weekStart;
        // 重新填充前先移除旧的表头单元格
        weekHeader.removeAllViews();
        fillWeekHeader(this.weekStart);
        montViewLayout.setWeekStart(this.weekStart);
    }

    /**
     * Relies on montViewLayout already having layout params, which addView in initView gives it.
     */
    protected void setMonthLayoutHeight(int height) {
        montViewLayout.getLayoutParams().height = height;
        montViewLayout.requestLayout();
    }

    private void cacheMeasuredHeight() {
        if (mode == MODE_WEEK) {
            this.measuredHeight = getMeasuredHeight();
        }
    }

    @Override
    public void onMonthChanged(int year, int month) {
        // Updating before forwarding lets a listener that reads getCurrentMonth() see the new
        // values.
        this.currentMonth.year = year;
        this.currentMonth.month = month;
        if (monthChangeListener != null) {
            monthChangeListener.onMonthChanged(year, month);
        }
    }

    public void setOnMonthChangeListener(MonthViewLayout.OnMonthChangeListener listener) {
        this.monthChangeListener = listener;
    }

    public MonthViewLayout getMonthLayout() {
        return montViewLayout;
    }
}
