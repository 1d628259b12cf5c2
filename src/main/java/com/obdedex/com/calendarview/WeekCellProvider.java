/*
 * Lets a caller supply the view for one week label cell.
 */
package com.obdedex.com.calendarview;

import android.view.View;

/**
 * 周标签provider
 */
public interface WeekCellProvider {
    View getWeekCell(CalendarView parent, View convertView, int week);
}
