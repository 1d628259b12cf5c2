/*
 * AgendaInstance pairs one Agenda with its expanded occurrences, where each entry of dates is an
 * occurrence start lasting duration milliseconds. isInDay turns a timestamp into a local-midnight
 * window and hands it to isInRange. isInRange tests the agenda's own begin and end when repeat is
 * false, and otherwise scans dates for the first overlap. The two collect methods append matching
 * occurrence starts to a caller's list and return how many were added. All fields are public and
 * travel through a Parcel in a fixed order.
 */
package com.obdedex.com.schedule;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdedex.com.util.LogHelper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class AgendaInstance implements Parcelable {
    public Agenda agenda;
    public boolean repeat;
    /**
     * Milliseconds added to each start in dates to get that occurrence's end.
     */
    public long duration;
    /**
     * Occurrence start times in millis; isInRange reads them only when repeat is true, but both
     * collect methods read them whatever repeat is.
     */
    public long[] dates;
    public long start;
    public long stop;

    public AgendaInstance() {
    }

    /**
     * 判断日程是不是落在time所在的那一天内
     */
    public boolean isInDay(long time) {
        // Only this entry point guards against a null agenda; isInRange dereferences agenda
        // directly for non-repeating instances.
        if (agenda == null) {
            LogHelper.Logger.log("AgendaInstance", "inDay: not initialize");
            return false;
        }

        // Truncates to midnight in the default time zone, then adds exactly 86,400,000 ms, so the
        // window is [local midnight, midnight + 24h).
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        time = calendar.getTimeInMillis();

        long end = time + 86400000l;
        return isInRange(time, end);
    }

    /**
     * 判断agenda的某一部分是不是落在这个范围内
     *
     * @param start 范围开始
     * @param end   treat as millis
     */
    public boolean isInRange(long start, long end) {
        // A repeating instance whose dates is null or empty falls through and returns false.
        if (!repeat) {
            // 对于非重复日程直接判断是不是落在这个范围内
            return overlaps(agenda.getBeginTime(), agenda.getEndTime(), start, end);
        } else if (dates != null && dates.length > 0) {
            for (int i = 0; i < dates.length; i++) {
                long dtstart = dates[i];
                // looking for first overlapping range
                if (overlaps(dtstart, dtstart + duration, start, end)) {
                    return true;
                } else {
                    continue;
                }
            }
        }

        return false;
    }

    /**
     * 查找日程在一个时间段内的所有发生的时间段
     */
    public int collectOverlapping(long start, long end, List<Long> clipList) {
        int count = 0;
        long dtstart = 0;
        long dtend = 0;
        if (dates != null) {
            for (int i = 0; i < dates.length; i++) {
                dtstart = dates[i];
                dtend = dtstart + duration;
                if (overlaps(dtstart, dtend, start, end)) {
                    ++count;
                    clipList.add(dtstart);
                } else {
                    continue;
                }
            }
        }

        return count;
    }

    /**
     * Unlike collectOverlapping, this tests only the start instant, against the half-open range
     * [start, end), and ignores duration.
     */
    public int collectDatesInRange(long start, long end, List<Long> dateList) {
        int count = 0;
        if (dates != null) {
            for (int i = 0; i < dates.length; i++) {
                long mills = dates[i];
                if (mills >= start && mills < end) {
                    ++count;
                    dateList.add(mills);
                }
            }
        }
        return count;
    }

    /**
     * The end of the first span is inclusive, so touching spans count: occurrence 0..100 against
     * range 100..200 gives 0 < 200 and 100 >= 100, which is true.
     */
    public static boolean overlaps(long start1, long end1, long start2, long end2) {
        return start1 < end2 && end1 >= start2;
    }

    /**
     * Returns the length of the intersection and writes its bounds when the array has room, or -1
     * when disjoint: 0..100 and 50..200 give bounds [50, 100] and return 50, while touching spans
     * return 0.
     */
    private static long clipOverlap(long start1, long end1, long start2, long end2, long[] bounds) {

        // check assumptions
        if (start1 >= end2) {
            return -1;
        }
        if (end1 < start2) {
            return -1;
        }
        long start = Math.max(start1, start2);
        long end = Math.min(end1, end2);
        if (bounds != null && bounds.length >= 2) {
            bounds[0] = start;
            bounds[1] = end;
        }
        return end - start;
    }

    @Override
    public String toString() {
        String retval = "{\n" +
                "dtstart=" + start +
                "\ndtstop=" + stop +
                "\nagenda=" + agenda +
                "\n;isRepeat=" + repeat +
                "\n;duration=" + duration +
                "\n;dates=" + Arrays.toString(dates) +
                "\n}";
        return retval;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads in this same order; adding a field means changing both
        // places together.
        dest.writeParcelable(this.agenda, flags);
        dest.writeByte(repeat ? (byte) 1 : (byte) 0);
        dest.writeLong(this.duration);
        dest.writeLongArray(this.dates);
        dest.writeLong(this.start);
        dest.writeLong(this.stop);
    }

    protected AgendaInstance(Parcel in) {
        // Agenda's class loader is needed to unparcel the nested Agenda; a null agenda written
        // above comes back as null.
        this.agenda = in.readParcelable(Agenda.class.getClassLoader());
        this.repeat = in.readByte() != 0;
        this.duration = in.readLong();
        this.dates = in.createLongArray();
        this.start = in.readLong();
        this.stop = in.readLong();
    }

    public static final Parcelable.Creator<AgendaInstance> CREATOR = new Parcelable.Creator<AgendaInstance>() {
        @Override
        public AgendaInstance createFromParcel(Parcel source) {
            return new AgendaInstance(source);
        }

        @Override
        public AgendaInstance[] newArray(int size) {
            return new AgendaInstance[size];
        }
    };
}
