package com.obdedex.com.myevents.mgr;

import android.content.ContentValues;
import android.support.annotation.NonNull;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.schedule.SchCategory;
import com.obdedex.com.schedule.ScheduleController;
import com.obdedex.com.schedule.ScheduleUtil;
import com.obdedex.com.schedule.Todo;

import java.util.ArrayList;
import java.util.List;

public class TodoEventBuilder extends DayEventBuilder {

    private final ScheduleController mScheduleController;

    public TodoEventBuilder() {
        super();
        mScheduleController = ScheduleController.getInstance();
    }

    @Override
    protected List<DayEvent> buildEvents(DayEvent index, long start, long end) {
        // Null, not an empty list, when nothing falls in the range.
        List<Todo> rangeList = mScheduleController.getTodosInRange(start, end, -1);
        if (rangeList == null || rangeList.size() == 0) {
            return null;
        }
        return getDayEvents(index, rangeList);
    }

    @NonNull
    public List<DayEvent> getDayEvents(DayEvent index, List<Todo> todos) {
        List<DayEvent> todoEvents = new ArrayList<>(todos.size());
        AppState.getInstance();
        boolean showSchedule = EventFeatureManager.isScheduleVisible(AppState.getContext());

        if(showSchedule)
        for(int i=0;i<todos.size();i++){
            Todo todo = todos.get(i);
            DayEvent event = new DayEvent(index);
            event.uiType = event.dataType = DayEvent.Type.TODO;
            event.resId = R.layout.view_timeline_todo_item;
            event.item = new DayEvent.Item();

            SchCategory category = mScheduleController.getCategory(todo.getCateId());
            if(category != null) {
                event.item.cateName = category.getTitle();
                event.item.color = category.getColorInt();
            }

            event.item.origData = todo;
            event.item.title = todo.getName();
            // Subtitle is set only for a positive end time; otherwise it stays unset.
            if(todo.getEndTime() > 0) {
                event.item.subTitle = ScheduleUtil.formateTime(todo.getEndTime(), todo.isAllDay());
            }
            // Status 1 counts as checked; every other status is unchecked.
            event.item.checked = (todo.getStatus() == 1);

            todoEvents.add(event);
        }
        return todoEvents;
    }

    @Override
    protected int getIconRes() {
        return R.drawable.ic_timeline_todo;
    }

    @Override
    public List<DayEvent> buildRecent(DayEvent index, long now, ContentValues p_cate) {
        // Only an empty query becomes null; with the schedule hidden, getDayEvents still returns
        // an empty list here.
        List<Todo> recentTodos = mScheduleController.getTodosInRange(now, -1,
                0);
        if (recentTodos == null || recentTodos.size() == 0) {
            return null;
        }
        List<DayEvent> dayEvents = getDayEvents(index, recentTodos);
        return dayEvents;
    }

    @Override
    public boolean hasEvent(long rangeStart, long rangeEnd) {
        return mScheduleController.getTodoCount(rangeStart, rangeEnd)
                > 0;
    }

    @Override
    public int getNameRes() {
        return R.string.text_todo;
    }
}
