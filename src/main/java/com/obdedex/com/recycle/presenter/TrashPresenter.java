/*
 * Operations shared by ListPresenter and PreviewPresenter. Each one passes itself, as this type,
 * to the RecyclePresenter it creates.
 */
package com.obdedex.com.recycle.presenter;

import com.obdedex.com.api.model.ProjectModel;

import java.util.List;

public interface TrashPresenter {
    void resetPaging();
    void setLoadStatus(int loadStatus);
    void onRestoreFailed(String msg);
    void delete(List<ProjectModel> projects);
    void dispatchProjects(List<ProjectModel> projects, int page);
    void loadNextPage();
    void restore(List<ProjectModel> projects);
    void onDeleteFailed(String msg);
    void loadCurrent();
    void reloadCurrent();

    boolean isReachedEnd();
}
