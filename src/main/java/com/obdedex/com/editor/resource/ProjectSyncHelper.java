/*
 * Syncs a locally edited project to the server through a chain of asynchronous steps. execute
 * checks the login and that no request is in flight, moves version 1 models to version 2, shows
 * progress, then prepareSync loads or creates the remote project and picks the next step from the
 * model's flags: upload JSON and preview, update project info, or upload user images. Each step
 * keeps its pending request in mTask so cancel can abort it. Each callback clears mTask, hides
 * progress, and either starts the next step or ends the run through onComplete. Progress goes to a
 * dialog for an Activity context and to a notification when a manager and a nonzero id are set.
 */
package com.obdedex.com.editor.resource;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;

import com.obdedex.com.R;
import com.obdedex.com.api.Api;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.api.service.CompleteAction;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.api.service.UploadParam;
import com.obdedex.com.api.service.UploadService;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.editor.util.ValueUtil;
import com.obdedex.com.ui.LoginDialog;
import com.obdedex.com.util.ObjectUtil;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.log.Lg;

import java.util.List;

/**
 * 保存正在编辑的项目到服务器
 */
public class ProjectSyncHelper {
    public static final String TAG = "SyncHelper";

    private ProjectModel mProjectModel;
    /**
     * User files of this project, looked up once by local id in the constructor and later turned
     * into upload params by uploadUserImages.
     */
    private final List<ProjectModel.UserFile> mUserImages;
    private Context mContext;
    private ProgressDialog mProgressDialog;
    private ProjectService mProjectService;
    /**
     * Pending request of the current step, or null between steps and after cancel; execute will
     * not start a new run while this is neither cancelled nor finished.
     */
    private HttpClient.Task mTask;
    /**
     * Counts failed JSON/preview upload rounds across the helper's lifetime; onUploadFailed
     * retries while it is below 3.
     */
    private int mUploadRetryCount;
    /**
     * Outcome of the last finished run, written only by onComplete and reset to false at each
     * execute.
     */
    private boolean mSuccess;
    /**
     * Runs on every finish, whether it succeeded or failed.
     */
    private Runnable mCompleteCallback;
    /**
     * Runs after resources and project info are both saved, then is cleared so it fires at most
     * once.
     */
    private Runnable mSuccessCallback;
    private NotificationManager mNotificationManager;
    /**
     * Notifications are posted or updated only when this is nonzero.
     */
    private int mNotifyId;

    public ProjectSyncHelper(@Nullable Context context, ProjectModel model) {
        mProjectModel = model;
        mUserImages = ProjectFilesManager.getUserFiles(mProjectModel.getLocalId());
        // With a null context the constructor stops after loading user files and the project
        // service. Only an Activity context gets a progress dialog.
        if(context == null) {
            mProjectService = Api.getProjectService(Api.getHttpClient(null));
            return;
        }
        mContext = context;
        // The dialog cannot be dismissed by touching outside it, but the back key cancels it, and
        // that aborts the pending request through cancel().
        if(mContext instanceof Activity) {
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel();
                }
            });
        } else if(mContext instanceof Service) {
        }
        mProjectService = Api.getProjectService(Api.getHttpClient(null));
    }

    /**
     * Replaces the listener set in the constructor, so cancelling the dialog no longer calls
     * cancel() unless the given listener does it.
     */
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        if(mProgressDialog != null) {
            mProgressDialog.setOnCancelListener(listener);
        }
    }

    public void setCancelable(boolean cancelable) {
        if(mProgressDialog != null) {
            mProgressDialog.setCancelable(cancelable);
        }
        if(mNotificationManager != null) {
        }
    }

    /**
     * Returns silently when logged out or while a run is in flight, and neither callback runs in
     * those cases.
     */
    public void execute() {
        if(!Api.getUserService().isLogined()) {
            return;
        }

        if(mTask != null && !mTask.isCancelled() && !mTask.isFinish()) {
            return;
        }

        mSuccess = false;

        // Version 1 models are moved to version 2 and saved locally before any network call.
        if(mProjectModel.getVersion() == 1) {
            mProjectModel.setVersion(2);
            mProjectService.save(mProjectModel);
        }

        showProgress();

        prepareSync();
    }

    private void prepareSync() {
        Lg.d(TAG, "prepareSync");
        // Loads the server copy, or creates one, and then reconciles the version. With no result
        // the local version is incremented. If the server version is at least the local one, the
        // local version becomes server+1: server 5 and local 3 gives 6, while server 2 and local 4
        // keeps 4.
        HttpClient.Task task = mProjectService.loadOrCreateProject(mProjectModel, new CompleteAction<ProjectModel>() {
            @Override
            public HttpClient.Task onComplete(ProjectModel result) {
                mTask = null;
                hideProgress();
                ProjectModel model = mProjectModel;
                if(result == null) {
                    Lg.d(TAG, "prepareSync complete, with error: incVersion");

                    model.incVersion();
                } else if(result.getVersion() >= model.getVersion()){
                    Lg.d(TAG, "prepareSync complete,version=" + result.getVersion());
                    model.setVersion(result.getVersion()+1);
                }
                //清除保存结果
                model.setImageUrl(null);
                // resPath is taken from the server result when there is one, and otherwise stays
                // null.
                model.setResPath(null);
                model.setJsonUrl(null);
                if(result != null) {
                    model.setResPath(result.getResPath());
                }

                HttpClient.Task newTask = null;
                // Steps always run in the order resources, then info, then user images, so the
                // model's flags decide where an interrupted sync resumes.
                if(!model.isResourceUploaded()) {
                    Lg.d(TAG, "prepareSync complete, uploadJsonAndPreview");
                    newTask = uploadJsonAndPreview(null);
                } else if(!model.isSaved()) {
                    Lg.d(TAG, "prepareSync complete, updateInfo");
                    newTask = updateInfo(true);
                } else {
                    Lg.d(TAG, "prepareSync complete, uploadUserImages");
                    newTask = uploadUserImages(null);
                }
                return newTask;
            }
        });
        mTask = task;

    }

    private void hideProgress() {
        if(mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        if(mNotificationManager != null) {
            mNotificationManager.cancel(mNotifyId);
        }
    }

    private void showProgress() {
        if(mProgressDialog != null) {
            mProgressDialog.show();
            mProgressDialog.setText(null);
        }
        // Posts an indeterminate progress notification; onProgressChange replaces it with a
        // determinate one.
        if(mNotifyId != 0 && mNotificationManager != null) {
            Notification notification = new Notification.Builder(mContext)
                    .setContentTitle(mProjectModel.getTitle())
                    .setContentText(mContext.getString(R.string.msg_syncronizing))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setSound(null)
                    .setProgress(100, 0, true)
                    .build();
            mNotificationManager.notify(mNotifyId, notification);
        }
    }

    public void execute(Runnable complete) {
        mCompleteCallback = complete;
        execute();
    }

    public void execute(Runnable success, Runnable complete) {
        mSuccessCallback = success;
        mCompleteCallback = complete;
        execute();
    }

    /**
     * Aborts the pending request and clears mTask so execute can start again; no callback is run
     * from here.
     */
    public void cancel() {
        if(mTask != null) {
            mTask.cancel();
            mTask = null;
        }
    }

    /**
     * 上传项目信息
     */
    private HttpClient.Task updateInfo(final boolean noversion) {

        Lg.d(TAG, "updateInfo:noversion=" + noversion);

        showProgress();
        mTask = mProjectService.updateProject(mProjectModel, !noversion, new HttpClient.Callback<ProjectModel>() {
            @Override
            public HttpClient.Task onResponse(ProjectModel data) {
                hideProgress();
                mTask = null;

                ValueUtil.startTime();
                // Copies the server's response fields over the local model, timing the copy
                // through ValueUtil.
                ObjectUtil.copyFields(data, mProjectModel);
                ValueUtil.endTime("UploadHelper.updateInfo:copyFields");
                mProjectModel.setSaved(true);

                if(mProjectModel.isResourceUploaded()) {
                    //资源上传完成
                    onUploadSuccess();
                } else {
                    //继续上传资源
                    uploadJsonAndPreview(null);
                }
                return null;
            }

            @Override
            public HttpClient.Task onError(String msg, int code) {
                HttpClient.Task task = null;
                mTask = null;
                // Error code 1103 ends the run as a success with no further steps. A login error
                // instead logs in and then retries with the same flag, or shows the login dialog
                // if still logged out. Progress stays visible meanwhile.
                if(code == 1103) {
                    hideProgress();
                    onComplete(true);
                } else if(Api.needLogin(code)) {
                    task = Api.getUserService().login(new Runnable() {
                        @Override
                        public void run() {
                            if(Api.getUserService().isLogined()) {
                                updateInfo(noversion);
                            } else {
                                LoginDialog dialog = new LoginDialog(mContext);
                                dialog.showIfNeedLogin();
                            }
                        }
                    });
                } else {
                    ToastUtil.toast(mContext, msg);
                    hideProgress();
                    onComplete(false);
                }
                return task;
            }
        });

        return mTask;
    }

    /**
     * Saves the model locally, fires the one-shot success callback, then moves on to the user
     * images.
     */
    private void onUploadSuccess() {
        mProjectService.save(mProjectModel);
        if(mSuccessCallback != null) {
            mSuccessCallback.run();
            mSuccessCallback = null; //只回调一次
        }
        uploadUserImages(null);
    }

    /**
     * 上传json和预览图
     */
    private HttpClient.Task uploadJsonAndPreview(List<UploadParam> params) {
        showProgress();
        if(params == null) {
            params = ProjectService.getJsonAndPreviewUploadParams(mProjectModel);
        }

        mTask = mProjectService.uploadResource(params, new HttpClient.Callback<List<UploadParam>>() {
            @Override
            public HttpClient.Task onResponse(List<UploadParam> data) {
                mTask = null;
                hideProgress();
                // The response lists the items that failed, so an empty list means everything went
                // up. The flag is saved before updateInfo so a later run skips this step.
                if(data.size() == 0) {
                    mProjectModel.setResourceUploaded(true);
                    //保存上传结果
                    mProjectService.save(mProjectModel);
                    updateInfo(false);
                } else {
                    onUploadFailed(data);
                }
                return null;
            }

            @Override
            public HttpClient.Task onError(String msg, int code) {
                // Transport errors end the run as a failure and show the message, without
                // retrying.
                mTask = null;
                hideProgress();
                onComplete(false);
                ToastUtil.toast(mContext, msg);
                return null;
            }
        }, new UploadService.OnProgressListener() {
            @Override
            public void onProgress(UploadService.UploadAsyncTask task, UploadService.ProgressData data) {
                onProgressChange(data.index, data.total, (int) data.progress);
            }
        });
        return mTask;
    }

    /**
     * 上传用户图片
     */
    public HttpClient.Task uploadUserImages (List<UploadParam> params) {

        Lg.d(TAG, "uploadUserImages:init params=" + params);
        showProgress();
        if(params == null) {
            params = ProjectService.getUserImageUploadParams(mProjectModel, mUserImages);
            Lg.d(TAG, "uploadUserImages: params=" + params);
            // A null param list means there are no images to upload, and the run ends as a
            // success.
            if(params == null) {
                hideProgress();
                onComplete(true); //没有图片上传，直接表示成功
                return null;
            }
        }

        HttpClient.Task task = mProjectService.uploadResource(params, new HttpClient.Callback<List<UploadParam>>() {
            @Override
            public HttpClient.Task onResponse(List<UploadParam> data) {
                mTask = null;
                hideProgress();

                if(data.size() == 0) {
                    Lg.d(TAG, "uploadUserImages: success");
                    onComplete(true);
                } else {
                    Lg.d(TAG, "uploadUserImages: failed list=" + data);
                    onComplete(false);
                }
                return null;
            }

            @Override
            public HttpClient.Task onError(String msg, int code) {
                mTask = null;

                Lg.d(TAG, "uploadUserImages:onError:" + msg);

                hideProgress();
                onComplete(false);
                return null;
            }
        }, new UploadService.OnProgressListener() {
            @Override
            public void onProgress(UploadService.UploadAsyncTask task, UploadService.ProgressData data) {
                // An update with progress -1 and a current item marks that file's record as
                // updated in ProjectFilesManager.
                if (data.progress == -1 && data.current != null) {
                    ProjectFilesManager.markRecordUpdated(data.current.id);
                }
                onProgressChange(data.index, data.total, (int) data.progress);
            }
        });
        mTask = task;
        return mTask;
    }

    /**
     * Retries only the failed items. With the count at 0, 1 or 2 it retries, and at 3 it sets
     * needSave, saves locally and ends the run as a failure. The counter is incremented after the
     * decision either way.
     */
    private void onUploadFailed(List<UploadParam> params) {
        if(mUploadRetryCount < 3) {
            uploadJsonAndPreview(params);
        } else {
            mProjectModel.setNeedSave(true);
            mProjectService.save(mProjectModel);
            onComplete(false);
        }
        mUploadRetryCount++;
    }

    /**
     * Records the outcome before the complete callback runs, so the callback can read it.
     */
    private void onComplete(boolean success) {
        mSuccess = success;
        if(mCompleteCallback != null) {
            mCompleteCallback.run();
        }
    }

    /**
     * Shows index/total, e.g. "2/5", and the per-item percentage in the dialog or the
     * notification.
     */
    private void onProgressChange(int index, int total, int progress) {
        if(mProgressDialog != null) {
            mProgressDialog.setText(index + "/" + total);
            mProgressDialog.setProgress(progress);
        }
        if(mNotifyId != 0 && mNotificationManager != null) {
            Notification notification = new Notification.Builder(mContext)
                    .setContentTitle(mProjectModel.getTitle())
                    .setContentText(mContext.getString(R.string.msg_syncronizing) + index + "/" + total)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setSound(null)
                    .setProgress(100, progress, false)
                    .build();
            mNotificationManager.notify(mNotifyId, notification);
        }
    }


    public void setCompleteCallback(Runnable callback) {
        mCompleteCallback = callback;
    }

    /**
     * Drops the references to the model, context and dialog. Calling execute or any upload step
     * afterwards would dereference the null model.
     */
    public void release() {
        mProgressDialog = null;
        mProjectModel = null;
        mContext = null;
        mSuccessCallback = null;
    }


    public ProjectModel getProjectModel() {
        return mProjectModel;
    }

}
