/*
 * Drives the one-project-at-a-time preview. It keeps the list, a position index and the project
 * shown, and moves through them with showNext and showPrevious, asking dataManager for another
 * page as the end of the list draws near. setup must run first, since it seeds position, list and
 * page here and in dataManager. loadCurrent re-reads the list from dataManager, marks the
 * presenter as loaded, and then either picks the project to show or closes the view. The
 * paging-result callbacks have empty bodies.
 */
package com.obdedex.com.recycle.presenter;

import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.recycle.loader.RecyclePresenter;

import java.util.ArrayList;
import java.util.List;

public class PreviewPresenter implements TrashPresenter{
    private PreviewView listener;
    private RecyclePresenter dataManager;

    private List<ProjectModel> projects;
    private ProjectModel current;
    private int position;
    private boolean loaded;

    public PreviewPresenter(PreviewView listener) {
        this.listener = listener;
        this.dataManager = new RecyclePresenter(this);
    }

    public void setup(List<ProjectModel> projects, int position, int page) {
        this.position = position;
        this.projects = projects;
        dataManager.setPage(page);
        dataManager.setProjects(projects);
        // A null or empty list shows nothing. position is not range-checked here, so it must index
        // into projects.
        if(projects != null && projects.size() > 0) {
            current = projects.get(position);
            listener.showProject(current);
        }
    }

    public void showNext() {
        if(hasNext()) {
            position++;
            current = projects.get(position);
            listener.showProject(current);
            // Prefetch trigger: with 25 projects, stepping to position 16 gives 25 - 16 = 9, below
            // 10, so the next page is requested; stepping to 15 gives 10 and does not.
            if((projects.size() - position < 10)){
                loadNextPage();
            }
        }
    }

    public void showPrevious() {
        if(hasPrevious()) {
            position--;
            current = projects.get(position);
            listener.showProject(current);
        }
    }

    public boolean hasNext() {
        // True only while a later index exists: with 5 projects, position 4 is the last one and
        // gives false.
        return projects != null && projects.size() != 0 && position < projects.size() - 1;
    }

    public boolean hasPrevious() {
        return position > 0;
    }

    @Override
    public void loadNextPage() {
        if(!dataManager.isReachedEnd()) {
            dataManager.loadPage(dataManager.getPage() + 1);
        }
    }

    @Override
    public void delete(List<ProjectModel> projects) {
        if(dataManager != null) {
            dataManager.deleteProjects(projects);
        }
    }

    @Override
    public void restore(List<ProjectModel> projects) {
        if(dataManager != null) {
            dataManager.restoreProjects(projects);
        }
    }

    @Override
    public void loadCurrent() {
        if(listener != null) {
            listener.hideProgress();
        }
        // loaded tells the activity, on back, that dataManager's list should be handed back to the
        // list screen.
        loaded = true;
        projects = dataManager.getProjects();
        // An empty list closes the preview. While position is still inside the list, the project
        // now at that index is shown. If the list shrank past it, e.g. from 5 to 4 items at
        // position 4, showPrevious steps back to index 3.
        if(projects.size() == 0) {
            listener.close();
        } else if(position < projects.size()) {
            current = projects.get(position);
            listener.showProject(current);
        } else {
            showPrevious();
        }
    }

    @Override
    public void reloadCurrent() {
        loadCurrent();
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
    public void dispatchProjects(List<ProjectModel> projects, int page) {

    }

    @Override
    public void resetPaging() {

    }

    @Override
    public void setLoadStatus(int loadStatus) {

    }


    @Override
    public boolean isReachedEnd() {
        return dataManager.isReachedEnd();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void deleteCurrent() {
        // Wraps the current project in a one-item list so it goes through the same deleteProjects
        // path as a batch.
        List<ProjectModel> delete = new ArrayList<>();
        delete.add(current);
        dataManager.deleteProjects(delete);
    }

    public void restoreCurrent() {
        List<ProjectModel> restore = new ArrayList<>();
        restore.add(current);
        dataManager.restoreProjects(restore);
    }

    public List<ProjectModel> getProjects() {
        return dataManager.getProjects();
    }

    public void release() {
        dataManager.release();
    }

    public int getPosition() {
        return position;
    }

    public interface PreviewView {
        void hideProgress();
        void showProject(ProjectModel projectModel);
        void close();
    }
}
