/*
 * Typed list result of Category items, built on ListResultModel.
 */
package com.obdedex.com.editor.resource.model;

import com.obdedex.com.api.model.ListResultModel;

public class CategoryList extends ListResultModel<Category> {
}
