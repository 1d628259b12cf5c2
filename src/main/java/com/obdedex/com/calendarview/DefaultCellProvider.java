/*
 * Supplies centred TextViews for both day cells and weekday header cells, reusing the passed view
 * when one is given. Weekday labels come from a string-array resource loaded once in the
 * constructor.
 */
package com.obdedex.com.calendarview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdedex.com.R;

public class DefaultCellProvider implements DayCellProvider, DayViewFactory{

    private String[] weekNames;

    private Context context;

    public DefaultCellProvider(Context context) {
        this.weekNames = context.getResources().getStringArray(R.array.week_names);
        this.context = context;
    }

    @Override
    public View getDayView(View convertView, ViewGroup parent, CalendarDate day, boolean hasSelected, int monthAdjust) {
        TextView tv;
        if (convertView == null) {
            tv = new TextView(context);
            tv.setGravity(Gravity.CENTER);
        } else {
            // The cast assumes convertView was made by this method.
            tv = (TextView) convertView;
        }
        tv.setText(String.valueOf(day.day));
        tv.setSelected(hasSelected);
        // Any nonzero monthAdjust dims the cell to 60%. Resetting alpha to 1 otherwise matters
        // because a recycled view may still carry the dimmed value.
        if (monthAdjust != 0) {
            tv.setAlpha(0.6F);
        } else {
            tv.setAlpha(1);
        }
        return tv;
    }

    @Override
    public View createDayView(CalendarView calendarView, View convertView, int position) {
        TextView tv;
        if (convertView == null) {
            tv = new TextView(calendarView.getContext());
            tv.setGravity(Gravity.CENTER);
        } else {
            tv = (TextView) convertView;
        }
        // Positions 0 to 6 from CalendarView map to indices 6,0,1,...,5, so Sunday reads
        // weekNames[6] and the array needs at least seven entries.
        int index = position - 1;
        tv.setText(weekNames[index < 0 ? 6 : index]);
        return tv;
    }
}
