/*
 * Declares one method that returns a day cell view, given the parent, a possibly reusable view and
 * a date position.
 */
package com.obdedex.com.calendarview;

import android.view.View;

/**
 * 日视图创建,用于生成日视图
 */

public interface DayViewFactory {

    public View createDayView(CalendarView parent, View reuseView, int datePosition);

}
