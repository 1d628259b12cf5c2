/*
 * Base for per-type timeline builders; caches what subclasses build so that each day list or
 * recent list is produced once until clearCache. buildInDay and getRecentList are the final entry
 * points. They call buildEvents and buildRecent only on a cache miss and return the cached list
 * object itself. mCacheFlag counts down from 2 with each new entry, so isInvalidate reports
 * whether nothing has been cached since creation or the last clear.
 */
package com.obdedex.com.myevents.mgr;

import android.content.ContentValues;

import com.obdedex.com.util.log.Lg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 日子数据生成器
 */
public abstract class DayEventBuilder {

    /**
     * Recent lists are keyed by params hash plus start. Day lists are keyed by year-month-day and list mode.
     */
    private Map<String, List<DayEvent>> mRecentCache = new HashMap<>();

    private Map<String, List<DayEvent>> mCache = new HashMap<>();

    private int mCacheFlag = 0x2;

    protected DayEventBuilder() {
    }

    public final List<DayEvent> buildInDay(DayEvent label, long start,long end) {
        // A negative start is logged and returns null without touching the cache.
        if (start < 0) {
            Lg.e("DayEventBuilder","build:start=" + start);
            return null;
        }
        List<DayEvent> list = null;
        // The key includes the list mode, so the month list and the day list of a date each build
        // their own list.
        String key = label.year + "-" + label.month + "-" + label.monthDay + "-" + label.inMonthList;
        Lg.d("DayEventBuilder","buildInDay:key=" + key);
        if (mCache.containsKey(key)) {
            Lg.d("DayEventBuilder","buildInDay:in cache" + key);
            list = mCache.get(key);
        } else {
            list = buildEvents(label, start,end);
            // A null build result is not cached, so the next call rebuilds; any other result, even
            // an empty one, is stored.
            if (list != null) {
                mCache.put(key, list);
                mCacheFlag --;
            }
        }

        return list;
    }

    /**
     * 获取最近的列表
     * @param label
     * @param params
     * @return
     */
    public final List<DayEvent> getRecentList(DayEvent label, long start,ContentValues params) {
        List<DayEvent> list = null;
        String key = "" + params.hashCode() + start;
        if (mRecentCache.containsKey(key)) {
            list = mRecentCache.get(key);
        } else {
            list = buildRecent(label,start, params);
            // A null build result is replaced by an empty list and cached, unlike in buildInDay.
            if (list == null) {
                list = new ArrayList<>();
            }
            mRecentCache.put(key, list);

            mCacheFlag --;
        }
        return list;
    }

    public void clearCache() {
        mCache.clear();
        mRecentCache.clear();
        mCacheFlag = 0x2;
    }

    public boolean isInvalidate() {
        return mCacheFlag == 0x2;
    }

    protected abstract List<DayEvent> buildEvents(DayEvent label, long start, long end);

    protected abstract List<DayEvent> buildRecent(DayEvent label, long start, ContentValues params);

    protected abstract int getIconRes();

    public abstract int getNameRes();

    public abstract boolean hasEvent(long start, long end);
}
