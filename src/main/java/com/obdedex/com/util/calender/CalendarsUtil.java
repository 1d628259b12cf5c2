/*
 * Writes events with reminders into a local calendar that the app owns in the Android Calendar
 * provider. The constructor resolves that calendar's row id once. It queries by account name,
 * local account type and owner, inserts a new calendar when nothing matches, and keeps -1 if both
 * steps fail. addCalendarEvent then inserts a one-hour event into that calendar. When that insert
 * returns a URI, it also adds a 10-minute alert reminder linked to the new event id.
 */
package com.obdedex.com.util.calender;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.Calendar;
import java.util.TimeZone;

public class CalendarsUtil {

    private Context mContext;
    /**
     * Fixed at construction; -1 makes addCalendarEvent write nothing.
     */
    private long mCalenderId;

    private static final String ACCOUNT_NAME = "com.obdedex.com";
    private static final Uri URI_CALENDARS = CalendarContract.Calendars.CONTENT_URI;
    private static final Uri URI_EVENTS = CalendarContract.Events.CONTENT_URI;
    private static final Uri URI_REMINDERS = CalendarContract.Reminders.CONTENT_URI;

    public CalendarsUtil(Context context) {
        mContext = context;
        mCalenderId = getCalenderAccountId(ACCOUNT_NAME,CalendarContract.ACCOUNT_TYPE_LOCAL);
    }

    private long getCalenderAccountId(String accountName,String accountype) {
        // The owner is passed as the account name because createCalendarAccount writes accountName
        // into both ACCOUNT_NAME and OWNER_ACCOUNT. That match lets a calendar created on an
        // earlier run be found here instead of being created again.
        long result = checkCalendarAccount(accountName, accountype,accountName);
        if (result == -1) {
            // The same fixed string serves as both internal name and display name; a failed insert
            // still yields -1.
            result = createCalendarAccount("MORI", "MORI", accountype, accountName);
        }
        return result;
    }

    private long checkCalendarAccount(String accountName, String accountype,String calenderOwner) {
        String selection = "((" + CalendarContract.Calendars.ACCOUNT_NAME + " = ?) AND (" + CalendarContract.Calendars.ACCOUNT_TYPE
                + " = ?) AND (" + CalendarContract.Calendars.OWNER_ACCOUNT + " = ?))";
        String[] selectionArgs = new String[] { accountName, accountype , calenderOwner};
        Cursor cursor = mContext.getContentResolver().query(URI_CALENDARS, null, selection, selectionArgs, null);

        try {
            if (null == cursor) {
                return -1;
            }
            int count = cursor.getCount();
            if (count > 0) {
                // With several matching calendars, the id from the first row is used.
                cursor.moveToFirst();
                return cursor.getLong(cursor.getColumnIndex(CalendarContract.Calendars._ID));
            }
        } catch (Exception e) {
            // Any error while reading the row is printed and ends in the -1 below, the same result
            // as no match.
            e.printStackTrace();
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    private long createCalendarAccount(String name, String displayName,String accountType,String accountName) {

        Context context = mContext;
        TimeZone timeZone = TimeZone.getDefault();
        ContentValues value = new ContentValues();

        value.put(CalendarContract.Calendars.NAME, name);
        value.put(CalendarContract.Calendars.ACCOUNT_NAME, accountName);
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, accountType);
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, displayName);
        // The calendar is visible, and SYNC_EVENTS 0 keeps it unsynced; its time zone is the
        // device default at the moment it is created.
        value.put(CalendarContract.Calendars.VISIBLE, 1);
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, 0);
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 0);
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, accountName);
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 1);

        // The Calendar provider lets only sync adapters insert calendars, so the URI below is
        // flagged CALLER_IS_SYNCADAPTER and names the same account as the row values.
        Uri calenderUri = URI_CALENDARS;


        // insert as sync adapter for the given account
        calenderUri = calenderUri.buildUpon()
                .appendQueryParameter(android.provider.CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, accountName)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, accountType)
                .build();
        Uri result = context.getContentResolver().insert(calenderUri, value);
        return result == null ? -1 : ContentUris.parseId(result);
    }

    private long createCalendarAccount(String name, String displayName) {
        return createCalendarAccount(name,displayName,ACCOUNT_NAME ,CalendarContract.ACCOUNT_TYPE_LOCAL);
    }

    public void addCalendarEvent(String title, String description, long beginTime) {
        Context context = mContext;
        long calId = mCalenderId;
        if (calId >= 0) {//account is available
            long start;
            long end;
            ContentValues event = new ContentValues();
            // These plain keys equal the Events TITLE, DESCRIPTION and CALENDAR_ID column names.
            event.put("title", title);
            event.put("description", description);
            // insert event to account
            event.put("calendar_id", calId);

            Calendar mCalendar=Calendar.getInstance();
            mCalendar.setTimeInMillis(beginTime);
            // The Calendar round trip returns beginTime unchanged, and the end is one hour later.
            // For example, beginTime 1,000,000 gives DTSTART 1,000,000 and DTEND 4,600,000, since
            // 1000*60*60 = 3,600,000 fits in an int before it is added to the long.
            start = mCalendar.getTime().getTime();
            mCalendar.setTimeInMillis(beginTime + 1000*60*60);
            end = mCalendar.getTime().getTime();
            event.put(CalendarContract.Events.DTSTART, start);
            event.put(CalendarContract.Events.DTEND, end);
            event.put(CalendarContract.Events.HAS_ALARM, 1);
            // Event times are tagged with a fixed zone ID, independent of the device zone used for
            // the calendar.
            event.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Shanghai");
            event.put(CalendarContract.Events.CUSTOM_APP_PACKAGE, mContext.getPackageName());

            Uri newEvent = context.getContentResolver().insert(URI_EVENTS, event);

            if (newEvent != null) {
                // add a reminder for the new event
                ContentValues values = new ContentValues();
                // the id of the new event
                values.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(newEvent));
                // set the reminder for 10 minutes
                values.put(CalendarContract.Reminders.MINUTES, 10);
                values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                context.getContentResolver().insert(URI_REMINDERS, values);
            }

        }

    }

}
