/*
 * Commands the editor accepts for elements: stacking-order moves, duplication, single or batched
 * attribute changes (optionally with previous values), adding, selecting and removing elements,
 * and converting a y value to content coordinates.
 */
package com.obdedex.com.editor;

import com.obdedex.com.editor.core.Element2;

public interface EditorEvents {
    void bringToFront();

    void bringToBack();

    void moveElementUp();

    void moveElementDown();

    void duplicateElement();

    void setAttribute(String name, Object value);

    void setAttribute(String name, Object value, Object prevValue);

    void setAttributes(String[] names, Object[] values);
    void setAttributes(String[] names, Object[] values, Object[] prevValues);

    void addElement(Element2 element, boolean select);

    void selectElement(Element2 element);

    void removeElement(Element2 element);

    int toContentY(int y);
}
