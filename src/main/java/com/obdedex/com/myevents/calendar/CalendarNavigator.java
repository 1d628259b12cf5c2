/*
 * Paging contract shared by the day and month calendar fragments; months passed to onMonthChange
 * are zero-based.
 */
package com.obdedex.com.myevents.calendar;

public interface CalendarNavigator {
	/** 下个周期选中（月月切换操作） */
	boolean onNextClick();
	/** 上个周期选中（月月切换操作） */
	boolean onPreviousClick();
	/** 切换到今天 */
	void goToToday();
	/** 周期变化 */
	void onMonthChange(int year, int month);
	
}
