/*
 * Plain data holder carrying a page number, a list of project models, and an end flag.
 */
package com.obdedex.com.book;

import com.obdedex.com.api.model.ProjectModel;

import java.util.List;

/**
 * 事件加载事件
 */
public class EventsLoadedEvent {
	
	public boolean end;
	
	public int page;
	
	public List<ProjectModel> events;
}
