/*
 * A process-wide singleton that holds every locally stored project as a TrendProject and tracks
 * which pages the user has picked across them. The list is read once, synchronously, when
 * getInstance first builds the instance. Later local changes show only after clear() and a new
 * getInstance. mSelectProjects holds only projects with at least one selected page, and the total
 * is capped at nine.
 */
package com.obdedex.com.trend.presenter;

import com.obdedex.com.api.Api;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.trend.callback.ShowErrorCallBack;
import com.obdedex.com.trend.model.TrendProject;
import com.obdedex.com.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SeachProjectPresenter {
    private static SeachProjectPresenter instance;
    private ShowTrendProjectsCallBack mShowTrendProjectsCallBack;
    private ShowSeachProjectsCallBack mShowSeachProjectsCallBack;
    private List<TrendProject> mTrendProjects = new ArrayList<>();
    private List<TrendProject> mSelectProjects = new ArrayList<>();
    public static String sSelectedEventId;

    /**
     * Runs on the thread of the first getInstance call; each project's list index becomes its
     * TrendProject position.
     */
    private SeachProjectPresenter() {
        List<ProjectModel> mProjectModels= Api.
                getProjectService().getLocalList();
        for (int i=0;i<mProjectModels.size();i++){
            mTrendProjects.add(new TrendProject(mProjectModels.get(i)
                    ,i));
        }
    }

    public static SeachProjectPresenter getInstance() {

        // Created lazily on first use, under a class lock.
        if (instance == null) {
            synchronized (SeachProjectPresenter.class) {
                if (instance == null) {
                    instance = new SeachProjectPresenter();
                }
            }
        }
        return instance;

    }

    public void setShowTrendProjectsCallBack(
            ShowTrendProjectsCallBack showTrendProjectsCallBack) {
        mShowTrendProjectsCallBack = showTrendProjectsCallBack;
    }

    public void setShowSeachProjectsCallBack(
            ShowSeachProjectsCallBack showSeachProjectsCallBack) {
        mShowSeachProjectsCallBack = showSeachProjectsCallBack;
    }

    public interface ShowTrendProjectsCallBack extends ShowErrorCallBack {
        void showTrendProjects(List<TrendProject> trendProjects);
    }

    public interface ShowSeachProjectsCallBack extends ShowErrorCallBack {
        void showSeachTrendProjects(List<TrendProject> trendProjects);
    }

    /**
     * Sums selections across projects; for example, 5 pages in one project and 4 in another give
     * 9.
     */
    public int getSelectCount() {
        int selectCount = 0;
        for (TrendProject trendProject : mSelectProjects) {
            selectCount += trendProject.getSelectCount();
        }
        return selectCount;
    }

    public List<String> getSelectPages() {
        List<String> selectPages = new ArrayList<>();
        for (TrendProject trendProject : mSelectProjects) {
            selectPages.addAll(trendProject.getSelectList());
        }
        return selectPages;
    }

    public boolean addSelectPage(TrendProject project, String url) {
        // With 9 pages already chosen, the add is refused with a toast and returns false. A
        // project is listed once however many of its pages are chosen.
        if (getSelectCount() == 9) {
            ToastUtil.toast(null, "已经到达上线");
            return false;
        }
        project.addSelectPage(url);
        if (!mSelectProjects.contains(project)) {
            mSelectProjects.add(project);
        }
        return true;
    }

    public void removeSelectPage(TrendProject project, String url) {
        // A project with no pages left is dropped, so the count and page list only walk projects
        // that still have selections.
        project.removePage(url);
        if (project.getSelectCount() == 0) {
            mSelectProjects.remove(project);
        }

    }

    public void removeSelectPage(String id) {
        for (TrendProject project : mSelectProjects) {
            for (String url : project.getSelectList()) {
                if (url.equals(id)) {
                    project.removePage(url);
                    if (project.getSelectCount() == 0) {
                        mSelectProjects.remove(project);
                    }
                    // Returning at once stops after the first match and avoids iterating
                    // mSelectProjects after removing from it.
                    return;
                }
            }
        }
    }

    public void getTrendProjects() {
        if (mShowTrendProjectsCallBack != null) {
            mShowTrendProjectsCallBack.showTrendProjects(mTrendProjects);
        }
    }

    public TrendProject getTrendProject(int position) {
        return mTrendProjects.get(position);
    }

    /**
     * Filters on the caller's thread with a case-sensitive title match, then pushes the result
     * straight to the search callback.
     */
    public void seachProjects(String keyword) {
        List<TrendProject> selectList = new ArrayList<>();
        for (int i = 0; i < mTrendProjects.size(); i++) {
            if (mTrendProjects.get(i).getProjectModel().getTitle().contains(keyword)) {
                selectList.add(mTrendProjects.get(i));
            }
        }
        mShowSeachProjectsCallBack.showSeachTrendProjects(selectList);
    }

    public void clear() {
        // The next getInstance builds a fresh instance that rereads local projects with an empty
        // selection. The static sSelectedEventId is not reset.
        instance = null;
    }
}
