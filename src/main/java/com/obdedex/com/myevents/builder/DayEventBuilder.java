/*
 * Base for event sources: subclasses build row lists either for a time range or for a key plus
 * ContentValues, and the final wrappers cache each built list. A counter starting at 2 drops each
 * time a new list is stored, and isFresh reports whether nothing has been stored since creation or
 * the last clearCache.
 */
package com.obdedex.com.myevents.builder;

import android.content.ContentValues;

import com.obdedex.com.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class DayEventBuilder {
    private Map<String,List<EventItem>> valuesCache = new HashMap<>();
    private Map<String,List<EventItem>> dayCache = new HashMap<>();
    // build 或者build in day 调用一次，该值减掉1
    private int pendingCount = 2;

    protected DayEventBuilder() {
    }

    /**
     * 构建指定天的事件
     * @param key 当天的开始时间
     */
    public final List<EventItem> buildInDay(EventItem src, long key, long end) {
        // A negative key returns null without caching or counting.
        if (key < 0) {
            Logger.d("DayEventBuilder", "build:start=" + key);
            return null;
        }
        // The cache is keyed by the date and list mode in src, so the month list and the day list
        // of a date each build their own list.
        String cacheKey = src.year + "-" + src.month + "-" + src.day + "-" + src.monthView;
        Logger.log("DayEventBuilder","buildInDay:key=" + cacheKey);
        // The key ignores key and end, so a second call for the same date and list mode returns
        // the first cached list even with other bounds.
        if (dayCache.containsKey(cacheKey)) {
            Logger.log("DayEventBuilder","buildInDay:in cache" + cacheKey);
            return dayCache.get(cacheKey);
        }
        List<EventItem> list = buildEvents(src, key, end);
        // A null result is neither cached nor counted, so the next call builds again.
        if (list == null) {
            return null;
        }
        dayCache.put(cacheKey, list);
        pendingCount--;
        return list;
    }

    public final List<EventItem> buildWithValues(EventItem src, long key, ContentValues values) {
        // The cache key is the text of values.hashCode() followed by key, so the same values and
        // key reuse the stored list.
        String cacheKey = "" + values.hashCode() + key;
        if (valuesCache.containsKey(cacheKey)) {
            return valuesCache.get(cacheKey);
        }
        List<EventItem> list = buildEvents(src, key, values);
        // A null result is stored as an empty list, so unlike buildInDay it is cached and counted.
        if (list == null) {
            list = new ArrayList<EventItem>();
        }
        valuesCache.put(cacheKey, list);
        pendingCount--;
        return list;
    }

    /**
     * 构建指定天的事件
     * @param key 当天的开始时间
     */
    protected abstract List<EventItem> buildEvents(EventItem src, long key, long end);

    protected abstract List<EventItem> buildEvents(EventItem src, long key, ContentValues values);

    /**
     * 查询该天是否有事件
     */
    public abstract boolean hasEvents(long start, long end);

    /**
     * Drops both caches and restores the counter, making isFresh true again.
     */
    public void clearCache() {
        dayCache.clear();
        valuesCache.clear();
        pendingCount = 2;
    }

    protected abstract int getIconRes();

    public abstract int getTitleRes();

    public boolean isFresh() {
        return pendingCount == 2;
    }
}
