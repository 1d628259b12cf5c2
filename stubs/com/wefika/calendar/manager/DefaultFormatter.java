// Stand-in for the wefika CollapseCalendarView library (com.wefika.calendar), which is not served: only
// what this app calls.
package com.wefika.calendar.manager;

import org.joda.time.LocalDate;

/** Short weekday names; "MMMM yyyy" as the header of a month, "d MMM - d MMM" of a week. */
public class DefaultFormatter implements Formatter {
    @Override
    public String getDayName(LocalDate date) {
        return date.toString("E");
    }

    @Override
    public String getHeaderText(CalendarManager.State state, LocalDate from, LocalDate to) {
        if (state == CalendarManager.State.MONTH) {
            return from.toString("MMMM yyyy");
        }
        return from.toString("d MMM") + " - " + to.toString("d MMM");
    }
}
