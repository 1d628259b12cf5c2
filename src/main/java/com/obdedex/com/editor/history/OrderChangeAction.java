/*
 * Records moving one element to another place in its page's child order. Redo reorders it to the
 * new index and undo moves it back to the old one, both through the page's reorderChild.
 */
package com.obdedex.com.editor.history;

import com.obdedex.com.editor.data.ElementData;
import com.obdedex.com.editor.data.JSONData;
import com.obdedex.com.editor.data.PageData;
import com.obdedex.com.editor.util.history.AbsChangeAction;

/**
 * 图层位置更改
 */
@Deprecated
public class OrderChangeAction extends AbsChangeAction implements ElementTargetChange{
    private PageData mPageData;
    private ElementData mElementData;
    private int mNewIndex;
    private int mOldIndex;

    /**
     * The new index comes before the old index in the arguments.
     */
    public OrderChangeAction(PageData pageData, ElementData elementData, int newIndex, int oldIndex) {
        mPageData = pageData;
        mElementData = elementData;
        mNewIndex = newIndex;
        mOldIndex = oldIndex;
    }

    @Override
    protected void onRedo() {
        mPageData.reorderChild(mElementData, mNewIndex);
    }

    @Override
    protected void onUndo() {
        mPageData.reorderChild(mElementData, mOldIndex);
    }

    @Override
    public JSONData getTarget() {
        return mElementData;
    }
}
