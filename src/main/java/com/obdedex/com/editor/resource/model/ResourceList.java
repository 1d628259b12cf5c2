/*
 * Typed list result of ResourceData items, built on ListResultModel.
 */
package com.obdedex.com.editor.resource.model;

import com.obdedex.com.api.model.ListResultModel;

public class ResourceList extends ListResultModel<ResourceData> {
}
