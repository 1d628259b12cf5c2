/*
 * Commands and callbacks shared by the trash list presenter and the single-item preview presenter.
 * RecycledEventMission reports each request's result through the on*, showData and loadError
 * methods.
 */
package com.obdedex.com.recycle.presentor;

import com.obdedex.com.api.model.ProjectModel;

import java.util.List;

public interface IRemovedEventListPresenter {
    void delete(List<ProjectModel> projectIdList);

    void recovery(List<ProjectModel> projectIdList);

    void onDeleteSuccess();

    void onRecoverSuccess();

    void onDeleteFailed(String msg);

    void onRecoverFailed(String msg);

    boolean isNoMoreData();

    void showData(List<ProjectModel> data, int pageNo);

    void reload();

    void loadNextPage();

    void loadError(int page);
}
