/*
 * Gathers static helpers for the editor: dp-to-pixel rounding, date and time formatting and
 * parsing with shared SimpleDateFormat instances, lenient number parsing, typed reads from a
 * resource's style map, drawable lookup by name, random names and ids, and elapsed-time logging.
 * Many public methods are one-line aliases of a single implementation, so changing that
 * implementation changes every alias. The date formats and the timing start are static state
 * shared by every caller in the process.
 */
package com.obdedex.com.editor.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.obdedex.com.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * The editor's value helpers: dp to pixels, the app's date formats, number parsing, unique names
 * and simple timing logs. The tree calls the same helpers under several names; each name is kept.
 */
public class DensityUtil {

    private static final String TAG = "DensityUtil";

    /** A day: "yyyy-MM-dd". */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * These three names and DATE_FORMAT are one instance. SimpleDateFormat holds mutable state, so
     * code that uses any of them directly should lock it as parse does.
     */
    public static final SimpleDateFormat DATE_KEY_FORMAT = DATE_FORMAT;
    public static final SimpleDateFormat dateFormat = DATE_FORMAT;
    public static final SimpleDateFormat sSimpleDateFormat = DATE_FORMAT;
    /** A moment, as the server and the projects write it: "yyyy-MM-dd HH:mm:ss". */
    public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss", Locale.US);

    private static final Random RANDOM = new Random();
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    /**
     * A single start time for the whole process: a second startTiming, under any alias, overwrites
     * the first.
     */
    private static long sStart;

    // ---- dp to pixels ----

    public static int dpToPx(float dp) {
        // Uses the system display metrics, not an app context's, which differ when the app's
        // resources are configured differently.
        return dpToPx(Resources.getSystem().getDisplayMetrics().density, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dpToPx(context.getResources().getDisplayMetrics().density, dp);
    }

    private static int dpToPx(float density, float dp) {
        // Rounds half away from zero: 1.5dp at density 3 is 4.5 + 0.5 = 5 pixels, and -1.5dp gives
        // -4.5 - 0.5, which truncates to -5.
        return (int) (dp * density + (dp >= 0 ? 0.5f : -0.5f));
    }

    public static int dp(float dp) { return dpToPx(dp); }
    public static int dp2px(float dp) { return dpToPx(dp); }
    public static int dp2px(Context context, float dp) { return dpToPx(context, dp); }
    public static int dip2px(float dp) { return dpToPx(dp); }
    public static int dip2px(Context context, float dp) { return dpToPx(context, dp); }
    public static int dipToPx(float dp) { return dpToPx(dp); }
    public static int toPx(float dp) { return dpToPx(dp); }
    public static int toPixels(float dp) { return dpToPx(dp); }

    // ---- dates ----

    public static String formatDate(Date date) {
        // Locks the shared format, because SimpleDateFormat is not safe for concurrent use.
        synchronized (DATE_TIME_FORMAT) {
            return DATE_TIME_FORMAT.format(date);
        }
    }

    public static String formatDate(long time) {
        return formatDate(new Date(time));
    }

    /** "HH:mm:ss" of the given moment, appended by callers after a "y-M-d " date. */
    public static String formatTime(long time) {
        synchronized (TIME_FORMAT) {
            return TIME_FORMAT.format(new Date(time));
        }
    }

    /** A date-time, or else a day; throws when it is neither. */
    public static Date parse(String text) throws ParseException {
        // A null text becomes a ParseException, so callers handle one kind of failure.
        if (text == null) {
            throw new ParseException("null", 0);
        }
        // The full date-time pattern is tried first; a text holding only a day fails it and falls
        // back to the day pattern, giving midnight of that day.
        try {
            synchronized (DATE_TIME_FORMAT) {
                return DATE_TIME_FORMAT.parse(text);
            }
        } catch (ParseException e) {
            synchronized (DATE_FORMAT) {
                return DATE_FORMAT.parse(text);
            }
        }
    }

    /** As {@link #parse}, null when the text does not parse. */
    public static Date parseDate(String text) {
        try {
            return parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Milliseconds of the text; 0 for an empty text, throws when it does not parse. */
    public static long parseTime(String text) throws ParseException {
        // TextUtils.isEmpty is also true for null, so a null text gives 0 rather than an
        // exception.
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        return parse(text).getTime();
    }

    // ---- numbers ----

    public static int parseInt(String s, int defaultValue) {
        if (s == null) {
            return defaultValue;
        }
        try {
            // Integer text is read exactly; otherwise the Double fallback truncates toward zero,
            // so " 3.7 " gives 3, "-3.7" gives -3 and "1e3" gives 1000. Text that is not a number
            // gives the default.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(s.trim());
            } catch (NumberFormatException e2) {
                return defaultValue;
            }
        }
    }

    public static int parseInt(String s) { return parseInt(s, 0); }
    public static int toInt(String s) { return parseInt(s, 0); }
    public static int parseCount(String s) { return parseInt(s, 0); }
    public static int parsePrivacy(String s) { return parseInt(s, 0); }

    /** A number or a numeric text as a Double; null for anything else. */
    public static Double toDouble(Object value) {
        // Any Number subclass is accepted; a String is trimmed first, so " 2.5" gives 2.5, and
        // every other type gives null.
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof String) {
            try {
                return Double.parseDouble(((String) value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    public static Integer toInteger(Object value) {
        Double d = toDouble(value);
        // Truncates toward zero, so 2.9 or the text "2.9" gives 2.
        return d == null ? null : d.intValue();
    }

    public static int compare(long a, long b) { return a < b ? -1 : (a == b ? 0 : 1); }
    public static int compareTimes(long a, long b) { return compare(a, b); }

    /**
     * Rounds up for positive operands: ceilDiv(7, 3) is (7 + 2) / 3 = 3; a zero b throws
     * ArithmeticException.
     */
    public static int ceilDiv(int a, int b) { return (a + b - 1) / b; }

    public static void reverse(Object[] array) {
        if (array == null) return;
        // Swaps from both ends inward; with an odd length the middle element stays put.
        for (int i = 0, j = array.length - 1; i < j; i++, j--) {
            Object t = array[i];
            array[i] = array[j];
            array[j] = t;
        }
    }

    // ---- styles map of a resource ----

    public static String getStyleString(Map<String, Object> styles, String key, String defaultValue) {
        Object v = styles.get(key);
        // A missing key and a null value both give the default; other values go through
        // String.valueOf, so 12 gives "12". A null styles map throws.
        return v == null ? defaultValue : String.valueOf(v);
    }

    public static int getStyleInt(Map<String, Object> styles, String key, int defaultValue) {
        // Goes through toInteger, so a value of 12.8 or "12.8" reads as 12 and a non-numeric text
        // gives the default.
        Integer v = toInteger(styles.get(key));
        return v == null ? defaultValue : v;
    }

    public static double getStyleDouble(Map<String, Object> styles, String key, double defaultValue) {
        Double v = toDouble(styles.get(key));
        return v == null ? defaultValue : v;
    }

    /** The app drawable of that name, or defaultValue. */
    public static int getResId(String name, int defaultValue) {
        if (TextUtils.isEmpty(name)) return defaultValue;
        try {
            // Looks up a static field of R.drawable by name through reflection; any failure, such
            // as an unknown name, gives the default.
            return R.drawable.class.getField(name).getInt(null);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    // ---- unique names ----

    public static String uuid() {
        // A random UUID with its dashes removed: 32 hex characters, new on each call, which every
        // name and id alias below returns.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String newFileName() { return uuid(); }
    public static String createImageName() { return uuid(); }
    public static String generateName() { return uuid(); }
    public static String generateId() { return uuid(); }
    public static String getUniqueSuffix() { return uuid(); }
    public static String uniqueId() { return uuid(); }

    public static String randomString(int length) {
        // Each character is drawn from 36 lowercase letters and digits. Length 0 gives an empty
        // string; a negative length makes the StringBuilder constructor throw.
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    public static String randomId(int length) { return randomString(length); }

    // ---- timing logs ----

    public static void startTiming() { sStart = System.currentTimeMillis(); }

    public static void logTiming(String what) {
        // Elapsed milliseconds since the last start call under any alias; with no start call yet,
        // sStart is 0 and the figure is the time since the epoch.
        Log.d(TAG, what + ": " + (System.currentTimeMillis() - sStart) + "ms");
    }

    public static void endTiming(String what) { logTiming(what); }
    public static void begin() { startTiming(); }
    public static void end(String what) { logTiming(what); }
    public static void init() { startTiming(); }
    public static void log(String what) { logTiming(what); }
    public static void beginTrace() { startTiming(); }
    public static void startTrace() { startTiming(); }
    public static void endTrace(String what) { logTiming(what); }
    public static void markStart() { startTiming(); }
    public static void markEnd(String what) { logTiming(what); }
    public static void startTime() { startTiming(); }
    public static void endTime(String what) { logTiming(what); }

    public static void logArray(Object[] array) {
        // Logs at debug level under the same tag; Arrays.toString prints "null" for a null array.
        Log.d(TAG, Arrays.toString(array));
    }
}
