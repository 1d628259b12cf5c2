/*
 * Connects the trash list screen to a RecyclePresenter that holds the project list and the page
 * number. View actions such as delete, restore, refresh and paging are forwarded to that object,
 * and the result methods of TrashPresenter turn outcomes into ListView2 calls. The
 * RecyclePresenter is built with this presenter as its TrashPresenter. listener is null after
 * release, so every call that reaches the view checks it first.
 */
package com.obdedex.com.recycle.presenter;

import android.content.Context;

import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.recycle.loader.RecyclePresenter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ListPresenter implements TrashPresenter{
    private ListView2 listener;
    private RecyclePresenter dataManager;

    public ListPresenter(Context context, ListView2 listener) {
        this.listener = listener;
        this.dataManager = new RecyclePresenter(this);
    }

    @Override
    public void delete(List<ProjectModel> projects) {
        dataManager.deleteProjects(projects);
    }

    @Override
    public void restore(List<ProjectModel> projects) {
        dataManager.restoreProjects(projects);
    }

    @Override
    public void loadCurrent() {
        // Shows what dataManager already holds at once, then asks for the following page unless
        // the end has been reached.
        if(listener != null) {
            listener.showProjects(dataManager.getProjects());
        }
        if(!dataManager.isReachedEnd()) {
            loadNextPage();
        }
    }

    @Override
    public void reloadCurrent() {
        if(listener != null) {
            listener.showProjects(dataManager.getProjects());
        }
        if(!dataManager.isReachedEnd()) {
            loadNextPage();
        }
    }

    @Override
    public void onRestoreFailed(String msg) {
        if (listener != null){
            listener.hideProgress();
        }
    }

    @Override
    public void onDeleteFailed(String msg) {
        if (listener != null){
            listener.hideProgress();
        }
    }

    @Override
    public void loadNextPage() {
        // Asks for the page after dataManager's current one, e.g. page 2 when getPage() returns 1.
        // Unlike loadCurrent, this does not consult isReachedEnd first.
        dataManager.loadPage(dataManager.getPage() + 1);
    }

    @Override
    public boolean isReachedEnd() {
        return dataManager.isReachedEnd();
    }

    @Override
    public void dispatchProjects(List<ProjectModel> projects, int page) {
        // Page 0 replaces the list on screen and any later page is appended; a negative page
        // matches neither branch and is dropped.
        if(page == 0) {
            if(listener != null) {
                listener.showProjects(projects);
            }
        } else if(page > 0) {
            if(listener != null) {
                listener.appendProjects(projects);
            }
        }
    }

    @Override
    public void resetPaging() {
        dataManager.loadPage(0);
    }

    @Override
    public void setLoadStatus(int loadStatus) {
        if (listener != null){
            // A null list is the failure signal to the view: status 0 reports it through
            // showProjects, where a first page would go, and any other status goes through
            // appendProjects.
            if (loadStatus == 0){
                listener.showProjects(null);
            }else {
                listener.appendProjects(null);
            }
        }

    }

    public List<ProjectModel> getProjects() {
        return dataManager.getProjects();
    }

    public void setProjects(Collection<ProjectModel> models) {
        // Stores a fresh ArrayList copy, so later changes to the caller's collection do not reach
        // dataManager.
        dataManager.setProjects(new ArrayList<ProjectModel>(models));
    }

    public int getCurrentPage() {
        return dataManager.getPage();
    }

    public void release() {
        if(dataManager != null) {
            dataManager.release();
        }
        // With the listener dropped, any later callback skips the view through its null check.
        listener = null;
    }

    public interface ListView2 {
        void hideProgress();
        void showProjects(List<ProjectModel> projectModels);
        void appendProjects(List<ProjectModel> projectModels);
    }
}
