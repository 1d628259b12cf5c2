package com.obdedex.com.myevents.builder;

import android.content.ContentValues;
import android.support.annotation.NonNull;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.schedule.ScheduleController;
import com.obdedex.com.schedule.ScheduleFormatter;
import com.obdedex.com.schedule.SchCategory;
import com.obdedex.com.schedule.Todo;

import java.util.ArrayList;
import java.util.List;

public class TodoEventSource extends DayEventBuilder {
	private final ScheduleController todoService;

	public TodoEventSource() {
		todoService = ScheduleController.getInstance();
	}

	@Override
	protected List<EventItem> buildEvents(EventItem dayHeader, long rangeStart,
			long rangeEnd) {
		List<Todo> todos = todoService.queryTodos(rangeStart, rangeEnd, -1);
		if (todos == null || todos.size() == 0) {
			return null;
		}
		return toTimelineItems(dayHeader, todos);
	}

	@NonNull
	public List<EventItem> toTimelineItems(EventItem dayHeader, List<Todo> todos) {
		List<EventItem> items = new ArrayList<>(todos.size());
		if(!BookTabs.hasScheduleTab(AppState.getInstance().getAppContext())){
			return items;
		}
		for (int i = 0; i < todos.size(); i++) {
			Todo todo = todos.get(i);
			EventItem item = new EventItem(dayHeader);
			item.kind = item.type = EventItem.EventType.TODO;
			item.layoutRes = R.layout.view_timeline_todo_item;
			item.content = new EventItem.EventContent();
			SchCategory cate = todoService.getCategory(todo
					.getCateId());
			if (cate != null) {
				item.content.cateName = cate.getName();
				item.content.priority = cate.getPriority();
			}
			item.content.data = todo;
			item.content.title = todo.getName();
			if (todo.getEndTime() > 0) {
				item.content.subTitle = ScheduleFormatter.formatTime(todo
						.getEndTime(), todo.isAllDay());
			}
			// Status 1 marks the item as selected.
			item.content.selected = todo.getStatus() == 1;
			items.add(item);
		}
		return items;
	}

	@Override
	public List<EventItem> buildEvents(EventItem dayHeader, long rangeStart,
			ContentValues values) {
		// Only rangeStart bounds this query, with -1 passed as the end; values is not read here.
		List<Todo> todos = todoService.queryTodos(rangeStart, -1,
				0);
		if (todos == null || todos.size() == 0) {
			return null;
		}
		return toTimelineItems(dayHeader, todos);
	}

	@Override
	public boolean hasEvents(long rangeStart, long rangeEnd) {
		return todoService.countTodos(rangeStart, rangeEnd) > 0;
	}

	@Override
	protected int getIconRes() {
		return R.drawable.ic_timeline_todo;
	}

	@Override
	public int getTitleRes() {
		return R.string.text_todo;
	}

}
