/*
 * One grid entry: either a category section header or a resource shown under its category.
 */
package com.obdedex.com.editor.ui.card;

import com.obdedex.com.editor.resource.model.Category;
import com.obdedex.com.editor.resource.model.ResourceData;

public class CardGridData {
    public ResourceData data;
    public boolean isHeader;
    public Category category;
}
