/*
 * Operations on elements: adding one with or without selecting it, removing one, and finding the
 * top for a new element from the scroll position. It also covers setting attributes one at a time
 * or in batches, with or without old values, changing stacking order, and copying the current
 * element.
 */
package com.obdedex.com.editor;

import com.obdedex.com.editor.data.ElementData;

public interface ElementEditor {

    /**
     * 添加元素
     * @param element
     */
    void addElement(ElementData element);

    /**
     * 添加元素
     * @param element
     * @param autoSelect 是否选中元素
     */
    void addElement(ElementData element, boolean autoSelect);

    /**
     * 移除元素
     * @param element
     */
    void removeElement(ElementData element);

    /**
     * 获取新元素可添加的顶部位置
     * @param scrollTop
     * @return
     */
    int getAddNewElementTop(int scrollTop);

    void setAttribute(String key, Object value);

    void setAttribute(String key, Object value, Object oldValue);

    void setAttributes(String[] keys, Object[] values);

    void setAttributes(String[] keys, Object[] values, Object[] oldValues);

    void bringElementUp();
    void bringElementDown();
    void bringToFront();
    void bringToBack();

	void copyElement();

}
