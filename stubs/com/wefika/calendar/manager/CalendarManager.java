// Stand-in for the wefika CollapseCalendarView library (com.wefika.calendar), which is not served: only
// what this app calls.
package com.wefika.calendar.manager;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

/** Keeps the selected day, the month or week shown, and the allowed range. */
public class CalendarManager {

    public enum State {
        MONTH, WEEK
    }

    private final LocalDate minDate;
    private final LocalDate maxDate;
    private final Formatter formatter;
    private State state;
    private LocalDate selected;
    /** Any day of the month or week shown. */
    private LocalDate active;

    public CalendarManager(LocalDate selected, State state, LocalDate minDate, LocalDate maxDate) {
        this(selected, state, minDate, maxDate, null);
    }

    public CalendarManager(LocalDate selected, State state, LocalDate minDate, LocalDate maxDate, Formatter formatter) {
        this.state = state;
        this.minDate = minDate;
        this.maxDate = maxDate;
        this.formatter = formatter != null ? formatter : new DefaultFormatter();
        init(selected);
    }

    public void init(LocalDate date) {
        selected = clamp(date);
        active = selected;
    }

    private LocalDate clamp(LocalDate date) {
        if (minDate != null && date.isBefore(minDate)) {
            return minDate;
        }
        if (maxDate != null && date.isAfter(maxDate)) {
            return maxDate;
        }
        return date;
    }

    public LocalDate getSelectedDay() {
        return selected;
    }

    /** Selects a day within the range and shows its month or week; false when it is out of range. */
    public boolean selectDay(LocalDate date) {
        if (!isInRange(date)) {
            return false;
        }
        selected = date;
        active = date;
        return true;
    }

    public boolean isInRange(LocalDate date) {
        return (minDate == null || !date.isBefore(minDate)) && (maxDate == null || !date.isAfter(maxDate));
    }

    public State getState() {
        return state;
    }

    /** Switches between the month and the week of the selected day. */
    public void toggleView() {
        state = state == State.MONTH ? State.WEEK : State.MONTH;
        active = selected;
    }

    /** The first day of the month shown (of the selected day's month in week state). */
    public LocalDate getActiveMonth() {
        return active.withDayOfMonth(1);
    }

    public CalendarUnit getUnits() {
        if (state == State.MONTH) {
            LocalDate first = active.withDayOfMonth(1);
            LocalDate last = active.dayOfMonth().withMaximumValue();
            return new CalendarUnit(first.withDayOfWeek(DateTimeConstants.MONDAY), last.withDayOfWeek(DateTimeConstants.SUNDAY));
        }
        return new CalendarUnit(active.withDayOfWeek(DateTimeConstants.MONDAY), active.withDayOfWeek(DateTimeConstants.SUNDAY));
    }

    private LocalDate step(int n) {
        return state == State.MONTH ? active.plusMonths(n) : active.plusWeeks(n);
    }

    public boolean hasNext() {
        LocalDate next = step(1);
        return maxDate == null || !(state == State.MONTH ? next.withDayOfMonth(1) : next.withDayOfWeek(DateTimeConstants.MONDAY)).isAfter(maxDate);
    }

    public boolean hasPrev() {
        LocalDate prev = step(-1);
        return minDate == null || !(state == State.MONTH ? prev.dayOfMonth().withMaximumValue() : prev.withDayOfWeek(DateTimeConstants.SUNDAY)).isBefore(minDate);
    }

    public boolean next() {
        if (!hasNext()) {
            return false;
        }
        active = step(1);
        return true;
    }

    public boolean prev() {
        if (!hasPrev()) {
            return false;
        }
        active = step(-1);
        return true;
    }

    public String getHeaderText() {
        CalendarUnit unit = getUnits();
        return formatter.getHeaderText(state, state == State.MONTH ? getActiveMonth() : unit.getFrom(), unit.getTo());
    }

    public Formatter getFormatter() {
        return formatter;
    }
}
