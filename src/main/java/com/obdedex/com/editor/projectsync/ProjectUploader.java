/*
 * Runs one save of a project on the calling thread, which must not be the main thread since it
 * blocks on HTTP requests and uploads. run() picks a path from the template check, templateMode
 * and onlyUploadUserImages. Each path may update the project info on the server, upload the json
 * and page previews, raise the server version and save the model locally. Every path then uploads
 * any user images not yet marked as uploaded. Steps go to the listener through notifyStep, and
 * upload progress is kept in shared counters that getProgress reads. The final resultCode and
 * error stay on the instance for callers to read after completion.
 */
package com.obdedex.com.editor.projectsync;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.litesuits.orm.db.model.ColumnsValue;
import com.litesuits.orm.db.model.ConflictAlgorithm;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.service.FeedbackService;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.api.service.UploadParam;
import com.obdedex.com.api.service.UploadService;
import com.obdedex.com.editor.util.EditorUtils;
import com.obdedex.com.editor.resource.ProjectFileStore;
import com.obdedex.com.util.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectUploader implements Runnable {

    /**
     * Result codes returned by the upload paths and stored in resultCode; 0 means success. Only
     * the first failing step's code is kept.
     */
    public static final int RESULT_RESOURCE_FAILED = 100;
    public static final int RESULT_INFO_FAILED = 200;
    public static final int RESULT_VERSION_FAILED = 300;
    public static final int RESULT_IMAGES_FAILED = 400;

    /**
     * Step values passed to notifyStep; run reports STEP_START first and STEP_COMPLETE last, with
     * the ones between depending on the path taken.
     */
    public static final int STEP_START = 0;
    public static final int STEP_UPDATE_INFO = 1;
    public static final int STEP_UPLOAD_RESOURCE = 2;
    /**
     * Result code returned only by upload when the final local save2 fails. It has the same value
     * as STEP_UPDATE_INFO, so compare it only against getResultCode, never against getStep.
     */
    public static final int RESULT_SAVE_FAILED = 1;
    public static final int STEP_UPDATE_VERSION = 3;
    public static final int STEP_UPLOAD_USER_IMAGES = 4;
    public static final int STEP_COMPLETE = 5;
    /**
     * Both retry loops allow one extra round over the failed items: with the counter at 0, one
     * retry runs, the counter becomes 1, and anything still failing ends the loop with a failure.
     */
    private static final int MAX_RETRIES = 1;

    private static final String LOG_TAG = "ProjectSync.Uploader";

    /**
     * The model being synced; the upload methods change its version, URLs, flags and update time
     * in place.
     */
    private ProjectModel projectModel;

    /**
     * Set by cancel(); read only between retry rounds in uploadJsonAndPreviews, so an upload round
     * already running is not interrupted.
     */
    private boolean cancelled;
    /**
     * Last failure recorded through reportFailure or by run for image failures; null after a
     * success, and also possible after an HTTP status failure, which records no exception.
     */
    private Throwable error;
    private int step;

    /**
     * Index inside the list currently being uploaded. On a retry round it counts within the failed
     * list, not the original one.
     */
    private int currentIndex;
    /**
     * Size of the list passed to the latest uploadResources or uploadImages round.
     */
    private int pendingCount = 0;
    /**
     * totalCount and uploadedCount are set only on the page-image path of uploadJsonAndPreviews
     * and feed getProgress. currentFileProgress is the fraction of the file in flight, reset to 0
     * after each resource.
     */
    private int totalCount;
    private int uploadedCount;
    private float currentFileProgress;

    /**
     * Shared by every upload call of this instance. It forwards byte progress to the listener and
     * updates currentFileProgress for getProgress.
     */
    private OSSProgressCallback<PutObjectRequest> progressCallback = new OSSProgressCallback() {
        private long lastNotifyTime;

        @Override
        public void onProgress(Object o, long current, long total) {
            reportProgress((PutObjectRequest)o, current, total);
        }

        public void reportProgress(PutObjectRequest request, long current, long total) {
            long notifyTime = SystemClock.elapsedRealtime();

            // Throttle: progress is forwarded at most once per 500 ms of elapsedRealtime. Because
            // lastNotifyTime starts at 0, the first event normally goes through.
            if (notifyTime - lastNotifyTime < 500) return;
            String objKey = request.getObjectKey();
            lastNotifyTime = notifyTime;
            if (listener != null) {
                // The fraction is stored only when a listener is set. For example, current 300 of
                // total 1200 stores 0.25.
                currentFileProgress = (float)current / total;
                listener.onProgress2(ProjectUploader.this, objKey, currentFileProgress);
            }
        }
    };

    /**
     * Set by run(); 0 on success, otherwise one of the RESULT_ codes.
     */
    private int resultCode;
    /**
     * When true, run skips the project upload and performs only the user image upload.
     */
    private boolean onlyUploadUserImages;
    /**
     * The retry counters are incremented by the retry loops and never reset in this class, so they
     * count across repeated runs on one instance.
     */
    private int imageRetryCount;
    private int resourceRetryCount;
    private UploadListener listener;
    /**
     * Posted to the main looper once at completion and then cleared, or run at once by
     * setOnComplete if the step is already STEP_COMPLETE.
     */
    private Runnable completeCallback;
    /**
     * With a template project, true makes run send only the descriptive metadata. It also
     * suppresses the ProjectSyncManager notification at the end of run.
     */
    private boolean templateMode;

    public ProjectUploader(ProjectModel projectModel) {
        this.projectModel = projectModel;
    }

    /**
     * Number of items in the current upload round; read it together with getCurrentIndex.
     */
    public int getPendingCount() {
        return pendingCount;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    public int getImageRetryCount() {
        return imageRetryCount;
    }

    public int getResourceRetryCount() {
        return resourceRetryCount;
    }

    /**
     * Stores the step before calling the listener, so a listener calling getStep sees the new
     * value. The name is used only for the debug log and stays null for any value outside the
     * STEP_ constants.
     */
    private void notifyStep(int step) {
        this.step = step;
        if (listener != null) {
            listener.onStep(this, step);
        }
        String stepName = null;
        switch (this.step) {
            case STEP_START:
                stepName = "step_start";
                break;
            case STEP_UPDATE_INFO:
                stepName = "step_update_info";
                break;
            case STEP_UPLOAD_RESOURCE:
                stepName = "step_upload_resource";
                break;
            case STEP_UPDATE_VERSION:
                stepName = "step_update_version";
                break;
            case STEP_UPLOAD_USER_IMAGES:
                stepName = "step_upload_user_images";
                break;
            case STEP_COMPLETE:
                stepName = "step_complete";
                break;
        }

        LogHelper.Logger.debug(LOG_TAG, "onStep:" + stepName);
    }

    public int getStep() {
        return step;
    }

    /**
     * Non-template path: update info, upload resources, raise the server version, then save
     * locally. It returns at the first failure with that step's code, and posts a feedback log
     * message at each stage.
     */
    private int upload(ProjectModel projectModel) {
        LogHelper.Logger.debug(LOG_TAG, "upload: !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        LogHelper.Logger.debug(LOG_TAG, "upload:start:model=" + projectModel);
        LogHelper.Logger.debug(LOG_TAG, "upload:step1:updateInfo");
        // Feedback messages go through FeedbackService.postFeedback with action log_message and a
        // null callback; this map is reused below for the failure message.
        HashMap parameters=new HashMap<String, String>();
        parameters.put("action", "log_message");
        parameters.put("content", "第一步，开始保存作品...");
        new FeedbackService().postFeedback(parameters,null);
        LogHelper.Logger.debug(LOG_TAG, "upload:step1:createOrUpdate success: version="+projectModel.getVersion());
        // 更新作品基本信息
        if (createOrUpdate2(projectModel) == null) {
            parameters.put("content", "event_id ="+projectModel.getEventId()+",createOrUpdate(projectModel) == null 失败，直接返回");
            new FeedbackService().postFeedback(parameters,null);
            LogHelper.Logger.debug(LOG_TAG, "upload:step1:updateInfo failed");
            return RESULT_INFO_FAILED;
        }
        LogHelper.Logger.debug(LOG_TAG, "upload:step1:createOrUpdate success: version="+projectModel.getVersion());
        // 上传资源，这一步可能会耗时较多
        HashMap parameters1=new HashMap<String, String>();
        parameters1.put("action", "log_message");
        parameters1.put("content", "event_id="+projectModel.getEventId()+"第二步，开始上传资源...");

        new FeedbackService().postFeedback(parameters1,null);
        // Result 2 means the upload failed. Result 1 means only json was uploaded, and that path
        // has already marked and stored the model, so the version update and local save are
        // skipped.
        int uploadRes = uploadJsonAndPreviews(projectModel);
        LogHelper.Logger.debug(LOG_TAG, "upload:step2:uploadResource success: version="+projectModel.getVersion());
        if(uploadRes == 2){
            HashMap parameters2=new HashMap<String, String>();
            parameters2.put("action", "log_message");
            parameters2.put("content", "event_id = "+projectModel.getEventId()+"资源上传失败");
            new FeedbackService().postFeedback(parameters2,null);
            return RESULT_RESOURCE_FAILED;
        }else if(uploadRes ==1) {
            HashMap parameters3=new HashMap<String, String>();
            parameters3.put("action", "log_message");
            parameters3.put("content", "event_id = "+projectModel.getEventId()+"，json上传成功，没有图片更新，不用执行升级作品版本，直接返回成功，跳转");
            new FeedbackService().postFeedback(parameters3,null);
            return 0;
        }
        // 更新版本号
        HashMap parameters2=new HashMap<String, String>();
        parameters2.put("action", "log_message");
        parameters2.put("content", "event_id = "+projectModel.getEventId()+"，第三步，升级作品版本...");
        new FeedbackService().postFeedback(parameters2,null);
        LogHelper.Logger.debug(LOG_TAG, "upload:step3:updateVersion:" + projectModel);
        // The version sent here was set by updateInfo earlier in this method.
        if (!updateVersion(projectModel)) {
            LogHelper.Logger.debug(LOG_TAG, "upload:step3:updateVersion failed");
            HashMap parameters4=new HashMap<String, String>();
            parameters4.put("action", "log_message");
            parameters4.put("content", "event_id = "+projectModel.getEventId()+"，升级版本号失败");
            new FeedbackService().postFeedback(parameters4,null);
            return RESULT_VERSION_FAILED;
        }
        HashMap parameters5=new HashMap<String, String>();
        parameters5.put("action", "log_message");
        parameters5.put("content", "event_id = "+projectModel.getEventId()+"，升级版本号成功");
        new FeedbackService().postFeedback(parameters5,null);
        // 保存/上传成功
        projectModel.setResourceUploaded(true);
        projectModel.setSaved(true);
        // 最后保存
        LogHelper.Logger.debug(LOG_TAG, "upload:step4:save load database:projectModel=" + projectModel);
        HashMap parameters6=new HashMap<String, String>();
        parameters6.put("action", "log_message");
        parameters6.put("content", "event_id = "+projectModel.getEventId()+"，第四步，最后重新保存作品...");
        new FeedbackService().postFeedback(parameters6,null);
        boolean success = ApiManager.getLocalService().save2(projectModel);
        LogHelper.Logger.debug(LOG_TAG, "upload:step4:save load database:success=" + success);
        if (!success) {

            HashMap parameters7=new HashMap<String, String>();
            parameters7.put("action", "log_message");
            parameters7.put("content", "event_id = "+projectModel.getEventId()+"，最后保存作品失败");
            new FeedbackService().postFeedback(parameters7,null);
            return RESULT_SAVE_FAILED;
        }
        HashMap parameters8=new HashMap<String, String>();
        parameters8.put("action", "log_message");
        parameters8.put("content", "event_id = "+projectModel.getEventId()+"，最后保存作品成功，跳转");
        new FeedbackService().postFeedback(parameters8,null);

        return 0;
    }

    /**
     * Template path for a full save: raise the version, upload resources, then push page geometry
     * and the new version with uploadArtistTemplate(…, true), then save locally. There is no
     * separate updateVersion call.
     */
    private int uploadTemplate(ProjectModel projectModel) {
        LogHelper.Logger.debug(LOG_TAG, "uploadTemplate: !!!!!!!!!!!!!!!!!!!!!!!!!!");
        LogHelper.Logger.debug(LOG_TAG, "uploadTemplate:start:model=" + projectModel);

        // 加1
        projectModel.incVersion();

        // 上传资源，这一步可能会耗时较多
        if (uploadJsonAndPreviews(projectModel) != 0) {
            return RESULT_RESOURCE_FAILED;
        }

        LogHelper.Logger.debug(LOG_TAG, "uploadTemplate:step2:uploadArtistTemplate");
        if (uploadArtistTemplate(projectModel, true) == null) {
            LogHelper.Logger.debug(LOG_TAG, "upload:step2:uploadArtistTemplate failed");
            return RESULT_INFO_FAILED;
        }
        LogHelper.Logger.debug(LOG_TAG, "uploadTemplate:step1:updateInfo success: version="+projectModel.getVersion());

        LogHelper.Logger.debug(LOG_TAG, "uploadTemplate:step3:updateVersion:" + projectModel);

        // 保存/上传成功
        projectModel.setResourceUploaded(true);
        projectModel.setSaved(true);
        // 最后保存
        LogHelper.Logger.debug(LOG_TAG, "uploadTemplate:step4:save load database");
        boolean success = ApiManager.getLocalService().save2(projectModel);
        LogHelper.Logger.debug(LOG_TAG, "uploadTemplate:step4:save load database:success=" + success);
        if (!success) {
            return RESULT_SAVE_FAILED;
        }

        return 0;
    }

    /**
     * Builds the json parameters and then appends the page image parameters, so imageCount is the
     * list growth. For example, 1 json and 3 pages give jsonCount 1 and imageCount 3. Returns 0
     * when everything is uploaded, 1 on the json-only success path and 2 on failure or
     * cancellation.
     */
    private Integer uploadJsonAndPreviews(ProjectModel projectModel) {
        LogHelper.Logger.debug(LOG_TAG, "uploadJsonAndPreviews:!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! ");
        notifyStep(STEP_UPLOAD_RESOURCE);
        List<UploadParam> params = new ArrayList<UploadParam>();
        ProjectService.addJsonUploadParam(projectModel, params);
        int jsonCount = params.size();
        ProjectService.addPageUploadParams(projectModel, params);
        int imageCount = params.size() - jsonCount;
        HashMap parameters=new HashMap<String, String>();
        parameters.put("action", "log_message");
        parameters.put("content", "event_id = "+projectModel.getEventId()+"，需要上传image资源数量"+",imageCount="+imageCount+"需要上传json资源数量"+",jsonCount="+jsonCount);
        new FeedbackService().postFeedback(parameters,null);

        // With no page images, the json goes up once with no retry. Only if it succeeds is the
        // model marked uploaded and synced in memory and in the database.
        if(imageCount == 0){
            LogHelper.Logger.info(LOG_TAG, "uploadJsonAndPreviews:upload params error");
            if (uploadResources(params).size() > 0) {
                return 2;
            }
            projectModel.setResourceUploaded(true);
            projectModel.setSaved(true);
            // Writes only the res_uploaded and synced columns of the stored row, with
            // ConflictAlgorithm.Ignore.
            ApiManager.getDatabase().update(projectModel,new ColumnsValue(new String[]{"res_uploaded","synced"},
                    new Object[]{true ,true}), ConflictAlgorithm.Ignore);
            return 1;
        }

        // Progress counters are set up only here, so getProgress keeps its previous state on the
        // json-only path.
        totalCount = params.size();
        uploadedCount = 0;

        for (UploadParam param : params) {
            LogHelper.Logger.debug(LOG_TAG, "param key:" + param.getName() + ",file:" + param.getText());
        }
        LogHelper.Logger.debug(LOG_TAG, "upload:step2:upload resource:" + params.size());
        List<UploadParam> failedList = uploadResources(params);

        // Retries only the items that failed. The cancel flag and the retry limit are checked
        // before each round, and the counter is raised after it.
        while (failedList.size() > 0) {
            if (cancelled) {
                return 2;
            }
            LogHelper.Logger.debug(LOG_TAG, "uploadResources-failed=" + failedList.size());
            LogHelper.Logger.debug(LOG_TAG, "uploadResources-retry:retryCount=" + resourceRetryCount);
            if (resourceRetryCount >= MAX_RETRIES) {
                LogHelper.Logger.warn(LOG_TAG, "uploadResources-retry:max count=" + resourceRetryCount);

                HashMap parameters_failed=new HashMap<String, String>();
                parameters_failed.put("action", "log_message");
                parameters_failed.put("content", "event_id = "+projectModel.getEventId()+","+resourceRetryCount+"个资源上传失败");
                new FeedbackService().postFeedback(parameters_failed,null);

                return 2;
            }
            failedList = uploadResources(failedList);
            resourceRetryCount++;
        }

        return 0;
    }

    /**
     * Uploads the files that ProjectFileStore lists as not yet uploaded for this local id. Returns
     * true when there is nothing to upload or everything succeeds, and false when items still fail
     * after the retry. Successful items are marked as they finish, so a later call picks up only
     * the remainder.
     */
    public boolean uploadUserImages(ProjectModel projectModel) {
        notifyStep(STEP_UPLOAD_USER_IMAGES);
        LogHelper.Logger.debug(LOG_TAG, "uploadUserImages:start");

        List<UploadParam> params = ProjectService.buildUserFileUploadParams(projectModel, ProjectFileStore.queryNotUploaded(projectModel.getLocalId()));

        if (params == null || params.size() == 0) {
            LogHelper.Logger.debug(LOG_TAG, "uploadUserImages:no user images to upload");
            return true;
        }

        List<UploadParam> failedList = uploadImages(params);

        // The counter is raised after each retry round. Once it reaches MAX_RETRIES with failures
        // left, the method gives up; a round that clears the list ends the loop with success.
        while (failedList.size() > 0) {
            LogHelper.Logger.debug(LOG_TAG, "uploadUserImages:failed size=" + failedList.size());
            LogHelper.Logger.debug(LOG_TAG, "uploadUserImages:retry:count=" + imageRetryCount);

            failedList = uploadImages(failedList);
            imageRetryCount++;
            if (imageRetryCount >= MAX_RETRIES && failedList.size() > 0) {
                LogHelper.Logger.debug(LOG_TAG, "uploadUserImages:failed max retry count");
                return false;
            }
        }

        LogHelper.Logger.debug(LOG_TAG, "uploadUserImages:success");
        return true;
    }

    /**
     * Uploads each item in order and collects the failures. Unlike uploadResources, it does not
     * add to uploadedCount or reset currentFileProgress.
     */
    private List<UploadParam> uploadImages(List<UploadParam> params) {
        pendingCount = params.size();
        List<UploadParam> failedList = new ArrayList<>();

        for (int i = 0; i < params.size(); i++) {
            currentIndex = i;
            UploadParam param = params.get(i);
            boolean success = UploadService.getInstance().uploadParam(param, progressCallback);
            LogHelper.Logger.debug("ProjectUploader",(success ? "uploadImages 上传成功":"上传失败") + ":" +param.name);
            if (!success) {
                failedList.add(param);
            }else{
                // Marking by object key keeps queryNotUploaded from returning this file again.
                ProjectFileStore.markUploaded(param.objectKey);
            }
        }

        return failedList;
    }

    /**
     * Templates get a metadata-only artist update; other projects get the event info update, which
     * also decides the next version.
     */
    private ProjectModel createOrUpdate2(ProjectModel projectModel){
        LogHelper.Logger.debug(LOG_TAG, "createOrUpdate: ");
        if (EditorUtils.isTemplate(projectModel)) {
            return uploadArtistTemplate(projectModel, false);
        }else{
            return updateInfo(projectModel);
        }

    }

    /**
     * PUT to the artist resource endpoint. With refreshVersion it sends page count, size and
     * version; without it, the descriptive fields. Returns the same model instance on success and
     * null otherwise.
     */
    public ProjectModel uploadArtistTemplate(ProjectModel model, boolean refreshVersion) {
        notifyStep(STEP_UPDATE_INFO);

        String url = ApiUrls.getApiUrl("artists/%d/res/%s", model.getUid(), model.getEventId());

        Map<String, Object> params = new HashMap<>();
        params.put("type", "template");
        if (refreshVersion) {
            params.put("pages", model.getPageCount());
            params.put("page_width", model.getPageWidth());
            params.put("page_height", model.getPageHeight());
            params.put("version", model.getVersion());
        } else {
            params.put("name", model.getTitle());
            params.put("description", model.getDescription());
            params.put("price", model.getPriceId());
            params.put("tags", model.getTags());
            params.put("categorys", model.getCategorys());
            params.put("styles", model.getStyles());
        }

        // Status is normalised: 1 stays 1 and any other value is sent as 0.
        params.put("status", model.getStatus() == 1 ? 1 : 0);
        params.put("remarks", model.getRemarks());

        HttpService.HttpResponse response = ApiManager.getDefaultRequest().executeSync("put", url, params, null);

        // A transport error is recorded with code 0, and a non-2xx status with its negated value
        // (404 becomes -404). A 2xx body that parses to no result model returns null without
        // recording anything.
        if (response.error != null) {
            reportFailure(0, response.error);
        } else if (response.statusCode >= 200 && response.statusCode < 300) {
            ProjectService.ProjectResultModel resultModel = response.getObject2(ProjectService.ProjectResultModel.class, null);
            if (resultModel != null) {
                int error = resultModel.getError();
                String msg = resultModel.getMessage();
                // An error value of 0 or below counts as success. The update time is copied only
                // when the response carries data.
                if (error <= 0) {
                    ProjectModel result = resultModel.getData();
                    if (result != null) {
                        model.setUpdateTime(result.getUpdateTime());
                    }
                    return model;
                } else {
                    reportFailure(error, new RuntimeException(msg));
                }
            }
        } else {
            reportFailure(-response.statusCode, null);
        }

        return null;
    }

    /**
     * PUT of title and mark_time to the event endpoint. The raw body is first checked as JSON for
     * a positive error field, taking the message from "message" and falling back to "msg". Only
     * then is it parsed as a result model. Returns the server's model, not the one passed in, or
     * null on any failure.
     */
    private ProjectModel updateInfo(ProjectModel projectModel) {
        notifyStep(STEP_UPDATE_INFO);

        Map<String, Object> params = new HashMap<>();
        params.put("title", projectModel.getTitle());
        params.put("mark_time", projectModel.getMarkTime());
        String url = ApiUrls.getApiUrl("event/" + projectModel.getEventId());
        LogHelper.Logger.debug(LOG_TAG, "updateInfo: " + url);
        HttpService.HttpResponse response = getApiClient().executeSync("put", url, params, null);

        if (response.error != null) {
            reportFailure(0, response.error);
            LogHelper.Logger.debug(LOG_TAG, "updateInfo:  error1");
            LogHelper.Logger.debug(LOG_TAG, "error:" +response.error.getCause());
            LogHelper.Logger.debug(LOG_TAG, "error:" +response.error.getMessage());
        } else if (response.statusCode >= 200 && response.statusCode < 300) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(response.getText());
                int err = jsonObject.optInt("error");
                String msg = jsonObject.optString("message",jsonObject.optString("msg"));
                if (err > 0) {
                    reportFailure(err, new RuntimeException(msg));
                    return null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A body that is not valid JSON is recorded with code 0 and stops the update.
                reportFailure(0, new RuntimeException("数据异常", e));
                return null;
            }

            ProjectService.ProjectResultModel resultModel = response.getObject2(ProjectService.ProjectResultModel.class, null);
            if (resultModel != null) {
                int error = resultModel.getError();
                String msg = resultModel.getMessage();
                if (error <= 0) {
                    ProjectModel result = resultModel.getData();
                    // A successful error value without data is still a failure, because the next
                    // version cannot be derived.
                    if (result == null) {
                        reportFailure(error, new RuntimeException(msg));
                        return null;
                    }
                    int version = result.getVersion();
                    String resPath = result.getResPath();
                    // The next version is one above the server's. For example, server version 7
                    // makes the local version 8. If the server reports 0, the local version goes
                    // up by one, from 3 to 4.
                    if (version > 0) {
                        projectModel.setVersion(version+1);
                    } else {
                        projectModel.setVersion(projectModel.getVersion() + 1);
                    }

                    // Clearing the stored URLs means the old resource links are not reused after
                    // the version change.
                    projectModel.setJsonUrl(null);
                    projectModel.setImageUrl(null);
                    projectModel.setImageUrls(null);
                    // The resource path is replaced only when the server sends one; otherwise the
                    // local value is kept.
                    if (resPath != null) {
                        projectModel.setResPath(resPath);
                    }
                    projectModel.setUpdateTime(result.getUpdateTime());

                    return result;
                } else {
                    reportFailure(error, new RuntimeException(msg));
                }
            }
            LogHelper.Logger.debug(LOG_TAG, "updateInfo:  error3");
        } else {
            reportFailure(-response.statusCode, null);
            LogHelper.Logger.debug(LOG_TAG, "updateInfo:  error2");
            // no exception in this branch, only the HTTP status is known
            LogHelper.Logger.debug(LOG_TAG, "error:" +response.statusCode);
        }

        return null;
    }

    /**
     * Sends the new version and page geometry for a non-template project. It succeeds only when
     * there is no transport error, the parsed result has error 0 or below, and data is present. It
     * does not call reportFailure, so error is left as it was.
     */
    private boolean updateVersion(ProjectModel projectModel) {
        notifyStep(STEP_UPDATE_VERSION);
        LogHelper.Logger.debug("Share", "updateVersion version:" + projectModel.getVersion());
        // Templates return success at once; their version goes up through uploadArtistTemplate in
        // uploadTemplate.
        if (EditorUtils.isTemplate(projectModel)) {
            return true;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("version", projectModel.getVersion());
        params.put("page_width", projectModel.getPageWidth());
        params.put("page_height", projectModel.getPageHeight());
        params.put("pages", projectModel.getPageCount());

        String url = ApiUrls.getApiUrl("event/" + projectModel.getEventId());

        if (EditorUtils.isTemplate(projectModel)) {
            params.put("type", "template");
            url = ApiUrls.getApiUrl("artists/%d/res/%s", projectModel.getUid(), projectModel.getEventId());
        }

        HttpService.HttpResponse response = getApiClient().executeSync("put", url, params, null);

        if (response.error != null) {
            return false;
        }

        ProjectService.ProjectResultModel resultModel = response.getObject2(ProjectService.ProjectResultModel.class, null);
        if (resultModel != null) {
            int err = resultModel.getError();
            if (err <= 0) {
                ProjectModel result = resultModel.getData();
                return result != null;
            }
        }

        return false;
    }

    /**
     * Records the cause, which replaces any earlier one and can be null, and logs the code. The
     * code itself is not stored.
     */
    protected void reportFailure(int code, Throwable e) {
        error = e;
        LogHelper.Logger.warn(LOG_TAG, "onFailed:code=" + code, e);
    }

    /**
     * Request client used by updateInfo and updateVersion; uploadArtistTemplate uses
     * ApiManager.getDefaultRequest instead.
     */
    private HttpService getApiClient() {
        return ApiManager.getRequest(null);
    }

    /**
     * Uploads each item in order, counts successes in uploadedCount and posts a feedback message
     * per success. currentFileProgress is reset after every item, so a file's partial progress is
     * not counted twice.
     */
    private List<UploadParam> uploadResources(List<UploadParam> params) {
        pendingCount = params.size();
        List<UploadParam> failedList = new ArrayList<>();

        for (int i = 0; i < params.size(); i++) {
            currentIndex = i;
            UploadParam param = params.get(i);
            boolean success = UploadService.getInstance().uploadParam(param, progressCallback);
            LogHelper.Logger.debug("ProjectUploader",(success ? "uploadResources 上传成功":"上传失败") + ":"+param.name);
            if (!success) {
                failedList.add(param);
            }else{
                HashMap parameters=new HashMap<String, String>();
                parameters.put("action", "log_message");
                parameters.put("content", "event_id ="+projectModel.getEventId()+"，资源:"+param.name+"上传成功");
                new FeedbackService().postFeedback(parameters,null);
                uploadedCount++;
            }
            currentFileProgress = 0;
        }

        return failedList;
    }

    /**
     * Returns -1 before any progress counters are set. Otherwise it adds the in-flight fraction to
     * the finished count and caps the result below 1. For example, 2 of 4 uploaded with the
     * current file at 0.5 gives (2 + 0.5) / 4 = 0.625. The cap of 0.99 holds back 1.0 until the
     * caller sees completion.
     */
    public float getProgress() {
        if (totalCount <= 0) {
            return -1f;
        }
        float p = ((float) uploadedCount + currentFileProgress) / totalCount;

        return p >= 0.99f ? 0.99f : p;
    }

    @Override
    public void run() {
        notifyStep(STEP_START);
        // Cleared at the start so that values from an earlier run on this instance do not leak
        // into this one.
        resultCode = 0;
        error = null;
        if(!onlyUploadUserImages) {
            LogHelper.Logger.debug(LOG_TAG, "run:not  mOnlyUploadUserImages");
            if (EditorUtils.isTemplate(projectModel)) {
                // 模板作品
                LogHelper.Logger.debug(LOG_TAG, "uploadTemplate");
                // templateMode sends only the descriptive metadata; otherwise the full template
                // upload runs, including resources and version.
                if (templateMode) {
                    resultCode = uploadArtistTemplate(projectModel, false) == null ?
                            RESULT_INFO_FAILED : 0;
                } else {
                    resultCode = uploadTemplate(projectModel);
                }
            } else {
                // 用户作品
                LogHelper.Logger.debug(LOG_TAG, "upload");
                resultCode = upload(projectModel);
            }
        }else{
            LogHelper.Logger.debug(LOG_TAG, "run: OnlyUploadUserImages");
        }

        // 上传图片
        if (!uploadUserImages(projectModel)) {
            // 图片上传出错
            if (resultCode == 0) {
                resultCode = RESULT_IMAGES_FAILED;
            }
            if (error == null) {
                error = new RuntimeException("上传图片失败");
            }
        }
        // The callback is read before STEP_COMPLETE is published, so a setOnComplete arriving from
        // then on runs it at once itself. The field is cleared before posting, so it is posted at
        // most once.
        Runnable callback = completeCallback;
        notifyStep(STEP_COMPLETE);
        if (callback != null) {
            completeCallback = null;
            new Handler(Looper.getMainLooper()).post(callback);
        }
        // Template-mode runs finish without notifying ProjectSyncManager.
        if (!isTemplateMode()) {
            ProjectSyncManager.getInstance().notifyFinished(projectModel);
        }
    }

    public void setOnlyUploadUserImages(boolean onlyUploadUserImages) {
        this.onlyUploadUserImages = onlyUploadUserImages;
    }

    /**
     * Before completion, the callback is stored for run to post on the main looper. If the step is
     * already STEP_COMPLETE, it runs now on the calling thread and is cleared.
     */
    public void setOnComplete(Runnable callback) {
        completeCallback = callback;
        if (step == STEP_COMPLETE && completeCallback != null) {
            completeCallback.run();
            completeCallback = null;
        }
    }

    public boolean isTemplateMode() {
        return templateMode;
    }

    public void setTemplateMode(boolean templateMode) {
        this.templateMode = templateMode;
    }

    public Throwable getError() {
        return error;
    }

    /**
     * Takes effect only at the next retry check in uploadJsonAndPreviews, which then returns the
     * failure code.
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * onProgress2 is called from the throttled upload progress callback, and onStep from
     * notifyStep, on the thread running the upload.
     */
    public interface UploadListener {
        void onProgress2(ProjectUploader projectUploader, String objectKey, float progress);
        void onStep(ProjectUploader uploader, int step);
        void onFailed(ProjectUploader uploader, int code, Throwable e);
    }

    public ProjectModel getProjectModel() {
        return projectModel;
    }
}
