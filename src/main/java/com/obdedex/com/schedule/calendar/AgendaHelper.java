/*
 * Reads and writes the device calendar through the CalendarContract provider and turns its rows
 * into app-side records. A single eagerly created instance serves all callers; the projections fix
 * column order, and the index constants below must match them. Every provider read first checks
 * READ_CALENDAR and returns null when it is missing. queryRecentInstances drives the main flow:
 * queryAgenda selects event rows, single events are kept directly, and recurring ones are expanded
 * in UTC and then resolved to provider instances through queryInstances. Results are ordered by
 * the shared begin-time comparator, and the intent helpers hand viewing, editing and inserting
 * over to a calendar activity.
 */
package com.obdedex.com.schedule.calendar;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import com.android.calendarcommon2.DateException;
import com.android.calendarcommon2.Duration;
import com.android.calendarcommon2.RecurrenceProcessor;
import com.android.calendarcommon2.RecurrenceSet;
import com.obdedex.com.editor.EditorDateUtil.DensityUtil;
import com.obdedex.com.schedule.Agenda;
import com.obdedex.com.util.SystemUtils;
import com.obdedex.com.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class AgendaHelper {

    private static final String TAG = "AgendaHelper";

    /**
     * Column indexes into CALENDAR_PROJECTION; they must stay in step with its order.
     */
    private static final int CALENDAR_COL_ID = 0;
    private static final int CALENDAR_COL_ACCOUNT_NAME = 1;
    private static final int CALENDAR_COL_DISPLAY_NAME = 2;
    private static final int CALENDAR_COL_OWNER_ACCOUNT = 3;

    /**
     * Indexes into INSTANCE_PROJECTION; index 0, the event id, is read with a literal 0, so these
     * start at 1.
     */
    private static final int INSTANCE_COL_BEGIN = 1;
    private static final int INSTANCE_COL_END = 2;
    private static final int INSTANCE_COL_ALL_DAY = 3;
    private static final int INSTANCE_COL_TITLE = 4;

    /**
     * Indexes into EVENT_PROJECTION, where index 0 is the event _ID read with a literal 0;
     * queryRecentInstances and toAgendas both depend on this order.
     */
    private static final int EVENT_COL_TITLE = 1;
    private static final int EVENT_COL_LOCATION = 2;
    private static final int EVENT_COL_ALL_DAY = 3;
    private static final int EVENT_COL_DESCRIPTION = 4;
    private static final int EVENT_COL_DTSTART = 5;
    private static final int EVENT_COL_DTEND = 6;
    private static final int EVENT_COL_TIMEZONE = 7;
    private static final int EVENT_COL_DURATION = 8;
    private static final int EVENT_COL_RRULE = 9;
    private static final int EVENT_COL_RDATE = 10;
    private static final int EVENT_COL_ACCESS_LEVEL = 11;

    private static final String[] CALENDAR_PROJECTION = new String[]{
            CalendarContract.Calendars._ID,
            CalendarContract.Calendars.ACCOUNT_NAME,
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
            CalendarContract.Calendars.OWNER_ACCOUNT,
    };

    private static final String[] INSTANCE_PROJECTION = new String[]{
            CalendarContract.Instances.EVENT_ID,
            CalendarContract.Instances.BEGIN,
            CalendarContract.Instances.END,
            CalendarContract.Instances.ALL_DAY,
            CalendarContract.Instances.TITLE
    };

    private static final String[] EVENT_PROJECTION = new String[]{
            CalendarContract.Events._ID,
            CalendarContract.Events.TITLE,
            CalendarContract.Events.EVENT_LOCATION,
            CalendarContract.Events.ALL_DAY,
            CalendarContract.Events.DESCRIPTION,
            CalendarContract.Events.DTSTART,
            CalendarContract.Events.DTEND,
            CalendarContract.Events.EVENT_TIMEZONE,
            CalendarContract.Events.DURATION,
            CalendarContract.Events.RRULE,
            CalendarContract.Events.RDATE,
            CalendarContract.Events.CALENDAR_ACCESS_LEVEL,
    };

    /**
     * Created when the class loads; the private constructor keeps this the only instance, and that
     * instance owns the shared instanceComparator.
     */
    private static AgendaHelper instance = new AgendaHelper();

    private AgendaHelper(){

    }

    public static AgendaHelper getInstance() {
        return instance;
    }

    /**
     * Returns the begin times, in milliseconds, of the instances in the begin to end window,
     * limited to one event when eventId is positive, otherwise to the given calendar ids,
     * otherwise unfiltered. Returns null without READ_CALENDAR or when the query gives no cursor,
     * and an empty array when nothing matches.
     */
    public long[] queryInstanceBeginTimes(Context context, long eventId, long[] accountIds, long begin, long end) {
        if (SystemUtils.checkSelfPermissionSafe(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        ContentResolver cr = context.getContentResolver();
        String selection = null;
        String[] selectionArgs = null;
        if (eventId > 0) {
            selection = CalendarContract.Instances.EVENT_ID + " = ?";
            selectionArgs = new String[]{String.valueOf(eventId)};
        } else if (accountIds != null && accountIds.length > 0) {
            selection = CalendarContract.Instances.CALENDAR_ID + " IN " + joinIds(accountIds);
        }
        // The Instances URI takes begin and end as millisecond path segments appended in this
        // order, and the provider expands recurring events within that window.
        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(builder, begin);
        ContentUris.appendId(builder, end);
        Cursor cursor = cr.query(builder.build(), INSTANCE_PROJECTION, selection,
                selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        // The array is sized from the row count, so each row fills one slot in cursor order; no
        // sorting is applied here.
        long[] beginTimes = new long[cursor.getCount()];
        int i = 0;
        while (cursor.moveToNext()) {
            beginTimes[i] = cursor.getLong(INSTANCE_COL_BEGIN);
            i++;
        }
        cursor.close();
        return beginTimes;
    }

    /**
     * Like queryInstanceBeginTimes but returns full instances sorted by begin time and works on
     * whole days. Returns null without permission, without a cursor, or when no rows match, never
     * an empty array.
     */
    public EventInstance[] queryInstances(Context context, long eventId, long[] accountIds, long begin, long end, int limit) {
        if (SystemUtils.checkSelfPermissionSafe(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        ContentResolver cr = context.getContentResolver();
        String selection = null;
        String[] selectionArgs = null;
        if (eventId > 0) {
            selection = CalendarContract.Instances.EVENT_ID + " = ?";
            selectionArgs = new String[]{String.valueOf(eventId)};
        } else if (accountIds != null && accountIds.length > 0) {
            selection = CalendarContract.Instances.CALENDAR_ID + " IN " + joinIds(accountIds);
        }
        Uri.Builder builder = CalendarContract.Instances.CONTENT_BY_DAY_URI.buildUpon();

        // The by-day URI takes Julian day numbers, and the offset passed is the zone's raw offset
        // in seconds without daylight saving, e.g. UTC+8 gives 28,800,000 / 1000 = 28,800. Every
        // instance on the days from begin's day through end's day is returned, including ones that
        // ended before begin.
        long tzOffset = (TimeZone.getDefault().getRawOffset()) / 1000;
        int startDay = Time.getJulianDay(begin, tzOffset);
        int endDay = Time.getJulianDay(end, tzOffset);
        ContentUris.appendId(builder, startDay);
        ContentUris.appendId(builder, endDay);
        Cursor cursor = cr.query(builder.build(),
                INSTANCE_PROJECTION, selection, selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        int count = cursor.getCount();
        // A positive limit caps the array size; the loop below stops once it is full.
        if (limit > 0 && limit < count) {
            count = limit;
        }
        if (count == 0) {
            cursor.close();
            return null;
        }
        EventInstance[] instances = new EventInstance[count];

        int i = 0;

        while (cursor.moveToNext()) {
            EventInstance event = new EventInstance();
            long dtstart = cursor.getLong(INSTANCE_COL_BEGIN);
            // Column 0 is the EVENT_ID, so occurrences of one recurring event share this id and
            // differ only in beginTime.
            event.id = cursor.getLong(0);
            event.title = cursor.getString(INSTANCE_COL_TITLE);
            event.beginTime = dtstart;
            event.endTime = cursor.getLong(INSTANCE_COL_END);
            event.allDay = cursor.getInt(INSTANCE_COL_ALL_DAY) == 1;

            instances[i] = event;
            i++;
            if (i >= instances.length) {
                break;
            }
        }
        cursor.close();
        // Sorting happens after the cap, so with a limit the kept rows are the first ones the
        // cursor returned, then ordered by begin time.
        Arrays.sort(instances, instanceComparator);
        return instances;
    }

    /**
     * Returns the upcoming instances of the agenda events, one per recurring event, sorted by begin time.
     */
    public List<EventInstance> queryRecentInstances(Context context, long[] accountIds, long begin) {
        Cursor cursor = queryAgenda(context, accountIds, begin);
        // No cursor means no READ_CALENDAR or a failed query, and the caller gets null rather than
        // an empty list.
        if (cursor == null) {
            return null;
        }
        Logger.debug(TAG, "queryRecentInstances:queryAgenda cursor=" + cursor.getCount());
        // The two windows: 30 × 24 × 3600 × 1000 = 2,592,000,000 ms for end and 182 days =
        // 15,724,800,000 ms for end2; the int product is widened to long by the final 1000L before
        // it can overflow.
        long end = begin + 30 * 24 * 3600 * 1000L;
        long end2 = begin + 182 * 24 * 3600 * 1000L;
        // One processor is reused for every recurring row in the loop.
        RecurrenceProcessor processor = new RecurrenceProcessor();
        List<EventInstance> instanceList = new ArrayList<EventInstance>();
        while (cursor.moveToNext()) {
            long id = cursor.getLong(0);
            long dtstart = cursor.getLong(EVENT_COL_DTSTART);
            String rrule = cursor.getString(EVENT_COL_RRULE);
            String rdate = cursor.getString(EVENT_COL_RDATE);
            String title = cursor.getString(EVENT_COL_TITLE);
            Logger.debug(TAG, "queryRecentInstances:title=" + title + ", rrule=" + rrule);
            EventInstance instance = new EventInstance();
            instance.id = id;
            // Rows with neither RRULE nor RDATE are single events and are built straight from the
            // event row.
            if (TextUtils.isEmpty(rrule) && TextUtils.isEmpty(rdate)) {
                instance.beginTime = dtstart;
                instance.title = title;
                instance.rrule = rrule;
                instance.endTime = cursor.getLong(EVENT_COL_DTEND);
                instance.allDay = cursor.getInt(EVENT_COL_ALL_DAY) > 0;
                int accessLevel = cursor.getInt(EVENT_COL_ACCESS_LEVEL);
                // A single event is kept when it has not ended by begin and either it starts
                // before end2, or its access level equals CAL_ACCESS_READ and it ends before end.
                // Example: begin 0, start 500, end 1,000 passes through dtstart < end2.
                if (instance.endTime >= begin && ((accessLevel == CalendarContract.Events.CAL_ACCESS_READ && instance.endTime < end) || dtstart < end2)) {
                    instanceList.add(instance);
                }
            } else {
                // DTSTART is stored as UTC milliseconds, so the expansion start is set in UTC.
                Time e = new Time();
                e.timezone = "UTC";
                e.set(dtstart);
                //此处只查询当前时间后的6个月的最近的一次
                try {
                    RecurrenceSet recurrenceSet = new RecurrenceSet(rrule, rdate, null, null);
                    // Occurrences between begin and end2 are computed locally; the last entry only
                    // serves as the upper bound for the provider lookup below.
                    long[] ends = processor.expand(e, recurrenceSet, begin, end2);
                    Logger.debug(TAG, "queryRecentInstances:time=" + e.format2445() + ", dates=" + Arrays.toString(ends));
                    if (ends != null && ends.length > 0) {
                        // The instance comes from the provider, so its id is the EVENT_ID and its
                        // times are the provider's. The by-day range starts at the beginning of
                        // begin's day, so the earliest instance not yet ended at begin is kept.
                        EventInstance[] list = queryInstances(context, id, null, begin, ends[ends.length - 1], 0);
                        Logger.debug(TAG, "queryRecentInstances:events=" + Arrays.toString(list));
                        // Reset so that a recurring event with no unfinished provider instance
                        // adds nothing instead of the placeholder built above.
                        instance = null;
                        if (list != null) {
                            for (EventInstance item : list) {
                                if (item.endTime >= begin) {
                                    instance = item;
                                    break;
                                }
                            }
                        }
                        if (instance != null) {
                            instanceList.add(instance);
                        }
                    }
                } catch (Throwable throwable) {
                    // A failure parsing or expanding one event's rules is logged and skips only
                    // that event; the loop goes on with the next row.
                    Logger.error(TAG, "queryRecentInstances", throwable);
                }

            }
        }
        cursor.close();
        // The list mixes single and recurring events, so it is sorted again by begin time before
        // returning.
        Collections.sort(instanceList, instanceComparator);
        return instanceList;
    }

    /**
     * Lists every calendar the provider exposes as CalendarInfo records, leaving selected false.
     * Returns null without READ_CALENDAR or without a cursor, and an empty list when there are no
     * calendars.
     */
    public List<CalendarInfo> queryCalendars(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = CalendarContract.Calendars.CONTENT_URI;
        List<CalendarInfo> list = new ArrayList<CalendarInfo>();
        if (SystemUtils.checkSelfPermissionSafe(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        Cursor cur = contentResolver.query(uri, CALENDAR_PROJECTION, null, null, null);
        if (cur == null) {
            return null;
        }
        while (cur.moveToNext()) {

            long calID;
            String displayName;
            String accountName;
            String ownerName;

            calID = cur.getLong(CALENDAR_COL_ID);
            displayName = cur.getString(CALENDAR_COL_DISPLAY_NAME);
            accountName = cur.getString(CALENDAR_COL_ACCOUNT_NAME);
            ownerName = cur.getString(CALENDAR_COL_OWNER_ACCOUNT);
            CalendarInfo cal = new CalendarInfo();
            cal.accountName = accountName;
            cal.displayName = displayName;
            cal.id = calID;
            cal.ownerAccount = ownerName;
            list.add(cal);
        }
        cur.close();

        return list;
    }

    /**
     * Inserts a new calendar owned by accountName and returns its row id, 0 when WRITE_CALENDAR is
     * missing, or -1 when the insert gives no URI.
     */
    private long createCalendarAccount(Context context, String name, String displayName,
                                       String accountType, String accountName) {
        if (SystemUtils.checkSelfPermissionSafe(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            return 0;
        }
        TimeZone timeZone = TimeZone.getDefault();
        ContentValues values = new ContentValues();
        values.put("name", name);
        Log.i(TAG, "createCalendarAccount");
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, accountName);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, accountType);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, displayName);
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, 0xFF0000FF);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, accountName);
        values.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 1);
        Uri calendarUri = CalendarContract.Calendars.CONTENT_URI;
        // Inserting into the calendars table requires calling as a sync adapter, and such a URI
        // must name the account name and type.
        calendarUri = calendarUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, accountName)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, accountType)
                .build();
        Uri result = context.getContentResolver().insert(calendarUri, values);
        return result == null ? -1 : ContentUris.parseId(result);
    }

    /**
     * Returns a cursor over event rows in EVENT_PROJECTION order, or null without READ_CALENDAR or
     * when the query fails.
     */
    private Cursor queryAgenda(Context context, long[] accountIds, long begin) {
        if (SystemUtils.checkSelfPermissionSafe(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            Logger.warn(TAG, "queryAgenda:no permission");
            return null;
        }
        Cursor cursor = null;
        //此处只查询当前时间后的1个月的日程
        long end = begin + 30 * 24 * 3600 * 1000L;
        // Keeps rows whose access level equals CAL_ACCESS_OWNER and whose DTEND is before begin
        // plus 30 days, plus rows with any higher access level; the three placeholders are bound
        // in that order. An owner-level row with no DTEND fails the SQL comparison and is left
        // out.
        String selection = "((" + CalendarContract.Events.CALENDAR_ACCESS_LEVEL + "=? AND "
                + CalendarContract.Events.DTEND + "<? ) OR " + CalendarContract.Events.CALENDAR_ACCESS_LEVEL + ">? )";
        String[] selectionArgs = new String[]{String.valueOf(CalendarContract.Calendars.CAL_ACCESS_OWNER),
                String.valueOf(end), String.valueOf(CalendarContract.Calendars.CAL_ACCESS_OWNER)};
        // The calendar filter is concatenated rather than bound because IN takes a variable number
        // of ids; joinIds emits only numbers.
        if (accountIds != null && accountIds.length > 0) {
            selection += " AND " + CalendarContract.Events.CALENDAR_ID + " IN " + joinIds(accountIds);
        }
        try {
            cursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI, EVENT_PROJECTION,
                    selection, selectionArgs, null);
            Logger.debug(TAG, "queryAgenda:count=" + cursor.getCount());
        } catch (Exception e) {
            Logger.error(TAG, "queryAgenda", e);
        }
        return cursor;
    }

    /**
     * Builds a parenthesised SQL list, e.g. {3, 7} gives "(3,7)": each id is followed by a comma
     * and the last comma is deleted. Each caller checks that the array is non-empty before
     * calling.
     */
    @NonNull
    private static String joinIds(long[] eventIds) {
        StringBuilder sb = new StringBuilder("(");
        for (long id : eventIds) {
            sb.append(id);
            sb.append(',');
        }
        sb.deleteCharAt(sb.length() - 1);
        sb.append(')');
        return sb.toString();
    }

    /**
     * Converts event rows in EVENT_PROJECTION order into Agenda objects; a null cursor gives an
     * empty list, and the cursor is neither rewound nor closed here.
     */
    @NonNull
    public List<Agenda> toAgendas(Cursor cursor) {
        List<Agenda> list = new ArrayList<Agenda>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                EventInstance instance = new EventInstance();
                instance.id = cursor.getLong(0);
                instance.title = cursor.getString(EVENT_COL_TITLE);
                instance.description = cursor.getString(EVENT_COL_DESCRIPTION);
                instance.location = cursor.getString(EVENT_COL_LOCATION);
                instance.allDay = cursor.getInt(EVENT_COL_ALL_DAY) > 0;
                instance.beginTime = cursor.getLong(EVENT_COL_DTSTART);
                instance.endTime = cursor.getLong(EVENT_COL_DTEND);
                instance.timezone = cursor.getString(EVENT_COL_TIMEZONE);
                instance.rrule = cursor.getString(EVENT_COL_RRULE);
                String duration = cursor.getString(EVENT_COL_DURATION);
                // This local holds DTEND minus DTSTART. When it is negative and a DURATION string
                // exists, the end is rebuilt from it: begin 1,000,000, end 0 and DURATION "PT1H"
                // give 1,000,000 + 3,600,000 = 4,600,000. A parse failure keeps the stored end.
                long endTime = instance.endTime - instance.beginTime;
                if (duration != null && endTime < 0) {
                    Duration d = new Duration();
                    try {
                        d.parse(duration);
                        long durationInMillis = d.getMillis();
                        instance.endTime = instance.beginTime + durationInMillis;
                    } catch (DateException e) {
                        e.printStackTrace();
                    }
                }
                Agenda agenda = new Agenda();
                // The event id serves both as the string id and as the update time.
                agenda.setId("" + instance.id);
                agenda.setUpdateTime(instance.id);
                agenda.setBeginTime(instance.beginTime);
                agenda.setEndTime(instance.endTime);
                agenda.setName(instance.title);
                agenda.setAllDay(instance.allDay);
                agenda.setDescription(instance.description);
                agenda.setLocation(instance.location);
                agenda.setRepeatRule(instance.rrule);
                list.add(agenda);
            }
        }
        return list;
    }

    /**
     * Creates a local calendar account with fixed names; the logged result is the new id, 0 or -1,
     * as returned by createCalendarAccount.
     */
    public void addDefaultAccount(Context context) {
        long result = createCalendarAccount(context, "Mori", "Mori", "LOCAL", "Mori");
        Log.d(TAG, "addDefaultAccount:" + result);
    }


    /**
     * A positive eventId views that event; otherwise ACTION_EDIT targets the events table itself.
     * Begin and end extras are attached only when start is positive.
     */
    public Intent showEventIntent(long eventId, long start, long end) {
        Logger.debug(TAG, "showEventIntent:id=" + eventId + ",start=" + start + ",end=" + end);
        Intent intent = new Intent(eventId > 0 ? Intent.ACTION_VIEW : Intent.ACTION_EDIT);
        Uri uri = CalendarContract.Events.CONTENT_URI;
        intent.setData(eventId > 0 ? ContentUris.withAppendedId(uri, eventId) : uri);
        if (start > 0) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start);
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end);
        }
        return intent;
    }

    /**
     * True when some installed activity resolves ACTION_INSERT on the events URI, so callers can
     * check before launching such an intent.
     */
    public static boolean canInsertEvent(Context context) {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setData(CalendarContract.Events.CONTENT_URI);
        PackageManager manager = context.getPackageManager();
        if (manager.resolveActivity(intent, 0) == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Plain record filled by queryCalendars; selected is not set anywhere in this class.
     */
    public static class CalendarInfo {
        public long id;
        public boolean selected;
        public String accountName;
        public String displayName;
        public String ownerAccount;
    }

    /**
     * Mutable record for an event or one occurrence of it; id together with beginTime identifies
     * an occurrence, in equals as in getKey.
     */
    public static class EventInstance {
        public long id;
        public String title;
        public long beginTime;
        public long endTime;
        public boolean allDay;
        public String location;
        public String description;
        public String timezone;
        public String rrule;

        private String cacheKey;

        /**
         * The key is built on the first call and cached, so id and beginTime must be set before
         * then; id 5 with begin 1000 gives "5-1000".
         */
        public String getKey() {
            if (cacheKey != null) {
                return cacheKey;
            }
            cacheKey = id + "-" + beginTime;
            return cacheKey;
        }

        @Override
        public String toString() {
            return super.toString() + "{" + "id=" + id + ",title=" + title + ",beginTime=" + new Date(beginTime)
                    + ",endTime=" + new Date(endTime) + ",rrule=" + rrule + "}";
        }

        /**
         * Two instances are equal when id and beginTime match; title, end time and the other
         * fields are ignored.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (!(obj instanceof EventInstance)) {
                return false;
            }
            EventInstance other = (EventInstance) obj;
            if (other.id != this.id || other.beginTime != this.beginTime) {
                return false;
            }
            return true;
        }
    }

    /**
     * Orders instances by beginTime alone through DensityUtil.compare, with identical references
     * returning 0 at once; shared by queryInstances and queryRecentInstances.
     */
    private final Comparator<EventInstance> instanceComparator = new Comparator<EventInstance>() {
        @Override
        public int compare(EventInstance object1, EventInstance object2) {
            return compareInstances(object1, object2);
        }

        public int compareInstances(EventInstance a, EventInstance b) {
            if (a == b) {
                return 0;
            }

            // 依据开始时间比较
            return DensityUtil.compare(a.beginTime, b.beginTime);
        }
    };

}
