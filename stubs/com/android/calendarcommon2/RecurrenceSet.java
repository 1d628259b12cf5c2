// Stand-in for AOSP calendarcommon2 (com.android.calendarcommon2), which is not served: only what this app calls.
package com.android.calendarcommon2;

import android.text.format.Time;

import java.util.ArrayList;
import java.util.List;

/** The RRULEs, RDATEs, EXRULEs and EXDATEs of one event. */
public class RecurrenceSet {
    public EventRecurrence[] rrules;
    public long[] rdates;
    public EventRecurrence[] exrules;
    public long[] exdates;

    public RecurrenceSet(String rruleStr, String rdateStr, String exruleStr, String exdateStr) throws EventRecurrence.InvalidFormatException {
        rrules = parseRules(rruleStr);
        rdates = parseDates(rdateStr);
        exrules = parseRules(exruleStr);
        exdates = parseDates(exdateStr);
    }

    private static EventRecurrence[] parseRules(String str) throws EventRecurrence.InvalidFormatException {
        if (str == null || str.trim().isEmpty()) {
            return null;
        }
        String[] parts = str.split("\n");
        EventRecurrence[] rules = new EventRecurrence[parts.length];
        for (int i = 0; i < parts.length; i++) {
            rules[i] = new EventRecurrence();
            rules[i].parse(parts[i]);
        }
        return rules;
    }

    /** "[TZID=zone;]date,date..." with dates as yyyyMMdd or yyyyMMddTHHmmss[Z], one list a line. */
    private static long[] parseDates(String str) throws EventRecurrence.InvalidFormatException {
        if (str == null || str.trim().isEmpty()) {
            return null;
        }
        List<Long> list = new ArrayList<>();
        for (String line : str.split("\n")) {
            String tz = Time.TIMEZONE_UTC;
            int semi = line.indexOf(';');
            if (semi > 0 && line.toUpperCase().startsWith("TZID=")) {
                tz = line.substring(5, semi);
                line = line.substring(semi + 1);
            }
            for (String d : line.split(",")) {
                if (d.trim().isEmpty()) {
                    continue;
                }
                Time t = new Time(tz);
                try {
                    t.parse(d.trim());
                } catch (RuntimeException e) {
                    throw new EventRecurrence.InvalidFormatException("bad date: " + d);
                }
                list.add(t.toMillis(false));
            }
        }
        long[] dates = new long[list.size()];
        for (int i = 0; i < dates.length; i++) {
            dates[i] = list.get(i);
        }
        return dates;
    }
}
