/*
 * Callbacks for page events in the paging editor: a page added, inserted at a position, replaced,
 * removed, moved, selected or changed.
 */
package com.obdedex.com.editor.pagingeditor;

import com.obdedex.com.editor.core.PageData2;

public interface PagingListener {

    public void onPageAdded(PageData2 page);

    public void onPageInserted(PageData2 page, int index);

    /** 替换页面(保持id不变) **/
    public void onPageReplaced(PageData2 new_page, PageData2 old_page);

    public void onPageRemoved(PageData2 page);

    public void onPageMoved(PageData2 page, int targetIndex);

    public void onPageSelected(PageData2 page);

    public void onPageChanged(PageData2 page);
}
