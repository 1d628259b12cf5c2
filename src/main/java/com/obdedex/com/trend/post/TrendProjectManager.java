/*
 * Process-wide store of trend projects and of the pages picked from them. The constructor wraps
 * each locally stored project model with its list index. A project is added to selectedProjects on
 * its first pick and dropped when its picked count falls to zero. Page totals and titles are
 * summed across those projects, and filterProjects and notifyListener push lists to the callback
 * and listener set beforehand.
 */
package com.obdedex.com.trend.post;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.trend.callback.ErrorCallback;
import com.obdedex.com.trend.model.TrendProject;
import com.obdedex.com.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class TrendProjectManager {

    public static String currentTitle;
    private static TrendProjectManager instance;
    private List<TrendProject> allProjects = new ArrayList<>();
    private List<TrendProject> selectedProjects = new ArrayList<>();
    private ProjectFilterCallback callback;
    private ProjectChangeListener listener;

    /**
     * This loop's order fixes the index given to each TrendProject and the position getProject
     * uses.
     */
    private TrendProjectManager() {
        List<ProjectModel> modelList = ApiManager.getLocalService().getProjects();
        for (int i = 0; i < modelList.size(); i++) {
            allProjects.add(new TrendProject(modelList.get(i), i));
        }
    }

    public static TrendProjectManager getInstance() {
        if (instance == null) {
            synchronized (TrendProjectManager.class) {
                if (instance == null) {
                    instance = new TrendProjectManager();
                }
            }
        }
        return instance;
    }

    public void setListener(ProjectChangeListener listener) {
        this.listener = listener;
    }

    public void setCallback(ProjectFilterCallback callback) {
        this.callback = callback;
    }

    public int countSelectedPages() {
        int count = 0;
        for (TrendProject project : selectedProjects) {
            count += project.getSelectCount();
        }
        return count;
    }

    public List<String> getSelectedTitles() {
        List<String> selectedTitles = new ArrayList<>();
        for (TrendProject project : selectedProjects) {
            selectedTitles.addAll(project.getSelectList());
        }
        return selectedTitles;
    }

    public boolean selectPage(TrendProject project, String page) {
        // The cap is nine pages in total across all projects. For example, four pages picked in
        // one project and five in another make the next pick show a toast and return false.
        if (countSelectedPages() == 9) {
            ToastUtil.show(null, "已经到达上线");
            return false;
        }
        project.addSelectPage(page);
        if (!selectedProjects.contains(project)) {
            selectedProjects.add(project);
        }
        return true;
    }

    public void deselectPage(TrendProject project, String page) {
        project.removePage(page);
        if (project.getSelectCount() == 0) {
            selectedProjects.remove(project);
        }
    }

    /**
     * Scans picked projects in order and removes only the first page whose name matches, then
     * stops.
     */
    public void deselectPageByName(String pageName) {
        for (TrendProject project : selectedProjects) {
            for (String page : project.getSelectList()) {
                if (page.equals(pageName)) {
                    project.removePage(page);
                    if (project.getSelectCount() == 0) {
                        selectedProjects.remove(project);
                    }
                    return;
                }
            }
        }
    }

    public void notifyListener() {
        if (listener != null) {
            listener.onProjectsChanged(allProjects);
        }
    }

    public TrendProject getProject(int position) {
        return allProjects.get(position);
    }

    /**
     * Keeps projects whose title contains the key as a case-sensitive substring, so an empty key
     * keeps all of them. The callback must be set first because it is called without a null check.
     */
    public void filterProjects(String key) {
        List<TrendProject> filtered = new ArrayList<>();
        for (TrendProject project : allProjects) {
            if (project.getProjectModel().getTitle().contains(key)) {
                filtered.add(project);
            }
        }
        callback.onProjectsFiltered(filtered);
    }

    /**
     * Drops only the static instance, so the next getInstance rereads local projects and starts
     * with no picks.
     */
    public void reset() {
        TrendProjectManager.instance = null;
    }

    public interface ProjectChangeListener extends ErrorCallback {
        void onProjectsChanged(List<TrendProject> projects);
    }

    public interface ProjectFilterCallback extends ErrorCallback {
        void onProjectsFiltered(List<TrendProject> projects);
    }
}
