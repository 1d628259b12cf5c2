/*
 * Services the hosting screen gives the editor: progress, toolbar and status display, page
 * navigation and counts, adding resources, its size and activity, hiding the keyboard, back
 * handling, title changes and view refresh.
 */
package com.obdedex.com.editor;

import android.app.Activity;

import com.obdedex.com.editor.core.JSONData;
import com.obdedex.com.editor.resource.model.ResourceData;

import java.util.List;

public interface EditorHost {

    void showProgress();

    void setPageData(String key, JSONData data);

    void setToolbarVisible(boolean visible, int mode);

    /**
     * 跳转到实际的页面
     * @param index 页面的游标
     */
    void setCurrentPage(final int index);

    /**
     * Takes a flag saying whether to cancel progress, unlike setCurrentPage.
     */
    void selectPage(int index, boolean cancelProgress);

    int getCurrentIndex();

    void addResources(List<ResourceData> resources);

    int getWidth();

    int getHeight();

    Activity getActivity();

    void hideKeyboard();

    void onBackPressed2();

    void setTitle(CharSequence title);

    void hideToolbar();

    void showToolbar();

    void hideProgress();

    int getPageTotal();

    void refreshView();

    void setStatus(String msg);
}
