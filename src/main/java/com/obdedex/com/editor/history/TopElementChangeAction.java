/*
 * Records a bring-to-front on a page. Redo brings the new element to the front, and undo brings
 * the previously front element back. Only the front element is restored, not the rest of the
 * order.
 */
package com.obdedex.com.editor.history;

import com.obdedex.com.editor.data.ElementData;
import com.obdedex.com.editor.data.PageData;
import com.obdedex.com.editor.util.history.AbsChangeAction;

@Deprecated
public class TopElementChangeAction extends AbsChangeAction {

    private PageData mPageData;
    private ElementData mNewElement;
    private ElementData mOldElement;

    public TopElementChangeAction(PageData pageData, ElementData newElement, ElementData oldElement) {
        mPageData = pageData;
        mNewElement = newElement;
        mOldElement = oldElement;
    }

    @Override
    protected void onRedo() {
        mPageData.bringToFront(mNewElement);
    }

    @Override
    protected void onUndo() {
        mPageData.bringToFront(mOldElement);
    }
}
