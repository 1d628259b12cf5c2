/*
 * Shared constants: a feedback email address, three string keys for schedule reminder settings, a
 * set of integer request codes, and two integer limits.
 */
package com.obdedex.com.common;

public class AppConstants {

	public static final String feedbackEmail = "feedback@app.example";

    public interface ScheduleKeys {
        String defaultRemindTimeKey = "schedule_default_remind_time";
        String defaultAllDayRemindTimeKey = "schedule_default_all_day_remind_time";
        String selectedCalendarsKey = "schedule_selected_calendars";
    }

    public interface RequestCodes {
        int ten = 10;
        int twenty = 20;
        int thirty = 30;
        int code1201 = 1201;

        int eighty8 = 88;
        int one = 1;
    }

    /**
     * Abstract and holding only static fields, so it serves as a namespace and cannot be
     * instantiated directly.
     */
    public static abstract class LimitValues {
        public final static int flagOne = 1;
        public final static int maxLimit = 200;
    }

}
