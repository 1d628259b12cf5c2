package com.obdedex.com.editor.util.history;

public interface ChangeAction {

	/**
	 * 如果可以重做则尝试重做。
	 * 如果可以重做，则重做，并返回true
	 * 
	 * @return 是否执行了重做操作，如果该操作不可重做则不会执行，并且返回false
	 */
	boolean redo();

	/**
	 * 如果可以撤销则尝试撤销
	 */
	boolean undo();
	
	/**
	 * 判断是否可以重做
	 */
	boolean canRedo();
	
	/**
	 * 判断是否可以撤销
	 */
	boolean canUndo();

	/**
	 * 将本对象和change对象进行合并，合并成功时返回true，
	 * 目前PropertyChangeAction类型可以进行合并。
	 */
	boolean merge(ChangeAction change);
	
	/**
	 * Time in milliseconds. HistoryManager tries to merge actions of the same class that are
	 * closer together than its merge interval.
	 */
	long getActionTime();
}
