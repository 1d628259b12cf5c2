/*
 * Shows trashed projects one at a time, stepping through a list it shares with its
 * RecycledEventMission. init hands the same list object to the mission, so the mission's removals
 * and appended pages show up here even though showData does nothing. After a successful delete or
 * restore, the item now at the current index is shown, or else the previous one. The view is
 * closed once the list is empty.
 */
package com.obdedex.com.recycle.presentor;

import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.recycle.mission.RecycledEventMission;

import java.util.ArrayList;
import java.util.List;

public class RecycledEventPreviewPresenter implements IRemovedEventListPresenter {
    private RecycledEventView mView;

    public interface RecycledEventView {
        void showProject(ProjectModel projectModel);

        void close();

        void hideDialog();
    }

    private int mIndex;
    private List<ProjectModel> mList;
    private RecycledEventMission mListMission;
    /**
     * Set after any successful delete or restore, so the caller can tell that the list changed.
     */
    private boolean mChanged;
    private ProjectModel mProjectModel;

    public RecycledEventPreviewPresenter(RecycledEventView context) {
        mView = context;
        mListMission = new RecycledEventMission(this);

    }

    /**
     * When list is not null, index must be a valid position in it. page tells the mission how far
     * loading has reached, so later loads continue from page + 1.
     */
    public void init(List<ProjectModel> list, int index, int page) {
        mIndex = index;
        mList = list;
        mListMission.setPage(page);
        mListMission.setList(mList);
        if (mList != null) {
            mProjectModel = mList.get(index);
            mView.showProject(mProjectModel);
        }
    }

    @Override
    public void showData(List<ProjectModel> data, int pageNo) {
    }

    @Override
    public void reload() {

    }

    @Override
    public void loadNextPage() {
        if (!mListMission.isNoMoreData()) {
            mListMission.load(mListMission.getPage() + 1);
        }
    }

    @Override
    public void loadError(int page) {

    }


    @Override
    public void delete(List<ProjectModel> projectIdList) {
        if (mListMission != null) {
            mListMission.delete(projectIdList);
        }
    }

    @Override
    public void recovery(List<ProjectModel> projectIdList) {
        if (mListMission != null) {
            mListMission.recovery(projectIdList);
        }
    }


    @Override
    public void onDeleteSuccess() {
        if (mView != null) {
            mView.hideDialog();
        }
        mChanged = true;
        // The list has lost the removed item, so the following item now sits at mIndex. Example:
        // with three items and index 2 removed, size becomes 2, so prev() moves to index 1.
        mList = mListMission.getLoadedData();
        if (mList.size() == 0) {
            mView.close();
            return;
        }
        if (mIndex < mList.size()) {
            mProjectModel = mList.get(mIndex);
            mView.showProject(mProjectModel);
        } else {
            prev();
        }

    }

    @Override
    public void onRecoverSuccess() {
        // A restore also takes the item out of the trash, so the same repositioning applies.
        onDeleteSuccess();
    }

    @Override
    public void onDeleteFailed(String msg) {
        if (mView != null) {
            mView.hideDialog();
        }
    }

    @Override
    public void onRecoverFailed(String msg) {
        if (mView != null) {
            mView.hideDialog();
        }
    }

    @Override
    public boolean isNoMoreData() {
        return mListMission.isNoMoreData();
    }

    public boolean isChanged() {
        return mChanged;
    }

    public void next() {
        if (hasNext()) {
            mIndex++;
            mProjectModel = mList.get(mIndex);
            mView.showProject(mProjectModel);
            // Prefetches when fewer than ten loaded items remain from the current one on. With 20
            // loaded, moving to index 11 gives 9, so the next page is loaded.
            if (mList.size() - mIndex < 10) {
                loadNextPage();
            }
        }
    }

    public void prev() {
        if (hasPrev()) {
            mIndex--;
            mProjectModel = mList.get(mIndex);
            mView.showProject(mProjectModel);
        }
    }

    public boolean hasNext() {
        return mList != null && mList.size() != 0 && mIndex < mList.size() - 1;
    }

    public boolean hasPrev() {
        return mIndex > 0;
    }

    /**
     * Acts only on the item on screen; the result arrives through onDeleteSuccess or
     * onDeleteFailed.
     */
    public void delete() {
        List<ProjectModel> list = new ArrayList<>();
        list.add(mProjectModel);
        mListMission.delete(list);

    }

    public void restore() {
        List<ProjectModel> list = new ArrayList<>();
        list.add(mProjectModel);
        mListMission.recovery(list);

    }

    public List<ProjectModel> getLoadedData() {
        return mListMission.getLoadedData();
    }

    public void destroy() {
        mListMission.close();
    }

    public int getIndex() {
        return mIndex;
    }
}
