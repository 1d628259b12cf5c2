/*
 * Sends its own calls to the nested Logger, whose write method is the one place here that calls
 * android.util.Log. The outer static methods choose a level and forward. The nested methods map
 * their short and long names onto verbose, debug, info, warn, error or assert. write turns the
 * message into text with String.valueOf, so a null message prints as "null". It adds the
 * throwable's stack trace on a new line and uses the tag "App" when none is given.
 */
package com.obdedex.com.util;

import android.util.Log;

/**
 * Logging. The app logs through several names ({@link LogHelper}, {@link LogHelper.Logger},
 * {@link com.obdedex.com.util.Logger}, {@link com.obdedex.com.util.log.Lg}); all end in {@link Logger}.
 */
public class LogHelper {

    /** Debug output (debug-only toasts) is on when the "obdedex" log tag is set to DEBUG. */
    public static boolean isDebug() {
        // isLoggable checks the level set for this tag in system properties. Tags default to INFO,
        // so this stays false unless the level was lowered for "obdedex".
        return Log.isLoggable("obdedex", Log.DEBUG);
    }

    /**
     * The capitalised D and E forward like d and e; E exists only in the three-argument form.
     */
    public static void D(String tag, Object msg) { Logger.debug(tag, msg); }
    public static void E(String tag, Object msg, Throwable tr) { Logger.error(tag, msg, tr); }
    public static void d(String tag, Object msg) { Logger.debug(tag, msg); }
    public static void d(String tag, Object msg, Throwable tr) { Logger.debug(tag, msg, tr); }
    public static void debug(String tag, Object msg) { Logger.debug(tag, msg); }
    public static void debug(String tag, Object msg, Throwable tr) { Logger.debug(tag, msg, tr); }
    public static void e(String tag, Object msg) { Logger.error(tag, msg); }
    public static void e(String tag, Object msg, Throwable tr) { Logger.error(tag, msg, tr); }
    public static void error(String tag, Object msg) { Logger.error(tag, msg); }
    public static void error(String tag, Object msg, Throwable tr) { Logger.error(tag, msg, tr); }
    /**
     * log forwards at debug level, not info.
     */
    public static void log(String tag, Object msg) { Logger.debug(tag, msg); }
    public static void log(String tag, Object msg, Throwable tr) { Logger.debug(tag, msg, tr); }
    public static void warn(String tag, Object msg) { Logger.warn(tag, msg); }
    public static void warn(String tag, Object msg, Throwable tr) { Logger.warn(tag, msg, tr); }

    public static class Logger {
        /**
         * Every public method of this nested class ends here, directly or through another method.
         */
        private static void write(int priority, String tag, Object msg, Throwable tr) {
            String text = String.valueOf(msg);
            // The stack trace goes into the same log entry after a newline, so message and trace
            // share one priority and tag.
            if (tr != null) text += '\n' + Log.getStackTraceString(tr);
            Log.println(priority, tag == null ? "App" : tag, text);
        }

        public static void verbose(String tag, Object msg) { write(Log.VERBOSE, tag, msg, null); }
        public static void verbose(String tag, Object msg, Throwable tr) { write(Log.VERBOSE, tag, msg, tr); }
        public static void v(String tag, Object msg) { verbose(tag, msg); }
        public static void debug(String tag, Object msg) { write(Log.DEBUG, tag, msg, null); }
        public static void debug(String tag, Object msg, Throwable tr) { write(Log.DEBUG, tag, msg, tr); }
        public static void d(String tag, Object msg) { debug(tag, msg); }
        public static void d(String tag, Object msg, Throwable tr) { debug(tag, msg, tr); }
        public static void log(String tag, Object msg) { debug(tag, msg); }
        public static void log(String tag, Object msg, Throwable tr) { debug(tag, msg, tr); }
        public static void print(String tag, Object msg) { debug(tag, msg); }
        public static void info(String tag, Object msg) { write(Log.INFO, tag, msg, null); }
        public static void info(String tag, Object msg, Throwable tr) { write(Log.INFO, tag, msg, tr); }
        public static void i(String tag, Object msg) { info(tag, msg); }
        public static void i(String tag, Object msg, Throwable tr) { info(tag, msg, tr); }
        public static void warn(String tag, Object msg) { write(Log.WARN, tag, msg, null); }
        public static void warn(String tag, Object msg, Throwable tr) { write(Log.WARN, tag, msg, tr); }
        public static void w(String tag, Object msg) { warn(tag, msg); }
        public static void w(String tag, Object msg, Throwable tr) { warn(tag, msg, tr); }
        public static void error(String tag, Object msg) { write(Log.ERROR, tag, msg, null); }
        public static void error(String tag, Object msg, Throwable tr) { write(Log.ERROR, tag, msg, tr); }
        public static void e(String tag, Object msg) { error(tag, msg); }
        public static void e(String tag, Object msg, Throwable tr) { error(tag, msg, tr); }
        /**
         * debugError logs at DEBUG even though it carries a throwable; logError logs at ERROR.
         */
        public static void logError(String tag, Object msg, Throwable tr) { error(tag, msg, tr); }
        public static void debugError(String tag, Object msg, Throwable tr) { debug(tag, msg, tr); }
        /** Fatal: always written. */
        public static void f(String tag, Object msg, Throwable tr) { write(Log.ASSERT, tag, msg, tr); }
    }
}
