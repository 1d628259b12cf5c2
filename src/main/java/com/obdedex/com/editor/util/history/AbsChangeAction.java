/*
 * Holds the undo/redo state of one history entry in a single flag that starts as undoable. undo
 * runs onUndo only while the flag is set and then clears it, and redo does the opposite. A
 * repeated call therefore returns false and does nothing. The time stamped at construction is what
 * merge windows are measured against.
 */
package com.obdedex.com.editor.util.history;

public abstract class AbsChangeAction implements ChangeAction {
	
	private boolean mCanUndo = true;

    /**
     * 操作时间
     */
	protected long actionTime;

    public AbsChangeAction() {
        this.actionTime = System.currentTimeMillis();
    }

    /**
	 * 如果可以重做则尝试重做
	 */
	@Override
	public final boolean redo() {
		boolean r = false;
		if (canRedo()) {
			onRedo();
			mCanUndo = true;
			r = true;
		}
		return r;
	}

	/**
	 * 如果可以撤销则尝试撤销
	 */
	@Override
	public final boolean undo() {
		boolean r = false;
		if (canUndo()) {
			onUndo();
			mCanUndo = false;
			r = true;
		}
		return r;
	}
	
	@Override
	public final boolean canRedo() {
		return !mCanUndo;
	}

	@Override
	public final boolean canUndo() {
		return mCanUndo;
	}

	@Override
	public long getActionTime() {
		return actionTime;
	}

	@Override
	public boolean merge(ChangeAction change) {
		actionTime = change.getActionTime();
		return false;
	}
	

	/**
	 * 撤销
	 */
	protected abstract void onUndo();

	/**
	 * 重做
	 */
	protected abstract void onRedo();
}
