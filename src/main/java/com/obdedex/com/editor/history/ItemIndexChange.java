/*
 * Undo record that moves one element within its page. Redo moves it to newIndex and undo moves it
 * back to oldIndex, both through the container's moveChild.
 */
package com.obdedex.com.editor.history;

import com.obdedex.com.editor.core.Element2;
import com.obdedex.com.editor.core.JSONData;
import com.obdedex.com.editor.core.PageData2;
import com.obdedex.com.editor.history2.UndoableAction;

/**
 * 已废弃
 */
@Deprecated
public class ItemIndexChange extends UndoableAction implements HasItem {
    private Element2 item;
    private PageData2 container;
    private int newIndex;
    private int oldIndex;

    /**
     * The arguments take the new index before the old one, the opposite order to ItemsIndexChange.
     */
    public ItemIndexChange(PageData2 container, Element2 item, int newIndex, int oldIndex){
        this.container = container;
        this.item = item;
        this.newIndex = newIndex;
        this.oldIndex = oldIndex;
    }

    @Override
    protected void doRedo() {
        container.moveChild(item, newIndex);
    }

    @Override
    protected void doUndo() {
        // oldIndex must be the position the element held before the redo move, for undo to put it
        // back in place.
        container.moveChild(item, oldIndex);

    }

    @Override
    public JSONData getItem() {
        return item;
    }
}
