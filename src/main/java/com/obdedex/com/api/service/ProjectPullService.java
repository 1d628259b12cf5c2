/*
 * Pulls changed projects from the server page by page and merges remote projects into local
 * storage. pullProjects reads the last pull time from preferences, then requests pages of 40
 * starting at page 0; each page with page data stores its update time as the new pull time and
 * hands its list to onProjectsPulled, an empty hook that a subclass can override. mergeProject
 * either saves a remote project as new or folds a newer remote version into the local one with the
 * same event id.
 */
package com.obdedex.com.api.service;

import android.text.TextUtils;

import com.obdedex.com.AppState;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ListResultModel;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.util.FileUtils;
import com.obdedex.com.util.PrefsUtil;
import com.obdedex.com.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * 更新本地项目
 */

public class ProjectPullService {

    private final static String TAG = "ProjectPullService";
    /**
     * Created once at class load; getInstance always returns this same object.
     */
    private static ProjectPullService instance = new ProjectPullService();

    public static ProjectPullService getInstance() {
        return instance;
    }

    public void pullProjects() {
        // 只检索最近更新过的项目
        String lastPullTime = getLastPullTime();

        int pageNumber = 0;
        List<ProjectModel> pullProjects;
        // The loop ends only when requestPage returns null, that is when the response does not
        // parse or has no page data; every non-null list, even an empty one, is passed on and the
        // next page requested.
        while ((pullProjects = requestPage(lastPullTime, pageNumber)) != null) {
            onProjectsPulled(pullProjects);
            pageNumber++;
        }
    }

    private List<ProjectModel> requestPage(String updateTime, int pageNumber) {

        HashMap<String, Object> params = new HashMap<>();
        // Before any page has been saved getLastPullTime returns null, so the first pull puts a
        // null update_time into the parameters.
        params.put("update_time", updateTime);
        params.put("per_page", 40);
        params.put("page_number", pageNumber);

        EventPageResult result = getApiClient().executeSync("get",
                ApiUrls.getApiUrl("user/events"), params, null).parse(EventPageResult.class, null);

        if (result != null) {
            ListResultModel.PageDataModel<ProjectModel> pageData = result.getData();
            if (pageData != null) {
                // The time is saved before the list is returned, so each page overwrites it and
                // the last page with data sets where the next pull starts.
                saveLastPullTime(pageData.getUpdateTime());

                return pageData.getDataList();
            }
        }
        return null;
    }

    protected void onProjectsPulled(List<ProjectModel> projects) {

    }

    private void saveLastPullTime(String time) {
        AppState.getInstance();
        PrefsUtil.putStringPref("pref_event", AppState.getAppContext(), "last_pull_time", time);
    }

    private String getLastPullTime() {
        AppState.getInstance();
        // Same preference file and key as saveLastPullTime, with null as the default when nothing
        // is stored.
        return PrefsUtil.getStringPref("pref_event", AppState.getAppContext(), "last_pull_time", null);
    }

    private HttpService getApiClient() {
        return ApiManager.getRequest("project-pull");
    }

    /**
     * 把远端的作品Model和本地相同的作品Model合并
     *
     * @param remote   远端作品详情对象
     * @return 本地作品对象，本地无此作品时为null
     */
    protected ProjectModel mergeProject(ProjectModel remote) {

        ProjectService service = ApiManager.getLocalService();

        //保存新对象，或更新旧的
        ProjectModel local = service.findByEventId(remote.getEventId());
        Logger.debug(TAG, "performMerge, local=" + local + " ; remote=" +remote);
        // The method returns local, so this branch returns null even though the remote object is
        // saved.
        if (local == null) { //本地没有此作品，保存
            Logger.info(TAG, "同步作品：本地无此作品");
            remote.getLocalId();

            // A project that comes from the server is recorded as already uploaded and saved.
            remote.setResourceUploaded(true);

            //保存状态为已经Saved
            remote.setSaved(true);

            //设置成从createTime读取markTime值
            if (TextUtils.isEmpty(remote.getMarkTime())) {
                // Example: a remote with an empty markTime and createTime T ends up with markTime
                // T.
                remote.setMarkTime(remote.getCreateTime());
            }

            String markDate = remote.getMarkDate();

            File projectDir = ProjectService.getProjectDir(remote);
            File imageFile = new File(projectDir, "thumb_image.jpg");
            if (imageFile.exists()) {
                remote.setLocalCoverImage(imageFile.getAbsolutePath());
            }

            service.saveProject(remote, false);
        } else { //本地有此作品
            Logger.info(TAG, "同步作品：本地有此作品，状态设为0");
            //远端有这个作品，本地也有这个作品
            //合并远端作品信息到本地作品

            remote.setLocalId(local.getLocalId());

            //2.更新version,imageUrl,jsonUrl
            if (local.getVersion() < remote.getVersion()) {
                local.setNeedUpdate(remote.getVersion());
                Logger.info(TAG, "作品：" + local.getEventId() + " 需要更新："
                        + local.getVersion() + "=>" + remote.getVersion());

                local.setVersion(remote.getVersion());

                local.setImageUrl(remote.getImageUrl());
                local.setJsonUrl(remote.getJsonUrl());
                local.setResourceUploaded(true);
                local.setSaved(true);

                //3.把版本较低的json数据保存为草稿数据, 清除本地的封面图片
                String localDataString = local.getJsonData();
                if (!TextUtils.isEmpty(localDataString)) {
                    try {
                        Logger.debug(TAG, "performMerge:把旧数据保存到草稿");
                        // If writing the draft fails the error is only logged; the merge goes on
                        // and the JSON data is still cleared below.
                        FileUtils.writeString(localDataString, ProjectService.getDataFileById(local.getLocalId()));
                    } catch (IOException e) {
                        Logger.error(TAG, "更新作品，把旧数据保存到草稿失败", e);
                    }
                }
                local.setJsonData("");
                String localCoverImagePath = local.getLocalCoverImage();
                if (localCoverImagePath != null) {
                    //删除本地封面图片
                    FileUtils.deleteRecursive(new File(localCoverImagePath));
                }

                //4.使用远端的markTime和标题
                local.setMarkTime(remote.getMarkTime());
                local.setTitle(remote.getTitle());

                Logger.info(TAG, "已更新：" + local);
            } else { //无需更新状态，
                local.setNeedUpdate(0);
            }

            service.saveProject(local, false);
        }
        return local;
    }


    /**
     * Binds ListResultModel to ProjectModel so that parse can be given a concrete class for a page
     * of projects.
     */
    public static class EventPageResult extends ListResultModel<ProjectModel> {

    }
}
