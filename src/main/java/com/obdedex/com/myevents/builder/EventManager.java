package com.obdedex.com.myevents.builder;

import android.content.ContentValues;
import android.content.Context;
import android.support.v4.util.LruCache;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.cloudsync.CloudSyncManager;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.schedule.calendar.AgendaHelper;
import com.obdedex.com.schedule.calendar.CalendarChangeObserver;
import com.obdedex.com.util.Logger;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.SystemUtils;
import com.obdedex.com.util.ToastUtil;

import rx.Subscriber;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * 事件管理器
 */
public class EventManager {
    public static final String TAG = "EventManager";
    /**
     * Fixed action code taken once from EventMessage's counter when the class loads; postEvent
     * broadcasts a bare message with this action ahead of every refresh message.
     */
    public static final int uniqueId = EventMessage.nextId();
    private static EventManager INSTANCE;

    /**
     * Wraps the changed project in an ACTION_REFRESH message typed OBDEDEX, so routing it through
     * postEvent clears the project builder's cache along with the shared caches.
     */
    private final ProjectService.ProjectCallback projectListener = new ProjectService.ProjectCallback() {
        @Override
        public void onChanged(ProjectModel p) {
            EventMessage msg = EventMessage.obtain(EventMessage.ACTION_REFRESH);
            msg.data = p;
            msg.type = EventItem.EventType.OBDEDEX;
            postEvent(msg);
        }
    };

    /**
     * 类型来源实现
     */
    private Map<EventItem.EventType, DayEventBuilder> sourcesByType;
    /**
     * Posts an AGENDA refresh through the singleton, which clears the agenda builder's cache and
     * the shared caches, then calls StatUtil.endEvent with a fixed label.
     */
    private CalendarChangeObserver calendarListener = new CalendarChangeObserver() {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            EventMessage msg = EventMessage.obtain();
            msg.action = EventMessage.ACTION_REFRESH;
            msg.type = EventItem.EventType.AGENDA;
            EventManager.getInstance().postEvent(msg);
            StatUtil.endEvent(" EVENT_ACTIVE_CREATCALENDAR");
        }
    };
    private final Context context;
    private EventBus eventBus;
    /**
     * Per-day color arrays keyed by year-month-day, holding at most 180 days; emptied lazily by
     * getDayColors when cacheStale is set.
     */
    private final LruCache<String, int[]> dayColorCache = new LruCache<String, int[]>(180);
    /**
     * Results of getEventsInMonth keyed by year, month and version; cleared as a whole on every
     * refresh.
     */
    private final Map<String, List<EventItem>> monthCache = new HashMap<>();
    /**
     * Starts true so the first getDayColors call evicts; set again by refreshTypes and by refresh
     * messages in postEvent.
     */
    private boolean cacheStale = true;
    /**
     * Tasks held for runNextPending; because this is a Stack, the most recently enqueued task runs
     * first.
     */
    private Stack<Runnable> pendingTasks = new Stack<Runnable>();

    private EventManager() {
        context = AppState.getInstance().getAppContext();
        eventBus = EventBus.builder().build();
        sourcesByType = new HashMap<EventItem.EventType, DayEventBuilder>();
        // Checked here only to report devices that cannot insert calendar events;
        // getScheduleEvents checks again on each call.
        final boolean canInsertCalendarEvent = AgendaHelper.canInsertEvent(context);
        if (!canInsertCalendarEvent) {
            StatUtil.trackEvent(null, "EVENT_CANT_OPEN_CALENDAR", "model", SystemUtils.getDeviceModel());
        }
        // Every type lookup in this class goes through this map, so the query methods skip any
        // type without an entry.
        sourcesByType.put(EventItem.EventType.AGENDA, new AgendaEventBuilder());
        sourcesByType.put(EventItem.EventType.TODO, new TodoEventSource());
        sourcesByType.put(EventItem.EventType.OBDEDEX, new ObdedexEventSource());

        // 收章作品数据变化
        ApiManager.getLocalService().setCallback(projectListener);
        // Bulk project changes arrive as ACTION_REFRESH_ALL; postEvent handles it exactly like
        // ACTION_REFRESH.
        ApiManager.getLocalService().setListener(new ProjectService.ProjectConsumer() {
            @Override
            public void accept(ProjectModel project) {
                EventMessage msg = EventMessage.obtain(EventMessage.ACTION_REFRESH_ALL);
                msg.data = project;
                msg.type = EventItem.EventType.OBDEDEX;
                postEvent(msg);
            }
        });
        // 登录状态变化
        ApiManager.getUserSession().addListener(new Runnable() {
            @Override
            public void run() {
                // Only a logout triggers the reset: every type's builder cache and both shared
                // caches are cleared, and the local project service is marked dirty.
                if (!ApiManager.getUserSession().isLoggedIn()) {
                    refreshTypes(EventItem.ALL_TYPES);
                    ApiManager.getLocalService().markDirty();
                }
            }
        });

        CloudSyncManager.getInstance().addPullCompleteAction(new Runnable() {
            @Override
            public void run() {
                EventMessage msg = EventMessage.obtain();
                msg.action = EventMessage.ACTION_REFRESH;
                msg.type = EventItem.EventType.TODO;
                EventManager.getInstance().postEvent(msg);
            }
        });
    }

    /**
     * Invalidates both shared caches and clears the cache of each listed builder, ignoring unknown
     * types. Unlike postEvent, it posts nothing, so subscribers receive no message.
     */
    public synchronized void refreshTypes(EventItem.EventType... types) {
        cacheStale = true;
        monthCache.clear();
        for (EventItem.EventType type : types) {
            DayEventBuilder source = sourcesByType.get(type);
            if (source != null) {
                source.clearCache();
            }
        }
    }

    /**
     * Creates the single instance lazily under lock; that first call runs the constructor and so
     * registers all listeners.
     */
    public static synchronized EventManager getInstance() {
        if (INSTANCE == null) {
            synchronized (EventManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new EventManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * The type must have a registered builder; otherwise the map lookup returns null and this call
     * throws.
     */
    private int getTitleRes(EventItem.EventType type) {
        return sourcesByType.get(type).getTitleRes();
    }

    /**
     * Returns one color per type that has events on the day, in the order of
     * BookTabs.getTabTypes(), or an empty array. Results are memoised per day: year y, month m,
     * day d is stored under the key "y-m-d".
     */
    public int[] getDayColors(int year, int month, int day) {
        synchronized (dayColorCache) {
            // Eviction happens here: refresh paths only set the flag, and the next read empties
            // the whole cache under this lock.
            if (cacheStale) {
                dayColorCache.evictAll();
                cacheStale = false;
            }
            final String key = year + "-" + month + "-" + day;
            int[] colors = dayColorCache.get(key);
            if (colors != null) {
                return colors;
            }
            // clear() drops the current time of day, so set() yields local midnight of the
            // requested day; month is zero-based as in Calendar.
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(year, month, day);
            colors = buildColorsForDay(c, BookTabs.getTabTypes());
            dayColorCache.put(key, colors);
            return colors;
        }
    }

    /**
     * 获取某一天的事件
     */
    public List<EventItem> getEventsInDay(int year, int month, int day, EventItem.EventType[] forTypes, boolean monthView) {
        // The range runs from local midnight of the day to exactly one DAY_IN_MILLIS later.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day);
        long rangeStart = c.getTimeInMillis();
        long rangeEnd = rangeStart + DateUtils.DAY_IN_MILLIS;
        Logger.debug(TAG, "getEventsInDay:rangeStart=" + new Date(rangeStart));
        List<EventItem> resultItems = new ArrayList<EventItem>();
        EventItem.EventType[] types = forTypes;
        // A null forTypes means all types.
        if (types == null) {
            types = EventItem.ALL_TYPES;
        }
        for (EventItem.EventType type : types) {
            DayEventBuilder source = sourcesByType.get(type);
            if (source == null) {
                continue;
            }
            // One header is built per type and handed to the builder. It is added to the result
            // only when the builder returned at least one item, so a type with no items adds
            // nothing.
            EventItem dayHeader = new EventItem();
            dayHeader.month = month;
            dayHeader.year = year;
            dayHeader.day = day;
            dayHeader.type = EventItem.EventType.HEADER;
            dayHeader.kind = type;
            dayHeader.typeName = source.getTitleRes();
            dayHeader.monthView = monthView;
            List<EventItem> items = source.buildInDay(dayHeader, rangeStart, rangeEnd);
            // Overwrites any layoutRes set during buildInDay with the builder's icon.
            dayHeader.layoutRes = source.getIconRes();
            if (items != null && items.size() > 0) {
                resultItems.add(dayHeader);
                // Positions are marked on this type's items alone, so each type's group gets its
                // own first and last item.
                markItemPositions(items);
                resultItems.addAll(items);
            }
        }
        return resultItems;
    }

    public List<EventItem> getScheduleEvents(long cateId, boolean addTodoEditor, Subscriber<? super List<EventItem>> sub) {
        EventItem.EventType[] types = new EventItem.EventType[]{
                EventItem.EventType.TODO,
                EventItem.EventType.AGENDA
        };

        List<EventItem> items = new ArrayList<>();
        Time now = new Time();
        now.setToNow();
        // Zeroing the time fields makes rangeStart today's local midnight.
        now.second = now.minute = now.hour = 0;
        ContentValues values = new ContentValues();
        // Carries cateId to each builder's buildWithValues.
        values.put("cateId", cateId);

        long rangeStart = now.toMillis(true);
        final boolean canInsertCalendarEvent = AgendaHelper.canInsertEvent(context);
        for (EventItem.EventType type : types) {
            // AGENDA is last in the list, so breaking here only drops the agenda group when
            // calendar events cannot be inserted.
            if (type == EventItem.EventType.AGENDA && !canInsertCalendarEvent) {
                // 不能加载日历
                break;
            }
            DayEventBuilder source = sourcesByType.get(type);
            if (source != null) {
                EventItem header = new EventItem();
                header.type = EventItem.EventType.HEADER;
                header.kind = type;
                header.typeName = getTitleRes(type);
                header.layoutRes = source.getIconRes();
                items.add(header);
                List<EventItem> subItems = new ArrayList<EventItem>();
                List<EventItem> dayItems = source.buildWithValues(header, rangeStart, values);
                if (dayItems != null) {
                    subItems.addAll(dayItems);
                }
                if (type == EventItem.EventType.TODO && addTodoEditor) {
                    EventItem editor = new EventItem();
                    editor.type = EventItem.EventType.INPUT;
                    editor.kind = EventItem.EventType.TODO;
                    editor.layoutRes = R.layout.view_todo_inline_editor;
                    editor.content = new EventItem.EventContent();
                    subItems.add(0, editor);
                    Logger.debug(TAG, "getScheduleEvents: add todo editor");
                }
                markItemPositions(subItems);
                items.addAll(subItems);
            }
            // Checked after each group, so a cancelled request stops early and returns null
            // instead of a partial list.
            if (sub != null && sub.isUnsubscribed()) {
                return null;
            }

        }
        return items;
    }

    /**
     * 设置item分组位置
     * 参考 EventItem.EventContent.position
     */
    public static void markItemPositions(List<EventItem> items) {
        // Position codes: 3 marks a lone item, 1 the first and 2 the last, while middle items keep
        // their current value. Three items get 1, unchanged, 2; an empty list is left alone. Each
        // item's content must be non-null.
        if (items.size() == 1) {
            items.get(0).content.position = 3;
        } else if (items.size() == 2) {
            items.get(0).content.position = 1;
            items.get(1).content.position = 2;
        } else if (items.size() > 0) {
            items.get(0).content.position = 1;
            items.get(items.size() - 1).content.position = 2;
        }
    }

    /**
     * 获取某一月所有事件
     *
     * @param version  版本，用于缓存
     */
    public List<EventItem> getEventsInMonth(int year, int month, EventItem.EventType[] forTypes, Subscriber<? super List<EventItem>> sub, int version) {
        Calendar c = Calendar.getInstance();
        // The version is part of the key, so a new version misses the cache without clearing older
        // entries. A hit returns the stored list instance itself.
        String key = year + "-" + month + ":" + version;
        Logger.debug(TAG, "getEventsInMonth: key:" + key);
        if (monthCache.containsKey(key)) {
            Logger.debug(TAG, "getEventsInMonth: in cache:" + key);
            return monthCache.get(key);
        }
        Time now = new Time();
        now.setToNow();
        c.clear();
        c.set(year, month, 1);
        List<EventItem> monthItems = new ArrayList<EventItem>();
        // The day count of the month drives the per-day loop, for example 29 for a leap-year
        // February.
        int days = c.getActualMaximum(Calendar.DATE);
        EventItem.EventType[] types = forTypes;
        if (types == null) {
            types = EventItem.ALL_TYPES;
        }
        for (int i = 1; i <= days; i++) {
            List<EventItem> events = getEventsInDay(year, month, i, types, true);
            if (events != null && events.size() > 0) {
                monthItems.addAll(events);
            } else {
                // Today with no events still gets a header with the empty-today icon plus an EMPTY
                // placeholder item.
                if (now.year == year && now.monthDay == i && now.month == month) {
                    EventItem dayHeader = new EventItem();
                    dayHeader.month = month;
                    dayHeader.year = year;
                    dayHeader.day = i;
                    dayHeader.type = EventItem.EventType.HEADER;
                    dayHeader.layoutRes = R.drawable.ic_timeline_empty_today;
                    monthItems.add(dayHeader);
                    EventItem emptyItem = new EventItem(dayHeader);
                    emptyItem.type = EventItem.EventType.EMPTY;
                    emptyItem.layoutRes = R.layout.view_event_empty;
                    monthItems.add(emptyItem);
                }
            }
            // A cancelled run returns the partial list without caching it. Otherwise, on each even
            // day that had events, the growing list is pushed to the subscriber, always as the
            // same list instance.
            if (sub != null) {
                if (sub.isUnsubscribed()) {
                    return monthItems;
                } else if (i % 2 == 0 && events.size() > 0) {
                    sub.onNext(monthItems);// 2天更新一次
                }
            }
        }
        // Only months that ran to the last day are cached.
        monthCache.put(key, monthItems);
        return monthItems;
    }

    /**
     * Colors are ARGB values per event type for day markers; types without a case map to 0.
     */
    private static int getColorForType(EventItem.EventType type) {
        int color;
        switch (type) {
            case AGENDA:
                color = 0xFFE2C8D5;
                break;
            case TODO:
                color = 0xFFFFC46A;
                break;
            case OBDEDEX:
                color = 0xFFffffff;
                break;
            default:
                color = 0;
        }
        return color;
    }

    /**
     * Collects the color of each type whose builder reports events in the day's range, in the
     * given type order. The work is bracketed by DensityUtil trace calls labelled
     * buildEventColorInDay.
     */
    private int[] buildColorsForDay(Calendar c, EventItem.EventType[] types) {
        DensityUtil.beginTrace();
        long rangeStart = c.getTimeInMillis();
        long rangeEnd = rangeStart + DateUtils.DAY_IN_MILLIS;
        List<Integer> colors = new ArrayList<>();
        int[] ret;
        for (EventItem.EventType type : types) {
            DayEventBuilder source = sourcesByType.get(type);
            if (source != null && source.hasEvents(rangeStart, rangeEnd)) {
                colors.add(getColorForType(type));
            }
        }
        if (colors.size() > 0) {
            ret = new int[colors.size()];
            for (int i = 0; i < colors.size(); i++) {
                ret[i] = colors.get(i);
            }
        } else {
            ret = new int[0];
        }
        DensityUtil.endTrace("buildEventColorInDay");
        return ret;
    }

    public void register(Object obj) {
        // EventBus rejects a second registration of the same object, so this check lets callers
        // call register repeatedly.
        if (!eventBus.isRegistered(obj)) {
            eventBus.register(obj);
        }
    }

    public void unregister(Object obj) {
        eventBus.unregister(obj);
    }

    /**
     * Refresh actions first invalidate both shared caches, post a bare uniqueId message and clear
     * the builder cache for msg.type, logging and toasting a null type. Every message, whatever
     * its action, is then posted to the private bus.
     */
    public void postEvent(EventMessage msg) {
        switch (msg.action) {
            case EventMessage.ACTION_REFRESH_ALL:
            case EventMessage.ACTION_REFRESH:
                cacheStale = true;
                monthCache.clear();
                // This nested call falls through to the default branch, so it is only forwarded to
                // the bus, ahead of the refresh message itself.
                postEvent(EventMessage.obtain(uniqueId));
                DayEventBuilder builder = sourcesByType.get(msg.type);
                if (builder != null) {
                    builder.clearCache();
                }
                if (msg.type == null) {
                    Logger.error(TAG, "post type is null", new Throwable());
                    ToastUtil.show(context, "post type is null");
                }
                break;
            case EventMessage.ACTION_RESET:
                if (msg.type == null) {
                    Logger.error(TAG, "post type is null", new Throwable());
                    ToastUtil.show(context, "post type is null");
                }
                break;
            default:
                break;
        }
        eventBus.post(msg);

    }

    /**
     * 执行一个挂起的任务（同步）
     */
    public boolean runNextPending() {
        // Runs the task on the calling thread and reports whether one was run.
        if (pendingTasks.size() > 0) {
            Runnable runnable = pendingTasks.pop();
            runnable.run();
            return true;
        }
        return false;
    }

    /**
     * 添加一个挂起的任务
     */
    public void enqueueTask(Runnable action) {
        // Null actions are dropped.
        if (action == null) {
            return;
        }
        pendingTasks.push(action);
    }

    public void dequeueTask(Runnable action) {
        // Removes the first equal entry, if any; a task that has already run is no longer on the
        // stack.
        pendingTasks.remove(action);
    }

    /**
     * True as soon as the builder of any listed type reports isFresh. A null forTypes means all
     * types, and types without a builder count as false.
     */
    public boolean hasEvents(EventItem.EventType[] forTypes) {
        EventItem.EventType[] types = forTypes;
        if (types == null) {
            types = EventItem.ALL_TYPES;
        }
        for (EventItem.EventType type : types) {
            final DayEventBuilder source = sourcesByType.get(type);
            if (source != null && source.isFresh()) {
                return true;
            }
        }
        return false;
    }
}
