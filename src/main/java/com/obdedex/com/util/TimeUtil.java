package com.obdedex.com.util;

/** The comment screens' name for {@link TimeUtils}. */
public class TimeUtil extends TimeUtils {

    public static long toTimestamp(String text) { return parseDateTime(text); }

    public static String convertTimeToFormat(long time) { return formatRelativeTime(time); }
}
