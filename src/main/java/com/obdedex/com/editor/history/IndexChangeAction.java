/*
 * Records new positions for a group of elements, held as parallel arrays of elements, old indexes
 * and new indexes. Redo sets each element's new index and undo its old one, element by element in
 * array order. One constructor keeps the given arrays; the other copies lists into new arrays.
 */
package com.obdedex.com.editor.history;

import com.obdedex.com.editor.data.ElementData;
import com.obdedex.com.editor.util.history.AbsChangeAction;

import java.util.List;

/**
 * 元素下标更改记录
 */
public class IndexChangeAction extends AbsChangeAction {

    private ElementData[] mElements;
    private int[] mOldIndexes;
    private int[] mNewIndexes;

    public IndexChangeAction(ElementData[] elements, int[] oldIndexes, int[] newIndexes) {
        mElements = elements;
        mOldIndexes = oldIndexes;
        mNewIndexes = newIndexes;
    }

    public IndexChangeAction(List<ElementData> elements, List<Integer> oldIndexes, List<Integer> newIndexes) {
        mElements = new ElementData[elements.size()];
        mOldIndexes = new int[oldIndexes.size()];
        mNewIndexes = new int[newIndexes.size()];
        // The loop runs over elements.size(), so both index lists need at least that many entries.
        // A null Integer fails on unboxing.
        for (int i = 0; i < elements.size(); i++) {
            mElements[i] = elements.get(i);
            mOldIndexes[i] = oldIndexes.get(i);
            mNewIndexes[i] = newIndexes.get(i);
        }
    }

    @Override
    protected void onRedo() {
        for (int i=0; i<mElements.length; i++) {
            ElementData element = mElements[i];
            // Only the element's own index is set; no page-level reorder is called here.
            element.setIndex(mNewIndexes[i]);
        }
    }

    @Override
    protected void onUndo() {
        for (int i=0; i<mElements.length; i++) {
            ElementData element = mElements[i];
            element.setIndex(mOldIndexes[i]);
        }
    }

    public ElementData[] getElements(){
        return mElements;
    }

}
