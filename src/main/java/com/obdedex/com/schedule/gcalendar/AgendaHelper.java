/*
 * Reads and writes the Android calendar provider for the schedule feature. queryAgenda filters
 * event rows by access level and a 30-day end bound. queryRecentInstances turns those rows into a
 * begin-time-sorted GEvent list: it keeps one-off events by their own times, and for repeating
 * ones it uses RecurrenceProcessor plus a per-event queryEventInstance call to pick the next
 * occurrence. queryInstance and queryEventInstance read the Instances table, queryCalendars lists
 * calendars, and toAgendaList maps event rows to Agenda objects. Each provider query first checks
 * READ_CALENDAR and returns null without it, while account creation needs WRITE_CALENDAR.
 */
package com.obdedex.com.schedule.gcalendar;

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
import com.obdedex.com.editor.util.ValueUtil;
import com.obdedex.com.schedule.Agenda;
import com.obdedex.com.util.SystemUtils;
import com.obdedex.com.util.log.Lg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class AgendaHelper {
    private static final String TAG = "AgendaHelper";
    private static final String[] CALENDAR_PROJECTION = new String[] {
            CalendarContract.Calendars._ID,           // 0
            CalendarContract.Calendars.ACCOUNT_NAME,  // 1
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,         // 2
            CalendarContract.Calendars.OWNER_ACCOUNT,         // 3
    };
    /**
     * Index 0 is shared by all three projections: it reads Calendars._ID, Instances.EVENT_ID or
     * Events._ID depending on the cursor, so each projection must keep its id column first.
     */
    private static final int PROJECTION_ID_INDEX = 0;
    private static final int PROJECTION_ACCOUNT_NAME_INDEX = 1;
    private static final int PROJECTION_DISPLAY_NAME_INDEX = 2;
    private static final int PROJECTION_OWNER_ACCOUNT_INDEX = 3;

    private static final String[] INSTANCE_PROJECTION = new String[] {
            CalendarContract.Instances.EVENT_ID,      // 0
            CalendarContract.Instances.BEGIN,         // 1
            CalendarContract.Instances.END,           // 2
            CalendarContract.Instances.ALL_DAY,
            CalendarContract.Instances.TITLE
    };
    /**
     * Indexes into INSTANCE_PROJECTION, whose event id at index 0 is read through
     * PROJECTION_ID_INDEX; these must follow the array order if columns are added or moved.
     */
    private static final int PROJECTION_BEGIN_INDEX = 1;
    private static final int PROJECTION_INSTANCE_END_INDEX = 2;
    private static final int PROJECTION_INSTANCE_ALL_DAY_INDEX = 3;
    private static final int PROJECTION_INSTANCE_TITLE_INDEX = 4;

    private static final String[] EVENT_PROJECTION = new String[] {
            CalendarContract.Events._ID,              // 0
            CalendarContract.Events.TITLE,            // 1
            CalendarContract.Events.EVENT_LOCATION,   // 2
            CalendarContract.Events.ALL_DAY,          // 3
            CalendarContract.Events.DESCRIPTION,      // 4
            CalendarContract.Events.DTSTART,          // 5
            CalendarContract.Events.DTEND,
            CalendarContract.Events.EVENT_TIMEZONE,   // 7
            CalendarContract.Events.DURATION,
            CalendarContract.Events.RRULE,
            CalendarContract.Events.RDATE,
            CalendarContract.Events.CALENDAR_ACCESS_LEVEL,  //11
    };
    /**
     * Indexes into EVENT_PROJECTION and must stay in step with its order; toAgendaList and
     * queryRecentInstances read any cursor through them, so they only work on cursors built with
     * EVENT_PROJECTION.
     */
    private static final int PROJECTION_TITLE_INDEX = 1;
    private static final int PROJECTION_EVENT_LOCATION_INDEX = 2;
    private static final int PROJECTION_ALL_DAY_INDEX = 3;
    private static final int PROJECTION_DESC_INDEX = 4;
    private static final int PROJECTION_EVENT_START_INDEX = 5;
    private static final int PROJECTION_EVENT_END_INDEX = 6;
    private static final int PROJECTION_EVNET_TIMEZONE_INDEX = 7;
    private static final int PROJECTION_EVENT_DURATION_INDDEX = 8;
    private static final int PROJECTION_EVNET_RRULE_INDEX = 9;
    private static final int PROJECTION_EVNET_RDATE_INDEX = 10;
    private static final int PROJECTION_CALENDAR_ACCESS_LEVEL_INDEX = 11;

    /**
     * Orders events by beginTime only, so two events starting at the same millisecond compare as
     * equal whatever their ids.
     */
    private final Comparator<GEvent> mGEventComparator = new Comparator<GEvent>() {
        @Override
        public int compare(GEvent lhs, GEvent rhs) {
            if (lhs == rhs) {
                return 0;
            }
            return ValueUtil.compare(lhs.beginTime, rhs.beginTime);
        }
    };

    /**
     * Eagerly built singleton; callers reach it through getInstance, and it holds no mutable state
     * besides the comparator.
     */
    private static AgendaHelper sInstance = new AgendaHelper();

    private AgendaHelper() {

    }

    public static AgendaHelper getInstance() {
        return sInstance;
    }


    /**
     * Returns null when queryAgenda yields no cursor, for example when READ_CALENDAR is missing or
     * the query throws; otherwise it returns a possibly empty list sorted by begin time, holding
     * at most one entry per event row.
     */
    public List<GEvent> queryRecentInstances(Context context, long[] calendarId, long fromDateTime) {
        Cursor cursor = queryAgenda(context, calendarId, fromDateTime);
        if (cursor != null) {
            Lg.d(TAG, "queryRecentInstances:queryAgenda cursor=" + cursor.getCount());
            // Both windows are in milliseconds from fromDateTime: with fromDateTime = 0,
            // fromDate30 = 30 × 86,400,000 = 2,592,000,000 and fromDate180 = 182 × 86,400,000 =
            // 15,724,800,000.
            long fromDate30 = fromDateTime + 30 * 24 * 3600000L;
            long fromDate180 = fromDateTime + 182 * 24 * 3600000L;
            RecurrenceProcessor processor = new RecurrenceProcessor();
            List<GEvent> recentInstances = new ArrayList<>();
            while (cursor.moveToNext()) {
                long eventId = cursor.getLong(PROJECTION_ID_INDEX);
                long t = cursor.getLong(PROJECTION_EVENT_START_INDEX);
                String rule = cursor.getString(PROJECTION_EVNET_RRULE_INDEX);
                String rdate = cursor.getString(PROJECTION_EVNET_RDATE_INDEX);
                String title = cursor.getString(PROJECTION_TITLE_INDEX);
                Lg.d(TAG, "queryRecentInstances:title=" + title + ", rrule=" + rule);
                GEvent event = new GEvent();
                event.id = eventId;
                // A row counts as one-off only when both RRULE and RDATE are empty; any non-empty
                // value sends it to recurrence expansion.
                if (TextUtils.isEmpty(rule) && TextUtils.isEmpty(rdate)) {
                    event.beginTime = t;
                    event.title = title;
                    event.rrule = rule;
                    event.endTime = cursor.getLong(PROJECTION_EVENT_END_INDEX);
                    event.allDay = cursor.getInt(PROJECTION_ALL_DAY_INDEX) > 0;
                    int acclevel = cursor.getInt(PROJECTION_CALENDAR_ACCESS_LEVEL_INDEX);
                    // Events that have already ended are dropped. A read-only event is kept when
                    // it ends within 30 days. Every other event is kept when it starts before
                    // fromDate180, so a read-only event ending after 30 days is still kept if it
                    // starts in time.
                    if (event.endTime >= fromDateTime) {
                        if ( (acclevel == CalendarContract.Events.CAL_ACCESS_READ) && event.endTime < fromDate30) {
                            recentInstances.add(event);
                        } else if (t < fromDate180) { // 其它情况先放进来，可能日程在未来
                            recentInstances.add(event);
                        }
                    }
                } else {
                    // 有循环规则，找最近的一次
                    Time time = new Time();
                    // DTSTART is stored as UTC milliseconds, so the Time used as the recurrence
                    // anchor is set in UTC before expansion.
                    time.timezone = Time.TIMEZONE_UTC;
                    time.set(t);
                    try {
                        RecurrenceSet recurrenceSet = new RecurrenceSet(rule, rdate, null, null);
                        // Occurrence start times between fromDateTime and fromDate180 are returned
                        // in ascending order. An empty or null result means nothing recurs in the
                        // window, and the event is skipped.
                        long[] result = processor.expand(time, recurrenceSet, fromDateTime, fromDate180);
                        Lg.d(TAG, "queryRecentInstances:time=" + time.format2445() + ", dates=" + Arrays.toString(result));
                        if (result != null && result.length > 0) {
                            long target = result[result.length - 1];
                            // The last expanded occurrence bounds a by-day instance query for this
                            // event only. All rows in that range are read, and the earliest one
                            // not yet ended at fromDateTime is kept.
                            GEvent[] events = queryEventInstance(context, eventId, null, fromDateTime, target, 0);
                            Lg.d(TAG, "queryRecentInstances:events=" + Arrays.toString(events));
                            if (events != null) {
                                for (GEvent e : events) {
                                    if (e != null && e.endTime >= fromDateTime) {
                                        // 找到该重复日程最近的一个日程实例
                                        recentInstances.add(e);
                                        // Only the first matching instance is added, so a
                                        // repeating event contributes at most one entry, the one
                                        // queryEventInstance sorted earliest.
                                        break;
                                    }
                                }
                            }
                        }

                    } catch (Throwable e) {
                        Lg.e(TAG, "queryRecentInstances", e);
                    }

                }

            }
            // The cursor from queryAgenda is owned here and closed once all rows are read.
            cursor.close();

            Collections.sort(recentInstances, mGEventComparator);

            return recentInstances;
        }

        return null;
    }

    /**
     * Returns the begin times of instances between fromDateTime and endData in milliseconds. A
     * positive eventId takes priority over calendarId, and with neither, instances of all
     * calendars are read. The array follows the provider's row order, since no sort order is
     * passed. Returns null without READ_CALENDAR or when the query gives no cursor.
     */
    public long[] queryInstance(Context context, long eventId, long[] calendarId, long fromDateTime, long endData) {
        if (SystemUtils.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        ContentResolver cr = context.getContentResolver();
        //Event id
        String cal_selection = null;
        String[] cal_selectionArgs = null;
        if (eventId > 0) {
            cal_selection = CalendarContract.Instances.EVENT_ID + " = ?";
            cal_selectionArgs = new String[]{String.valueOf(eventId)};
        } else if (calendarId != null && calendarId.length > 0) {
            // Calendar ids are written into the SQL text as an IN list rather than bound as
            // arguments, so cal_selectionArgs stays null on this branch.
            cal_selection = CalendarContract.Instances.CALENDAR_ID + " IN " + getInArrayQuery(calendarId);
        }

        Uri.Builder b = CalendarContract.Instances.CONTENT_URI.buildUpon();
        // The Instances URI takes the range as two appended path segments, begin then end, both in
        // milliseconds.
        ContentUris.appendId(b, fromDateTime);
        ContentUris.appendId(b, endData);
        Cursor cur = cr.query(b.build(), INSTANCE_PROJECTION, cal_selection, cal_selectionArgs, null);
        if (cur != null) {
            long[] dates = new long[cur.getCount()];
            int i = 0;
            while (cur.moveToNext()) {
                long d = cur.getLong(PROJECTION_BEGIN_INDEX);
                dates[i++] = d;
            }
            cur.close();
            return dates;
        }

        return null;
    }

    /**
     * Like queryInstance but returns full GEvent instances, filtered with the same eventId, then
     * calendarId, then all rule. It queries whole days, so rows outside fromDateTime and endData
     * on the edge days are included. The result is sorted by begin time, with a positive limit
     * taking the first rows in provider order before sorting.
     */
    public GEvent[] queryEventInstance(Context context, long eventId, long[] calendarId, long fromDateTime, long endData, int limit) {
        if (SystemUtils.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        ContentResolver cr = context.getContentResolver();
        //Event id
        String cal_selection = null;
        String[] cal_selectionArgs = null;
        if (eventId > 0) {
            cal_selection = CalendarContract.Instances.EVENT_ID + " = ?";
            cal_selectionArgs = new String[]{String.valueOf(eventId)};
        } else if (calendarId != null && calendarId.length > 0) {
            cal_selection = CalendarContract.Instances.CALENDAR_ID + " IN " + getInArrayQuery(calendarId);
        }

        Uri.Builder b = CalendarContract.Instances.CONTENT_BY_DAY_URI.buildUpon();
        // getRawOffset gives milliseconds, while Time.getJulianDay expects seconds, hence the
        // division by 1000. For example, UTC+8 gives 28,800,000 ms, which becomes 28,800 s.
        int offset = TimeZone.getDefault().getRawOffset() / 1000;
        ContentUris.appendId(b, Time.getJulianDay(fromDateTime, offset));
        ContentUris.appendId(b, Time.getJulianDay(endData, offset));
        Cursor cur = cr.query(b.build(), INSTANCE_PROJECTION, cal_selection, cal_selectionArgs, null);
        if (cur != null) {
            int count = cur.getCount();
            // A positive limit caps the array length. A count of 0 only happens with no rows, and
            // returns null.
            if (limit > 0 && limit < count) {
                count = limit;
            }

            if (count == 0) {
                return null;
            }

            GEvent[] events = new GEvent[count];
            int i = 0;
            while (cur.moveToNext()) {
                long d = cur.getLong(PROJECTION_BEGIN_INDEX);
                GEvent event = new GEvent();
                event.id = cur.getLong(PROJECTION_ID_INDEX);
                event.title = cur.getString(PROJECTION_INSTANCE_TITLE_INDEX);
                event.beginTime = d;
                event.endTime = cur.getLong(PROJECTION_INSTANCE_END_INDEX);
                event.allDay = cur.getInt(PROJECTION_INSTANCE_ALL_DAY_INDEX) == 1;
                events[i++] = event;
                // Stops once the array is full, which matters when limit has cut count below the
                // number of rows.
                if (i >= events.length) {
                    break;
                }
            }
            cur.close();
            Arrays.sort(events, mGEventComparator);

            return events;
        }
        return null;
    }

    /**
     * 查询日程日历
     */
    public List<GCalendar> queryCalendars(Context context) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = CalendarContract.Calendars.CONTENT_URI;

        List<GCalendar> gCalendars = new ArrayList<>();
        if (SystemUtils.checkSelfPermission(context, Manifest.permission.READ_CALENDAR)
                == PackageManager.PERMISSION_GRANTED) {
            Cursor cur = cr.query(uri, CALENDAR_PROJECTION, null, null, null);
            if (cur != null) {
                while (cur.moveToNext()) {
                    long calID = cur.getLong(PROJECTION_ID_INDEX);
                    String displayName = cur.getString(PROJECTION_DISPLAY_NAME_INDEX);
                    String accountName = cur.getString(PROJECTION_ACCOUNT_NAME_INDEX);
                    String ownerName = cur.getString(PROJECTION_OWNER_ACCOUNT_INDEX);
                    GCalendar c = new GCalendar();
                    c.accountName = accountName;
                    c.displayName = displayName;
                    c.id = calID;
                    c.ownerAccount = ownerName;
                    gCalendars.add(c);
                }
                cur.close();

                return gCalendars;
            }
        }

        return null;
    }

    /**
     * Inserts a local calendar row and returns its id. It returns 0 without WRITE_CALENDAR and -1
     * when the insert yields no URI.
     */
    private long createCalendarAccount(Context context, String name, String displayName, String accountType, String accountName) {
        if (SystemUtils.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            return 0;
        }
        TimeZone timeZone = TimeZone.getDefault();

        ContentValues value = new ContentValues();
        value.put(CalendarContract.Calendars.NAME, name);

        Log.i(TAG, "createCalendarAccount");
        value.put(CalendarContract.Calendars.ACCOUNT_NAME, accountName);
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, accountType);
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, displayName);
        value.put(CalendarContract.Calendars.VISIBLE, 1);
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        // Opaque ARGB value for the calendar's display color.
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, 0xFF0000FF);
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, accountName);
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 1);

        Uri calendarUri = CalendarContract.Calendars.CONTENT_URI;
        // Inserting into the Calendars table is only allowed for sync adapters, so the URI marks
        // the caller as one and names the account the row belongs to.
        calendarUri = calendarUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, accountName)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE,
                        accountType)
                .build();

        Uri result = context.getContentResolver().insert(calendarUri, value);
        long calendarId = result == null ? -1 : ContentUris.parseId(result);
        return calendarId;
    }

    /**
     * Selects events that are either read-only and end before fromDateTime plus 30 days, or have
     * an access level above read-only. It adds a calendar-id IN clause when ids are given. The
     * three arguments bind in order to the three placeholders. Returns null without READ_CALENDAR
     * or on a query exception.
     */
    private Cursor queryAgenda(Context context, long[] caledandId, long fromDateTime) {
        if (SystemUtils.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            Lg.w(TAG, "queryAgenda:no permission");
            return null;
        }
        String daySelection = CalendarContract.Events.CALENDAR_ACCESS_LEVEL + "=? AND " + CalendarContract.Events.DTEND + "<? ";
        String beforeSelection = CalendarContract.Events.CALENDAR_ACCESS_LEVEL + ">? ";
        String selection = "((" + daySelection + ") OR " + beforeSelection + ")";
        String[] selectionArgs = new String[]{String.valueOf(CalendarContract.Events.CAL_ACCESS_READ),
                String.valueOf(fromDateTime + 30 * 24 * 3600000L),
                String.valueOf(CalendarContract.Events.CAL_ACCESS_READ),
        };

        if (caledandId != null && caledandId.length > 0) {
            selection = selection + " AND " + CalendarContract.Events.CALENDAR_ID + " IN " + getInArrayQuery(caledandId);

            selectionArgs = new String[]{
                    String.valueOf(CalendarContract.Events.CAL_ACCESS_READ),
                    String.valueOf(fromDateTime + 30 * 24 * 3600000L),
                    String.valueOf(CalendarContract.Events.CAL_ACCESS_READ),
            };

        }
        try {
            Cursor cur = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI, EVENT_PROJECTION, selection, selectionArgs, null);
            // A null cursor from query makes getCount throw, which the catch below logs before
            // null is returned.
            Lg.d(TAG, "queryAgenda:count=" + cur.getCount());
            return cur;
        } catch (Exception ex) {
            Lg.e(TAG, "queryAgenda", ex);
        }
        return null;
    }


    @NonNull
    private static String getInArrayQuery(long[] caledandId) {
        StringBuilder sb = new StringBuilder("(");
        for (long cid : caledandId) {
            sb.append(cid).append(',');
        }
        sb.deleteCharAt(sb.length() - 1);
        sb.append(')');
        return sb.toString();
    }


    @NonNull
    public List<Agenda> toAgendaList(Cursor cursor) {
        List<Agenda> agendas = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                GEvent event = new GEvent();
                event.id = cursor.getLong(PROJECTION_ID_INDEX);
                event.title = cursor.getString(PROJECTION_TITLE_INDEX);
                event.description = cursor.getString(PROJECTION_DESC_INDEX);
                event.location = cursor.getString(PROJECTION_EVENT_LOCATION_INDEX);
                event.allDay = cursor.getInt(PROJECTION_ALL_DAY_INDEX) > 0;
                event.beginTime = cursor.getLong(PROJECTION_EVENT_START_INDEX);
                event.endTime = cursor.getLong(PROJECTION_EVENT_END_INDEX);
                event.timeZone = cursor.getString(PROJECTION_EVNET_TIMEZONE_INDEX);
                event.rrule = cursor.getString(PROJECTION_EVNET_RRULE_INDEX);
                String d = cursor.getString(PROJECTION_EVENT_DURATION_INDDEX);

                long dur = event.endTime - event.beginTime;
                // Repeating events often keep their length in DURATION rather than DTEND. When a
                // duration string is present and the end reads as earlier than the start, the end
                // is rebuilt: begin 1,000,000 with "PT1H" gives 1,000,000 + 3,600,000 = 4,600,000.
                if (d != null && dur < 0) {
                    Duration duration = new Duration();
                    try {
                        duration.parse(d);
                        dur = duration.getMillis();
                        event.endTime = event.beginTime + dur;

                    } catch (DateException e) {
                        e.printStackTrace();
                    }
                }

                Agenda agenda = new Agenda();
                // The agenda id is the event id as text, so instances of the same repeating event
                // share one id here.
                agenda.setId("" + event.id);
                agenda.setEventId(event.id);
                agenda.setBeginTime(event.beginTime);
                agenda.setEndTime(event.endTime);
                agenda.setName(event.title);
                agenda.setAllDay(event.allDay);
                agenda.setDescription(event.description);
                agenda.setLocation(event.location);
                agenda.setRepeatRule(event.rrule);

                agendas.add(agenda);
            }
        }
        return agendas;
    }

    public void addDefaultAccount(Context context) {
        // The result is only logged: 0 means the write permission was missing, -1 means the insert
        // failed.
        long id = createCalendarAccount(context, "Mori", "Mori", CalendarContract.ACCOUNT_TYPE_LOCAL, "Mori");
        Log.d(TAG, "addDefaultAccount:" + id);
    }

    /**
     * A positive eid opens that event for viewing. Otherwise the intent edits on the bare Events
     * URI. The begin and end extras are only added when beginTime is positive, and endTime is
     * passed as given.
     */
    public Intent showEventIntent(long eid, long beginTime, long endTime) {
        Lg.d(TAG, "showEventIntent:id=" + eid + ",start=" + beginTime + ",end=" + endTime);
        Intent intent = new Intent(eid > 0 ? Intent.ACTION_VIEW : Intent.ACTION_EDIT);
        Uri data = CalendarContract.Events.CONTENT_URI;
        if (eid > 0) {
            data = ContentUris.withAppendedId(data, eid);
        }
        intent.setData(data);
        if (beginTime > 0) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime);
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime);
        }
        return intent;
    }

    /**
     * True when some activity on the device can handle inserting a calendar event; a zero flag
     * means no filtering of the matches.
     */
    public static boolean checkCalendarCanOpen(Context context) {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        Uri data = CalendarContract.Events.CONTENT_URI;
        intent.setData(data);
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    /**
     * Plain value holder shared by event rows and instance rows. Instances fill only id, title,
     * begin, end and allDay, so the other fields stay null for them.
     */
    public static class GEvent {
        public long id;
        public String title;
        public String location;
        public boolean allDay;
        public String description;
        public long beginTime;
        public long endTime;
        public String timeZone;
        public String rrule;

        private String instanceId;

        /**
         * 标识一个实例
         */
        public String getInstanceId() {
            // Cached on first call as "id-beginTime", for example id 42 and begin 1000 give
            // "42-1000". Changing id or beginTime afterwards does not update the cached value.
            if (instanceId != null) {
                return instanceId;
            }

            instanceId = id + "-" + beginTime;
            return instanceId;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(super.toString())
                    .append("{id=").append(id)
                    .append(",title=").append(title)
                    .append(",beginTime=").append(new Date(beginTime))
                    .append(",endTime=").append(new Date(endTime))
                    .append(",rrule=").append(rrule)
                    .append("}");
            return sb.toString();
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (o == null) {
                return false;
            }
            if (!(o instanceof GEvent)) {
                return false;
            }

            GEvent e = (GEvent) o;
            // Two events are equal when id and beginTime match, the same pair that forms the
            // instance id, so two instances of one repeating event differ by begin time.
            return e.id == id && e.beginTime == beginTime;
        }
    }

    /**
     * Calendar row as read by queryCalendars. selected is never set there and defaults to false.
     */
    public static class GCalendar {
        public long id;
        public String displayName;
        public String accountName;
        public String ownerAccount;
        public boolean selected;
    }

}
