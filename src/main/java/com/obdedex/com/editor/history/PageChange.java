/*
 * Undo record that inserts or removes one page in a paging project. The attach flag sets the
 * direction of redo, and undo does the opposite.
 */
package com.obdedex.com.editor.history;

import com.obdedex.com.editor.core.PageData2;
import com.obdedex.com.editor.pagingeditor.data.PagingProjectData;
import com.obdedex.com.editor.history2.UndoableAction;

public class PageChange extends UndoableAction {
    private PagingProjectData pagingView;
    private PageData2 page;
    private final boolean attach;

    /**
     * With attach true, redo inserts the page and undo removes it; with false, the roles swap.
     */
    public PageChange(PagingProjectData pagingView, PageData2 page, boolean attach){
        this.pagingView = pagingView;
        this.page = page;
        this.attach = attach;
    }

    @Override
    protected void doRedo() {
        if (attach) {
            // The insert position is read from the page at the moment of the call, so the page
            // must still hold its original index when it is put back.
            this.pagingView.insertPage(page, this.page.getIndex());
        }
        else {
            this.pagingView.removePage(this.page);
        }
    }

    @Override
    protected void doUndo() {
        if (attach) {
            this.pagingView.removePage(this.page);
        }
        else {
            this.pagingView.insertPage(page, this.page.getIndex());
        }
    }

    public boolean getAttach(){
        return this.attach;
    }

    public PageData2 getPage() {
        return page;
    }
}
