/*
 * ResourceAdapter reads category when section is true and resource otherwise, and it picks the row
 * layout from the same flag.
 */
package com.obdedex.com.editor.ui.cardselect;

import com.obdedex.com.editor.resource.model.Category;
import com.obdedex.com.editor.resource.model.ResourceData;

/**
* 列表中的数据项，可能代表一个分类或者一个素材
*/
public class ResourceItem {
    public boolean section;

    public Category category;

    public ResourceData resource;
}
