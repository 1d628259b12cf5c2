/*
 * Drives a paged trash list view from a RecycledEventMission. reload fetches page 0 and
 * loadNextPage fetches the page after the last successful one. showData passes page 0 to the view
 * as a full replacement and later pages as additions. After a successful delete or restore, the
 * whole remaining list is redrawn and, unless the last page came back empty, one more page is
 * requested.
 */
package com.obdedex.com.recycle.presentor;

import android.content.Context;

import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.recycle.mission.RecycledEventMission;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TrashListPresentor implements IRemovedEventListPresenter {
    private RecycleView mRecycleView;
    private RecycledEventMission mRecycledEventMission;

    public TrashListPresentor(Context context, RecycleView recycleView) {
        this.mRecycleView = recycleView;
        mRecycledEventMission = new RecycledEventMission(this);
    }


    public interface RecycleView {
        void loadDataSuccess(List<ProjectModel> data);

        void loadMoreData(List<ProjectModel> data);

        void hideDialog();
    }

    @Override
    public void delete(List<ProjectModel> projectIdList) {
        mRecycledEventMission.delete(projectIdList);
    }

    @Override
    public void recovery(List<ProjectModel> projectIdList) {
        mRecycledEventMission.recovery(projectIdList);
    }

    /**
     * Redraws from the mission's list, which has already dropped the deleted items, then fetches
     * another page.
     */
    @Override
    public void onDeleteSuccess() {
        if (mRecycleView != null) {
            mRecycleView.loadDataSuccess(mRecycledEventMission.getLoadedData());
        }
        if (!mRecycledEventMission.isNoMoreData()) {
            loadNextPage();
        }

    }

    @Override
    public void onRecoverSuccess() {
        if (mRecycleView != null) {
            mRecycleView.loadDataSuccess(mRecycledEventMission.getLoadedData());
        }
        if (!mRecycledEventMission.isNoMoreData()) {
            loadNextPage();
        }
    }

    @Override
    public void onDeleteFailed(String msg) {
        if (mRecycleView != null) {
            mRecycleView.hideDialog();
        }
    }

    @Override
    public void onRecoverFailed(String msg) {
        if (mRecycleView != null) {
            mRecycleView.hideDialog();
        }
    }

    @Override
    public boolean isNoMoreData() {
        return mRecycledEventMission.isNoMoreData();
    }

    public List<ProjectModel> getProjectList() {
        return mRecycledEventMission.getLoadedData();
    }

    /**
     * Copies the collection, so the mission's later additions and removals leave the caller's
     * collection unchanged.
     */
    public void setLoadedData(Collection<ProjectModel> projectList) {
        mRecycledEventMission.setList(new ArrayList<>(projectList));
    }

    @Override
    public void showData(List<ProjectModel> data, int pageNo) {
        if (pageNo == 0) {
            if (mRecycleView != null) {
                mRecycleView.loadDataSuccess(data);
            }
        } else if (pageNo > 0 && mRecycleView != null) {
            mRecycleView.loadMoreData(data);
        }
    }


    @Override
    public void reload() {
        mRecycledEventMission.load(0);
    }

    @Override
    public void loadNextPage() {
        // There is no guard here; the mission itself ignores pages above 0 once a page has come
        // back empty.
        mRecycledEventMission.load(mRecycledEventMission.getPage() + 1);
    }

    /**
     * Passes null in place of data to the same callback that a success on that page would use.
     */
    @Override
    public void loadError(int page) {
        if (mRecycleView != null) {
            if (page == 0) {
                mRecycleView.loadDataSuccess(null);
            } else {
                mRecycleView.loadMoreData(null);
            }
        }
    }

    public int getCurrentPage() {
        return mRecycledEventMission.getPage();
    }


    /**
     * After destroy, the null checks on mRecycleView skip every view call.
     */
    public void destroy() {
        if (mRecycledEventMission != null) {
            mRecycledEventMission.close();
        }
        mRecycleView = null;
    }
}
