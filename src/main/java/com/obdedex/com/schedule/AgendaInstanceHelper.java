/*
 * Builds and caches the occurrence times of a schedule entry and edits its recurrence.
 * getAgendaInstance is the entry point: it keeps one AgendaInstance per agenda id in
 * INSTANCE_CACHE, widens the instance's searched window, and fills its dates through
 * getRepeatDates, either by expanding a rule locally or by asking AgendaHelper. toRepeatRule turns
 * the entry's numeric repeat type into an EventRecurrence that the next, previous and expansion
 * helpers all use. splitAgendaAtTime reads an instance's dates to cut one repeating entry into two
 * at an occurrence. updateInstance regenerates the dates when a new window falls outside the
 * cached one.
 */
package com.obdedex.com.schedule;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.Time;

import com.android.calendarcommon2.DateException;
import com.android.calendarcommon2.EventRecurrence;
import com.android.calendarcommon2.RecurrenceProcessor;
import com.android.calendarcommon2.RecurrenceSet;
import com.obdedex.com.AppState;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.schedule.calendar.AgendaHelper;
import com.obdedex.com.util.Logger;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeSet;

@Deprecated
public class AgendaInstanceHelper {

    /**
     * 86,400 seconds; MILLIS_PER_DAY is 86,400,000 and is used to round all-day durations up to
     * whole days.
     */
    public static final int SECONDS_PER_DAY = 24 * 3600;
    public static final int MILLIS_PER_DAY = SECONDS_PER_DAY * 1000;
    private static final String TAG = "AgendaInstanceHelper";

    /**
     * Keyed by agenda id. getAgendaInstance reads and writes it only while holding its lock and
     * only when searchEnd is positive, so open-ended requests always build a fresh instance that
     * is not cached.
     */
    final static Map<String, AgendaInstance> INSTANCE_CACHE = new HashMap<>();

    /**
     * 生成日程的实例
     */
    @Nullable
    public synchronized static AgendaInstance getAgendaInstance(Agenda agenda, long searchStart, long searchEnd) {

        DensityUtil.startTiming();

        synchronized (INSTANCE_CACHE) {

            AgendaInstance instance = null;

            if (searchEnd > 0) {
                // 检查缓存
                instance = INSTANCE_CACHE.get(agenda.getId());
            }

            if (instance == null) {
                instance = new AgendaInstance();
                if (searchEnd > 0) {
                    INSTANCE_CACHE.put(agenda.getId(), instance);
                }
            } else {
                // A cached instance is returned unchanged only if its window already covers the
                // request. Otherwise the same cached object is widened and recomputed in place, so
                // every holder of it sees the new dates.
                if (instance.start <= searchStart && instance.stop >= searchEnd && searchEnd > 0) {
                    return instance;
                }
            }

            // A start of 0 marks a fresh instance, so the first request sets the start and later
            // requests only extend it backwards: a cached start of 1000 and a request from 800
            // give 800.
            if (instance.start == 0) {
                instance.start = searchStart;
            } else {
                instance.start = Math.min(searchStart, instance.start);
            }

            // A non-positive searchEnd is stored as the stop, which makes getRepeatDates expand
            // the rule locally instead of querying AgendaHelper.
            if (searchEnd > 0) {
                instance.stop = Math.max(instance.stop, searchEnd);
            } else {
                instance.stop = searchEnd;
            }

            instance.agenda = agenda;

            instance.duration = agenda.getEndTime() - agenda.getBeginTime();
            // All-day durations are rounded up to whole days. A 36-hour span (129,600,000 ms)
            // leaves a remainder, so days becomes 2 and the duration becomes 172,800,000 ms.
            if (agenda.isAllDay()) {
                long days = instance.duration / MILLIS_PER_DAY;
                if (instance.duration % MILLIS_PER_DAY > 0) {
                    days += 1;
                }
                instance.duration = days * MILLIS_PER_DAY;
            }

            // A non-empty rule string marks the entry as repeating even when its repeat type is 0.
            if (agenda.getRepeatType() > 0
                    || (!TextUtils.isEmpty(agenda.getRepeatRule()))) {
                // 重复日程
                instance.repeat = true;

                instance.dates = getRepeatDates(instance, instance.start, instance.stop);

            } else {
                // 不重复的
                instance.repeat = false;
                instance.dates = new long[]{agenda.getBeginTime()};
            }

            DensityUtil.endTiming("AgendaInstanceHelper.generateInstance=" + instance);

            return instance;
        }
    }

    /**
     * 获取当前时间之后下一次重复的时间
     */
    public static long getNextRepeatTime(BaseScheduleModel agenda, long currentTime) {

        Time repeatTime = new Time();
        repeatTime.set(currentTime);

        // Steps one interval forward from currentTime itself, not from the entry's begin time. A
        // -1 from advanceTime never exceeds a positive until time, so it is returned as is.
        long time = advanceTime(repeatTime, toRepeatRule(agenda, null));

        // 超过最后一次重复
        if (time > agenda.getRepeatUntil() && agenda.getRepeatUntil() > 0) {
            return -1;
        }

        // Logs the computed time with a stack trace at error level whenever the time is within the
        // limit.
        Logger.error(TAG, "getNextRepeatTime", new Exception("" + time));

        return time;
    }

    /**
     * Returns -1 when rule.interval is 0 or rule.freq is not 4–7. Calendar uses the default time zone and
     * clamps the month end: Jan 31 plus one month gives Feb 28 in a non-leap year.
     */
    private static long advanceTime(Time repeatTime, EventRecurrence rule) {
        if (rule.interval == 0) {
            return -1;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setTimeInMillis(repeatTime.toMillis(false));

        Logger.debug(TAG, "getNextRepeatTime=" + rule + ",start" + repeatTime);
        switch (rule.freq) {
            case EventRecurrence.DAILY:
                calendar.add(Calendar.DAY_OF_MONTH, rule.interval);
                break;
            case EventRecurrence.WEEKLY:
                // For example, an interval of 2 (the two-week type) adds 14 days.
                calendar.add(Calendar.DAY_OF_MONTH, 7 * rule.interval);
                break;
            case EventRecurrence.MONTHLY:
                calendar.add(Calendar.MONTH, rule.interval);
                break;
            case EventRecurrence.YEARLY:
                calendar.add(Calendar.YEAR, rule.interval);
                break;
            default:
                return -1;
        }

        return calendar.getTimeInMillis();
    }

    /**
     * Returns the last element of the expansion, or -1 when it is empty or DateException is thrown.
     */
    private static long getLastRepeatTime(Time repeatTime, EventRecurrence rule) {
        RecurrenceProcessor repeater = new RecurrenceProcessor();
        try {
            RecurrenceSet recurrenceSet = new RecurrenceSet(null, null, null, null);
            recurrenceSet.rrules = new EventRecurrence[]{rule};


            // The same Time serves as both the rule's start and the start of the range, so the
            // expansion begins at that instant.
            long[] dates = repeater.expand(repeatTime, recurrenceSet, repeatTime.toMillis(false), -2);
            if (dates.length > 0) {
                return dates[dates.length - 1];
            }

        } catch (DateException e) {
            e.printStackTrace();
        }


        return -1;
    }

    public static long getPreviousRepeatTime(BaseScheduleModel agenda, long currentTime) {
        Time repeatTime = new Time();
        repeatTime.set(currentTime);

        // Unlike getNextRepeatTime, this method makes no repeatUntil check.
        return rewindTime(repeatTime, toRepeatRule(agenda, null));
    }

    /**
     * Changes the fields of repeatTime, then lets toMillis normalize them. For example, Mar 3
     * minus 7 days gives monthDay -4, which becomes Feb 24 in a non-leap year. Any other rule.freq
     * returns the time unchanged.
     */
    private static long rewindTime(Time repeatTime, EventRecurrence rule) {
        // toRepeatRule sets the interval to 1, or to 2 for the two-week type, so a WEEKLY rule
        // steps back 7 or 14 days.
        int interval = rule.interval;
        switch (rule.freq) {
            case EventRecurrence.DAILY:
                repeatTime.monthDay -= interval;
                break;
            case EventRecurrence.WEEKLY:
                // toMillis ignores weekDay, so step back by days
                repeatTime.monthDay -= 7 * interval;
                break;
            case EventRecurrence.MONTHLY:
                repeatTime.month -= interval;
                break;
            case EventRecurrence.YEARLY:
                repeatTime.year -= interval;
                break;
        }

        return repeatTime.toMillis(false);
    }

    /**
     * A non-positive end expands the rule locally from the agenda's begin time. Otherwise the begin
     * times come from AgendaHelper for [start, end]. If DateException is thrown, the instance's previous
     * dates are returned, which may be null.
     */
    private static long[] getRepeatDates(AgendaInstance instance, long start, long end) {
        if (end <= 0) {
            RecurrenceSet recurrenceSet;
            // An explicit rule string takes precedence over the repeat type. A rule is built from
            // the type and until date only when the string is empty.
            if (!TextUtils.isEmpty(instance.agenda.getRepeatRule())) {
                recurrenceSet = new RecurrenceSet(instance.agenda.getRepeatRule(), null, null, null);
            } else {
                // 生成一个
                recurrenceSet = new RecurrenceSet(null, null, null, null);
                EventRecurrence rule = toRepeatRule(instance.agenda, null);
                recurrenceSet.rrules = new EventRecurrence[]{rule};
            }

            //计算日程列表
            RecurrenceProcessor repeater = new RecurrenceProcessor();

            Time startAt = new Time();
            // The begin time is expanded using UTC fields, so every occurrence keeps the same UTC
            // time of day.
            startAt.timezone = "UTC";
            startAt.set(instance.agenda.getBeginTime());

            // The previous dates are kept here as the result if expansion throws.
            long[] dates = instance.dates;

            try {
                dates = repeater.expand(startAt, recurrenceSet, start, end);
            } catch (DateException e) {
                Logger.error(TAG, "getRepeatDates", e);
            }

            return dates;
        }

        Agenda agenda = instance.agenda;

        AgendaHelper agendaHelper = AgendaHelper.getInstance();
        AppState.getInstance();
        // For a positive end, the entry is looked up by its update time, and the begin times
        // between start and end are returned as AgendaHelper gives them.
        return agendaHelper.queryInstanceBeginTimes(AppState.getAppContext(), agenda.getUpdateTime(), null, start, end);
    }

    /**
     * Repeat types 1–5 map to rule.freq 4, 5, 5, 6, 7. Type 3 also sets rule.interval to 2. Other types
     * leave rule.freq as constructed.
     */
    @NonNull
    private static EventRecurrence toRepeatRule(BaseScheduleModel agenda, TimeZone tz) {
        EventRecurrence rule = new EventRecurrence();

        // Starts at one so that each frequency steps a single unit unless a case overrides it.
        rule.interval = 1; // 重复间隔

        switch (agenda.getRepeatType()) {
            case BaseScheduleModel.REPEAT_TYPE_DAY:
                rule.freq = EventRecurrence.DAILY; // 天
                break;
            case BaseScheduleModel.REPEAT_TYPE_WEEK:
                rule.freq = EventRecurrence.WEEKLY; // 周
                break;
            case BaseScheduleModel.REPEAT_TYPE_2WEEK:
                rule.freq = EventRecurrence.WEEKLY; // 周
                rule.interval = 2; // 重复间隔
                break;
            case BaseScheduleModel.REPEAT_TYPE_MONTH:
                rule.freq = EventRecurrence.MONTHLY; // 月
                break;
            case BaseScheduleModel.REPEAT_TYPE_YEAR:
                rule.freq = EventRecurrence.YEARLY; // 年
                break;
        }

        // The until time is written as an RFC 2445 string. tz is assigned after set, so the fields
        // computed in the default zone are kept and only relabelled; the callers here pass null.
        if (agenda.getRepeatUntil() > 0) {
            Time repeatUntil = new Time();
            repeatUntil.set(agenda.getRepeatUntil());
            if (tz != null) {
                repeatUntil.timezone = tz.getID();
            }
            rule.until = repeatUntil.format2445();
        }

        return rule;
    }

    /**
     * 拆分日程
     *
     * @param splitTime 拆分的时间点
     */
    @Deprecated
    public static Agenda splitAgendaAtTime(AgendaInstance instance, long splitTime) {
        Agenda agenda = instance.agenda;

        // Only repeating instances can be split. Each failed precondition logs and returns null
        // before the agenda is changed.
        if (!instance.repeat) {
            Logger.error(TAG, "splitAgendaAtTime:not a repeat agenda", new Throwable());
            return null;
        }

        // 1.判断范围
        if (splitTime < agenda.getBeginTime()) {
            Logger.error(TAG, "splitAgendaAtTime:split time < agenda.beginTime", new Throwable());
            return null;
        }
        // The split may fall after repeatUntil by up to one duration, because an occurrence that
        // starts at repeatUntil still runs until repeatUntil plus duration.
        if (agenda.getRepeatUntil() > 0
                && agenda.getRepeatUntil() + instance.duration < splitTime) {
            Logger.error(TAG, "splitAgendaAtTime:split time > agenda.repeatUntil+duration", new Throwable());
            return null;
        }

        // When the split time lies outside the cached window, the dates are regenerated from the
        // begin time to repeatUntil. With no until time (0), this takes the local expansion path.
        if (splitTime < instance.start || splitTime >= instance.stop) {
            Logger.info(TAG, "splitAgendaAtTime:splitTime not in agendaInstance range, generate full range instance");
            // 直接调用方法生成一个完整的实例
            instance.start = agenda.getBeginTime();
            instance.stop = agenda.getRepeatUntil();
            instance.dates = getRepeatDates(instance, agenda.getBeginTime(), agenda.getRepeatUntil());
        }

        // 从实例中获取分割的时间
        long[] dates = instance.dates;

        long splitAt = 0;
        long previousTime = splitTime;

        // Finds the first occurrence at or after splitTime. previousTime ends as the occurrence
        // just before it, or as splitTime itself if the first date already qualifies. For example,
        // dates 100, 200 and 300 with splitTime 250 give splitAt 300 and previousTime 200.
        for (long d : dates) {
            if (d >= splitTime) {
                splitAt = d;
                break;
            }
            previousTime = d;
        }

        if (splitAt == 0) {
            // 没有找到分割点
            return null;
        }

        Agenda clone = agenda.clone();
        //3.调整agenda的重复结束时间，生成新的日程
        // 调整当前agenda的重复时间
        clone.setId(ScheduleFormatter.generateId());
        clone.setBeginTime(splitAt);
        clone.setEndTime(splitAt + instance.duration);
        // The original now repeats only up to the last occurrence before the split. The clone has
        // a new id and starts at the split occurrence with the same duration.
        agenda.setRepeatUntil(previousTime);

        return clone;
    }

    public static boolean updateInstance(AgendaInstance instance, long searchStart, long searchEnd) {

        // Dates are regenerated only when the request lies wholly before or after the cached
        // window, and the new window spans both. For example, a cached [100, 200] and a request
        // [300, 400] give [100, 400]. A request that partly overlaps keeps the cached dates.
        if (searchStart > instance.stop || searchEnd < instance.start) {
            long start = Math.min(searchStart, instance.start);
            long end = Math.max(instance.stop, searchEnd);

            instance.dates = getRepeatDates(instance, start, end);

            instance.start = start;
            instance.stop = end;

            Logger.debug(TAG, "updateAgendaInstance");
        }

        return instance.isInRange(searchStart, searchEnd);
    }

    /**
     * Returns the other array when one of them is null. Otherwise returns their union in ascending
     * order without duplicates, so {3, 1} and {1, 2} give {1, 2, 3}.
     */
    private static long[] mergeTimes(long[] dates1, long[] dates2) {
        if (dates1 == null) {
            return dates2;
        }
        if (dates2 == null) {
            return dates1;
        }

        // 使用TreeSet保留唯一的时间点并排序
        TreeSet<Long> set = new TreeSet<>();
        for (long d : dates1) {
            set.add(d);
        }
        for (long d : dates2) {
            set.add(d);
        }
        long[] result = new long[set.size()];
        int i = 0;
        for (long d : set) {
            result[i] = d;
            i++;
        }

        Arrays.sort(result);

        return result;
    }

}
