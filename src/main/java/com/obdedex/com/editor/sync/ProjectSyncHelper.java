/*
 * Uploads a project to the server as a chain of asynchronous steps. execute works only when the
 * user is logged in and calls prepareSync, which loads or creates the server record, sets the
 * local version and clears URLs. It then either uploads user images directly, when resources are
 * already uploaded and saved, or uploads the JSON and preview first. After that succeeds,
 * updateInfo sends the project info, copies the server fields back, and onUploadSuccess saves
 * locally and uploads user images. Each finishing path calls onComplete, which runs the complete
 * callback, and mTask holds the running request so cancel can abort it.
 */
package com.obdedex.com.editor.sync;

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
import com.obdedex.com.editor.resource.ProjectFilesManager;
import com.obdedex.com.editor.util.ValueUtil;
import com.obdedex.com.ui.LoginDialog;
import com.obdedex.com.util.ObjectUtil;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.log.Lg;

import java.util.List;

@Deprecated
public class ProjectSyncHelper {
    public static final String TAG ="SyncHelper";
    private Context mContext;
    private ProjectModel mProjectModel;
    private ProjectService mProjectService;
    private ProgressDialog mProgressDialog;
    private NotificationManager mNotificationManager;
    private int mNotifyId;
    private Runnable mCompleteCallback;
    private boolean mSuccess;
    /**
     * Counts retries over this helper's whole life and is never reset, so a reused helper has
     * fewer retries left.
     */
    private int mUploadRetryCount;     // 重试次数
    private HttpClient.Task mTask;     // 异步任务
    private Runnable mSuccessCallback; // 上传成功回调
    /**
     * Read once at construction from the project's local id, so files added later are not uploaded
     * by this instance.
     */
    private final List<ProjectModel.UserFile> mUserImages;

    /**
     * The context must be non-null for execute to work, because the project service is created
     * only when a context is given. A progress dialog is created only for an Activity context.
     */
    public ProjectSyncHelper(@Nullable Context context, ProjectModel projectModel) {
        mProjectModel = projectModel;
        mUserImages = ProjectFilesManager.getUserFiles(mProjectModel.getLocalId());
        if (context != null) {
            mContext = context;
            if (mContext instanceof Activity) {
                mProgressDialog = new ProgressDialog(context);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.setCancelable(true);
                // Cancelling the dialog aborts the step in progress; setOnCancelListener below
                // replaces this listener.
                mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancel();
                    }
                });
            } else if (mContext instanceof Service) {
            }
            mProjectService = Api.getProjectService(Api.getHttpClient(null));
        }
    }
    public void setOnCancelListener(DialogInterface.OnCancelListener listener){
        if (mProgressDialog != null){
            // The new listener replaces the built-in call to cancel(), so it must cancel the
            // request itself if that is wanted.
            mProgressDialog.setOnCancelListener(listener);
        }
    }

    public void setCancelable(boolean cancelable) {
        if (mProgressDialog != null) {
            mProgressDialog.setCancelable(cancelable);
        }
        if (mNotificationManager != null) {
        }
    }

    /**
     * 执行一次上传
     */
    public void execute(){
        // When the user is not logged in nothing happens, and no callback runs.
        if (Api.getUserService().isLogined()) {
            showProgress();
            prepareSync();
        }
    }

    /**
     * 上传之前的准备工作
     * 判断是否需要进行上传操作
     */
    private void prepareSync(){
        Lg.d(TAG, "prepareSync");
        // The task returned from onComplete is the next upload step; those steps also store their
        // own task in mTask.
        HttpClient.Task task = mProjectService.loadOrCreateProject(mProjectModel, new CompleteAction<ProjectModel>() {
            @Override
            public HttpClient.Task onComplete(ProjectModel result) {
                mTask = null;
                hideProgress();
                HttpClient.Task task;
                ProjectModel projectModel = mProjectModel;
                //使用最新的Recod
                if (result == null) {
                    //上传失败，增加版本号
                    Lg.d(TAG, "prepareSync complete, with error: incVersion");
                    // The server call failed, so the local version is raised and the next attempt
                    // reads as newer.
                    projectModel.incVersion();
                } else if (result.getVersion() >= projectModel.getVersion()) {
                    //冲突版本号=+1
                    Lg.d(TAG, "prepareSync complete,version=" + result.getVersion());
                    // Moves the local version past the server's: local 3 and server 5 gives 6,
                    // while server 2 and local 3 leaves 3 unchanged.
                    projectModel.setVersion(result.getVersion() + 1);
                }
                // All three URLs are cleared so the uploads can set them again; only the resource
                // path is restored from the server record.
                projectModel.setImageUrl(null);
                projectModel.setResPath(null);
                projectModel.setJsonUrl(null);
                if (result != null) {
                    projectModel.setResPath(result.getResPath());
                }
                // When both flags are true, the JSON and preview are already on the server, so
                // only user images are sent; otherwise the full chain runs.
                if(projectModel.isResourceUploaded() && projectModel.isSaved()){
                    //上传用户文件，暂时同步进行
                    Lg.d(TAG, "prepareSync complete, uploadUserImages");
                    task = uploadUserImages(null);

                }else {
                    Lg.d(TAG, "prepareSync complete, uploadJsonAndPreview");
                    task = uploadJsonAndPreview(null);
                }
                return task;
            }
        });
        mTask = task;
    }

    private void hideProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        if (mNotificationManager != null) {
            mNotificationManager.cancel(mNotifyId);
        }
    }

    private void showProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.show();
            mProgressDialog.setText(null);
        }
        if (mNotifyId != 0 && mNotificationManager != null) {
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

    /**
     * 执行一次上传，完成之后调用指定回调
     * @param complete
     */
    public void execute(Runnable complete){
        // Replaces only the complete callback; any success callback set earlier stays in place.
        mCompleteCallback = complete;
        execute();
    }

    public void execute(Runnable success, Runnable complete) {
        mSuccessCallback = success;
        mCompleteCallback = complete;
        execute();
    }

    /**
     * Only the current step is cancelled, and no complete callback runs for it.
     */
    public void cancel() {
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
    }

    /**
     * With noversion false, the second argument asks the service to apply the version.
     */
    private HttpClient.Task updateInfo(final boolean noversion){
        Lg.d(TAG, "updateInfo:noversion=" + noversion);
        //显示进度条
        showProgress();
        mTask = mProjectService.updateProject(mProjectModel, !noversion, new HttpClient.Callback<ProjectModel>() {
            @Override
            public HttpClient.Task onResponse(ProjectModel data) {
                hideProgress();
                mTask = null;
                ValueUtil.startTime();
                // Fields from the server response overwrite the local model before it is marked
                // saved.
                ObjectUtil.copyFields(data, mProjectModel);
                ValueUtil.endTime("UploadHelper.updateInfo:copyFields");
                mProjectModel.setSaved(true);
                // On the uploadJsonAndPreview path the flag is set before updateInfo is called, so
                // this branch runs there.
                if (mProjectModel.isResourceUploaded()) {
                    onUploadSuccess();
                }
                return null;
            }

            @Override
            public HttpClient.Task onError(String msg, int code) {
                mTask = null;
                // This code ends the chain through onComplete(true), so it counts as success and
                // no retry follows.
                if (code == 1103) {
                    //服务器返回版本冲突，属于正常情况，不需要重试
                    hideProgress();
                    onComplete(true);
                } else if (Api.needLogin(code)) {
                    //需要用户登录
                    return Api.getUserService().login(new Runnable() {
                        @Override
                        public void run() {
                            if (Api.getUserService().isLogined()) {
                                //继续执行上传操作
                                updateInfo(noversion);
                            } else {
                                LoginDialog loginDialog = new LoginDialog(mContext);
                                loginDialog.showIfNeedLogin();
                            }
                        }
                    });
                } else {
                    ToastUtil.toast(mContext, msg);
                    hideProgress();
                    onComplete(false);
                }
                return null;
            }
        });
        return mTask;
    }
    private void onUploadSuccess() {
        // Saved before the success callback runs, so the callback sees persisted state. The
        // callback is cleared afterwards so it runs at most once per assignment.
        mProjectService.save(mProjectModel);
        if (mSuccessCallback != null) {
            mSuccessCallback.run();
            mSuccessCallback = null;
        }
        // User image upload follows, and its outcome reaches onComplete.
        uploadUserImages(null);
    }


    /**
     * 上传JSON和Preview
     * @param params 指定参数忽略默认参数
     */
    private HttpClient.Task uploadJsonAndPreview(List<UploadParam> params){
        showProgress();
        // A null list means the default JSON and preview set; retries pass in only the items that
        // failed.
        List<UploadParam> params2 = (params == null) ? ProjectService.getJsonAndPreviewUploadParams(mProjectModel) : params;
        mTask = mProjectService.uploadResource(params2, new HttpClient.Callback<List<UploadParam>>() {
            @Override
            public HttpClient.Task onResponse(List<UploadParam> failed) {
                mTask = null;
                hideProgress();
                // An empty failed list means every item was uploaded.
                if (failed.size() == 0) {
                    //模板和预览图上传成功
                    mProjectModel.setResourceUploaded(true);
                    mProjectService.save(mProjectModel);
                    //然后重新保存信息
                    updateInfo(false);
                } else {    //上传失败
                    onUploadFailed(failed);
                }
                return null;
            }

            @Override
            public HttpClient.Task onError(String msg, int code) {
                mTask = null;
                hideProgress();
                onComplete(false);
                ToastUtil.toast(mContext, msg);
                return null;
            }
        }, new UploadService.OnProgressListener() {
            @Override
            public void onProgress(UploadService.UploadAsyncTask task, UploadService.ProgressData data) {
                // Progress is cut to an int, so 42.7 is shown as 42.
                onProgressChange(data.index, data.total, (int) data.progress);
            }
        });
        return mTask;
    }

    public HttpClient.Task uploadUserImages(List<UploadParam> params) {
        Lg.d(TAG, "uploadUserImages:init params=" + params);
        showProgress();
        // Explicit params skip this lookup. A null lookup result means there is nothing to upload
        // and is finished as success.
        if (params == null) {
            params = ProjectService.getUserImageUploadParams(mProjectModel, mUserImages);
            Lg.d(TAG, "uploadUserImages: params=" + params);
            if (params == null) {
                hideProgress();
                onComplete(true);
                return null;
            }
        }
        UploadService.UploadAsyncTask task = mProjectService.uploadResource(params, new HttpClient.Callback<List<UploadParam>>() {
            @Override
            public HttpClient.Task onResponse(List<UploadParam> failed) {
                mTask = null;
                hideProgress();
                if (failed.size() == 0) {
                    Lg.d(TAG, "uploadUserImages: success");
                    onComplete(true);
                } else {
                    Lg.d(TAG, "uploadUserImages: failed list=" + failed);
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
                // A progress of -1 with a current item marks that file's record as updated.
                if (data.progress == -1 && data.current != null) {
                    ProjectFilesManager.markRecordUpdated(data.current.id);
                }
                onProgressChange(data.index, data.total, (int) data.progress);
            }
        });
        mTask = task;
        return mTask;
    }

    private void onUploadFailed(List<UploadParam> data){
        // Three retries happen: failures at counts 0, 1 and 2 retry, and the fourth failure, at
        // count 3, gives up.
        if(mUploadRetryCount < 3) {
            uploadJsonAndPreview(data);
        }else {
            // Once retries run out, the project is flagged as needing a save and stored locally
            // before finishing as a failure.
            mProjectModel.setNeedSave(true);
            mProjectService.save(mProjectModel);
            onComplete(false);
        }
        mUploadRetryCount++;
    }

    /**
     * Both success and failure paths end here, and the same complete callback runs for either.
     */
    private void onComplete(boolean success) {
        mSuccess = success;
        if (mCompleteCallback != null) {
            mCompleteCallback.run();
        }
    }

    private void onProgressChange(int current, int total, int progress) {
        if (mProgressDialog != null) {
            // Shows the step counter, for example 2/5, followed by the progress value.
            mProgressDialog.setText(current + "/" + total);
            mProgressDialog.setProgress(progress);
        }
        if (mNotifyId != 0 && mNotificationManager != null) {
            Notification notification = new Notification.Builder(mContext)
                    .setContentTitle(mProjectModel.getTitle())
                    .setContentText(mContext.getString(R.string.msg_syncronizing) + current + "/" + total)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setSound(null)
                    .setProgress(100, progress, false)
                    .build();
            mNotificationManager.notify(mNotifyId, notification);
        }
    }

    public void setCompleteCallback(Runnable completeCallback) {
        mCompleteCallback = completeCallback;
    }

    /**
     * Only references are dropped; a running mTask is not cancelled here.
     */
    public void release(){
        mProgressDialog = null;
        mProjectModel = null;
        mContext = null;
        mSuccessCallback = null;
    }

    public ProjectModel getProjectModel() {
        return mProjectModel;
    }
}
