// Stand-in for AOSP calendarcommon2 (com.android.calendarcommon2), which is not served: only what this app calls.
package com.android.calendarcommon2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** One RRULE: FREQ, INTERVAL, UNTIL, COUNT and, for weekly rules, BYDAY. Other parts are ignored. */
public class EventRecurrence {
    public static final int SECONDLY = 1;
    public static final int MINUTELY = 2;
    public static final int HOURLY = 3;
    public static final int DAILY = 4;
    public static final int WEEKLY = 5;
    public static final int MONTHLY = 6;
    public static final int YEARLY = 7;

    private static final List<String> FREQS = Arrays.asList("SECONDLY", "MINUTELY", "HOURLY", "DAILY", "WEEKLY", "MONTHLY", "YEARLY");
    private static final List<String> DAYS = Arrays.asList("SU", "MO", "TU", "WE", "TH", "FR", "SA");

    public int freq;
    public String until;
    public int count;
    public int interval;
    /** Days of the week as java.util.Calendar constants (BYDAY), or null. */
    public int[] byday;

    /** Thrown for a rule that cannot be read. */
    public static class InvalidFormatException extends RuntimeException {
        public InvalidFormatException(String message) {
            super(message);
        }
    }

    public void parse(String recur) {
        freq = 0;
        until = null;
        count = 0;
        interval = 0;
        byday = null;
        if (recur == null) {
            throw new InvalidFormatException("empty rule");
        }
        String rule = recur.trim();
        if (rule.toUpperCase().startsWith("RRULE:") || rule.toUpperCase().startsWith("EXRULE:")) {
            rule = rule.substring(rule.indexOf(':') + 1);
        }
        for (String part : rule.split(";")) {
            int eq = part.indexOf('=');
            // A part with no '=' is skipped here; the AOSP class throws InvalidFormatException for
            // it.
            if (eq < 0) {
                continue;
            }
            String name = part.substring(0, eq).trim().toUpperCase();
            String value = part.substring(eq + 1).trim();
            try {
                if (name.equals("FREQ")) {
                    int f = FREQS.indexOf(value.toUpperCase());
                    if (f < 0) {
                        throw new InvalidFormatException("bad FREQ: " + value);
                    }
                    freq = f + 1;
                } else if (name.equals("UNTIL")) {
                    until = value;
                } else if (name.equals("COUNT")) {
                    count = Integer.parseInt(value);
                } else if (name.equals("INTERVAL")) {
                    interval = Integer.parseInt(value);
                } else if (name.equals("BYDAY")) {
                    List<Integer> days = new ArrayList<>();
                    for (String d : value.split(",")) {
                        String day = d.trim().toUpperCase();
                        // Only the last two letters count, so a number before the day, as in 1MO
                        // or -1FR, is dropped; the AOSP class keeps it in bydayNum. The values
                        // stored are Calendar day constants, not the AOSP class's SU to SA flags.
                        int i = DAYS.indexOf(day.substring(Math.max(0, day.length() - 2)));
                        if (i >= 0) {
                            days.add(Calendar.SUNDAY + i);
                        }
                    }
                    byday = new int[days.size()];
                    for (int i = 0; i < byday.length; i++) {
                        byday[i] = days.get(i);
                    }
                }
            } catch (NumberFormatException e) {
                throw new InvalidFormatException("bad " + name + ": " + value);
            }
        }
        if (freq == 0) {
            throw new InvalidFormatException("rule without FREQ: " + recur);
        }
    }
}
