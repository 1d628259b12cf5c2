/*
 * Undo record that attaches or detaches one element on a page. Redo follows the attach flag, undo
 * inverts it, and both go through addItem and removeItem. These two helpers pick the brush calls
 * or the child calls from the type fixed at construction. The record never merges with another
 * change.
 */
package com.obdedex.com.editor.history;

import com.obdedex.com.editor.core.BrushElement;
import com.obdedex.com.editor.core.Element2;
import com.obdedex.com.editor.core.JSONData;
import com.obdedex.com.editor.core.PageData2;
import com.obdedex.com.editor.history2.Undoable;
import com.obdedex.com.editor.history2.UndoableAction;

public class ItemChange extends UndoableAction implements HasItem {
	private final boolean attach;
	private PageData2 container;
	private int index;
	private Element2 item;
	private final boolean isBrush;

	public ItemChange(boolean attach, int index, Element2 item, PageData2 container) {
		this.attach = attach;
		this.index = index;
		this.item = item;
		// The brush type is fixed at construction. Brushes go through addBrush/removeBrush, and
		// other elements go through addChild/removeChild.
		this.isBrush = this.item instanceof BrushElement;
		this.container = container;
	}

	@Override
	protected void doRedo() {
		// With attach true, redo adds the element and undo removes it.
		if (attach){
			addItem();
		}
		else {
			removeItem();
		}
	}

	private void removeItem(){
		if (isBrush) {
			// The cast cannot fail, because isBrush was taken from an instanceof check on this
			// same item.
			container.removeBrush((BrushElement) this.item);
		}
		else {
			container.removeChild(this.item);
		}
	}

	private void addItem(){
		if (isBrush) {
			container.addBrush((BrushElement) this.item);
		}
		else {
			container.addChild(this.item);
		}
	}

	@Override
	protected void doUndo() {
		if (attach){
			removeItem();
		}
		else {
			addItem();
		}
	}

	public boolean getAttach(){
		return this.attach;
	}

	@Override
	public JSONData getItem() {
		return item;
	}

	public PageData2 getContainer() {
		return container;
	}

	@Override
	public boolean mergeWith(Undoable change) {
		// The base mergeWith still runs, but false is always returned, so each attach or detach
		// stays its own undo step.
		super.mergeWith(change);
		return false;
	}
}
