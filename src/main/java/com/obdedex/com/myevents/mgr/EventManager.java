package com.obdedex.com.myevents.mgr;

import android.content.ContentValues;
import android.content.Context;
import android.provider.CalendarContract;
import android.support.v4.util.LruCache;
import android.text.format.Time;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.api.Api;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.cloudsync.CloudSyncManager;
import com.obdedex.com.editor.util.ValueUtil;
import com.obdedex.com.schedule.gcalendar.AgendaHelper;
import com.obdedex.com.schedule.gcalendar.GCalendarContentObserver;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.SystemUtils;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.log.Lg;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;

public class EventManager {
    public static final String TAG = "EventManager";

    /**
     * Drawn from MsgInfo.newAction when the class loads; newAction values start at 10 and only
     * grow, so they never equal 1, 5 or 8, and post sends this action straight to the bus.
     */
    public final static int ACTION_BUILD_EVENT_COLORS = MsgInfo.newAction();
    private final Context mContext;

    //gCalendar自定义
    private GCalendarContentObserver mCalendarContentObserver;

    private EventBus mEventBus;
    private final LruCache<String, int[]> mEventColorsCache;//存在一个日可能有多种事件

    /**
     * Month lists keyed "year-month:mode"; getEventsInMonth stores a list only after a full,
     * uncancelled pass, and post (update/delete) and clearCache empty the whole map.
     */
    private final Map<String, List<DayEvent>> mEventInMonthCache;
    // 标记事件缓存失效
    private boolean mEventColorsCacheInvalide;
    // 返回键回调栈
    private Stack<Runnable> mBackActions;
    /**
     * Set once by getInstance; the constructor reads AppState's context, so app state must be
     * usable before the first call.
     */
    private static EventManager sInstance;

    /**
     * 各事件类型的构建器
     */
    private Map<DayEvent.Type, DayEventBuilder> sEventBuilders;

    /**
     * Lazily creates the single instance; the method lock and the inner class lock both guard
     * creation, so concurrent first callers still get one object.
     */
    public static synchronized EventManager getInstance() {
        if(sInstance == null) {
            synchronized (EventManager.class) {
                if(sInstance == null) {
                    sInstance = new EventManager();
                }
            }
        }
        return sInstance;
    }

    private EventManager() {
        sEventBuilders = new HashMap<>();
        mBackActions = new Stack<>();
        mEventBus = EventBus.builder().build();
        // Room for 180 day keys, six times thirty days.
        mEventColorsCache = new LruCache<>(6 * 30);
        // Starting stale makes the first getEventColors call evict an empty cache and then clear
        // the flag.
        mEventColorsCacheInvalide = true;
        mEventInMonthCache = new HashMap<>();
        AppState.getInstance();
        mContext = AppState.getContext();

        // Only records a stat when the device calendar cannot be opened; the AGENDA builder is
        // still registered, and getScheduleEvents checks again on each call.
        if(!AgendaHelper.checkCalendarCanOpen(mContext)){
            StatUtil.onEvent(null,"EVENT_CANT_OPEN_CALENDAR", "model", SystemUtils.getModel());
        }
        // 日程标签
        sEventBuilders.put(DayEvent.Type.AGENDA, new AgendaEventBuilder());

        // Any change under the calendar events URI, descendants included because of the true flag,
        // is posted as an AGENDA update, which drops both caches and the AGENDA builder's cache.
        mCalendarContentObserver = new GCalendarContentObserver() {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                MsgInfo msgInfo = MsgInfo.obtain();
                msgInfo.action = MsgInfo.ACTION_UPDATE;
                msgInfo.type = DayEvent.Type.AGENDA;
                EventManager.getInstance().post(msgInfo);
                StatUtil.onEventEnd(" EVENT_ACTIVE_CREATCALENDAR");
            }
        };

        // 注册Google事件通知
        mContext.getContentResolver().registerContentObserver(
                CalendarContract.Events.CONTENT_URI, true,
                mCalendarContentObserver);

        // 日程
        TodoEventBuilder builder =  new TodoEventBuilder();
        sEventBuilders.put(DayEvent.Type.TODO, builder);

        // 首章本地消息
        sEventBuilders.put(DayEvent.Type.OBDEDEX, new ObdeDexEventBuilder());
        // Project saves and deletes become OBDEDEX update and delete messages that carry the
        // ProjectModel in data.
        Api.getProjectService().setOnProjectSaveListener(mOnProjectSaveListener);
        Api.getProjectService().setOnProjectDeleteListener(new ProjectService.OnProjectDeleteListener() {
            @Override
            public void onProjectDelete(ProjectModel model) {
                MsgInfo msgInfo = MsgInfo.obtain(MsgInfo.ACTION_DELETE);
                msgInfo.data = model;
                msgInfo.type = DayEvent.Type.OBDEDEX;
                post(msgInfo);
            }
        });

        // 退出登录时清除缓存
        Api.getUserService().addLoginChangeAction(new Runnable() {
            @Override
            public void run() {
                // Runs on every login change but acts only once logged out; clearCache posts
                // nothing, so bus subscribers are not told, only the caches are dropped.
                if(!Api.getUserService().isLogined()) {
                    clearCache(DayEvent.DATA_TYPES);
                    Api.getProjectService().invalidateLocalList();
                }
            }
        });

        CloudSyncManager.getInstance().addPullCompleteAction(new Runnable() {
            @Override
            public void run() {
                MsgInfo msgInfo = MsgInfo.obtain();
                msgInfo.action = MsgInfo.ACTION_UPDATE;
                msgInfo.type = DayEvent.Type.TODO;
                EventManager.getInstance().post(msgInfo);
            }
        });
    }
    /**
     * Marks day colors stale so the next getEventColors evicts them, empties the month cache for
     * every mode, then clears builder caches only for the given types; types without a builder are
     * skipped.
     */
    public synchronized void clearCache(DayEvent.Type[] types) {
        mEventColorsCacheInvalide = true;
        mEventInMonthCache.clear();

        for (DayEvent.Type type : types) {
            DayEventBuilder builder = sEventBuilders.get(type);
            if(builder!=null){
                builder.clearCache();
            }
        }
    }
    private final ProjectService.OnProjectSaveListener mOnProjectSaveListener = new ProjectService.OnProjectSaveListener() {
        @Override
        public void onProjectSave(ProjectModel model) {
            MsgInfo msgInfo = MsgInfo.obtain(MsgInfo.ACTION_UPDATE);
            msgInfo.data = model;
            msgInfo.type = DayEvent.Type.OBDEDEX;
            post(msgInfo);
        }
    };

    /**
     * Assumes a builder is registered for the type; getScheduleEvents calls it only after its own
     * null check.
     */
    private int getTypeName(DayEvent.Type type) {
        return sEventBuilders.get(type).getNameRes();
    }

    /**
     * Returns one color per type that has events on the day, read through the LRU; the key joins
     * year, zero-based Calendar month and day with hyphens, so month 0 day 5 ends in "-0-5".
     */
    public int[] getEventColors(int year, int month, int day){
        synchronized (mEventColorsCache) {
            // The stale flag set elsewhere is acted on here under the cache lock, so the LRU is
            // emptied lazily on the next read.
            if (mEventColorsCacheInvalide) {
                mEventColorsCache.evictAll();
                mEventColorsCacheInvalide = false;
            }

            String key = year + "-" + month + "-" + day;
            int[] colors = mEventColorsCache.get(key);
            if (colors == null) {
                // clear() zeroes the time fields so the range starts at local midnight of that
                // day.
                Calendar calendar = Calendar.getInstance();
                calendar.clear();
                calendar.set(year, month, day);

                // Types come from EventFeatureManager, not the caller; an empty result is cached
                // too, so days without events are not rebuilt until the cache goes stale.
                colors = buildEventColorInDay(calendar, EventFeatureManager.getEventTypes());
                mEventColorsCache.put(key, colors);
            }
            return colors;
        }
    }

    /**
     * 获取某天的事件
     */
    public List<DayEvent> getEventsInDay(int year, int month,int monthDay,
                        DayEvent.Type[] types, boolean inMonthList) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, monthDay);
        long start = calendar.getTimeInMillis();
        // One day is 86,400,000 ms (24*3600*1000) after local midnight.
        long end = start + 24 * 3600 * 1000;
        Lg.d(TAG, "getEventsInDay:rangeStart=" + new Date(start));

        final List<DayEvent> outEvents = new ArrayList<>();
        // Null types means every type in DayEvent.DATA_TYPES; types with no registered builder are
        // skipped below.
        if (types == null) {
            types = DayEvent.DATA_TYPES;
        }

        for (DayEvent.Type type : types) {
            DayEventBuilder builder = sEventBuilders.get(type);
            if (builder == null) {
                continue;
            }

            // The header is passed to the builder as the index for its events; its resId is set
            // only after buildInDay returns.
            DayEvent label = new DayEvent();
            label.month = month;
            label.year = year;
            label.monthDay = monthDay;
            label.uiType = DayEvent.Type.HEADER;
            label.dataType = type;
            label.typeName = builder.getNameRes();
            label.inMonthList = inMonthList;

            List<DayEvent> eventInType = builder.buildInDay(label, start, end);
            label.resId = builder.getIconRes();

            // A type with no events adds nothing, not even its header, so an empty day yields an
            // empty list.
            if(eventInType != null && eventInType.size() > 0) {
                outEvents.add(label);

                setItemPos(eventInType);
                outEvents.addAll(eventInType);
            }
        }
        return outEvents;
    }

    /**
     * 获取最近的待办和日程列表
     */
    public List<DayEvent> getScheduleEvents(long cate, boolean withInline, Subscriber<? super List<DayEvent>> subscriber) {
        DayEvent.Type[] types = {DayEvent.Type.TODO, DayEvent.Type.AGENDA};
        final List<DayEvent> outEvents = new ArrayList<>();

        // Start is today's local midnight, given to getRecentList with a cateId parameter set to
        // cate.
        Time time = new Time();
        time.setToNow();   //获取当前设备的时间
        time.second = 0;
        time.minute = 0;
        time.hour = 0;

        ContentValues params = new ContentValues();
        params.put("cateId", cate);
        long start = time.toMillis(true);
        boolean allowAg = AgendaHelper.checkCalendarCanOpen(mContext);
        for (DayEvent.Type type : types) {
            // AGENDA is last, so this break only drops AGENDA when the calendar cannot be opened.
            if(type == DayEvent.Type.AGENDA && !allowAg){
                break;
            }
            DayEventBuilder builder = sEventBuilders.get(type);
            if (builder != null) {
                // Unlike getEventsInDay, the header is added even when the type has no recent
                // events.
                DayEvent label = new DayEvent();
                label.uiType = DayEvent.Type.HEADER;
                label.dataType = type;
                label.typeName = getTypeName(type);
                label.resId = builder.getIconRes();
                outEvents.add(label);

                List<DayEvent> items = new ArrayList<>();
                List<DayEvent> eventInType = builder.getRecentList(label,start, params);
                if(eventInType != null) {
                    items.addAll(eventInType);
                }

                // The inline editor is inserted at index 0 before setItemPos runs, so it takes the
                // first position mark; alone it gets 3.
                if(type == DayEvent.Type.TODO && withInline) {
                    DayEvent inlineEditor = new DayEvent();
                    inlineEditor.uiType = DayEvent.Type.INPUT;
                    inlineEditor.dataType = DayEvent.Type.TODO;
                    inlineEditor.resId = R.layout.view_todo_inline_editor;
                    inlineEditor.item = new DayEvent.Item();

                    items.add(0, inlineEditor);
                    Lg.d(TAG, "getScheduleEvents: add todo editor");
                }

                setItemPos(items);

                outEvents.addAll(items);
            }

            // Checked after each type; a cancelled subscriber gets null instead of a partial list.
            if(subscriber != null && subscriber.isUnsubscribed()) {
                return null;
            }
        }

        return outEvents;
    }

    /**
     * Writes item.pos: one item gets 3; two get 1 and 2; three or more set the first to 1 and the
     * last to 2, leaving middle items' pos as they were. Each element's item must be non-null; an
     * empty list is left alone.
     */
    public static void setItemPos(List<DayEvent> eventInType) {
        if(eventInType.size() == 1) {
            eventInType.get(0).item.pos = 3;
        } else if(eventInType.size() == 2) {
            eventInType.get(0).item.pos = 1;
            eventInType.get(1).item.pos = 2;
        } else if(eventInType.size() > 0) {
            eventInType.get(0).item.pos = 1;
            eventInType.get(eventInType.size() - 1).item.pos = 2;
        }
    }

    /**
     * Builds a month as consecutive day sections, one getEventsInDay call per day, and caches the
     * result; mode only takes part in the key, so month 2 with mode 1 gives "...-2:1". A hit
     * returns the same list object.
     */
    public List<DayEvent> getEventsInMonth(int year, int month,
                                           DayEvent.Type[] types, Subscriber<? super List<DayEvent>> subscriber, int mode) {
        Calendar calendar = Calendar.getInstance();
        final List<DayEvent> eventsInMos = new ArrayList<>();

        String key = year + "-" + month + ":" + mode;
        Lg.d(TAG, "getEventsInMonth: key:"+key);
        if(mEventInMonthCache.containsKey(key)) {
            Lg.d(TAG, "getEventsInMonth: in cache:" + key);
            return mEventInMonthCache.get(key);
        }

        Time time = new Time();
        time.setToNow();
        calendar.clear();
        calendar.set(year, month, 1);

        // Actual length of that month, 28 to 31 iterations.
        int monthDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (types == null) {
            types = DayEvent.DATA_TYPES;
        }

        for (int i = 1; i <= monthDays; i++) {
            List<DayEvent> eventsInDay = getEventsInDay(year, month, i, types, true);
            if(eventsInDay != null && eventsInDay.size() > 0) {
                eventsInMos.addAll(eventsInDay);
            } else if(time.year == year && time.monthDay == i && time.month == month) {
                // 今天没有事件时，显示空占位
                DayEvent label = new DayEvent();
                label.month = month;
                label.year = year;
                label.monthDay = i;
                label.uiType = DayEvent.Type.HEADER;
                label.resId = R.drawable.ic_timeline_empty_today;
                eventsInMos.add(label);

                DayEvent empty = new DayEvent(label);
                empty.uiType = DayEvent.Type.EMPTY;
                empty.resId = R.layout.view_event_empty;
                eventsInMos.add(empty);
            }

            // On cancel the partial list is returned and not cached; on each even day that had
            // events the growing list, the same instance each time, goes to onNext, so days 2 and
            // 4 emit but day 3 does not.
            if(subscriber != null) {
                if(subscriber.isUnsubscribed()) {
                    return eventsInMos;
                }
                if(i % 2 == 0 && eventsInDay.size() > 0) {
                    subscriber.onNext(eventsInMos);
                }
            }
        }
        
        // Only a complete, uncancelled pass reaches the cache.
        mEventInMonthCache.put(key, eventsInMos);

        return eventsInMos;
    }

    /**
     * Fixed color per type; any other type yields 0.
     */
    private static int getColorOfType(DayEvent.Type type){
        switch (type){
            case AGENDA:return 0xffe2c8d5;
            case TODO:return 0xffffc46a;
            case OBDEDEX:return 0xffffffff;
        }
        return 0;
    }


    private int[] buildEventColorInDay(Calendar calendar, DayEvent.Type[] eventTypes) {
        ValueUtil.startTime();
        long start = calendar.getTimeInMillis();
        long end = start + 24 * 3600 * 1000;

        List<Integer> colorList = new ArrayList<>();
        for (DayEvent.Type type : eventTypes) {
            DayEventBuilder builder = sEventBuilders.get(type);
            if (builder != null
                    && builder.hasEvent(start, end)) {
                colorList.add(getColorOfType(type));
            }
        }

        int[] colors;
        if (colorList.size() > 0) {
            colors = new int[colorList.size()];
            for (int i = 0; i < colorList.size(); i++) {
                colors[i] = colorList.get(i);
            }
        } else {
            colors = new int[0];
        }
        ValueUtil.endTime("buildEventColorInDay");
        return colors;
    }
    /**
     * EventBus rejects a second registration of the same subscriber, so the check makes repeated
     * calls harmless.
     */
    public void register(Object subscriber){
        if (!mEventBus.isRegistered(subscriber)){
            mEventBus.register(subscriber);
        }
    }
    public void unregister(Object subscriber){
        mEventBus.unregister(subscriber);
    }
    /**
     * UPDATE and DELETE drop both caches, post a colors-rebuild message, clear the matching
     * builder's cache, then fall through to EDIT's null-type check; a null type is logged and
     * toasted but still posted. Other actions go straight to the bus.
     */
    public void post(MsgInfo msgInfo){
        switch (msgInfo.action) {
            case MsgInfo.ACTION_UPDATE:
            case MsgInfo.ACTION_DELETE:
                mEventColorsCacheInvalide = true;
                mEventInMonthCache.clear();
                // The nested post matches no case, so subscribers receive the rebuild message
                // before the original one.
                post(MsgInfo.obtain(ACTION_BUILD_EVENT_COLORS));
                DayEventBuilder builder = sEventBuilders.get(msgInfo.type);
                if(builder!=null){
                    builder.clearCache();
                }
                // 继续检查 type 是否为空
            case MsgInfo.ACTION_EDIT:
                if(msgInfo.type == null) {
                    Lg.e(TAG, "post type is null", new Throwable());
                    ToastUtil.toastDebug(mContext, "post type is null");
                }
                break;
        }

        mEventBus.post(msgInfo);
    }
    /**
     * Runs and discards the most recently pushed action; returns false when the stack is empty.
     */
    public boolean onBackClicked() {
        if(mBackActions.size() > 0) {
            mBackActions.pop().run();
            return true;
        }

        return false;
    }

    /**
     * Null actions are ignored, so onBackClicked never pops null.
     */
    public void pushBackAction(Runnable action) {
        if(action != null) {
            mBackActions.push(action);
        }
    }

    /**
     * Removes the first matching occurrence wherever it sits in the stack; an absent action
     * changes nothing.
     */
    public void removeBackAction(Runnable action) {
        mBackActions.remove(action);
    }


    /**
     * True as soon as any listed type's builder reports invalid; types without a builder count as
     * valid, and null means all data types.
     */
    public boolean isInvalidate(DayEvent.Type[] types) {
        if (types == null) {
            types = DayEvent.DATA_TYPES;
        }

        for (DayEvent.Type type : types) {
            DayEventBuilder builder = sEventBuilders.get(type);
            if(builder!=null && builder.isInvalidate()){
                return true;
            }
        }
        return false;
    }
}
