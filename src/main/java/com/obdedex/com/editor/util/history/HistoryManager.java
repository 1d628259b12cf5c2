/*
 * Keeps undo and redo stacks of ChangeAction entries and moves each entry between them as it is
 * undone or redone. push adds a new entry, first trying to fold it into the top entry when both
 * are the same class and close in time, and drops any pending redo entries. Every change to the
 * stacks reports the new sizes to an optional listener. The manager itself satisfies ChangeAction,
 * with merge always false and an action time of 0.
 */
package com.obdedex.com.editor.util.history;

import java.util.Stack;

/**
 * 变化历史管理器
 */
public class HistoryManager implements ChangeAction {
	
	/**
	 * When the undo stack already holds this many entries, push removes index 0, which is the
	 * oldest entry at the bottom of the Stack.
	 */
	private static final int MAX_UNDO_SIZE = 1000;

	public static interface OnHistoryChangedListener {
		void onHistoryChanged(int undoSize, int redoSize);
		void onUndoRedo(ChangeAction h, boolean  isRedo);
	}
	
	private Stack<ChangeAction> mUndoStack;
	private Stack<ChangeAction> mRedoStack;
	/**
	 * Merge window in milliseconds, compared against action times. For example, a top entry at
	 * 1000 and a new one at 1400 differ by 400, which is under 500, so a merge is tried. A new
	 * entry at 1600 differs by 600 and is pushed separately.
	 */
	private int mMergeInterval = 500;
	private OnHistoryChangedListener mOnHistoryChangedListener;

	public OnHistoryChangedListener getOnHistoryChangedListener() {
		return mOnHistoryChangedListener;
	}

	public void setOnHistoryChangedListener(OnHistoryChangedListener onHistoryChangedListener) {
		this.mOnHistoryChangedListener = onHistoryChangedListener;
	}

	public HistoryManager() {
		mUndoStack = new Stack<>();
		mRedoStack = new Stack<>();
	}
	
	/**
	 * 如果可以重做则尝试重做。
	 * 如果可以重做，则重做，并返回true
	 * 
	 * @return 是否执行了重做操作，如果该操作不可重做则不会执行，并且返回false
	 */
	@Override
	public boolean redo() {
		boolean r = false;
		if (canRedo()) {
			ChangeAction h = mRedoStack.pop();
			if (h.redo()) {
				mUndoStack.push(h);
				onUndoRedo(h, true);
				r = true;
			}
		}
		return r;
	}
	
	/**
	 * 如果可以撤销则尝试撤销
	 */
	@Override
	public boolean undo() {
		boolean r = false;
		if (canUndo()) {
			ChangeAction h = mUndoStack.pop();
			if (h.undo()) {
				mRedoStack.push(h);
				onUndoRedo(h, false);
				r = true;
			}
		}
		return r;
	}
	
	/**
	 * The listener gets the moved entry first, then the stack sizes as they stand after the move.
	 */
	private void onUndoRedo(ChangeAction h, boolean isRedo) {
		if (mOnHistoryChangedListener != null) {
			mOnHistoryChangedListener.onUndoRedo(h, isRedo);
		}
		if (mOnHistoryChangedListener != null) {
			mOnHistoryChangedListener.onHistoryChanged(mUndoStack.size(), mRedoStack.size());
		}
	}
	
	/**
	 * 判断是否可以撤销
	 */
	@Override
	public boolean canUndo() {
		return mUndoStack.size() > 0;
	}
	
	/**
	 * 判断是否可以重做
	 */
	@Override
	public boolean canRedo() {
		return mRedoStack.size() > 0;
	}
	
	/**
	 * 清空历史记录
	 */
	public void clear() {
		mUndoStack.clear();
		mRedoStack.clear();
		if (mOnHistoryChangedListener != null) {
			mOnHistoryChangedListener.onHistoryChanged(0, 0);
		}
	}

	/**
	 * 添加一个可以重做或撤销的操作
	 */
	public HistoryManager push(ChangeAction change) {

		if (mUndoStack.size() == MAX_UNDO_SIZE) {
			mUndoStack.remove(0);
		}

		if (mUndoStack.size() > 0) {
			ChangeAction last = mUndoStack.peek();
			// Both the runtime class and the time gap must match. If the top entry's merge returns
			// false, control falls through and the change is pushed as a new entry.
			if (last.getClass() == change.getClass()
					&& change.getActionTime() - last.getActionTime() < mMergeInterval) {
				if (last.merge(change)){
					return this;
				}
			}
		}
		
		mUndoStack.push(change);
		// Pushing a new change starts a new branch of history, so entries that were waiting to be
		// redone can no longer be reached.
		if (mRedoStack.size() > 0) {
			mRedoStack.clear();
		}
		if (mOnHistoryChangedListener != null) {
			mOnHistoryChangedListener.onHistoryChanged(mUndoStack.size(), mRedoStack.size());
		}
		return this;
	}

	@Override
	public boolean merge(ChangeAction change) {
		if (!(change instanceof HistoryManager)) {
		}
		return false;
	}

	@Override
	public long getActionTime() {
		return 0;
	}

	public int redoSize() {
		return mRedoStack.size();
	}


	public int undoSize() {
		return mUndoStack.size();
	}
}
