// Stand-in for the wefika CollapseCalendarView library (com.wefika.calendar), which is not served: only
// what this app calls.
package com.wefika.calendar.manager;

import org.joda.time.LocalDate;

public interface Formatter {
    String getDayName(LocalDate date);

    String getHeaderText(CalendarManager.State state, LocalDate from, LocalDate to);
}
