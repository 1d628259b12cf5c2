// Stand-in for the wefika CollapseCalendarView library (com.wefika.calendar), which is not served: only
// what this app calls.
package com.wefika.calendar.manager;

import org.joda.time.LocalDate;

/** The days a calendar shows at once: a whole month (in whole weeks) or one week, Monday to Sunday. */
public class CalendarUnit {
    private final LocalDate from;
    private final LocalDate to;

    CalendarUnit(LocalDate from, LocalDate to) {
        this.from = from;
        this.to = to;
    }

    public LocalDate getFrom() {
        return from;
    }

    public LocalDate getTo() {
        return to;
    }
}
