// Stand-in for AOSP calendarcommon2 (com.android.calendarcommon2), which is not served: only what this app calls.
package com.android.calendarcommon2;

import android.text.format.Time;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeSet;

/** Expands a RecurrenceSet into the start times of its instances. */
public class RecurrenceProcessor {
    private static final int MAX_STEPS = 200000;

    /**
     * The instance start times in [rangeStartMillis, rangeEndMillis], in order. rangeEndMillis -1 means
     * no end, which needs an UNTIL or COUNT in every rule.
     */
    public long[] expand(Time dtstart, RecurrenceSet recur, long rangeStartMillis, long rangeEndMillis) throws DateException {
        String tz = dtstart.timezone == null ? TimeZone.getDefault().getID() : dtstart.timezone;
        long start = dtstart.toMillis(false);
        TreeSet<Long> set = new TreeSet<>();
        if (recur.rrules != null) {
            for (EventRecurrence r : recur.rrules) {
                expand(tz, start, r, rangeStartMillis, rangeEndMillis, set);
            }
        }
        if (recur.rdates != null) {
            for (long d : recur.rdates) {
                if (d >= rangeStartMillis && (rangeEndMillis == -1 || d <= rangeEndMillis)) {
                    set.add(d);
                }
            }
        }
        if (recur.exrules != null) {
            TreeSet<Long> removed = new TreeSet<>();
            for (EventRecurrence r : recur.exrules) {
                expand(tz, start, r, rangeStartMillis, rangeEndMillis, removed);
            }
            set.removeAll(removed);
        }
        if (recur.exdates != null) {
            for (long d : recur.exdates) {
                set.remove(d);
            }
        }
        long[] dates = new long[set.size()];
        int i = 0;
        for (Long d : set) {
            dates[i++] = d;
        }
        return dates;
    }

    private static void expand(String tz, long start, EventRecurrence r, long rangeStart, long rangeEnd, TreeSet<Long> out)
            throws DateException {
        if (rangeEnd == -1 && r.until == null && r.count == 0) {
            throw new DateException("No range end provided for a recurrence that has no UNTIL or COUNT.");
        }
        long until = r.until == null ? Long.MAX_VALUE : untilMillis(r.until, tz);
        int interval = r.interval > 0 ? r.interval : 1;
        Calendar base = Calendar.getInstance(TimeZone.getTimeZone(tz));
        base.setTimeInMillis(start);
        int generated = 0;
        for (int step = 0; step < MAX_STEPS; step++) {
            List<Long> candidates = new ArrayList<>();
            Calendar c = (Calendar) base.clone();
            switch (r.freq) {
                case EventRecurrence.SECONDLY: c.add(Calendar.SECOND, step * interval); break;
                case EventRecurrence.MINUTELY: c.add(Calendar.MINUTE, step * interval); break;
                case EventRecurrence.HOURLY: c.add(Calendar.HOUR_OF_DAY, step * interval); break;
                case EventRecurrence.DAILY: c.add(Calendar.DAY_OF_MONTH, step * interval); break;
                case EventRecurrence.WEEKLY: c.add(Calendar.DAY_OF_MONTH, 7 * step * interval); break;
                case EventRecurrence.MONTHLY: c.add(Calendar.MONTH, step * interval); break;
                case EventRecurrence.YEARLY: c.add(Calendar.YEAR, step * interval); break;
                default: throw new DateException("bad freq=" + r.freq);
            }
            // BYDAY is applied only to WEEKLY rules here, and BYMONTHDAY, BYMONTH and the other BY
            // parts are not applied at all; the AOSP class applies them to every frequency.
            if (r.freq == EventRecurrence.WEEKLY && r.byday != null && r.byday.length > 0) {
                // the week runs Monday to Sunday
                int offset = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
                for (int day : r.byday) {
                    Calendar d = (Calendar) c.clone();
                    d.add(Calendar.DAY_OF_MONTH, (day + 5) % 7 - offset);
                    candidates.add(d.getTimeInMillis());
                }
                Collections.sort(candidates);
            } else if ((r.freq == EventRecurrence.MONTHLY || r.freq == EventRecurrence.YEARLY)
                    && c.get(Calendar.DAY_OF_MONTH) != base.get(Calendar.DAY_OF_MONTH)) {
                continue; // that month has no such day
            } else {
                candidates.add(c.getTimeInMillis());
            }
            for (long t : candidates) {
                if (t < start) {
                    continue;
                }
                if (t > until || (r.count > 0 && generated >= r.count) || (rangeEnd != -1 && t > rangeEnd)) {
                    return;
                }
                generated++;
                if (t >= rangeStart) {
                    out.add(t);
                }
            }
        }
    }

    /** UNTIL as yyyyMMddTHHmmssZ (UTC), yyyyMMddTHHmmss (in the event's zone) or yyyyMMdd (to the end of that day). */
    private static long untilMillis(String until, String tz) throws DateException {
        Time t = new Time(tz);
        try {
            t.parse(until);
        } catch (RuntimeException e) {
            throw new DateException("bad UNTIL: " + until);
        }
        long millis = t.toMillis(false);
        return t.allDay ? millis + 24L * 3600 * 1000 - 1 : millis;
    }
}
