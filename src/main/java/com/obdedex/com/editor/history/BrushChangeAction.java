/*
 * Records adding or removing one brush on a page. Redo repeats the recorded operation and undo
 * performs its opposite, both through the page's addBrush and removeBrush calls.
 */
package com.obdedex.com.editor.history;

import com.obdedex.com.editor.data.BrushData;
import com.obdedex.com.editor.data.PageData;
import com.obdedex.com.editor.util.history.AbsChangeAction;
import com.obdedex.com.editor.util.history.ChangeAction;

public class BrushChangeAction extends AbsChangeAction {

    private PageData mPageData;
    private BrushData mBrushData;
    /**
     * True when the recorded operation was an add; it fixes the direction of both redo and undo.
     */
    private final boolean isAdd;

    public BrushChangeAction(PageData pageData, BrushData brushData, boolean isAdd) {
        mPageData = pageData;
        mBrushData = brushData;
        this.isAdd = isAdd;
    }

    @Override
    protected void onRedo() {
        if (isAdd) {
            mPageData.addBrush(mBrushData);
        }else{
            mPageData.removeBrush(mBrushData);
        }
    }

    @Override
    protected void onUndo() {
        if (isAdd) {
            mPageData.removeBrush(mBrushData);
        }else{
            mPageData.addBrush(mBrushData);
        }
    }

    public BrushData getBrushData() {
        return mBrushData;
    }

    @Override
    public boolean merge(ChangeAction change) {
        // The parent's merge still runs, but this action always reports that nothing was merged.
        super.merge(change);
        return false;
    }
}
