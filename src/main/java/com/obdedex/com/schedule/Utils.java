package com.obdedex.com.schedule;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.obdedex.com.R;

import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and time texts of schedule items.
 */
class Utils {

    /**
     * The time of an item as shown to the user: "today"/"tomorrow" in place of the date when the item
     * lies within that one day, the date and the time range otherwise; all-day items without times.
     */
    static String getDisplayedDatetime(long start, long end, long now, String timeZone, boolean allDay, Context context) {
        int flagsDate = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY;
        int flagsTime = DateUtils.FORMAT_SHOW_TIME | (DateFormat.is24HourFormat(context) ? DateUtils.FORMAT_24HOUR : 0);
        TimeZone tz = TimeZone.getTimeZone(timeZone);
        int day = dayOffset(start, now, tz);
        boolean singleDay = end <= start || dayOffset(end - 1, start, tz) == 0;
        String dayWord = !singleDay ? null
                : day == 0 ? context.getString(R.string.text_today)
                : day == 1 ? context.getString(R.string.text_tomorrow) : null;
        if (allDay) {
            return dayWord != null ? dayWord : formatRange(context, start, end, flagsDate, timeZone);
        }
        if (!singleDay) {
            return formatRange(context, start, end, flagsDate | flagsTime | DateUtils.FORMAT_ABBREV_MONTH
                    | DateUtils.FORMAT_ABBREV_WEEKDAY, timeZone);
        }
        String time = formatRange(context, start, end, flagsTime, timeZone);
        return (dayWord != null ? dayWord : formatRange(context, start, end, flagsDate, timeZone)) + " " + time;
    }

    /** Whole days from the day of `from` to the day of `time` in the zone. */
    private static int dayOffset(long time, long from, TimeZone tz) {
        Calendar c = Calendar.getInstance(tz);
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        Calendar f = Calendar.getInstance(tz);
        f.setTimeInMillis(from);
        f.set(Calendar.HOUR_OF_DAY, 0);
        f.set(Calendar.MINUTE, 0);
        f.set(Calendar.SECOND, 0);
        f.set(Calendar.MILLISECOND, 0);
        return (int) Math.round((c.getTimeInMillis() - f.getTimeInMillis()) / (double) DateUtils.DAY_IN_MILLIS);
    }

    private static String formatRange(Context context, long start, long end, int flags, String timeZone) {
        Formatter f = new Formatter(new StringBuilder(50), Locale.getDefault());
        return DateUtils.formatDateRange(context, f, start, Math.max(start, end), flags, timeZone).toString();
    }
}
