/*
 * Carries one book change, an action code plus the affected book, so listeners can tell a full
 * refresh, an update, an add and a delete apart.
 */
package com.obdedex.com.book.model;

/**
 * 手帐书变更事件对象
 *
 *
 */
public class BookUpdateEvent {
	
	public static final int ACTION_UPDATE_ALL = -1;
	
	public static final int ACTION_UPDATE = 0;
	/**
	 * 添加了手帐书
	 */
	public static final int ACTION_ADD = 1;
	
	/**
	 * 删除了手帐书
	 */
	public static final int ACTION_DELETE = 2;
	
	
	public int action;
	
	public Book target;
	
	public BookUpdateEvent() {
	}
	
	/**
	 * Leaves action at its default of 0, which equals ACTION_UPDATE.
	 */
	public BookUpdateEvent(Book target) {
		this.target = target;
	}
	
	public BookUpdateEvent(int action, Book target) {
		this.action = action;
		this.target = target;
	}
}
