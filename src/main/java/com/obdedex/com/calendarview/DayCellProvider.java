/*
 * Contract for building or recycling the view of one day cell.
 */
package com.obdedex.com.calendarview;

import android.view.View;
import android.view.ViewGroup;

public interface DayCellProvider {

    View getDayView(View convertView, ViewGroup parent, CalendarDate day, boolean hasSelected, int monthAdjust);

}
