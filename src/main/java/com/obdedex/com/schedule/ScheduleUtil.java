/*
 * Static helpers for schedule items: they build day and month millisecond ranges from a Calendar,
 * and turn the repeat, repeat-end, reminder and date fields of a BaseScheduleModel into localized
 * strings. Most string methods take their Context from the AppState singleton rather than a
 * parameter, so AppState must already hold a context when they run. Date text goes through
 * getAgendaDateTime, which passes the times, the current time and the default time zone to
 * Utils.getDisplayedDatetime.
 */
package com.obdedex.com.schedule;

import android.content.Context;
import android.text.TextUtils;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.util.PrefrenceUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class ScheduleUtil {


    private static DateFormat sDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd E HH:mm", Locale.getDefault());
    private static DateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd E", Locale.getDefault());

    public static String generateUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Changes the caller's calendar, which ends at midnight starting the next day; the result is
     * [start, end), e.g. 14:30 on the 10th gives midnight of the 10th to midnight of the 11th.
     */
    public static long[] rangeOfDay(Calendar calendar) {
        clearTime(calendar);
        long start = calendar.getTimeInMillis();
        calendar.add(Calendar.DATE, 1);
        long end = calendar.getTimeInMillis();
        return new long[]{start, end};
    }

    /**
     * Also changes the caller's calendar, leaving it at midnight on the first of the next month;
     * calendar.add handles month lengths and year rollover.
     */
    public static long[] rangeOfMonth(Calendar calendar) {
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        clearTime(calendar);
        long start = calendar.getTimeInMillis();
        calendar.add(Calendar.MONTH, 1);
        long end = calendar.getTimeInMillis();
        return new long[]{start, end};
    }

    private static void clearTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }


    public static String formateTime(long time, boolean allDay) {
        // Passing the same value as start and end formats a single moment rather than a span.
        return getAgendaDateTime(time, time, allDay, AppState.getInstance().getContext());
    }

    public static boolean isRepeatable(BaseScheduleModel scheduleModel) {
        // Either a positive repeat type or a non-empty repeat rule string makes the model count as
        // repeating.
        return scheduleModel != null && (scheduleModel.getRepeatType() > 0 || !TextUtils.isEmpty(scheduleModel.getRepeatRule()));
    }

    public static String getRepeat(BaseScheduleModel scheduleModel) {
        if (scheduleModel == null) {
            return null;
        }
        int resId = 0;
        switch (scheduleModel.getRepeatType()) {
            case BaseScheduleModel.REPEAT_TYPE_NONE:
                resId = R.string.text_repeat_none;
                break;
            case BaseScheduleModel.REPEAT_TYPE_DAY:
                resId = R.string.text_repeat_day;
                break;
            case BaseScheduleModel.REPEAT_TYPE_WEEK:
                resId = R.string.text_repeat_week;
                break;
            case BaseScheduleModel.REPEAT_TYPE_2WEEK:
                resId = R.string.text_repeat_2week;
                break;
            case BaseScheduleModel.REPEAT_TYPE_MONTH:
                resId = R.string.text_repeat_month;
                break;
            case BaseScheduleModel.REPEAT_TYPE_YEAR:
                resId = R.string.text_repeat_year;
                break;
        }
        // A repeat type matching none of the cases leaves resId at 0, giving an empty string
        // instead of a resource lookup.
        if (resId == 0) {
            return "";
        }

        Context context = AppState.getInstance().getContext();
        return context.getString(resId);
    }

    public static String getRepeatUntilStr(long time) {
        Context context = AppState.getInstance().getContext();
        // A value of 0 means the repeat never ends.
        return time == 0 ? context.getString(R.string.text_endrepeat_nerver) : getAgendaDateTime(time, time, false, context);
    }

    public static String getRemindString(BaseScheduleModel scheduleModel) {
        if (scheduleModel == null) {
            return null;
        }

        Context context = AppState.getInstance().getContext();

        int remindType = scheduleModel.getRemindType();
        int remindTime = scheduleModel.getRemindTime();

        // No remind type, or a zero offset, shows the "none" text instead of a computed time.
        if (remindType == BaseScheduleModel.REMIND_TYPE_NONE || remindTime == 0) {
            return context.getString(R.string.text_remind_none);
        }

        return getRemindString(context, remindTime, scheduleModel.isAllDay());
    }

    /**
     * remindTime is counted in minutes; for a timed event it is shown as whole minutes below 60,
     * truncated whole hours below a day (90 gives 1), and truncated whole days beyond that.
     */
    public static String getRemindString(Context context, int remindTime, boolean allDay) {
        if (!allDay) {
            if (remindTime < 60) {
                return String.format(context.getString(R.string.text_remind_minutes), remindTime + "");
            } else if (remindTime < 24 * 60) {
                return String.format(context.getString(R.string.text_remind_hours), (remindTime / 60) + "");
            } else {
                return String.format(context.getString(R.string.text_remind_date), (remindTime / (60 * 24)) + "");
            }
        } else {
            // For all-day events remindTime counts back from the midnight that ends the event day:
            // whole days pick the day label, and 24 hours minus the remainder gives the clock
            // time, e.g. 2340 gives remainder 900, one day, and 1440 - 900 = 540 minutes, so
            // 09:00.
            StringBuilder builder = new StringBuilder();

            int minute = remindTime % (24 * 60);

            int day = remindTime / (24 * 60);
            // An exact multiple of a day borrows one day so the time reads 00:00 on that day; 1440
            // gives day 0 and 00:00.
            if (minute == 0) {
                minute = 24 * 60;
                day--;
            }
            String dateText = getRemindDayString(context, day);
            minute = 24 * 60 - minute;
            int hour = minute / 60;
            minute = minute % 60;

            builder.append(dateText).append(' ');
            // Hour and minute are zero-padded to two digits to produce HH:mm.
            if(hour<10){
                builder.append('0');
            }
            builder.append(hour).append(':');
            if(minute<10){
                builder.append('0');
            }
            builder.append(minute);

            return builder.toString();
        }
    }

    public static String getRemindDayString(Context context, int day) {
        // Zero or negative days read as today, multiples of seven as weeks (14 gives 2), and other
        // counts as days.
        if (day <= 0) {
            return context.getString(R.string.text_remind_today);
        } else if (day % 7 == 0) {
            return String.format(context.getString(R.string.text_remind_week), (day / 7) + "");
        } else {
            return String.format(context.getString(R.string.text_remind_date), "" + day);
        }
    }

    public static  String getAgendaDateTime(long start, long end, boolean allDay, Context context) {
        String timeZone = TimeZone.getDefault().getID();
        long nowTime = System.currentTimeMillis();
        return Utils.getDisplayedDatetime(start, end, nowTime, timeZone, allDay, context);
    }

    /**
     * 判断一个todo是否过期,有设置时间切已经过期并且状态未结束
     * @param todo 待验证todo
     * @return 状态
     */
    public static boolean isTodoOutdate(Todo todo) {

        return todo != null && todo.getEndTime() > 0 && todo.getEndTime() < System.currentTimeMillis() && todo
                .getStatus() == Todo.STATUS_NORMAL;
    }

    public static int getDefaultRemindTime(boolean allDay, int defValue){
        AppState appState = AppState.getInstance();
        // All-day and timed events keep their default reminder under separate preference keys, and
        // defValue is passed through to PrefrenceUtil.
        int remindTime = PrefrenceUtil.getValue(appState.getContext(), allDay?"schedule_default_all_day_remind_time":"schedule_default_remind_time", defValue);
        return remindTime;
    }
}
