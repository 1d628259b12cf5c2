/*
 * Holds a calendar day as plain year, zero-based month and day fields, with value equality and
 * text forms for display. The month follows Calendar's numbering, so both string methods add one
 * to it.
 */
package com.obdedex.com.calendarview;

import java.util.Calendar;

/**
 * 日期信息
 */
public class DateInfo {
    /**
     * 日期
     */
    public int day;
    /**
     * 月份
     */
    public int month;

    /**
     * 年份
     */
    public int year;

    public DateInfo(){

    }

    public DateInfo(Calendar c){
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
    }

    public DateInfo(DateInfo d){
        set(d);
    }

    /**
     * Takes day first and year last; the month must be zero-based, like Calendar.MONTH.
     */
    public void set(int day, int month,int year){
        this.day = day;
        this.month = month;
        this.year = year;
    }

    public void set(DateInfo d){
        this.day = d.day;
        this.month = d.month;
        this.year = d.year;
    }

    public boolean equals(Object o){
        if(o == this){
            return true;
        }
        if(o instanceof DateInfo){
            DateInfo d = (DateInfo)o;
            return d.year == year && d.month == month && d.day == day;
        }
        return false;
    }

    public int hashCode(){
        // Packs the fields into one number, e.g. year 7, month 11, day 3 gives 70000 + 1100 + 3 =
        // 71103, so equal dates hash equal.
        return year * 10000 + month * 100 + day;
    }

    public String toString(){
        // For the same example this prints 7-12-3.
        return "" + year + "-" + (month + 1) + "-" + day;
    }

    public String getMonthString(){
        return "" + year + "/" + (month + 1);
    }
}
