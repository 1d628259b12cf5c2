package com.obdedex.com.api.model;

/**
 * Items are deserialized as ProjectModel, not TemplateModel.
 */
public class TemplateListModel extends ListResultModel<ProjectModel> {
}
