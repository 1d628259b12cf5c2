/*
 * Turns calendar event instances from the user's selected calendars into timeline rows and answers
 * whether a time range has any instances. Calendar ids come from a comma-separated preference, and
 * a null array is passed on when that preference is empty. Range building returns an empty list
 * unless the schedule tab is in the visible tab list, then keeps different instances for month and
 * day lists. Each kept instance becomes a copy of the caller's template item with agenda layout
 * and content.
 */
package com.obdedex.com.myevents.builder;

import android.content.ContentValues;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.schedule.ScheduleFormatter;
import com.obdedex.com.schedule.calendar.AgendaHelper;
import com.obdedex.com.schedule.calendar.AgendaHelper.EventInstance;
import com.obdedex.com.util.PrefsUtil;
import com.obdedex.com.util.Logger;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 日历中的日程
 *
 */
public class AgendaEventBuilder extends DayEventBuilder {
    private static final String TAG = "AgendaEventBuilder";

    /**
     * Orders items by content.eventTime ascending, e.g. 1000 against 3000 gives a negative result
     * so the earlier item comes first; any pair where either item lacks content compares as equal.
     */
    private final Comparator<EventItem> comparator = new Comparator<EventItem>() {
        @Override
        public int compare(EventItem lhs, EventItem rhs) {
            return compareByTime(lhs, rhs);
        }

        public int compareByTime(EventItem lhs, EventItem rhs) {
            if (lhs.content != null && rhs.content != null) {
                return (int) (lhs.content.eventTime - rhs.content.eventTime);
            } else {
                return 0;
            }
        }
    };

    @Override
    protected List<EventItem> buildEvents(EventItem src,long start, long end) {
        List<EventItem> result = new ArrayList<EventItem>();
        Context context = AppState.getInstance().getAppContext();
        if (!BookTabs.hasScheduleTab(context)) {
            return result;
        }
        long[] selectCalendars = getSelectedCalendarIds(context);
        // The query bounds are narrowed by one on each side, and the loop below still filters each
        // returned instance against the unnarrowed start and end.
        EventInstance[] list = AgendaHelper.getInstance().queryInstances(context, 0, selectCalendars, start + 1, end - 1, -1);
        if (list != null) {
            for (EventInstance instance : list) {
                if (instance == null) {
                    continue;
                }
                if (src.monthView) {
                    // Month lists keep only instances that begin inside [start, end), so an
                    // instance from 23:00 the previous day to 01:00 is dropped here even though it
                    // runs into this day.
                    if (instance.beginTime < start || instance.beginTime >= end) {
                        Logger.log(TAG, "buildEvents: filtered in month list::" + instance);
                        continue;
                    }
                } else {
                    // Day lists keep any instance that overlaps [start, end); the 23:00 to 01:00
                    // instance above is kept, while one ending exactly at start or beginning
                    // exactly at end is dropped.
                    if (instance.endTime <= start || instance.beginTime >= end) {
                        Logger.log(TAG, "buildEvents: filtered in day list::" + instance);
                        continue;
                    }
                }
                result.add(toEventItem(src, instance));
            }
        }
        return result;
    }

    /**
     * Returns null for a missing or empty preference; otherwise one slot per comma-separated part,
     * where empty or non-numeric parts leave 0, so "3,,x,7" gives [3, 0, 0, 7].
     */
    public static long[] getSelectedCalendarIds(Context context) {
        String ids = PrefsUtil.getStringPref(context, "schedule_selected_calendars","");
        if(TextUtils.isEmpty(ids)) {
            return null;
        }
        String[] idsString = ids.split(",");
        long[] selectCalendars = null;
        // String.split drops trailing empty parts, so a value of only commas yields no parts and
        // the method returns null.
        if (idsString.length > 0) {
            selectCalendars = new long[idsString.length];
            for (int i= 0; i < idsString.length; i++) {
                String id = idsString[i];
                if (!TextUtils.isEmpty(id)) {
                    try {
                        selectCalendars[i] = Long.parseLong(id);
                    } catch (NumberFormatException e) {
                    }
                }
            }
        }
        return selectCalendars;
    }

    @NonNull
    private EventItem toEventItem(EventItem src, EventInstance instance) {
        EventItem item = new EventItem(src);
        item.layoutRes = R.layout.view_timeline_agenda_item;
        item.type = EventItem.EventType.AGENDA;
        EventItem.EventContent content = new EventItem.EventContent();
        content.data = instance;
        content.eventTime = instance.beginTime;
        content.title = instance.title;
        content.subTitle = ScheduleFormatter.formatTimeRange(instance.beginTime, instance.endTime, instance.allDay, AppState.getInstance().getAppContext());
        item.content = content;
        return item;
    }

    @Override
    public List<EventItem> buildEvents(EventItem src, long key, ContentValues values) {
        List<EventItem> result = new ArrayList<EventItem>();
        Context context = AppState.getInstance().getAppContext();
        long[] selectCalendars = getSelectedCalendarIds(context);
        List<EventInstance> list = AgendaHelper.getInstance().queryRecentInstances(context, selectCalendars, key);
        if (list != null) {
            for (EventInstance instance : list) {
                if(instance == null) {
                    continue;
                }
                result.add(toEventItem(src, instance));
            }
        }
        return result;
    }

    @Override
    public boolean hasEvents(long start, long end) {
        AgendaHelper helper = AgendaHelper.getInstance();
        Context context = AppState.getInstance().getAppContext();
        long[] selectCalendars = getSelectedCalendarIds(AppState.getInstance().getAppContext());
        long[] beginTimes = helper.queryInstanceBeginTimes(context, 0, selectCalendars, start + 1, end - 1);
        if (beginTimes != null && beginTimes.length > 0) {
            return true;
        }
        return false;
    }

    @Override
    protected int getIconRes() {
        return R.drawable.ic_timeline_agenda;
    }

    @Override
    public int getTitleRes() {
        return R.string.text_agenda;
    }

}
