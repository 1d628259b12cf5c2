/*
 * Pushes one locally edited project to the server as a Runnable, in fixed stages. For an ordinary
 * project it updates server metadata, uploads the json and preview files, sends the new version,
 * and saves the row locally; a template takes a different order through the artist resource
 * endpoint. User images follow in every case. Each stage reports through onStep. Failures leave a
 * code in mFailedCode and a Throwable in mException for the getters. At the end a one-shot
 * completion action is posted to the main thread and ProjectSyncTask is told the upload is done.
 */
package com.obdedex.com.editor.sync;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.litesuits.orm.db.model.ColumnsValue;
import com.litesuits.orm.db.model.ConflictAlgorithm;
import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.api.service.UploadParam;
import com.obdedex.com.api.service.UploadService;
import com.obdedex.com.editor.resource.ProjectFilesManager;
import com.obdedex.com.editor.util.ProjectUtil;
import com.obdedex.com.util.log.Lg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectUploader implements Runnable {

    private static final String TAG = "ProjectSync.Uploader";

    /**
     * Steps are reported in this order: START, UPDATE_INFO, UPLOAD_RESOURCE, UPDATE_VERSION
     * (ordinary projects only), UPLOAD_USER_IMAGES, COMPLETE. getCurrentStep returns the last one
     * reported.
     */
    public static final int STEP_START = 0;
    public static final int STEP_UPDATE_INFO = 1;
    public static final int STEP_UPLOAD_RESOURCE = 2;
    public static final int STEP_UPDATE_VERSION = 3;
    public static final int STEP_UPLOAD_USER_IMAGES = 4;
    public static final int STEP_COMPLETE = 5;

    /**
     * Result codes stored in mFailedCode, where 0 means success. The first stage that fails
     * decides the code, and the user image code is used only when every earlier stage passed.
     */
    public static final int CODE_UPDATE_INFO_FAILED = 200;
    public static final int CODE_UPDATE_VERSION_FAILED = 300;
    public static final int CODE_UPLOAD_RESOURCE_FAILED = 100;
    public static final int CODE_UPLOAD_USER_IMAGE_FAILED = 400;

    /**
     * Size of the batch now being sent by uploadResources or uploadImages, so during a retry it is
     * the number of failed items, not the full total.
     */
    private int mCurrentUploadCount = 0;

    /**
     * 上传本地保存失败
     */
    private static final int CODE_LOCAL_SAVE_FAILED = 1;

    /**
     * Each retry loop checks its counter before retrying. With 1, a batch where 2 of 5 items fail
     * gets one more pass over those 2; the counter becomes 1, so any item still failing ends the
     * loop with false.
     */
    public static final int MAX_RETRY_COUNT = 1;

    private ProjectModel mProjectModel;

    private int mFailedCode;
    /**
     * Last exception passed to onFailed. It can be null after a failure, because non-2xx responses
     * pass null.
     */
    private Throwable mException;
    private boolean mOnlyUploadUserImages;
    /**
     * One-shot action that run posts to the main looper; setCompleteAction runs it at once if the
     * run has already completed.
     */
    private Runnable mCompleteAction;
    private UploadListener mUploadListener;


    private int mStep;
    /**
     * The retry counters are never reset by run, so a second run of the same instance starts with
     * the budget already used up.
     */
    private int mResourceRetryCount;
    private int mImageRetryCount;
    /**
     * Read only inside the resource retry loop; an upload already in progress and the user image
     * stage ignore it.
     */
    private boolean mCancelled;
    private boolean mOnlyUpdateTemplateInfo;

    private int mCurrentUploadIndex;
    /**
     * Fraction of the current file, from 0 to 1, taken from the progress callback and reset to 0
     * after each resource file.
     */
    private float mCurrentUploadProgress;
    /**
     * Set once the json and preview params are known; until then getTotalResourseUploadProgress
     * returns -1.
     */
    private int mTotalResourceCount;
    private int mUploadedResourceCount;

    public ProjectUploader(ProjectModel projectModel) {
        mProjectModel = projectModel;
    }

    /**
     * 获取正要上传的资源或图片个数
     */
    public int getCurrentUploadCount() {
        return mCurrentUploadCount;
    }

    /**
     * 获取上传列表的第几个
     */
    public int getCurrentUploadIndex() {
        return mCurrentUploadIndex;
    }

    public int getFailedCode() {
        return mFailedCode;
    }

    public void setUploadListener(UploadListener uploadListener) {
        this.mUploadListener = uploadListener;
    }

    public int getImageRetryCount() {
        return mImageRetryCount;
    }

    public int getResourceRetryCount() {
        return mResourceRetryCount;
    }

    /**
     * Records the step, then calls the listener synchronously on the uploading thread, then logs a
     * readable name.
     */
    private void onStep(int step) {
        mStep = step;
        if (mUploadListener != null) {
            mUploadListener.onStep(this,step);
        }

        String stepName = null;
        switch (mStep) {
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
        Lg.i(TAG, "onStep:" + stepName);
    }

    public int getCurrentStep() {
        return mStep;
    }

    /**
     * Runs the stages for an ordinary project and stops at the first failure, returning its code.
     * The model is mutated along the way: updateInfo raises its version and clears its resource
     * urls.
     */
    private int upload(ProjectModel model) {
        Lg.i(TAG, "upload: !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        Lg.i(TAG, "upload:start:model=" + model);

        // 更新元数据
        Lg.i(TAG, "upload:step1:updateInfo");
        ProjectModel ret = createOrUpdate(model);
        if (ret == null) {
            Lg.i(TAG, "upload:step1:updateInfo failed");
            return CODE_UPDATE_INFO_FAILED;
        }
        Lg.i(TAG, "upload:step1:updateInfo success: version=" + model.getVersion());

        // 上传json和预览图
        boolean ok = uploadJsonAndPreviews(model);
        if (!ok) return CODE_UPLOAD_RESOURCE_FAILED;

        // 更新版本号
        Lg.i(TAG, "upload:step3:updateVersion:" + model);
        ok = updateVersion(model);
        if (!ok) {
            Lg.i(TAG, "upload:step3:updateVersion failed");
            return CODE_UPDATE_VERSION_FAILED;
        }

        // 更新本地数据
        model.setResourceUploaded(true);
        model.setSaved(true);
        Lg.i(TAG, "upload:step4:save load database:projectModel=" + model);
        ok = Api.getProjectService().save(model);
        Lg.i(TAG, "upload:step4:save load database:success=" + ok);
        if (!ok) {
            return CODE_LOCAL_SAVE_FAILED;
        }

        return 0;
    }

    /**
     * The version is raised locally first, so the uploaded resources and the later template PUT
     * (updateVersion=true) both carry the new number. No separate updateVersion call follows,
     * because that PUT already sends the version.
     */
    private int uploadTemplate(ProjectModel model) {
        Lg.i(TAG, "uploadTemplate: !!!!!!!!!!!!!!!!!!!!!!!!!!");
        Lg.i(TAG, "uploadTemplate:start:model=" + model);

        // 版本号加1
        model.incVersion();

        // 上传json和预览图
        boolean ok = uploadJsonAndPreviews(model);
        if (!ok) return CODE_UPLOAD_RESOURCE_FAILED;

        // 更新元数据
        Lg.i(TAG, "uploadTemplate:step2:uploadArtistTemplate");
        ProjectModel ret = uploadArtistTemplate(model, true);
        if (ret == null) {
            Lg.i(TAG, "upload:step2:uploadArtistTemplate failed");
            return CODE_UPDATE_INFO_FAILED;
        }
        Lg.i(TAG, "uploadTemplate:step1:updateInfo success: version=" + model.getVersion());
        Lg.i(TAG, "uploadTemplate:step3:updateVersion:" + model);

        // 更新本地数据
        model.setResourceUploaded(true);
        model.setSaved(true);
        Lg.i(TAG, "uploadTemplate:step4:save load database");
        ok = Api.getProjectService().save(model);
        Lg.i(TAG, "uploadTemplate:step4:save load database:success=" + ok);
        if (!ok) {
            return CODE_LOCAL_SAVE_FAILED;
        }

        return 0;
    }

    /**
     * 上传map 的json 和预览图
     */
    private boolean uploadJsonAndPreviews( ProjectModel model){
        Lg.i(TAG, "uploadJsonAndPreviews:!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! ");
        onStep(STEP_UPLOAD_RESOURCE);

        // When the json is not in memory it is reloaded from the local row with the same local id;
        // if there is no row, the resource stage fails.
        if (model.getJsonData() == null) {
            ProjectModel m = Api.getProjectService().getByLocalId(model.getLocalId());
            if (m != null) {
                model.setJsonData(m.getJsonData());
            }else{
                return false;
            }
        }
        Lg.i(TAG, "uploadJsonAndPreviews:json=" + model.getJsonData());
        // Null json returns false above and empty json returns false below, without any upload.
        if (!TextUtils.isEmpty(model.getJsonData())) {
            // 获取可以上传的列表
            List<UploadParam> params = new ArrayList<>();
            // 添加json——上传数据
            ProjectService.addJsonUploadParam(model, params);

            // Number of json params, kept so the preview params added next can be counted by
            // difference.
            int size = params.size();

            // 添加预览图-上传map
            ProjectService.addImageUploadParam(model, params);

            // When no preview param is added, the json params are sent once without retry. Only if
            // that succeeds is the row flagged res_uploaded and synced; the method returns false
            // either way, so upload() stops with CODE_UPLOAD_RESOURCE_FAILED.
            if (params.size() - size == 0) {
                Lg.w(TAG, "uploadJsonAndPreviews:upload params error");
                if (uploadResources(params).size() > 0) {
                    return false;
                }
                model.setResourceUploaded(true);
                model.setSaved(true);
                Api.getDatabase().update(model, new ColumnsValue(
                                new String[]{"res_uploaded", "synced"},
                                new Object[]{true, true}
                        ), ConflictAlgorithm.Ignore
                );
                return false;
            }

            // 更新上传个数
            mTotalResourceCount = params.size();
            mUploadedResourceCount = 0;

            for (UploadParam p : params) {
                Lg.i(TAG, "param key:" + p.getKey() + ",file:" + p.getFile());
            }
            Lg.i(TAG, "upload:step2:upload resource:" + params.size());
            // The first pass covers every param; each later pass resends only the params that
            // failed.
            List<UploadParam> failed = uploadResources(params);

            while (failed.size() > 0) {
                if (mCancelled) return false;
                Lg.i(TAG, "uploadResources-failed=" + failed.size());
                Lg.i(TAG, "uploadResources-retry:retryCount=" + mResourceRetryCount);
                if (mResourceRetryCount >= MAX_RETRY_COUNT) {
                    Lg.e(TAG, "uploadResources-retry:max count=" + mResourceRetryCount);
                    return false;
                }
                failed = uploadResources(failed);
                // The counter rises after each retry pass and is compared before the next one.
                mResourceRetryCount++;
            }

            return true;
        }

        return false;


    }

    /**
     * Loads the user files recorded for the project's local id and uploads them with the same
     * retry rule. A null or empty param list counts as success.
     */
    public boolean uploadUserImages(ProjectModel model) {
        onStep(STEP_UPLOAD_USER_IMAGES);
        Lg.i(TAG, "uploadUserImages:start");
        List<ProjectModel.UserFile>  mUserImages =ProjectFilesManager.getUserFiles(model.getLocalId());

        List<UploadParam> params = ProjectService.getUserImageUploadParams(model, mUserImages );
        if (params == null || params.size() == 0) {
            Lg.i(TAG, "uploadUserImages:no user images to upload");
            return true;
        }

        List<UploadParam> failed = uploadImages(params);
        while (failed.size() > 0) {
            Lg.i(TAG, "uploadUserImages:failed size=" + failed.size());
            Lg.i(TAG, "uploadUserImages:retry:count=" + mImageRetryCount);
            if (mImageRetryCount >= MAX_RETRY_COUNT) {
                Lg.i(TAG, "uploadUserImages:failed max retry count");
                return false;
            }
            failed = uploadImages(failed);
            mImageRetryCount++;
        }
        Lg.i(TAG, "uploadUserImages:success");
        return true;
    }

    /**
     * 上传用户图片
     */
    private List<UploadParam> uploadImages(List<UploadParam> params) {
        // 更新上传个数

        mCurrentUploadCount = params.size();

        List<UploadParam> failed = new ArrayList<>();
        for (int i = 0; i < params.size(); i++) {
            mCurrentUploadIndex = i;

            UploadParam param = params.get(i);
            boolean ok = UploadService.getInstance().uploadData(param, mOSSProgressCallback);
            Lg.i("ProjectUploader", (ok?"uploadImages 上传成功":"上传失败")+":"+param.key);
            if (!ok) {
                failed.add(param);
            } else {
                // 标记为上传成功
                ProjectFilesManager.markRecordUpdated(param.id);
            }
        }


        return failed;
    }



    /**
     * Templates update through the artist resource endpoint without the version fields; other
     * projects use updateInfo.
     */
    private ProjectModel createOrUpdate(ProjectModel model) {
        Lg.i(TAG, "createOrUpdate: ");
        if (ProjectUtil.isTemplate(model)) {
            return uploadArtistTemplate(model, false);
        } else {
            return updateInfo(model);
        }
    }

    /**
     * PUTs to artists/{uid}/res/{eventId}. With updateVersion it sends page count, size and
     * version; otherwise it sends the listing fields (name, description, price, tags and so on).
     * Status is reduced to 1 or 0, so a status of 2 is sent as 0. On success it returns the model
     * itself with the server's update time; on any failure it returns null.
     */
    public ProjectModel uploadArtistTemplate(ProjectModel model, boolean updateVersion) {
        onStep(STEP_UPDATE_INFO);
        ProjectModel ret = null;

        String url = ApiUrl.buildUrl("artists/%d/res/%s", model.getUid(), model.getEventId());
        Map<String, Object> params = new HashMap<>();
        params.put("type", "template");
        if (updateVersion) {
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
        params.put("status", model.getStatus() == 1 ? 1 : 0);
        params.put("remarks", model.getRemarks());

        HttpClient.HttpResponse response = Api.getHttpClient().sendData("put", url, params, null);


        // A transport error is reported with code 0. A 2xx response is parsed, and an error field
        // at or below zero counts as success. Any other status is reported as its negative, so 404
        // becomes -404. A 2xx body that cannot be parsed returns null without calling onFailed.
        if (response.error != null) {
            onFailed(0,response.error);
        } else if (response.statusCode >= 200 && response.statusCode < 300) {
            ProjectService.ProjectResultModel result = response.getObject(ProjectService.ProjectResultModel.class, null);
            if (result != null) {
                int error = result.getError();
                String msg = result.getMessage();
                if (error <= 0) {
                    ProjectModel data = result.getData();
                    if (data != null) {
                        model.setUpdateTime(data.getUpdateTime());
                    }
                    ret = model;
                } else {
                    onFailed(error,new RuntimeException(msg));
                }
            }
        } else {
            onFailed(-response.statusCode, null);
        }
        return ret;
    }


    /**
     * 上传take的信息
     */
    private ProjectModel updateInfo(ProjectModel model) {
        onStep(STEP_UPDATE_INFO);
        ProjectModel ret = null;

        Map<String, Object> params = ProjectService.getUpdateParams(model, false);
        params.put("pool", model.getPool());
        params.put("title", model.getTitle());
        params.put("mark_time", model.getMarkTime());

        String url = ApiUrl.buildUrl("event/" + model.getEventId());

        Lg.i(TAG, "updateInfo: " + url);

        HttpClient.HttpResponse response = getHttpClient().sendData("put", url, params, null);

        if (response.error != null) {
            onFailed(0,response.error);
            Lg.i(TAG, "updateInfo:  error1");
            Lg.i(TAG, "error:" + response.error.getCause());
            Lg.i(TAG, "error:" + response.error.getMessage());
        } else if (response.statusCode >= 200 && response.statusCode < 300) {
            try {
                JSONObject obj = new JSONObject(response.getString());
                int error = obj.optInt("error");
                String msg = obj.optString("message", obj.optString("msg"));
                if (error > 0) {
                    onFailed(error,new RuntimeException(msg));
                    return null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onFailed(0,new RuntimeException("数据异常", e));
                return null;
            }

            ProjectService.ProjectResultModel result = response.getObject(ProjectService.ProjectResultModel.class, null);

            if (result != null) {
                int error = result.getError();
                String msg = result.getMessage();
                if (error <= 0) {
                    ProjectModel data = result.getData();
                    if (data == null) {
                        onFailed(0, new RuntimeException(msg));
                        return null;
                    }
                    int version = data.getVersion();
                    String resPath = data.getResPath();
                    // If the server returns version 5, the model moves to 6. If the server returns
                    // 0 or none, the local version goes up by one, for example 3 to 4.
                    if (version > 0) {
                        model.setVersion(version + 1);
                    } else {
                        model.setVersion(model.getVersion() + 1);
                    }

                    // 清除图片和json链接地址
                    model.setJsonUrl(null);
                    model.setImageUrl(null);
                    model.setImageUrls(null);
                    if (resPath != null) {
                        model.setResPath(resPath);
                    }

                    // 更新更新时间
                    model.setUpdateTime(data.getUpdateTime());

                    // 上传成功
                    ret = data;
                } else {
                    onFailed(error,new RuntimeException(msg));
                }
            }
            if (ret == null) {
                Lg.i(TAG, "updateInfo:  error3");
            }
        } else {
            onFailed(-response.statusCode, null);
            Lg.i(TAG, "updateInfo:  error2");
        }
        return ret;
    }

    /**
     * For ordinary projects it PUTs the current version to event/{eventId}. Success needs no
     * transport error, a parsed result, an error at or below zero, and non-null data. For
     * templates it returns true without a request.
     */
    private boolean updateVersion(ProjectModel model) {
        onStep(STEP_UPDATE_VERSION);
        boolean ok = false;
        Lg.i("Share", "updateVersion version:" + model.getVersion());
        if (!ProjectUtil.isTemplate(model)) {
            Map<String, Object> params = new HashMap<>();
            params.put("version", model.getVersion());

            String url = ApiUrl.buildUrl("event/" + model.getEventId());
            if (ProjectUtil.isTemplate(model)) {
                params.put("type", "template");
                url = ApiUrl.buildUrl("artists/%d/res/%s", model.getUid(), model.getEventId());
            }

            HttpClient.HttpResponse response = getHttpClient().sendData("put", url, params, null);
            if (response.error == null) {
                ProjectService.ProjectResultModel result = response.getObject(ProjectService.ProjectResultModel.class, null);
                if (result != null) {
                    int error = result.getError();
                    if (error <= 0) {
                        ProjectModel data = result.getData(); // 更新版本号value
                        if (data != null) {
                            ok = true;
                        }
                    }
                }
            }
        } else {
            ok = true;
        }
        return ok;
    }

    /**
     * Only stores the exception and logs the code; it does not call the listener's onError, and
     * mFailedCode is set by run from the stage's return value.
     */
    protected void onFailed(final int code, final Throwable exception) {
        mException = exception;
        Lg.w(TAG, "onFailed:code=" + code, exception);
    }


    private HttpClient getHttpClient() {
        return Api.getHttpClient(null);
    }


    /**
     * 开始上传资源
     */
    private List<UploadParam> uploadResources(List<UploadParam> params) {

        // 更新上传个数
        mCurrentUploadCount = params.size();

        List<UploadParam> failed = new ArrayList<>();
        for (int i = 0; i < params.size(); i++) {
            mCurrentUploadIndex = i;

            UploadParam param = params.get(i);
            boolean ok = UploadService.getInstance().uploadData(param, mOSSProgressCallback);
            Lg.i("ProjectUploader", (ok?"uploadResources 上传成功":"上传失败")+":"+param.key);
            if (!ok) {
                failed.add(param);
            } else {
                mUploadedResourceCount++;
            }
            mCurrentUploadProgress = 0;
        }


        return failed;
    }

    /**
     * Throttled to at most one report every 500 ms. mLastTime starts at 0, so the first call
     * always reports. mCurrentUploadProgress is updated only when a listener is set.
     */
    private OSSProgressCallback<PutObjectRequest> mOSSProgressCallback = new OSSProgressCallback<PutObjectRequest>() {

        private long mLastTime;

        @Override
        public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            long now = SystemClock.elapsedRealtime();
            if (now - mLastTime >= 500) {
                String objectKey = request.getObjectKey();
                mLastTime = now;
                if (mUploadListener != null) {
                    mCurrentUploadProgress = (float) currentSize / totalSize;
                    mUploadListener.onUploadProgress(ProjectUploader.this, objectKey, mCurrentUploadProgress);
                }
            }
        }
    };

    /**
     * Counts whole uploaded files plus the current file's fraction. For example, 2 of 4 files done
     * and the third at half gives (2 + 0.5) / 4 = 0.625. The value is capped at 0.99, and -1 means
     * the resources are not counted yet.
     */
    public float getTotalResourseUploadProgress() {
        float progress;
        if (mTotalResourceCount <= 0) {
            progress = -1;
        } else {
            progress = mUploadedResourceCount + mCurrentUploadProgress;
            progress = progress / mTotalResourceCount;
            if (progress >= 0.99F) {
                progress = 0.99F;
            }
        }
        return progress;
    }

    @Override
    public void run() {
        onStep(STEP_START);
        // Clears the last result but not the retry counters or the cancel flag.
        mFailedCode = 0;
        mException = null;
        // 上传封面和json文件
        if (!mOnlyUploadUserImages) {
            Lg.i(TAG, "run:not  mOnlyUploadUserImages");
            if (ProjectUtil.isTemplate(mProjectModel)) {
                Lg.i(TAG, "uploadTemplate");
                if (mOnlyUpdateTemplateInfo) {
                    ProjectModel ret = uploadArtistTemplate(mProjectModel, false);
                    mFailedCode = ret == null ? CODE_UPDATE_INFO_FAILED : 0;
                } else {
                    mFailedCode = uploadTemplate(mProjectModel);
                }
            } else {

                Lg.i(TAG, "upload");
                mFailedCode = upload(mProjectModel);

            }
        }else {
            Lg.i(TAG, "run: OnlyUploadUserImages");
        }

        // User images are uploaded even after an earlier stage failed.
        boolean ok = uploadUserImages(mProjectModel);
        if (!ok) {
            // An earlier failure code and exception take precedence; these only fill in what is
            // missing.
            if (mFailedCode == 0) {
                mFailedCode = CODE_UPLOAD_USER_IMAGE_FAILED;
            }
            if (mException == null) {
                mException = new RuntimeException("上传图片失败");
            }
        }

        onStep(STEP_COMPLETE);
        if (mCompleteAction != null) {
            // The field is cleared before posting, so the action runs once; one set later runs
            // through setCompleteAction instead.
            Runnable action = mCompleteAction;
            mCompleteAction = null;
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(action);
        }
        // Info-only template updates are not reported to ProjectSyncTask.
        if (!isOnlyUpdateTemplateInfo()) {
            ProjectSyncTask.getInstance().completeUploader(mProjectModel);
        }
    }


    public void setOnlyUploadUserImages(boolean onlyUploadUserImages) {
        mOnlyUploadUserImages = onlyUploadUserImages;
    }

    /**
     * If the run already reached STEP_COMPLETE, the action runs at once on the caller's thread and
     * is dropped; otherwise run posts it to the main thread when it completes.
     */
    public void setCompleteAction(Runnable runnable) {
        mCompleteAction = runnable;
        if (mStep == STEP_COMPLETE && mCompleteAction != null) {
            mCompleteAction.run();
            mCompleteAction = null;
        }
    }

    public boolean isOnlyUpdateTemplateInfo() {
        return mOnlyUpdateTemplateInfo;
    }

    public void setOnlyUpdateTemplateInfo(boolean onlyUpdateTemplateInfo) {
        mOnlyUpdateTemplateInfo = onlyUpdateTemplateInfo;
    }

    public Throwable getException() {
        return mException;
    }

    /**
     * Sets the flag that only the resource retry loop reads.
     */
    public void cancel() {
        mCancelled = true;
    }

    public ProjectModel getProjectModel() {
        return mProjectModel;
    }

    /**
     * This class calls onStep and onUploadProgress; it never calls onError.
     */
    public interface UploadListener {
        void onStep(ProjectUploader uploader, int step);

        void onUploadProgress(ProjectUploader uploader, String objectKey, float progress);

        void onError(ProjectUploader uploader, int code, Throwable e);
    }
}
