/*
 * Declares the page operations of a paging editor: inserting at an index, moving up or down,
 * adding, removing and replacing pages.
 */
package com.obdedex.com.editor.pagingeditor;

import com.obdedex.com.editor.data.PageData;

public interface PageEditor {


    void insertPage(PageData pageData, int toIndex);

    void movePageDown(PageData pageData);

    void movePageUp(PageData pageData);

    void addPage(PageData page);

    void removePage(PageData page);

    void replacePage(PageData oldPageData, int toIndex);

    void replacePage(PageData oldPageData, PageData newPageData);
}
