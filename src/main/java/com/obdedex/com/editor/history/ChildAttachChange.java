/*
 * Undo record that adds or removes one brush on a page. The attach flag sets the direction of
 * redo, and undo does the opposite through the same addBrush and removeBrush calls.
 */
package com.obdedex.com.editor.history;

import com.obdedex.com.editor.core.BrushElement;
import com.obdedex.com.editor.core.PageData2;
import com.obdedex.com.editor.history2.Undoable;
import com.obdedex.com.editor.history2.UndoableAction;

public class ChildAttachChange extends UndoableAction {
    private PageData2 container;
    private BrushElement child;
    private final boolean attach;

    /**
     * With attach true, redo adds the brush and undo removes it; with false, the roles swap.
     */
    public ChildAttachChange(PageData2 container, BrushElement child, boolean attach){
        this.container = container;
        this.child = child;
        this.attach = attach;
    }

    @Override
    protected void doRedo() {
        if (attach){
            container.addBrush(child);
        }
        else {
            container.removeBrush(child);
        }
    }

    @Override
    protected void doUndo() {
        if (attach){
            container.removeBrush(child);
        }
        else {
            container.addBrush(child);
        }
    }

    public BrushElement getChild() {
        return child;
    }

    @Override
    public boolean mergeWith(Undoable change) {
        // The base mergeWith is still called, but this record always reports that it did not
        // merge.
        super.mergeWith(change);
        return false;
    }
}
