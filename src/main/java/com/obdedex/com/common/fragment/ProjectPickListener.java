/*
 * Callback from a project picker that reports either the chosen ProjectModel or a cancellation.
 */
package com.obdedex.com.common.fragment;

import com.obdedex.com.api.model.ProjectModel;

public interface ProjectPickListener {

    void onCancelPick();

    void onProjectPicked(ProjectModel project);

}
