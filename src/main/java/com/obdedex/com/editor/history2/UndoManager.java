/*
 * Keeps history in two stacks. record pushes onto the undo stack, merging with the top when
 * possible, and clears redo. undo and redo move one step between the stacks and notify the
 * listener. The manager itself implements Undoable, reporting timestamp 0 and never merging.
 */
package com.obdedex.com.editor.history2;

import java.util.Stack;

/**
 * 用于管理Undo/Redo的栈
 */
public class UndoManager implements Undoable {

	

	/**
	 * 栈变化监听器
	 */
	public interface Listener {
		/**
		 * 执行重做或撤销时调用
		 */
		void onUndoRedo(Undoable undoable, boolean isRedo);

		/**
		 * 当undo 和 redo栈结构变化时调用
		 */
		public void onStackChanged(int undoSize, int redoSize);
	}

	private static final int MAX_HISTORY = 1000;

	private Stack<Undoable> undoStack = new Stack<Undoable>();

	private Stack<Undoable> redoStack = new Stack<Undoable>();

	private Listener listener;

	private int mergeInterval = 500; // 两次记录时间小于500ms可以尝试合并

	
	
	public Listener getListener() {
		return listener;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	public boolean redo() {
		if (!canRedo()) {
			return false;
		}
		// A step whose redo returns false has already been popped and is not pushed back, so it
		// leaves the history.
		Undoable redoable = redoStack.pop();
		if (redoable.redo()) {
			undoStack.push(redoable);

			notifyListener(redoable, true);
			return true;
		}
		return false;
	}

	@Override
	public boolean undo() {
		if (!canUndo()) {
			return false;
		}

		Undoable undoable = undoStack.pop();
		if (undoable.undo()) {
			redoStack.push(undoable);
			notifyListener(undoable, false);
			return true;
		}
		return false;
	}

	/**
	 * Reached only after a successful move, so the sizes passed are those after the move.
	 */
	private void notifyListener(Undoable undoable, boolean isRedo) {
		if (listener != null) {
			listener.onUndoRedo(undoable, isRedo);
		}
		if (listener != null) {
			listener.onStackChanged(undoStack.size(), redoStack.size());
		}
	}

	@Override
	public boolean canUndo() {
		return undoStack.size() > 0;
	}

	@Override
	public boolean canRedo() {
		return redoStack.size() > 0;
	}

	@Override
    public long getTimestamp() {
        return 0;
    }

    public void clear() {
		undoStack.clear();
		redoStack.clear();
		if (listener != null) {
			listener.onStackChanged(0, 0);
		}
	}

    /**
     * 添加一个新的记录
     */
	public UndoManager record(Undoable action) {
		// Stack extends Vector and push appends, so index 0 is the oldest step. At 1000 entries it
		// is dropped before the new one is handled.
		if (undoStack.size() == MAX_HISTORY) {
			undoStack.remove(0);
		}
		if (undoStack.size() > 0) {
            // 尝试合并
			Undoable topAction = undoStack.peek();
			// Example: a PropertyAction at 1000 ms followed by one at 1300 ms differs by 300 <
			// 500, so merging is tried. A successful merge returns early, leaving the redo stack
			// and the listener untouched.
			if (topAction.getClass() == action.getClass() && action.getTimestamp() - topAction.getTimestamp() < mergeInterval) {
			    // 类型相同切时间在允许的间隔内才尝试进行合并
			    if (topAction.mergeWith(action)) {
			        // 合并成功后直接返回
			        return this;
			    }
			}
		}
		undoStack.push(action);
		if (redoStack.size() > 0) { // 清空redo栈
			redoStack.clear();
		}
		if (listener != null) {
			listener.onStackChanged(undoStack.size(), redoStack.size());
		}
		return this;
	}
	
	@Override
	public boolean mergeWith(Undoable other) {
	    if (!(other instanceof UndoManager)) {
            return false;
        }
		return false;
	}

	public int getRedoCount() { 
		return redoStack.size();
	}
	
	public int getUndoCount() {
		return undoStack.size();
	}
}
