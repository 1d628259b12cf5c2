/*
 * Callbacks for a month change, next and previous steps, and returning to today.
 */
package com.obdedex.com.myevents.calendar;

public interface CalendarChildInterface{
    void onMonthChange(int year, int month);

    boolean onNextClick();

    boolean onPrevClick();

    void gotoToday();
}
