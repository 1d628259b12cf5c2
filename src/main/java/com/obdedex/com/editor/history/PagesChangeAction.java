/*
 * Records adding or removing one page of a paging project. Redo repeats the recorded operation and
 * undo performs the opposite.
 */
package com.obdedex.com.editor.history;

import com.obdedex.com.editor.data.PageData;
import com.obdedex.com.editor.pagingeditor.data.PagingProjectData;
import com.obdedex.com.editor.util.history.AbsChangeAction;

public class PagesChangeAction extends AbsChangeAction {

    private PagingProjectData mProjectData;
    private PageData mPageData;
    private boolean mIsAdd;

    public PagesChangeAction(PagingProjectData projectData, PageData pageData, boolean isAdd) {
        mProjectData = projectData;
        mPageData = pageData;
        mIsAdd = isAdd;
    }

    @Override
    protected void onRedo() {
        if (mIsAdd) {
            // Both insertions take the position from the page's own getIndex() at the time they
            // run, so the page must still hold its original index when it is restored.
            mProjectData.insertPage(mPageData, mPageData.getIndex());
        } else {
            mProjectData.removePage(mPageData);
        }
    }

    @Override
    protected void onUndo() {
        if (mIsAdd) {
            mProjectData.removePage(mPageData);
        } else {
            mProjectData.insertPage(mPageData, mPageData.getIndex());
        }
    }

    public boolean isAdd() {
        return mIsAdd;
    }

    public PageData getPageData() {
        return mPageData;
    }
}
