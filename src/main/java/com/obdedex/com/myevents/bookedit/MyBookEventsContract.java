/*
 * Declares the operations on a book's currently selected project (set, edit, copy, delete, move)
 * and the view callbacks that receive progress, selection, move and sync results and supply a
 * Context.
 */
package com.obdedex.com.myevents.bookedit;

import android.content.Context;

import com.obdedex.com.api.model.ProjectModel;

public interface MyBookEventsContract {

    void setProject(ProjectModel eventModel);

    void editProject(String type);

    void copyProject();

    void deleteProject();

    void moveProject();

    interface MyBookEventsContractView{

        /**
         * 取消任务
         * @param task 要取消的任务
         */
        void addCancelAction(Runnable task);

        @Deprecated
        void refresh();

        void hideProgress();

        void onProjectMoved(ProjectModel mEvent);

        void onProjectSelected(ProjectModel mEvent);

        void onSyncFinished();

        Context getViewContext();
    }
}
