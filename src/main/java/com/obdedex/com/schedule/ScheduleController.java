package com.obdedex.com.schedule;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.Time;

import com.litesuits.orm.db.DataBase;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.obdedex.com.AppState;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.cloudsync.CloudSyncManager;
import com.obdedex.com.myevents.builder.EventItem;
import com.obdedex.com.myevents.builder.EventManager;
import com.obdedex.com.myevents.builder.EventMessage;
import com.obdedex.com.remind.RemindManager;
import com.obdedex.com.schedule.sync.AgendaSyncPerformer;
import com.obdedex.com.schedule.sync.TodoSyncPerformer;
import com.obdedex.com.util.PrefsUtil;
import com.obdedex.com.util.Logger;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * 排期控制器
 */
public class ScheduleController {

    /**
     * Split mode for editAgenda and deleteAgendaInstance: only the chosen instance is affected,
     * and the series carries on as a separate record from the next repeat.
     */
    public static final int MODE_SPLIT = 1; //拆分模式，只处理当前日期
    /**
     * Despite its name, this mode affects the chosen instance and every later one in the series.
     */
    public static final int MODE_ONLY = 2; //处理当前及之后的日期
    private static final String TAG = "ScheduleController";

    /**
     * Created by the first runInBackground call and kept for later posts; handler posts to its
     * looper.
     */
    private HandlerThread handlerThread;
    private Handler handler;

    private final TimeZone utcZone = TimeZone.getTimeZone("UTC");
    private final Comparator<Todo> todoComparator = new Comparator<Todo>() {
        @Override
        public int compare(Todo lhs, Todo rhs) {
            if (lhs.getEndTime() == 0 && rhs.getEndTime() == 0) {
                return (int) (rhs.getCreateTime() - lhs.getCreateTime());
            }
            if (lhs.getEndTime() != 0 && rhs.getEndTime() != 0) {
                return (int) (lhs.getEndTime() - rhs.getEndTime());
            }

            return (int) (rhs.getEndTime() - lhs.getEndTime());
        }
    };
    /**
     * Time of the last accepted scheduleGenNextTodos call, used for the 2000 ms throttle.
     */
    private long lastRunTime;
    /**
     * Wraps genNextTodos so that any Throwable is logged instead of escaping onto the background
     * looper thread.
     */
    private final Runnable genNextTodoRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                genNextTodos();
            } catch (Throwable e) {
                Logger.error(TAG, "mGenNextTodoRunnable", e);
            }
        }
    };
    /**
     * Keyed by category id. Insertion order follows the priority order from loadCategories, so
     * getCategories returns the categories in that order. An empty map triggers a reload.
     */
    private Map<Long, SchCategory> categoryMap = new LinkedHashMap<>();
    /**
     * Starts at the real time in the constructor and is then only read and moved through
     * getCurrentTime and setCurrentTime.
     */
    private Time currentTime = new Time();//虚拟时间
    private Map<String, AgendaInstance> instanceMap;//agend实例缓存

    private ScheduleController() {
        currentTime.setToNow();
        instanceMap = new HashMap<>();
        CloudSyncManager.addSyncPerformer(new TodoSyncPerformer());
        CloudSyncManager.addSyncPerformer(new AgendaSyncPerformer());
    }

    /**
     * A delay of 0 or less posts the runnable at once. Failures, including thread start-up errors,
     * are reported through MobclickAgent and logged rather than thrown to the caller.
     */
    public void runInBackground(Runnable r, int delay) {
        try {
            if (handlerThread == null) {
                handlerThread = new HandlerThread("scheduleController");
                handlerThread.start();
                handler = new Handler(handlerThread.getLooper());
            }
            if (delay > 0) {
                handler.postDelayed(r, delay);
            } else {
                handler.post(r);
            }
        } catch (Throwable e) {
            AppState.getInstance();
            MobclickAgent.reportError(AppState.getAppContext(), e);
            Logger.error(TAG, "runInBackground", e);
        }
    }

    /**
     * Does nothing when no background thread has been started yet, since nothing can be queued.
     */
    public void cancelBackground(Runnable r) {
        if (handler != null) {
            handler.removeCallbacks(r);
        }
    }

    /**
     * The holder class is initialised on first access, so the constructor runs once and only when
     * the controller is first needed.
     */
    public static ScheduleController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static abstract class SingletonHolder {
        public static ScheduleController INSTANCE = new ScheduleController();
    }


    private void postEvent(EventMessage msg) {
        EventManager.getInstance().postEvent(msg);
    }

    /**
     * 提供事件推送接口
     *
     * @param msg
     */
    public void publishEvent(EventMessage msg) {
        postEvent(msg);
    }


    /**
     * 生成一个Agenda
     *
     * @param uid
     * @param cateId
     * @param name
     * @param beginTime
     * @param endTime
     * @param allDay
     * @return
     */
    @Deprecated
    public Agenda createAgenda(long uid, long cateId, String name, long beginTime, long endTime, boolean allDay) {
        // Gets a freshly generated id; the repeat fields keep the model's defaults, so the agenda
        // does not repeat unless they are set later.
        Agenda agenda = new Agenda();
        agenda.setId(ScheduleFormatter.generateId());
        agenda.setBeginTime(beginTime);
        agenda.setEndTime(endTime);
        agenda.setAllDay(allDay);
        agenda.setName(name);
        agenda.setUid(uid);
        agenda.setCateId(cateId);
        return agenda;
    }

    /**
     * 创建默认的agenda，从下一个半点开始，持续一小时
     *
     * @return
     */
    @Deprecated
    public Agenda createDefaultAgenda() {
        // At 10:10 this gives 10:30 to 11:30. The name is empty, so saveAgenda would throw until a
        // name is set.
        Time now = getNextHalfHourTime();
        long startTime = now.toMillis(true);
        // An hour that goes past 23 is normalised into the next day by toMillis.
        now.hour += 1;
        long endTime = now.toMillis(true);
        return createAgenda(ApiManager.getUserSession().getUserId(), 0, "", startTime, endTime, false);
    }

    /**
     * 获取当前为止的后一个半小时
     *
     * @return
     */
    @NonNull
    public Time getNextHalfHourTime() {
        Time now = new Time();
        now.setToNow();
        // Minutes 31 to 59 round up to the next hour, and minutes 1 to 29 round up to :30. Exactly
        // :00 or :30 stays, with seconds dropped. So 14:45:12 becomes 15:00:00 and 14:30:50
        // becomes 14:30:00. Hour 24 is left as is in the returned Time until normalised.
        if (now.minute > 30) {
            now.hour += 1;
            now.minute = 0;
        } else if (now.minute > 0 && now.minute < 30) {
            now.minute = 30;
        }
        now.second = 0;
        return now;
    }


    /**
     * 是否已存在指定id的agenda
     *
     * @param id
     * @return
     */
    @Deprecated
    public boolean hasAgenda(String id) {
        // Looks up by primary key regardless of status, so a soft-deleted row still counts as
        // existing.
        return getDatabase().queryById(id, Agenda.class) != null;
    }

    /**
     * 编辑一个agendainstance
     * 在instance所在时间进行编辑意味着agenda的序列即将被拆分，如果是第一个或者最后一个instance，则原始agenda不会产生拆分.
     *
     * @param instance instances
     * @param flag          编辑的方式    1只编辑当前日期 2编辑当前及之后的日期
     * @param at            需要对哪个instance进行操作，每一个agenda instance会有一个对于原序列的index
     * @return
     */
    @Deprecated
    public Agenda editAgenda(AgendaInstance instance ,long at,  int flag) {
        // Returns the record the caller should apply edits to. A non-repeating agenda is returned
        // unchanged and unsaved. For the first instance the original is returned; for a later one,
        // a new record starting at `at` is returned.
        Agenda agenda=instance.agenda;
        if (!instance.repeat){
            //只对重复agenda 进行拆分，单次agenda无需拆分
            return agenda;
        }
        if (instance.dates != null && agenda != null) {
            Logger.info(TAG, "editAgenda:" + agenda + ":::::::::::at=" + at);
            // A repeatUntil of 0 means the series has no end, so only a positive limit can reject
            // `at`.
            if (at > agenda.getRepeatUntil() && agenda.getRepeatUntil() > 0) {
                Logger.warn(TAG, "editAgenda:instanceTime超出了重复截止时间",new Throwable());
                return null;
            }
            // Example: a daily 9:00 to 10:00 series, edited at its first day in split mode. The
            // original becomes a one-off on that day, and a clone repeating daily starts at 9:00
            // on the next day.
            if (agenda.getBeginTime() == at) {//如果编辑的是第一个
                if (flag == MODE_SPLIT) {//拆分排期

                    Logger.info(TAG, "editAgenda");
                    // Computed from the original before its repeat fields are cleared, because
                    // after that there would be no rule to step with.
                    long nextTime = AgendaInstanceHelper.getNextRepeatTime(agenda, agenda.getBeginTime());

                    Agenda newAgenda = cloneAgendaWithoutId(agenda);
                    shiftAgenda(newAgenda, nextTime);//end 顺延

                    agenda.setRepeatType(BaseScheduleModel.REPEAT_TYPE_NONE);//当前日期去了重复
                    agenda.setRepeatUntil(0);

                    saveAgenda(agenda);
                    saveAgenda(newAgenda);
                } else if (flag == MODE_ONLY){
                    //编辑整个序列，正常save即可
                } else {
                    throw new IllegalArgumentException("Unsupported flag:" + flag);
                }
                // In MODE_ONLY nothing is saved here; the whole series is the record the caller
                // edits.
                return agenda;
            } else {//编辑的非第一个
                // Both neighbours are computed before the original changes. The clone keeps the
                // rule and repeatUntil and starts at `at`. For a daily series edited on its third
                // day, preTime is day two, so the original now ends at day two.
                long nextTime = AgendaInstanceHelper.getNextRepeatTime(agenda, at);
                long preTime = AgendaInstanceHelper.getPreviousRepeatTime(agenda, at);
                Agenda newAgenda = cloneAgendaWithoutId(agenda);
                shiftAgenda(newAgenda, at);//end 顺延
                // When the only earlier occurrence is the first one, the original becomes a plain
                // one-off instead of a series whose repeatUntil equals its own start.
                if (agenda.getBeginTime() == preTime) {//如果前一个重复就是第一个
                    //调整编辑之前的重复结束时间
                    agenda.setRepeatType(BaseScheduleModel.REPEAT_TYPE_NONE);
                    agenda.setRepeatUntil(0);
                } else {//否则总有preTime前的日子
                    agenda.setRepeatUntil(preTime);
                }
                saveAgenda(agenda);
                if (flag == MODE_SPLIT){//拆分排期

                    // Cloned while newAgenda still repeats, so newAgenda1 carries the rule on from
                    // nextTime. newAgenda is then reduced to the single edited day.
                    Agenda newAgenda1 = cloneAgendaWithoutId(newAgenda);
                    shiftAgenda(newAgenda1, nextTime);//end 顺延
                    saveAgenda(newAgenda1);

                    newAgenda.setRepeatType(BaseScheduleModel.REPEAT_TYPE_NONE);//当前日期去了重复
                    newAgenda.setRepeatUntil(0);
                    saveAgenda(newAgenda);
                    return newAgenda;

                }
                else if (flag==MODE_ONLY){//编辑当前及之后的日期
                    saveAgenda(newAgenda);
                    return newAgenda;
                }

                else
                {
                    throw new IllegalArgumentException("Unsupported flag:" + flag);
                }
            }
        }

        // Reached when the instance has no dates or no agenda.
        return null;

    }

    /**
     * 克隆一个没有id的agenda
     *
     * @param agenda
     * @return
     */
    @NonNull
    @Deprecated
    private Agenda cloneAgendaWithoutId(Agenda agenda) {
        // A null id makes saveAgenda generate a fresh one, so the clone is stored as a new row
        // instead of overwriting its source.
        Agenda newAgenda = agenda.clone();
        newAgenda.setId(null);
        return newAgenda;
    }

    /**
     * agenda 平移
     * @param newAgenda
     * @param beginTime
     */
    @Deprecated
    private void shiftAgenda(Agenda newAgenda, long beginTime) {
        // Keeps the length of the entry: 9:00 to 10:30 moved to 14:00 becomes 14:00 to 15:30.
        long duration=newAgenda.getEndTime()-newAgenda.getBeginTime();
        newAgenda.setBeginTime(beginTime);
        newAgenda.setEndTime(beginTime + duration);
    }

    /**
     * agenda存储 记得检查name
     * @param agenda
     * @return
     */
    @Deprecated
    public boolean saveAgenda(Agenda agenda) {
        // The id is assigned before the existence check, so a new agenda counts as new. An empty
        // name throws from validateName before anything is written. The event is posted even when
        // the write fails.
        if (TextUtils.isEmpty(agenda.getId())){
            agenda.setId(ScheduleFormatter.generateId());
        }
        // Must be checked before save, since afterwards the row always exists.
        boolean isNew = !hasAgenda(agenda.getId());
        validateName(agenda);
        boolean ok =getDatabase().save(agenda) >0;

        postAgendaSaved(agenda, ok, isNew);
        return ok;
    }

    /**
     * 构造消息并且推送出去
     * @param agenda
     * @param ok
     * @param isNew
     */
    private void postAgendaSaved(Agenda agenda, boolean ok, boolean isNew) {
        // flag is 2 for a successful insert, 1 for a successful update, and left at its default on
        // failure. Deleted agendas ask listeners to refresh everything. The instance cache entry
        // for this id is dropped so that instances are expanded again from the new fields.
        EventMessage msg = EventMessage.obtain();
        msg.data = agenda;
        msg.type = EventItem.EventType.AGENDA;
        if (ok) {
            msg.flag = isNew ? 2 : 1;
        }
        msg.action = (agenda.getStatus() == BaseScheduleModel.STATUS_DELETED ? EventMessage.ACTION_REFRESH_ALL : EventMessage.ACTION_REFRESH);
        //清除缓存
        AgendaInstanceHelper.INSTANCE_CACHE.remove(agenda.getId());
        postEvent(msg);
        Logger.debug(TAG, "saveTodo:success=" + ok + ":todo=" + agenda);
    }


    /**
     * 批量存储agenda
     * @param list
     * @return
     */
    public boolean saveAgendas(Collection<Agenda> list) {
        // Returns false for an empty collection. Unlike saveAgenda, it does not generate ids,
        // check names, clear the instance cache or post events.
        if (list.size() == 0){
            return false;
        }
        boolean ok =getDatabase().save(list) > 0;
        return ok;
    }

    /**
     * 在指定时间进行拆分，如果没有拆分就是当前agenda
     * @param instance
     * @return
     */
    @Deprecated
    public Agenda resolveAgendaAt(AgendaInstance instance, long at) {
        return AgendaInstanceHelper.splitAgendaAtTime(instance, at);
    }


    /**
     * 删除一个Agenda 软删除就可以
     * @param agenda
     * @return
     */
    private boolean removeAgenda(Agenda agenda){
        // A soft delete: the row stays with STATUS_DELETED, and saveAgenda posts an
        // ACTION_REFRESH_ALL event for it.
        agenda.setStatus(BaseScheduleModel.STATUS_DELETED);
        return saveAgenda(agenda);

    }



    /**
     * 删除agendainstance
     * 如果是非重复agenda 直接删除  状态设置为-2即可
     * 删除第一个时不拆分,在其它的时间time,则截断原始agenda的重复
     *
     * @param instance
     * @param flag
     * @return
     */
    @SuppressWarnings("ConstantConditions")
    public boolean deleteAgendaInstance(AgendaInstance instance, long instanceTime, int flag) {
        // A non-repeating instance deletes its whole agenda. A repeating one is handled by where
        // instanceTime falls in the series and by the flag.
        Agenda agenda=instance.agenda;
        if(!instance.repeat){
            return removeAgenda(instance.agenda);
        }
        Logger.info(TAG, "deleteAgenda:agenda=" + agenda + ",\ninstanceTime=" +new Date(instanceTime));
        long nextTime = AgendaInstanceHelper.getNextRepeatTime(agenda, instanceTime);
        Logger.info(TAG, "deleteAgenda:nextRepeat=" + nextTime+ "::"+new Date(nextTime));

        // On the first instance, MODE_ONLY soft-deletes the series, and MODE_SPLIT moves the same
        // record, keeping its id, to start at the next repeat. Any other flag value falls through
        // to the general path below.
        if (agenda.getBeginTime()== instanceTime){//如果删除的是第一个
            if (flag==MODE_ONLY){
                //删除整个序列
                return removeAgenda(instance.agenda);
            }
            else if (flag==MODE_SPLIT){
                //只删除第一个日期，序列顺延到下一次
                shiftAgenda(agenda, nextTime);
                return saveAgenda(agenda);
            }



        }
        // Example: a daily series, deleting its third day. preTime is day two. MODE_SPLIT adds a
        // record from day four that keeps the rule. Both modes then end the original at day two,
        // so in MODE_ONLY day three and later are gone.
        long preTime = AgendaInstanceHelper.getPreviousRepeatTime(agenda, instanceTime);

        Logger.info(TAG, "deleteAgenda:prevRepeat=" + preTime+ "::" +new Date(preTime));
        //否则总有当前删除一个之前,之后总有一个剩余
        if (MODE_SPLIT == flag) {
            //如果拆分,则直接插入一个新的从下个instance到末尾的值
            Agenda agenda1 = cloneAgendaWithoutId(agenda);
            // Cloned before the original's repeat fields change, so the clone keeps the rule and
            // the original repeatUntil.
            shiftAgenda(agenda1, nextTime);
            saveAgenda(agenda1);
        }
        if (agenda.getBeginTime() == preTime){//如果前一个重复就是第一个
            //调整编辑之前的重复结束时间
            agenda.setRepeatType(BaseScheduleModel.REPEAT_TYPE_NONE);
            agenda.setRepeatUntil(0);
        }else {//否则总有preTime前的日子
            agenda.setRepeatUntil(preTime);
        }


        // The method reports true whatever this save returns.
        saveAgenda(agenda);
        return true;
    }


    private DataBase getDatabase() {
        return ApiManager.getDatabase();
    }


    /**
     * Throws an unchecked exception. doSaveTodo catches it and returns false, while saveAgenda
     * lets it reach the caller.
     */
    private void validateName(BaseScheduleModel model) {
        if (TextUtils.isEmpty(model.getName())) {
            throw new RuntimeException("name is empty");
        }

    }

    /**
     * 查询属于begin和endtime 范围的所有Agenda
     * @param uid
     * @param beginTime
     * @param endTime
     * @return
     */
    public List<Agenda> queryAgendas(long uid, long beginTime, long endTime) {
        // A raw containment query: deleted rows are included, an agenda must lie fully inside
        // [beginTime, endTime), and a bound of 0 or less is not applied.
        QueryBuilder<Agenda> qb = new QueryBuilder<>(Agenda.class);
        qb.whereAppend("uid=?", uid);
        if (beginTime > 0) {
            qb.whereAnd("beginTime>=?", beginTime);
        }
        if (endTime > 0) {
            qb.whereAnd("endTime<?", endTime);
        }
        return getDatabase().query(qb);
    }

    /**
     * 加载当前用户在时间范围内的agenda实例
     * @param beginTime
     * @param endTime
     * @param args
     * @return
     */
    @Deprecated
    public List<AgendaInstance> loadAgendaInstances(long beginTime, long endTime,
                                                    ContentValues args

    ) {
        // A user id of 0 means no user session, and the result is null rather than an empty list.
        // A cateId of 0 means all categories.
        final int uid = ApiManager.getUserSession().getUserId();
        if (uid == 0) {
            return null;
        }
        long cateId=0;
        if(args!=null){
            cateId= args.getAsLong("cateId");
        }
        List<AgendaInstance> data = queryAgendaInstances(uid, beginTime, endTime, cateId);

        return data;
    }


    /**
     * 加载指定时间范围内的全部接口
     *
     * @param uid
     * @param beginTime
     * @param endTime
     * @return
     */
    @Deprecated
    private List<AgendaInstance> loadAgendaInstancesForUid(int uid, long beginTime, long endTime) {
        return queryAgendaInstances(uid, beginTime, endTime, 0);
    }

    @Deprecated
    private List<AgendaInstance> queryAgendaInstances(int uid, long beginTime, long endTime, long cateId) {
        // Gives one AgendaInstance per matching agenda, each expanded over the same time window.
        QueryBuilder<Agenda> qb = buildAgendaQuery (uid, beginTime, endTime,cateId);
        List<AgendaInstance> instanceList = new ArrayList<>();
        List<Agenda> agendas =  getDatabase().query(qb);
        Logger.info(TAG, "loadAgendaForUid:uid="+uid+",start="+beginTime+",stop="+endTime+":agendas="+agendas);
        for (Agenda agenda :agendas){
            AgendaInstance instance = AgendaInstanceHelper.getAgendaInstance(agenda,beginTime,endTime);
            instanceList.add(instance);
        }
        return instanceList;
    }

    /**
     * 创建Agednda查询 sql
     * @param uid
     * @param beginTime
     * @param endTime
     * @param cateId0
     * @return
     */
    private QueryBuilder<Agenda> buildAgendaQuery(int uid, long beginTime, long endTime, long cateId0) {

        // An overlap test that excludes deleted rows. An agenda matches when it starts before
        // endTime and is still active after beginTime: non-repeating entries end after it, and
        // repeating ones repeat until after it or without end. With a window of 100 to 200, a
        // one-off from 50 to 120 matches, but a series starting at 50 that repeats until 90 does
        // not.
        QueryBuilder<Agenda> qb = new QueryBuilder<>(Agenda.class).where("uid=? AND status>?",uid,BaseScheduleModel.STATUS_DELETED);
        if (endTime>0){
            qb.whereAnd("beginTime<?",endTime);
        }
        if (beginTime>0){
            String sql = "( (repeatType=0 AND endTime>? ) " +
                    "OR " +
                    "(repeatType>0 AND (repeatUntil)>? ) " +
                    "OR " +
                    "(repeatType>0 AND repeatUntil=0) )";
            qb.whereAnd(sql,beginTime,beginTime);
        }
        if(cateId0>0){
            qb.whereAnd("cateId=?", cateId0);
        }


        return qb;
    }


    /**
     * 新建一个todo
     *
     * @param uid
     * @param cateId0
     * @param name
     * @param endTime
     * @param allDay 0
     * @return
     */
    public Todo createTodo(long uid, long cateId0, String name, long endTime, boolean allDay, int remindTime) {
        Todo todo = new Todo();
        todo.setId(ScheduleFormatter.generateId());
        todo.setUid(uid);
        todo.setCateId(cateId0);
        todo.setName(name);
        todo.setEndTime(endTime);
        todo.setAllDay(allDay);
        todo.setRemindTime(remindTime);
        todo.setRemindType(BaseScheduleModel.REMIND_TYPE_NOTIFY);
        return todo;
    }

    /**
     * 创建默认的todo
     * @return
     */
    public Todo createDefaultTodo() {
        // Uses category 1, an empty name, no end time, and the reminder offset from preferences,
        // which defaults to 0.
        AppState app = AppState.getInstance();
        Context context = AppState.getAppContext();
        int remindTime = PrefsUtil.getIntPref(context, "schedule_default_remind_time", 0);
        return createTodo(ApiManager.getUserSession().getUserId(), 1, "", 0, false, remindTime);
    }


    private String mLastCheckedTodoId;

    public boolean checkTodo(Todo todo, boolean checked, boolean remember) {
        if (todo.getStatus() == BaseScheduleModel.STATUS_DELETED){
            //todo 已经删除的不允许修改状态
            return false;
        }
        todo.setStatus(checked ? Todo.STATUS_DONE : Todo.STATUS_NORMAL);

        Logger.info(TAG, "checkTodo:status=" + todo);
        if (remember) {
            // 标记为最后一个
            mLastCheckedTodoId = todo.getId();
        }


        if (checked) {
            if (todo.getRepeatType() > 0 || !TextUtils.isEmpty(todo.getRepeatRule())) {
            }
        }
        return saveTodo(todo);
    }

    /**
     * 获取下一个重复的todo
     *
     * @param todo
     * @return
     */
    @Nullable
    public Todo getNextOccurrence(Todo todo) {
        Todo next = createNextTodo(todo);
        int count = 0;
        while (ScheduleFormatter.needsNextOccurrence(next)) {
            next = createNextTodo(next);
            count++;
            if (count > 100 || next == null) {
                // 无法继续或则产生了太多
                break;
            }
        }
        return next;
    }


    /**
     * 创建下一个Todo
     *
     * @param todo
     * @return
     */
    private synchronized Todo createNextTodo(Todo todo) {
        Logger.info(TAG, "createNextTodo:" + todo);
        //没有时间的或者没有重复规则的不生成
        if (todo.getEndTime() == 0 || (todo.getRepeatType() == BaseScheduleModel.REPEAT_TYPE_NONE && TextUtils.isEmpty(todo.getRepeatRule()))) {
            return null;
        }
        try {
            // A result of 0 or less means the series has no further occurrence.
            long nextTime = AgendaInstanceHelper.getNextRepeatTime(todo, todo.getEndTime());
            if (nextTime <= 0){
                return null;
            }
            // The clone becomes the next occurrence with a fresh id at save time and a reset
            // status. The original then gives up its rule, so that it will not produce the same
            // occurrence again; this is why genNextTodos saves it again afterwards. A
            // CloneNotSupportedException ends with null.
            Todo todo2 = todo.clone();
            todo2.setId(null);
            // a new item for the cloud too: the copied sync id would overwrite the original's card
            todo2.setSyncId(0);
            todo2.setEndTime(nextTime);
            todo2.setStatus(Todo.STATUS_NORMAL);
            todo.setRepeatRule(null);
            todo.setRepeatType(BaseScheduleModel.REPEAT_TYPE_NONE);
            todo.setRepeatUntil(0);

            return todo2;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Counts soft-deleted rows too, since it only looks up by id.
     */
    public synchronized boolean hasTodo(String id) {
        return getDatabase().queryById(id, Todo.class) != null;
    }


    public synchronized Todo getTodo(String id) {
        return getDatabase().queryById(id, Todo.class);
    }

    /**
     * Always posts an event; only genNextTodos saves without one, through doSaveTodo.
     */
    public synchronized boolean saveTodo(Todo todo) {
        return doSaveTodo(todo, true);
    }

    /**
     * 保存todo
     * @param todo
     * @param post
     * @return
     */
    private synchronized boolean doSaveTodo(Todo todo, boolean post) {
        // An empty name returns false without writing or notifying. The id and createTime are
        // filled in when missing, and the existence check happens before the write so that isNew
        // is correct.
        Logger.debug(TAG, "saveTodo");
        try {
            validateName(todo);
        } catch (Exception e) {
            return false;
        }
         if (TextUtils.isEmpty(todo.getId())) {
            todo.setId(ScheduleFormatter.generateId());
        }
        if(todo.getCreateTime() == 0) {
            todo.setCreateTime(System.currentTimeMillis());
        }
        final boolean isNew = !hasTodo(todo.getId());
        boolean ok = getDatabase().save(todo) > 0;

        notifyTodoSaved(todo, ok, isNew, post);
        return ok;
    }

    /**
     * 推送保存消息，保存成功时同步到云端并更新提醒
     * @param todo
     * @param ok
     * @param isNew
     * @param post
     */
    private void notifyTodoSaved(Todo todo, boolean ok, boolean isNew, boolean post) {
        // With post false, listeners get no event, but cloud sync and reminders below still run.
        if (post) {
            EventMessage msg = EventMessage.obtain();
            msg.action = (todo.getStatus() == BaseScheduleModel.STATUS_DELETED ? EventMessage.ACTION_REFRESH_ALL : EventMessage.ACTION_REFRESH);
            msg.data = todo;
            msg.type = EventItem.EventType.TODO;
            if (ok) {
                msg.flag = isNew ? 2 : 1;
            }
            msg.eventTime = todo.getEndTime();
            postEvent(msg);
        }
        Logger.debug(TAG, "saveTodo:success=" + ok + ":todo=" + todo);

        if (ok) {
            CloudSyncManager.getInstance().pushSync(todo, todo.getStatus() == BaseScheduleModel.STATUS_DELETED ? -1 : 0);

            // 添加提醒
            RemindManager remindManager = RemindManager.getInstance();
            if (todo.getRemindType() == BaseScheduleModel.REMIND_TYPE_NOTIFY && todo.getStatus() == Todo.STATUS_NORMAL) {
                // 提醒具体时间
                Time time = new Time();
                long alarmTime = 0;
                if (todo.isAllDay()){
                    time.set(todo.getEndTime());
                    time.second = 0;
                    time.minute = 0;
                    time.hour = 0;
                    time.monthDay += 1;
                    time.minute -= todo.getRemindTime();
                    alarmTime = time.toMillis(false);
                }else {
                    time.set(todo.getEndTime());
                    time.minute -= todo.getRemindTime();
                    alarmTime = time.toMillis(false);
                }
                Logger.info(TAG, "onSaveTodo: remind alarmTime=" + alarmTime);
                // An alarm already in the past is only logged; it is still handed to
                // RemindManager.
                if (alarmTime < System.currentTimeMillis()){
                    Logger.error(TAG, "alarmTime is pass");
                }
                remindManager.setReminder(todo.getId(), todo.getName(), todo.getDescription(), "todo", alarmTime, false);
            } else {
                // 清除提醒
                remindManager.clearReminder(todo.getId(), -1L);
            }
        }
    }

    /**
     * Loads on first use. Returns null for an unknown id; with no categories stored, each call
     * queries again.
     */
    public String getCategoryName(long id) {
        if (categoryMap.isEmpty()) {
            loadCategories();
        }
        SchCategory category = categoryMap.get(id);
        if (category != null) {
            return category.getName();
        }
        return null;
    }

    /**
     * Returns 0 when the id is unknown.
     */
    public int getCategoryColor(long id){
        if (categoryMap.isEmpty()) {
            loadCategories();
        }
        SchCategory category = categoryMap.get(id);
        if (category!=null){
            return category.getColor();
        }
        return 0;
    }
    public SchCategory getCategory(long id) {
        if (categoryMap.isEmpty()) {
            loadCategories();
        }
        return categoryMap.get(id);
    }

    /**
     * 查询属于begin,end时间断的schedule数据
     * 结果没有处理
     * @param beginTime
     * @param endTime
     * @return
     */
    public synchronized List<Todo> queryTodos(long beginTime, long endTime, int status) {
        final int uid = ApiManager.getUserSession().getUserId();
        if (uid == 0) {
            return null;
        }

        QueryBuilder<Todo> qb = new QueryBuilder<>(Todo.class);
        qb.where("uid=?", uid);

        if (beginTime > 0) {
            if (endTime > 0) {
                qb .whereAppendAnd()
                        .whereAppend("((endTime>=? AND endTime<?) OR (createTime>=? AND createTime<? AND endTime=0))",
                                beginTime, endTime, beginTime, endTime);
            } else if(status != 0) {
                qb.whereAppendAnd().whereAppend("(endTime>=? OR endTime=0)", beginTime);
            }
        }

        if (status >= 0) {
            qb.whereAnd("status=?", status);
        } else {
            qb.whereAnd("status>?", BaseScheduleModel.STATUS_DELETED);
        }

        // 最后勾选的todo
        if (mLastCheckedTodoId != null && status >= 0) {
            // 即使不满足当前查询条件也把刚勾选的todo查询出来
            qb.whereOr("id=?", mLastCheckedTodoId);
            // Rows are sorted by status, then end time (undated first within a status), then
            // newest created.
            Logger.info(TAG, "getTodosInRange: mLastCheckedTodoId=" + mLastCheckedTodoId);
        }
        qb.appendOrderAscBy("status").appendOrderAscBy("endTime").
                appendOrderDescBy("createTime");

        List<Todo> todos = getDatabase().query(qb);

        List<Todo> result = new ArrayList<Todo>();

        Logger.info(TAG, "getTodosInRange:sql=" + qb.createStatement().toString());



        return todos;
    }
    /**
     * 查询完成的todo最近的几个
     *
     * @return
     */
    public synchronized List<Todo> queryTopTodos(int count) {
        final int uid = ApiManager.getUserSession().getUserId();
        if (uid == 0) {
            return null;
        }

        QueryBuilder<Todo> qb = new QueryBuilder<>(Todo.class);
        qb.where("uid=?", uid);
        qb.whereAnd("status=?", Todo.STATUS_DONE);
        qb.orderBy("createTime DESC");
        qb.limit(0, count);
        return getDatabase().query(qb);
    }

    /**
     * 取消记住上一个勾选的todo
     *
     * @return boolean 是否取消记住
     */
    public boolean clearLastCheckedTodo() {
        // Returns true only if an id was remembered before this call.
        boolean b = false;
        if (mLastCheckedTodoId != null) {
            b = true;
        }
        mLastCheckedTodoId = null;
        return b;
    }

    /**
     * 加载已完成且有重复规则的项目
     *
     * @return
     */
    private List<Todo> queryRepeatingTodos() {
        final int uid = ApiManager.getUserSession().getUserId();
        if (uid == 0) {
            return null;
        }

        QueryBuilder<Todo> qb = new QueryBuilder<>(Todo.class);

        String where = "uid=? AND endTime>0  AND (repeatType>0 OR repeatRule IS NOT NULL)";
        qb.where(where, uid);
        qb.whereAnd("status=?", Todo.STATUS_DONE);
        return getDatabase().query(qb);
    }

    /**
     * 异步重复相关的代办
     */
    public synchronized void scheduleGenNextTodos() {
        // Calls within 2000 ms of the last accepted one are dropped. Otherwise any pending run is
        // removed and reposted 100 ms later, so a burst collapses into a single run.
        long now = System.currentTimeMillis();
        if (now - lastRunTime < 2000) {
            return;
        }
        lastRunTime = now;

        cancelBackground(genNextTodoRunnable);
        runInBackground(genNextTodoRunnable, 100);

        lastRunTime = now;
    }

    /**
     * 生成重复的代办事项
     */
    public void genNextTodos() {
        List<Todo> todos = queryRepeatingTodos();

        Logger.info(TAG, "genNextTodos:todos=" + todos);

        if (todos == null)
            return;

        int c = 0;
        for (Todo todo : todos) {
            Logger.info(TAG, "genNextTodos:" + todo);
            Todo next = getNextOccurrence(todo);
            if (next != null) {
                doSaveTodo(next, false);
                // 需要更新todo，它的重复规则已被清除
                doSaveTodo(todo, false);
                c+= 1;
            }
        }
        if (c > 0) {
            EventMessage msg = EventMessage.obtain();
            msg.action = EventMessage.ACTION_REFRESH;
            msg.type = EventItem.EventType.TODO;
            postEvent(msg);
        }

    }



    /**
     * 获取当前时间范围 schedule的个数
     *
     * @return
     */
    public int countTodos(long startTime, long endTime) {
        final int uid = ApiManager.getUserSession().getUserId();
        if (uid == 0) {
            return 0;
        }


        long c = getDatabase().queryCount(new QueryBuilder<>(Todo.class)
                .where("status>? AND uid=? AND ((endTime>=? AND endTime<?) OR (createTime>=? AND createTime<? AND endTime=0))",
                        BaseScheduleModel.STATUS_DELETED,
                        uid,
                        startTime,
                        endTime,
                        startTime,
                        endTime));
        Logger.info(TAG, "getTodoCount:count1=" + c);
        return (int) c;
    }


    public long getCurrentTime() {
        // toMillis(true) ignores daylight-saving fields when converting.
        return currentTime.toMillis(true);
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime.set(currentTime);
    }

    /** Reads the stored categories, in their priority order, into the id map. */
    public void loadCategories() {
        List<SchCategory> list = getDatabase().query(new QueryBuilder<>(SchCategory.class).appendOrderAscBy("priority"));
        // Cleared first so that categories removed from the database do not linger in the map.
        categoryMap.clear();
        for (SchCategory category : list) {
            categoryMap.put(category.getId(), category);
        }
    }

    public List<SchCategory> getCategories() {
        if (categoryMap.isEmpty()) {
            loadCategories();
        }
        // Returns a copy in map order, so callers cannot change the cache.
        return new ArrayList<SchCategory>(categoryMap.values());
    }

    public boolean deleteTodo(Todo todo) {
        // A soft delete: saveTodo then posts ACTION_REFRESH_ALL, pushes sync with -1 and clears
        // the reminder.
        todo.setStatus(BaseScheduleModel.STATUS_DELETED);
        return saveTodo(todo);
    }
}
