/*
 * Records inserting or removing one element on a page. Redo repeats the recorded operation and
 * undo the inverse, both through addTo and removeChild. These helpers send brushes to the page's
 * brush calls and other elements to the child calls. The action never reports a merge.
 */
package com.obdedex.com.editor.history;

import com.obdedex.com.editor.data.BrushData;
import com.obdedex.com.editor.data.ElementData;
import com.obdedex.com.editor.data.JSONData;
import com.obdedex.com.editor.data.PageData;
import com.obdedex.com.editor.util.history.AbsChangeAction;
import com.obdedex.com.editor.util.history.ChangeAction;

/**
 * 元素插入或移除记录
 */
public class ContentChangeAction extends AbsChangeAction implements ElementTargetChange {

    private final boolean isAdd;
    /**
     * Used only when a non-brush element is inserted; brush insertion ignores it, and removal goes
     * by element rather than position.
     */
    private int index;
    private ElementData mElement;
    private final boolean isBrush;
    private PageData mPageData;

    /**
     * @param isAdd   true:插入元素 false: 移除元素
     * @param index   插入或移除元素的下标
     * @param element 插入或移除的元素
     * @param pageData 元素所在的页面
     */
    public ContentChangeAction(boolean isAdd, int index, ElementData element, PageData pageData) {
        this.isAdd = isAdd;
        this.index = index;
        this.mElement = element;
        // Decided once when the action is built; a null element counts as not a brush.
        this.isBrush = mElement instanceof BrushData;
        mPageData = pageData;
    }

    @Override
    protected void onRedo() {
        if (isAdd) {
            addTo();
        } else {
            removeChild();
        }
    }

    private void removeChild() {
        if (isBrush) {
            mPageData.removeBrush((BrushData) mElement);
        }else{
            mPageData.removeChild(mElement);
        }
    }

    private void addTo() {
        if (isBrush) {
            mPageData.addBrush((BrushData) mElement);
        } else {
            mPageData.addChild(index, mElement);
        }
    }

    @Override
    protected void onUndo() {
        if (isAdd) {
            removeChild();
        } else {
            // Undoing a removal reinserts at the stored index, so index must be the position the
            // element held before it was removed.
            addTo();
        }
    }

    public boolean isAdd() {
        return isAdd;
    }

    @Override
    public JSONData getTarget() {
        return mElement;
    }

    @Override
    public boolean merge(ChangeAction change) {
        super.merge(change);
        return false;
    }

    public PageData getPageData() {
        return mPageData;
    }
}
