package com.obdedex.com.editor;

import com.obdedex.com.editor.core.Element2;

public interface EditorEvents {
    void onPageChanged();

    void onDrawStart();

    void onDrawEnd();

    void onLoaded();

    void onRefresh();

    void onEvent(String event, Object data);

    void onEvent(String name, Object data, Object tag);

    void onEvents(String[] types, Object[] data);
    void onEvents(String[] types, Object[] data, Object[] tags);

    void onElementSelected(Element2 ele, boolean quick);

    void onElementAdded(Element2 ele);

    void onElementRemoved(Element2 element);

    int resolveIndex(int index);
}
