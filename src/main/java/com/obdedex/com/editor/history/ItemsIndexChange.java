/*
 * Undo record that reindexes several elements as one step. It calls setIndex on each element
 * directly rather than going through a container. Redo applies the new indices and undo applies
 * the old ones, both in array order.
 */
package com.obdedex.com.editor.history;

import com.obdedex.com.editor.core.Element2;
import com.obdedex.com.editor.history2.UndoableAction;

import java.util.List;

public class ItemsIndexChange extends UndoableAction  {
    /**
     * items, oldIndexs and newIndexs line up by position.
     */
    private Element2[] items;
    private int[] oldIndexs;
    private int[] newIndexs;


    public ItemsIndexChange(Element2[] items, int[] oldIndexs, int[] newIndexs){
        this.items = items;
        this.oldIndexs = oldIndexs;
        this.newIndexs = newIndexs;
    }

    /**
     * The copy loop runs over items.size(), so each index list must be at least that long. A null
     * Integer in either list throws NullPointerException on unboxing.
     */
    public ItemsIndexChange(List<Element2> items, List<Integer> oldIndexs, List<Integer> newIndexs){
        this.items = new Element2[items.size()];
        this.oldIndexs = new int[oldIndexs.size()];
        this.newIndexs = new int[newIndexs.size()];
        for (int i = 0; i < items.size(); i++) {
            this.items[i] = items.get(i);
            this.oldIndexs[i] = oldIndexs.get(i);
            this.newIndexs[i] = newIndexs.get(i);
        }
    }

    @Override
    protected void doRedo() {
        for (int i = 0; i < items.length; i++) {
            items[i].setIndex(newIndexs[i]);
        }
    }

    @Override
    protected void doUndo() {
        for (int i = 0; i < items.length; i++) {
            // Undo walks the array forward in the same order as redo rather than in reverse.
            items[i].setIndex(oldIndexs[i]);
        }
    }

    public Element2[] getItems(){
        return items;
    }
}
