/*
 * Base for single-step actions. The final redo and undo check and toggle the applied flag and hand
 * the real work to doRedo and doUndo, so each direction only runs from the opposite state.
 */
package com.obdedex.com.editor.history2;

/**
 * 不可合并的Undoable
 */
public abstract class UndoableAction implements Undoable{

	/**
	 * Starts true, so the first allowed call is undo, then redo, alternating.
	 */
	private boolean applied = true; //应用标志位
	protected long timestamp = System.currentTimeMillis();
	
	
	@Override
	public final boolean redo() {
		if (canRedo()) {
			doRedo();
			applied = true;
			return true;
		}
		return false;
	}

	@Override
	public final boolean undo() {
		if (canUndo()) {
			doUndo();
			applied = false;
			return true;
		}
		return false;
	}

	@Override
	public final boolean canRedo() {
		return !applied;
	}

	@Override
	public final boolean canUndo() {
		return applied;
	}
	
	@Override
	public long getTimestamp() {
		return timestamp;
	}

	@Override
	public boolean mergeWith(Undoable other) {
		// 默认不能合并
		timestamp = other.getTimestamp();
		// Even while refusing to merge, this default has already taken the other action's
		// timestamp.
		return false;
	}
	
	/** 执行重做，由子类实现 */
	protected abstract void doRedo();
	
	/** 执行撤销，由子类实现 */
	protected abstract void doUndo();
}
