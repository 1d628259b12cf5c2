/*
 * Adds one-hour events, each with a ten-minute alert, to the Android calendar provider under a
 * calendar tied to this app's account. The constructor looks up that calendar, creates it if it is
 * absent, and caches its id. addEvent then inserts an event row and a reminder row that points at
 * it. All provider access goes through the context's ContentResolver, which needs the calendar
 * read and write permissions. If no calendar can be found or created, calendarId stays -1 and
 * addEvent does nothing.
 */
package com.obdedex.com.util.calendar;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.Calendar;
import java.util.TimeZone;

public class CalendarHelper {

    private static final Uri calendarUri = CalendarContract.Calendars.CONTENT_URI;
    private static final Uri eventUri = CalendarContract.Events.CONTENT_URI;
    private static final Uri reminderUri = CalendarContract.Reminders.CONTENT_URI;

    // 账户类型
    private static final String accountType = "com.obdedex.com";

    private Context context;

    /**
     * Provider row id of the app calendar, or -1 when none could be found or created.
     */
    private long calendarId;

    /**
     * Runs a provider query, and possibly an insert, on whatever thread constructs the helper.
     */
    public CalendarHelper(Context context) {
        this.context = context;
        calendarId = ensureCalendar(accountType, "LOCAL");
    }

    private long ensureCalendar(String account, String type) {
        // The query matches account name, account type and owner on the same values that
        // insertCalendar writes, so a calendar created earlier is found on later runs instead of
        // being duplicated.
        long id = queryCalendarId(account, type, account);
        if (id == -1) {
            id = insertCalendar("MORI", "MORI", type, account);
        }
        return id;
    }

    /**
     * 查询日历ID
     *
     * @param account     账户名
     * @param type        账户类型
     * @param displayName 所属账户
     * @return calendarId
     */
    private long queryCalendarId(String account, String type, String displayName) {
        ContentResolver cr = context.getContentResolver();
        String selection = "((" + CalendarContract.Calendars.ACCOUNT_NAME + " = ?) AND ("
                + CalendarContract.Calendars.ACCOUNT_TYPE + " = ?) AND ("
                + CalendarContract.Calendars.OWNER_ACCOUNT + " = ?))"; // 所属账户
        String[] selectionArgs = new String[]{account, type, displayName};
        Cursor mCursor = cr.query(calendarUri, null, selection, selectionArgs, null);

        // -1 is returned for a null cursor, no matching row, or a read failure.
        long calenderId = -1;
        if (mCursor == null) {
            return calenderId;
        }
        try {
            if (mCursor.getCount() > 0) {
                // If several calendars match, only the first row's id is used.
                mCursor.moveToFirst();
                calenderId = mCursor.getLong(mCursor.getColumnIndex(CalendarContract.Calendars._ID));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mCursor.close();
        }

        return calenderId;
    }

    /**
     * 创建日历账户
     *
     * @param account         日历名称
     * @param displayName     显示名称
     * @param type            账户类型
     * @param syncAccountName 账户名
     * @return calendarId
     */
    private long insertCalendar(String account, String displayName, String type, String syncAccountName) {
        ContentResolver cr = context.getContentResolver();
        ContentValues calendar = new ContentValues();
        calendar.put(CalendarContract.Calendars.NAME, account);
        calendar.put(CalendarContract.Calendars.ACCOUNT_NAME, syncAccountName);
        calendar.put(CalendarContract.Calendars.ACCOUNT_TYPE, type);
        calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, displayName);
        calendar.put(CalendarContract.Calendars.VISIBLE, 1);
        calendar.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_NONE);
        calendar.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
        calendar.put(CalendarContract.Calendars.SYNC_EVENTS, 0);
        calendar.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        calendar.put(CalendarContract.Calendars.OWNER_ACCOUNT, syncAccountName);
        calendar.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 1);

        Uri calendarUri = CalendarContract.Calendars.CONTENT_URI;
        // The provider only accepts new calendar rows from a sync adapter. The URI therefore marks
        // the caller as one and names the account the row belongs to.
        calendarUri = calendarUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, syncAccountName)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, type)
                .build();

        Uri result = cr.insert(calendarUri, calendar);
        // parseId reads the new row's id from the last path segment of the returned URI. A null
        // result means the insert failed and becomes -1.
        return result == null ? -1 : ContentUris.parseId(result);
    }

    /**
     * 创建本地日历账户
     *
     * @param account     账户名
     * @param displayName 显示名称
     * @return calendarId
     */
    private long createLocalCalendar(String account, String displayName) {
        return insertCalendar(account, displayName, accountType, "LOCAL");
    }

    public void addEvent(String title, String desp, long time) {
        ContentResolver cr = context.getContentResolver();
        // 没有可用的日历账户
        if (calendarId < 0) {
            return;
        }

        // 新建事件
        ContentValues eventValues = new ContentValues();
        eventValues.put(CalendarContract.Events.TITLE, title);// 事件标题
        eventValues.put(CalendarContract.Events.DESCRIPTION, desp);// 事件描述
        eventValues.put(CalendarContract.Events.CALENDAR_ID, calendarId);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Converting through Calendar returns the same millis, so start equals time. Example: time
        // 1,000,000 gives end 1,000,000 + 3,600,000 = 4,600,000.
        long start = calendar.getTime().getTime();
        calendar.setTimeInMillis(time + 60 * 60 * 1000);// 一小时
        long end = calendar.getTime().getTime();

        eventValues.put(CalendarContract.Events.DTSTART, start);// 事件开始时间
        eventValues.put(CalendarContract.Events.DTEND, end);// 事件结束时间
        eventValues.put(CalendarContract.Events.HAS_ALARM, 1);// 提醒
        // The zone is fixed and does not come from the device setting. DTSTART and DTEND stay
        // absolute millis.
        eventValues.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Shanghai");// 设置哪个时区
        eventValues.put(CalendarContract.Events.CUSTOM_APP_PACKAGE, context.getPackageName());

        // 插入日程到事件中
        Uri eventUri = cr.insert(this.eventUri, eventValues);
        // A failed event insert also skips the reminder, so no orphan reminder is written.
        if (eventUri == null) {
            return;
        }

        // 新增提醒时间
        {
            ContentValues eventReminders = new ContentValues();
            // The reminder is linked to the event through the id at the end of the inserted
            // event's URI.
            long eventId = ContentUris.parseId(eventUri);
            eventReminders.put(CalendarContract.Reminders.EVENT_ID, eventId);
            eventReminders.put(CalendarContract.Reminders.MINUTES, 10);// 10分钟前提醒
            eventReminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            Uri reminderUri = cr.insert(this.reminderUri, eventReminders);
            // If the reminder insert fails, the event stays in the calendar without an alert.
            if (reminderUri == null) {
                return;
            }
        }
    }

}
