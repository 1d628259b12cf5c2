/*
 * Turns the local projects that the project service returns for a day's range into OBDEDEX
 * timeline items. Each item carries the project, its title, its mark time, a public or private
 * subtitle and a thumbnail. hasEvents uses a count query for day colors instead of loading items.
 */
package com.obdedex.com.myevents.builder;

import android.content.ContentValues;
import android.content.Context;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.editor.EditorConfig;
import com.obdedex.com.util.FileUtils;
import com.obdedex.com.util.ImageUrlUtil;

import java.util.ArrayList;
import java.util.List;

public class ObdedexEventSource extends DayEventBuilder {

	@Override
	protected List<EventItem> buildEvents(EventItem dayHeader, long rangeStart,
			long rangeEnd) {
		List<EventItem> items = new ArrayList<>();
		List<ProjectModel> projects = ApiManager.getLocalService()
				.getLocalProjectsInRange(rangeStart, rangeEnd);
		final Context context = AppState.getInstance().getAppContext();
		// Returns an empty list rather than null when there are no projects; EventManager treats
		// both the same.
		if (projects == null || projects.size() <= 0) {
			return items;
		}
		for (ProjectModel project : projects) {
			EventItem item = new EventItem(dayHeader);
			item.type = EventItem.EventType.OBDEDEX;
			item.kind = EventItem.EventType.OBDEDEX;
			item.layoutRes = R.layout.view_timeline_obdedex_item;
			EventItem.EventContent content = new EventItem.EventContent();
			content.data = project;
			content.title = project.getTitle();
			content.eventTime = project.getMarkTimestamp();
			// A public state of 1 selects the public label; any other value gives the private one.
			content.subTitle = project.getPublicState() == 1 ? context
					.getString(R.string.text_event_public) : context
					.getString(R.string.text_private_event);
			content.cateName = null;
			content.thumb = project.getLocalCoverImage();
			// When the local cover is null or its file is gone, falls back to a remote image URL
			// sized from the page dimensions, with a width of 100 scaled by EditorConfig.scale.
			if (content.thumb == null
					|| !FileUtils.fileExists(content.thumb)) {
				content.thumb = ImageUrlUtil.buildImageUrl(
						project.getImageUrl(), project.getPageWidth(),
						project.getPageHeight(),
						(int) (100f * EditorConfig.scale), true);
			}
			item.content = content;
			items.add(item);
		}
		return items;
	}

	@Override
	public List<EventItem> buildEvents(EventItem dayHeader, long rangeStart,
			ContentValues values) {
		// The category-filtered variant yields no items for projects.
		return null;
	}

	@Override
	public int getTitleRes() {
		return R.string.text_obdedex;
	}

	@Override
	public boolean hasEvents(long rangeStart, long rangeEnd) {
		return ApiManager.getLocalService().countProjectsInRange(rangeStart,
				rangeEnd) > 0;
	}

	@Override
	protected int getIconRes() {
		return R.drawable.ic_timeline_planner;
	}

}
