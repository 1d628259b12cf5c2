/*
 * Typed list-result model whose items are CategoryModel entries.
 */
package com.obdedex.com.api.model;

public class CategoryListModel extends ListResultModel<CategoryModel> {

}
