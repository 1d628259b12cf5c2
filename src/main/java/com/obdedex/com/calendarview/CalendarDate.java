/*
 * Holds a date as plain year, month and day fields, with month zero-based as in
 * java.util.Calendar. Equality compares all three fields, and only the two text forms shift the
 * month to one-based.
 */
package com.obdedex.com.calendarview;

import java.util.Calendar;

public class CalendarDate {

    public int year;
    public int month;
    public int day;

    public CalendarDate() {
    }

    public CalendarDate(Calendar calendar) {
        this.year = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH);
        this.day = calendar.get(Calendar.DATE);
    }

    public CalendarDate(CalendarDate another) {
        copyFrom(another);
    }

    public void setDate(int day, int month, int year) {
        this.day = day;
        this.month = month;
        this.year = year;
    }

    public void copyFrom(CalendarDate another) {
        this.day = another.day;
        this.month = another.month;
        this.year = another.year;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof CalendarDate)) {
            return false;
        }
        CalendarDate another = (CalendarDate) o;

        return another.year == this.year && another.month == this.month && another.day == this.day;
    }

    @Override
    public int hashCode() {
        // Packs the fields as decimal digits, so year 1, month 2, day 3 gives 10000 + 200 + 3 =
        // 10203, and equal dates always hash alike.
        return this.year * 10000 + this.month * 100 + this.day;
    }

    @Override
    public String toString() {
        // The month is shifted to one-based and nothing is zero-padded, so month 0, day 5 prints
        // as "-1-5" after the year.
        return year + "-" + (month + 1) + "-" + day;
    }

    public String getMonthTitle() {
        return year + "/" + (month + 1);
    }
}
