/*
 * Undo record that changes which of two elements is in front. Redo brings newItem to the front and
 * undo brings oldItem to the front. Neither element is added or removed from the container.
 */
package com.obdedex.com.editor.history;

import com.obdedex.com.editor.core.Element2;
import com.obdedex.com.editor.core.PageData2;
import com.obdedex.com.editor.history2.UndoableAction;

/**
 * 已废弃
 */
@Deprecated
public class ItemReplaceChange extends UndoableAction {
    private PageData2 container;
    private Element2 newItem;
    private Element2 oldItem;

    /**
     * The arguments take the new item before the old one.
     */
    public ItemReplaceChange(PageData2 container, Element2 newItem, Element2 oldItem){
        this.container = container;
        this.newItem = newItem;
        this.oldItem = oldItem;
    }

    @Override
    protected void doRedo() {
        container.bringToFront(newItem);
    }

    @Override
    protected void doUndo() {
        container.bringToFront(oldItem);
    }
}
