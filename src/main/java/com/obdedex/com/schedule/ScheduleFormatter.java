package com.obdedex.com.schedule;

import android.content.Context;

import com.obdedex.com.AppState;

/**
 * Texts and ids of schedule items for screens, bindings and cards, in the names those callers use.
 * The texts come from ScheduleUtil.
 */
public class ScheduleFormatter {

    public static String generateId() {
        return ScheduleUtil.generateUUID();
    }

    /** A time range as the agenda shows it, e.g. "today 10:00 - 11:00". */
    public static String format(long begin, long end, boolean allDay, Context context) {
        return ScheduleUtil.getAgendaDateTime(begin, end, allDay, context);
    }

    public static String formatTimeRange(long begin, long end, boolean allDay, Context context) {
        return format(begin, end, allDay, context);
    }

    public static String format(long time, boolean allDay) {
        return formatTime(time, allDay);
    }

    public static String formatTime(long time, boolean allDay) {
        return ScheduleUtil.formateTime(time, allDay);
    }

    public static String getEndTimeText(long time, boolean allDay) {
        return formatTime(time, allDay);
    }

    /** The repeat end; 0 means it never ends. */
    public static String formatDate(long repeatUntil) {
        return ScheduleUtil.getRepeatUntilStr(repeatUntil);
    }

    public static String getRepeatUntilText(long repeatUntil) {
        return formatDate(repeatUntil);
    }

    public static String formatRepeat(BaseScheduleModel model) {
        return ScheduleUtil.getRepeat(model);
    }

    public static String getRepeatText(BaseScheduleModel model) {
        return formatRepeat(model);
    }

    public static String formatRemind(BaseScheduleModel model) {
        return ScheduleUtil.getRemindString(model);
    }

    public static String getRemindText(BaseScheduleModel model) {
        return formatRemind(model);
    }

    /** remindTime in minutes before the time (for all-day items: before the end of the day). */
    public static String formatRemindTime(Context context, int remindTime, boolean allDay) {
        return ScheduleUtil.getRemindString(context, remindTime, allDay);
    }

    /** "today", "n days before" or "n weeks before". */
    public static String formatDays(Context context, int days) {
        return ScheduleUtil.getRemindDayString(context == null ? AppState.getAppContext() : context, days);
    }

    public static int getDefaultRemindTime(boolean allDay, int defValue) {
        return ScheduleUtil.getDefaultRemindTime(allDay, defValue);
    }

    public static boolean isDone(Todo todo) {
        return todo != null && todo.getStatus() == Todo.STATUS_DONE;
    }

    /** A repeating to-do's next occurrence that is already past and open needs the one after it. */
    public static boolean needsNextOccurrence(Todo next) {
        return ScheduleUtil.isTodoOutdate(next);
    }
}
