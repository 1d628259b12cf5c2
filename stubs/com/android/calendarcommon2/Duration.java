// Stand-in for AOSP calendarcommon2 (com.android.calendarcommon2), which is not served: only what this app calls.
package com.android.calendarcommon2;

/** An RFC 2445 duration such as "P1D", "PT1H30M", "-P2W" or "P1DT2H". */
public class Duration {
    public int sign = 1;
    public int weeks;
    public int days;
    public int hours;
    public int minutes;
    public int seconds;

    public void parse(String str) throws DateException {
        sign = 1;
        weeks = days = hours = minutes = seconds = 0;
        // A null string reads here as an empty duration with every field zero; the AOSP class
        // calls length() on it and throws.
        int len = str == null ? 0 : str.length();
        int index = 0;
        if (len < 1) {
            return;
        }
        char c = str.charAt(0);
        if (c == '-') {
            sign = -1;
            index++;
        } else if (c == '+') {
            index++;
        }
        if (len <= index) {
            return;
        }
        if (str.charAt(index) != 'P') {
            throw new DateException("Duration.parse(str='" + str + "') expected 'P' at index=" + index);
        }
        index++;
        if (index < len && str.charAt(index) == 'T') {
            index++;
        }
        int n = 0;
        for (; index < len; index++) {
            c = str.charAt(index);
            if (c >= '0' && c <= '9') {
                n = n * 10 + (c - '0');
            } else if (c == 'W') {
                weeks = n;
                n = 0;
            } else if (c == 'H') {
                hours = n;
                n = 0;
            } else if (c == 'M') {
                minutes = n;
                n = 0;
            } else if (c == 'S') {
                seconds = n;
                n = 0;
            } else if (c == 'D') {
                days = n;
                n = 0;
            } else if (c != 'T') {
                throw new DateException("Duration.parse(str='" + str + "') unexpected char '" + c + "' at index=" + index);
            }
        }
    }

    public long getMillis() {
        long factor = 1000L * sign;
        return factor * ((7L * 24 * 60 * 60 * weeks) + (24L * 60 * 60 * days) + (60L * 60 * hours) + (60L * minutes) + seconds);
    }
}
