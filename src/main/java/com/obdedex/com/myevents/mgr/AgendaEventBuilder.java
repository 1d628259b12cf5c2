/*
 * Builds timeline DayEvent rows from device calendar instances, using the calendars chosen in
 * preferences and querying them through AgendaHelper. buildEvents serves a single day or month
 * cell and returns nothing while the schedule tab is hidden. buildRecent lists instances from a
 * start time without that check, and hasEvent only tests whether any instance exists. Each
 * instance becomes an AGENDA row through getDayEvent, which copies the label's date fields and
 * fills in the title, the formatted time text and the begin time.
 */
package com.obdedex.com.myevents.mgr;

import android.content.ContentValues;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.schedule.ScheduleUtil;
import com.obdedex.com.schedule.gcalendar.AgendaHelper;
import com.obdedex.com.util.PrefrenceUtil;
import com.obdedex.com.util.log.Lg;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class AgendaEventBuilder extends DayEventBuilder {
    private static final String TAG = "AgendaEventBuilder";

    /**
     * Orders rows by item begin time; a row without an item compares as equal to any other row.
     */
    private final Comparator<DayEvent> mEventTimeComparator = new Comparator<DayEvent>() {
        @Override
        public int compare(DayEvent lhs, DayEvent rhs) {
            if (lhs.item != null && rhs.item != null) {
                return (int) (lhs.item.eventTime - rhs.item.eventTime);
            }
            return 0;
        }
    };

    @Override
    protected List<DayEvent> buildEvents(DayEvent label, long start, long end) {
        List<DayEvent> outEvents = new ArrayList<>();
        Context context = AppState.getContext();
        // When the schedule tab is not among the visible tabs, the result is an empty list rather
        // than null, so DayEventBuilder still caches it.
        if (EventFeatureManager.isScheduleVisible(context)) {
            long[] calIds = getCalendarIds(context);
            // 获取所有日程
            AgendaHelper.GEvent[] events = AgendaHelper.getInstance()
                    .queryEventInstance(context, 0, calIds, start + 1, end - 1, -1);
            if (events != null) {
                for (AgendaHelper.GEvent g : events) {
                    if (g == null) {
                        continue;
                    }
                    // Month lists keep only instances that begin inside [start, end), so a
                    // multi-day instance shows once, on its first day. Day lists keep any instance
                    // that overlaps the range, so it appears on every day it spans.
                    if (label.inMonthList) {
                        if (g.beginTime < start || g.beginTime >= end) {
                            Lg.d(TAG, "buildEvents: filtered in month list::" + g);
                            continue;
                        }
                    } else {
                        if (g.endTime <= start || g.beginTime >= end) {
                            Lg.d(TAG, "buildEvents: filtered in day list::" + g);
                            continue;
                        }
                    }
                    DayEvent event = getDayEvent(label, g);
                    outEvents.add(event);
                }
            }
        }
        return outEvents;
    }

    public static long[] getCalendarIds(Context context) {
        // 获取用户选中的日历
        long[] calIds = null;
        // The preference holds comma-separated calendar ids. An empty value returns null, and that
        // null is passed straight to the AgendaHelper queries.
        String value = PrefrenceUtil.getValue(context, "schedule_selected_calendars", "");
        if (!TextUtils.isEmpty(value)) {
            // String.split drops trailing empty pieces, so "3,7," gives two ids. "3,,7" gives {3,
            // 0, 7}, because an empty or non-numeric piece leaves its slot at 0.
            String[] split = value.split(",");
            if (split.length > 0) {
                calIds = new long[split.length];
                for (int i = 0; i < split.length; i++) {
                    String string = split[i];
                    if (!TextUtils.isEmpty(string)) {
                        try {
                            calIds[i] = Long.parseLong(string);
                        } catch (NumberFormatException e) {
                        }
                    }
                }
            }
        }
        return calIds;
    }

    @NonNull
    private DayEvent getDayEvent(DayEvent label, AgendaHelper.GEvent g) {
        // The copy carries the label's date and list mode; resId, uiType and item are then set for
        // the agenda row layout.
        DayEvent event = new DayEvent(label);
        event.resId = R.layout.view_timeline_agenda_item;
        event.uiType = DayEvent.Type.AGENDA;
        DayEvent.Item item = new DayEvent.Item();
        item.origData = g;

        // The begin time is the value mEventTimeComparator sorts on.
        item.eventTime = g.beginTime;

        // 日程的标题
        item.title = g.title;

        item.subTitle = ScheduleUtil.getAgendaDateTime(g.beginTime, g.endTime, g.allDay, AppState.getContext());

        event.item = item;
        return event;
    }

    @Override
    protected int getIconRes() {
        return R.drawable.ic_timeline_agenda;
    }

    /**
     * Unlike buildEvents, no visible-tab check and no range filter apply; every non-null instance
     * returned for the start time becomes a row.
     */
    @Override
    public List<DayEvent> buildRecent(DayEvent label, long start, ContentValues params) {
        List<DayEvent> outEvents = new ArrayList<>();
        Context context = AppState.getContext();
        long[] calIds = getCalendarIds(context);

        // 获取所有日程
        List<AgendaHelper.GEvent> events = AgendaHelper.getInstance().queryRecentInstances(context,
                calIds,
                start);

        if (events != null) {
            for (AgendaHelper.GEvent g : events) {
                if (g == null) {
                    continue;
                }
                DayEvent event = getDayEvent(label, g);
                outEvents.add(event);
            }
        }

        return outEvents;
    }

    @Override
    public boolean hasEvent(long start, long end) {
        // Uses the same narrowed range as buildEvents but skips the visibility check; returns true
        // when at least one instance id comes back.
        long[] ids = AgendaHelper.getInstance().queryInstance(AppState.getContext(), 0, getCalendarIds(AppState.getContext()), start + 1, end - 1);
        return ids != null && ids.length > 0;
    }

    @Override
    public int getNameRes() {
        return R.string.text_agenda;
    }
}
