/*
 * Saves a project model on the device and on the server, reporting back through two callback
 * interfaces. saveToLocal persists the model. When the model has no event id it first creates the
 * project on the server; otherwise it stores the editor state and, when needed, a fresh snapshot.
 * saveProjectToServer uploads the project through the sync task and reports progress, while
 * saveInfoToServer and publicToHot push title, mark time and the public flag to the event
 * endpoint. The model and editor are shared by all methods, and the cancel methods detach stored
 * callbacks so later asynchronous results are dropped.
 */
package com.obdedex.com.chargeTemplate;

import android.content.Context;
import android.text.TextUtils;

import com.obdedex.com.R;
import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.editor.Editor;
import com.obdedex.com.editor.sync.ProjectSyncTask;
import com.obdedex.com.editor.sync.ProjectUploader;
import com.obdedex.com.util.IOUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SaveProjectPresenter {
    private ProjectModel mProjectModel;
    /**
     * Set by saveProjectToServer and cleared by cancelSaveToServer; the upload listener checks it
     * for null before each report.
     */
    private SaveProgressCallBack mSaveToServerCallBack;
    /**
     * Set by saveToLocal and cleared by cancelSaveToLocal, so server, login and background results
     * arriving after a cancel are ignored.
     */
    private SaveCallBack mSaveCallBack;
    /**
     * Only the three-argument constructor sets this; saveProjectToServer and the branch of
     * saveToLocal for a project with an event id dereference it.
     */
    private Editor mController;

    public static final int CODE_TIMEOUT = 1;

    private Context mContext;

    public SaveProjectPresenter(Context context,ProjectModel projectModel, Editor editor) {
        this.mProjectModel = projectModel;
        this.mContext = context;
        this.mController = editor;
    }

    public SaveProjectPresenter(Context context,ProjectModel projectModel) {
        this.mProjectModel = projectModel;
        this.mContext = context;
    }

    public void saveInfoToServer(SaveCallBack callBack) {
        System.out.println("####save saveInfoToServer");
        // The request body carries only the title and mark time; the event id goes into the path.
        Map<String,Object> params = new HashMap<>();
        params.put("title", mProjectModel.getTitle());
        params.put("mark_time", mProjectModel.getMarkTime());

        Api.getHttpClient().sendData("put",
                ApiUrl.buildUrl("event/"+mProjectModel.getEventId()),
                params,
                null,
                ProjectService.ProjectResultModel.class,
                new HttpClient.Callback<ProjectService.ProjectResultModel>() {
                    @Override
                    public HttpClient.Task onResponse(ProjectService.ProjectResultModel result) {


                        // Only version, JSON URL, image URL and resource path are taken from the
                        // server copy; the other fields of the local model stay as they are.
                        ProjectModel pro = result.getData();

                        if (mProjectModel == null){
                            mProjectModel = new ProjectModel();
                        }

                        mProjectModel.setVersion(pro.getVersion());
                        mProjectModel.setSaved(true);
                        mProjectModel.setJsonUrl(pro.getJsonUrl());
                        mProjectModel.setImageUrl(pro.getImageUrl());
                        mProjectModel.setResPath(pro.getResPath());
                        // Persisting after the copy keeps the stored project in line with the
                        // server result before the caller hears of success.
                        Api.getProjectService().save(mProjectModel);
                        if (callBack != null) {
                            callBack.onSuccess();
                        }
                        return null;
                    }

                    @Override
                    public HttpClient.Task onError(String error, int statusCode) {
                        if (callBack != null) {
                            callBack.onFailed(error, statusCode);
                        }
                        return null;
                    }
                });
    }

    //设置是否公开在热门页面
    public void publicToHot(SaveCallBack callBack) {
        System.out.println("####save saveInfoToServer");
        Map<String,Object> params = new HashMap<>();
        params.put("title", mProjectModel.getTitle());
        params.put("mark_time", mProjectModel.getMarkTime());
        // Same body as saveInfoToServer plus the model's public state; the response is handled the
        // same way.
        params.put("public", mProjectModel.getPublicState());

        Api.getHttpClient("default").sendData("put",
                ApiUrl.buildUrl("event/"+mProjectModel.getEventId()),
                params,
                null,
                ProjectService.ProjectResultModel.class,
                new HttpClient.Callback<ProjectService.ProjectResultModel>() {
                    @Override
                    public HttpClient.Task onResponse(ProjectService.ProjectResultModel result) {


                        ProjectModel pro = result.getData();

                        if (mProjectModel == null){
                            mProjectModel = new ProjectModel();
                        }

                        mProjectModel.setVersion(pro.getVersion());
                        mProjectModel.setSaved(true);
                        mProjectModel.setJsonUrl(pro.getJsonUrl());
                        mProjectModel.setImageUrl(pro.getImageUrl());
                        mProjectModel.setResPath(pro.getResPath());
                        Api.getProjectService().save(mProjectModel);
                        if (callBack != null) {
                            callBack.onSuccess();
                        }
                        return null;
                    }

                    @Override
                    public HttpClient.Task onError(String error, int statusCode) {
                        if (callBack != null) {
                            callBack.onFailed(error, statusCode);
                        }
                        return null;
                    }
                });
    }

    public void saveProjectToServer(SaveProgressCallBack saveProgressCallBack) {
        this.mSaveToServerCallBack = saveProgressCallBack;
        // A project already saved with its resources uploaded skips the sync and reports the final
        // step 5 at once.
        if (mController.getProject().isSaved() && mController.getProject().isResourceUploaded()) {
            if (mSaveToServerCallBack != null) {
                //处理进度条回调
                mSaveToServerCallBack.onStep(5);
            }
        } else {
            System.out.println("####save saveProjectToServer");
            // Uploads run through the shared sync task instance; the listener reads
            // mSaveToServerCallBack on each event, so cancelSaveToServer silences it mid-upload.
            ProjectSyncTask.getInstance().sync(mProjectModel, new ProjectUploader.UploadListener() {
                @Override
                public void onStep(ProjectUploader uploader, int step) {
                    if (mSaveToServerCallBack != null) {
                        // Only step 5 is forwarded; a failed code of 0 marks success, and any
                        // other code turns the final step into onError with the uploader's
                        // exception.
                        if (step == 5) {
                            //进度条回调
                            if (uploader.getFailedCode() == 0) {
                                mSaveToServerCallBack.onStep(step);
                            } else {
                                mSaveToServerCallBack.onError(uploader.getFailedCode(), uploader.getException());
                            }
                        }
                    }
                }

                @Override
                public void onUploadProgress(ProjectUploader uploader, String id, float progress) {
                    if (mSaveToServerCallBack != null) {
                        // The overall upload fraction becomes a whole percent by truncation: 0.456
                        // gives live 45 and the text "45%".
                        int live = (int) (100 * uploader.getTotalResourseUploadProgress());
                        String show = "" + (live);
                        mSaveToServerCallBack.onUploadProgress(show + "%", live);
                    }
                }

                @Override
                public void onError(ProjectUploader uploader, int code, Throwable e) {
                    if (mSaveToServerCallBack != null) {
                        mSaveToServerCallBack.onError(code, e);
                    }
                }
            });
        }
    }

    public void saveToLocal(SaveCallBack saveCallBack) {
        this.mSaveCallBack = saveCallBack;
        System.out.println("####save saveToLocal");

        ProjectModel project = this.mProjectModel;
        // Without a model the failure is reported with code 0 and nothing is saved.
        if (project == null) {
            if (mSaveCallBack != null) {
                //回调通知保存失败
                mSaveCallBack.onFailed(mContext.getString(R.string.msg_save_failed), 0);
            }
        } else {
            project.setNeedSave(true);
            // Versions 1 and below are raised to 2, so a version of 0 or 1 is saved as 2 while 5
            // stays 5.
            if (project.getVersion() <= 1) {
                project.setVersion(2);
            }

            // Stops here when the project service cannot store the model, reporting code 0.
            if (!Api.getProjectService().save(project)) {
                System.out.println("####save 保存作品信息失败");
                //回调通知保存失败
                saveCallBack.onFailed(mContext.getString(R.string.msg_save_failed), 0);
            } else {
                // TextUtils.isEmpty is true for a null or empty event id, and such a project is
                // created on the server before any editor work.
                if (TextUtils.isEmpty(project.getEventId())) {
                    System.out.println("####save 是一个新作品");
                    // 是一个新作品 创建到服务器
                    Api.getProjectService().createProjectFromLocal(project, new HttpClient.Callback<ProjectModel>() {
                        @Override
                        public HttpClient.Task onResponse(ProjectModel result) {
                            if (mSaveCallBack != null) {
                                // On a result carrying an event id the whole save runs again with
                                // the same callback; the editor branch is reached on that pass
                                // only if the model now reports an event id.
                                if (result != null && !TextUtils.isEmpty(result.getEventId())) {
                                    // 创建成功 递归调用
                                    System.out.println("####save 递归调用");
                                    saveToLocal(mSaveCallBack);
                                } else {
                                    // 创建失败
                                    mSaveCallBack.onFailed(mContext.getString(R.string.msg_save_failed_no_reson), 0);
                                }
                            }
                            return null;
                        }

                        @Override
                        public HttpClient.Task onError(String error, int statusCode) {
                            HttpClient.Task task = null;
                            if (mSaveCallBack != null) {
                                //失败回调
                                if (Api.needLogin(statusCode)) {
                                    task = Api.getUserService().login(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (Api.getUserService().isLogined()) {
                                                saveToLocal(mSaveCallBack);
                                            }
                                        }
                                    });
                                } else {
                                    // 其它错误, 提示用户
                                    mSaveCallBack.onFailed(error, 0);
                                }
                            }
                            return task;
                        }
                    });
                } else {

                    mController.releaseCurrent();
                    // A new snapshot is taken when the editor marks it dirty or the share image
                    // file is gone; otherwise success is reported straight away.
                    if (mController.isSnapshotDirty() || !IOUtils.fileExists(project.getShareImage())) {
                        Runnable mPerformPreviewAction = new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the background thread; a failed editor save ends the
                                // snapshot on the main thread, reports the failure and skips the
                                // snapshot.
                                final boolean b = mController.save();
                                if (!b) {
                                    mController.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mController.endSnapshot();
                                            if (mSaveCallBack != null) {
                                                // 保存失败
                                                mSaveCallBack.onFailed("保存失败,请重试!", 0);
                                            }
                                        }
                                    });
                                    return;
                                }

                                // The snapshot, taken with an empty list argument, is attempted
                                // only after the editor save succeeded.
                                final boolean success = mController.saveSnapshot(new ArrayList<String>());

                                // Results are delivered on the main thread, and endSnapshot runs
                                // before any callback on both paths to close the startSnapshot
                                // call made before the task was queued.
                                mController.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mController.endSnapshot();

                                        if (mSaveCallBack != null) {
                                            if (!success) {
                                                //截图失败
                                                mSaveCallBack.onFailed("截图失败", 0);
                                            } else {
                                                mSaveCallBack.onSuccess();
                                            }

                                        }
                                    }
                                });
                            }
                        };
                        // startSnapshot must come before the background task is queued, since
                        // every path of that task ends with endSnapshot.
                        mController.startSnapshot();
                        mController.runOnBackground(mPerformPreviewAction);
                    } else {
                        saveCallBack.onSuccess();
                    }
                }
            }
        }
    }

    /**
     * Only detaches the listener; the upload itself keeps running.
     */
    public void cancelSaveToServer() {
        this.mSaveToServerCallBack = null;
    }

    /**
     * Only detaches the listener; a server creation, login or background snapshot already under
     * way still runs.
     */
    public void cancelSaveToLocal() {
        this.mSaveCallBack = null;
    }

    /**
     * Progress is given both as text such as "45%" and as the whole number 45.
     */
    public interface SaveProgressCallBack {
        void onError(int code, Throwable throwable);

        void onUploadProgress(String progress, int live);

        void onStep(int step);
    }

    /**
     * The code in onFailed is 0 for every failure from saveToLocal and the server status code for
     * saveInfoToServer and publicToHot.
     */
    public interface SaveCallBack {
        void onSuccess();

        void onFailed(String msg, int code);
    }

}
