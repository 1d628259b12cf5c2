/*
 * Callback for a template list: a project was picked, or the empty view was tapped.
 */
package com.obdedex.com.common.fragment;

import com.obdedex.com.api.model.ProjectModel;

public interface TemplateListCallback {
    void onTemplateSelected(ProjectModel projectModel);
    void onEmptyViewClicked();
}
