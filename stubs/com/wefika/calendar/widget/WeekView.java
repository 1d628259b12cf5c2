// Stand-in for the wefika CollapseCalendarView library (com.wefika.calendar), which is not served: only
// what this app calls.
package com.wefika.calendar.widget;

import android.content.Context;
import android.widget.LinearLayout;

/** A row of seven DayViews of equal width. */
public class WeekView extends LinearLayout {
    public WeekView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }
}
