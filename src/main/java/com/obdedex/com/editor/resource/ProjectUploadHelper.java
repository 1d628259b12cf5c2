/*
 * Uploads a project to the server in stages chained through callbacks. execute reads the server
 * copy and picks a version above both. uploadResource sends the resource files and, once all
 * succeed, calls execute again so that upload can push the project record. onUploadSuccess then
 * saves the model, runs the success callback and uploads the user's images. Only one request is
 * held at a time in mTask, and each path that ends a run calls onComplete, which stores the result
 * in mSuccess and runs the complete callback.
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
import com.obdedex.com.api.service.UploadParam;
import com.obdedex.com.api.service.UploadService;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.ui.LoginDialog;
import com.obdedex.com.util.ObjectUtil;
import com.obdedex.com.util.ToastUtil;

import java.util.List;

/**
 * 作品上传助手类
 */
public class ProjectUploadHelper {

	/**
	 * The request in flight, or null once its callback has started or cancel has run; execute
	 * checks it to refuse overlapping runs.
	 */
	private HttpClient.Task mTask;
	/**
	 * Created only when the context is an Activity; every use checks for null, so a Service or
	 * null context runs without a dialog.
	 */
	private ProgressDialog mProgressDialog;
	/** 上传失败重试次数 */
	private int mUploadRetryCount;
	/** 是否成功 */
	private boolean mSuccess;
    /** 作品信息 */
	private ProjectModel mProjectModel;
    /** 用户上传的所有图片 */
    private final List<ProjectModel.UserFile> mUserImages;
	/** 关联Context */
	private Context mContext;
	/** 上传完成回调 */
	private Runnable mCompleteCallback;
	/** 通知管理器 */
	private NotificationManager mNotificationManager;
	/** 上传成功回调 */
	private Runnable mSuccessCallback;
	/** 通知ID */
	private int mNotifyId;
	
	/**
	 * User files are read once here by event id, so files added after construction are not part of
	 * uploadUserImages.
	 */
	public ProjectUploadHelper(@Nullable Context context, ProjectModel projectModel) {
		mProjectModel = projectModel;
        mUserImages = ProjectFiles.getUserFiles(mProjectModel.getEventId());
        if (context != null) {
            mContext = context;
            if (mContext instanceof Activity) {
                mProgressDialog = new ProgressDialog(context);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.setCancelable(true);
                // Cancelling the dialog, for example with the back key, stops the running request
                // through cancel().
                mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancel();
                    }
                });
            } else if(mContext instanceof Service) {
            }
        }
	}

	/**
	 * Replaces the listener set in the constructor, so a caller's listener has to call cancel
	 * itself if the request should stop.
	 */
	public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
		if (mProgressDialog != null) {
			mProgressDialog.setOnCancelListener(listener);
		}
	}

	public void setCancelable(boolean cancelable) {
        if (mProgressDialog != null) {
            mProgressDialog.setCancelable(cancelable);
        }
    }
	
	private void createUpdateParams(ProjectModel model) {
		
	}

	public void execute() {

		// A request still running blocks a second run; callbacks set mTask to null before calling
		// execute again, so the re-entry from uploadResource passes this check.
		if (mTask != null && !mTask.isCancelled() && !mTask.isFinish()) {
			return;
		}
       
		// mSuccess is reset for each run, and a version 1 model is moved to 2 and saved before the
		// server is asked.
		mSuccess = false;
		
		// V1版本
		if (mProjectModel.getVersion() == 1) {
			// 版本号修改为2
			mProjectModel.setVersion(2);
			// 保存修改
			Api.getProjectService().save(mProjectModel);
		}
		
		showProgress();
		
		// 获取服务器版本
		Api.getProjectService().loadProject(mProjectModel.getEventId(), new CompleteAction<ProjectModel>() {

			@Override
			public HttpClient.Task onComplete(ProjectModel result) {
				
				hideProgress();
				
				// With no server copy the local version goes up by one; otherwise it becomes
				// server + 1 whenever the server is not behind, e.g. local 3 and server 5 gives 6,
				// while local 7 and server 5 stays 7.
				if (result == null) {
					mProjectModel.incVersion();
				} else if (result.getVersion() >= mProjectModel.getVersion()) {
					mProjectModel.setVersion(result.getVersion() + 1);
				}
				
				// 清空ImageUrl、资源路径和JsonUrl
				mProjectModel.setImageUrl(null);
				mProjectModel.setResPath(null);
				mProjectModel.setJsonUrl(null);
				
				// Resources go first, and their success re-enters execute, which then reaches an
				// upload branch; both upload branches push the record the same way.
				if (!mProjectModel.isResourceUploaded()) {
					
					return uploadResource(null);
					
				} else if (!mProjectModel.isSynced()) {
					return upload(false);
					
				} else {
					return upload(false);
				}
			}
		});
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
            // Clearing the text after show removes a counter left by an earlier onProgressChange.
            mProgressDialog.setText(null);
        }
		// The notification appears only with a non-zero id and a manager, as an indeterminate bar
		// titled with the project.
		if (mNotifyId != 0 && mNotificationManager != null) {
			Notification notification = new Notification.Builder(mContext).setContentTitle(mProjectModel.getTitle())
					.setContentText("同步中...").setSmallIcon(R.mipmap.ic_launcher).setSound(null)
					.setProgress(100, 0, true).build();
			mNotificationManager.notify(mNotifyId, notification);
		}
    }

	/**
	 * Sets only the complete callback; a success callback from an earlier call stays in place.
	 */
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
	 * Clearing mTask lets a later execute start again; no completion callback runs here.
	 */
	public void cancel() {
		if (mTask != null) {
			mTask.cancel();
			mTask = null;
		}
	}

	/**
	 * Passes !noversion on to updateProject; every caller in this class passes false.
	 */
	private HttpClient.Task upload(final boolean noversion) {
		showProgress();
		mTask = Api.getProjectService().updateProject(
				mProjectModel, !noversion,
				new HttpClient.Callback<ProjectModel>() {

					@Override
					public HttpClient.Task onResponse(ProjectModel data) {
						hideProgress();
						mTask = null;
						// 相同EventId的作品保存为最新
						ObjectUtil.copyFields(data, mProjectModel);

						mProjectModel.setSynced(true);

						// The server response has already been copied onto the local model and
						// marked synced; if resources are still missing, the resource step runs
						// and re-enters execute afterwards.
						if (mProjectModel.isResourceUploaded()) {
							onUploadSuccess();
						} else {
							uploadResource(null);
						}
						return null;
					}

					@Override
					public HttpClient.Task onError(String msg, int code) {
						mTask = null;
						// Code 1103 ends the run as a success without changing the model.
						if (code == 1103) {
							hideProgress();
							onComplete(true);
							return null;
						} else if (Api.needLogin(code)) {
							// The login flow's request is returned; after it, a logged-in user
							// retries the same upload, otherwise a login dialog is shown, and the
							// progress stays visible on this path.
							return Api.getUserService().login(
									new Runnable() {
										@Override
										public void run() {
											if (Api.getUserService().isLogined()) {
												upload(noversion);
											} else {
												LoginDialog loginDialog = new LoginDialog(
														mContext);
												loginDialog.showIfNeedLogin();
											}
										}
									});
										
						}else {
							ToastUtil.toast(mContext, msg);
							hideProgress();
							onComplete(false);
							return null;
						}
					}
				});
		return mTask;
	}

	/**
	 * 作品创建成功
	 */
	private void onUploadSuccess() {
		// The success callback is cleared after it runs, so it fires at most once per helper; the
		// user image upload that follows decides the onComplete result.
		Api.getProjectService().save(mProjectModel);
        if (mSuccessCallback != null) {
            mSuccessCallback.run();
            mSuccessCallback = null;
        }
        uploadUserImages(null);
	}
	
	
	/**
	 * 上传资源文件
	 */
	private HttpClient.Task uploadResource(List<UploadParam> params) {

		showProgress();

		// A null list starts fresh from the model; a retry passes the failed params back in.
		final List<UploadParam> list = params == null ? Api.getProjectService().getUploadParams(mProjectModel)
				: params;

		mTask = Api.getProjectService().uploadResource(list,
				new HttpClient.Callback<List<UploadParam>>() {

					@Override
					public HttpClient.Task onResponse(List<UploadParam> data) {
						mTask = null;
						hideProgress();
                        // The callback returns the params still not uploaded, so an empty list
                        // means all succeeded; the flag is saved before execute reloads the server
                        // version and pushes the record.
                        if (data.size() == 0) {
							mProjectModel.setResourceUploaded(true);
							Api.getProjectService().save(mProjectModel);

							execute();

						} else {
							onUploadFailed(data);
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
					public void onProgress(UploadService.UploadAsyncTask task, UploadService.ProgressData progressData) {
						onProgressChange(progressData.index, progressData.total, (int)progressData.progress);
					}
				});
		return mTask;
	}

    public HttpClient.Task uploadUserImages(List<UploadParam> params) {
        showProgress();
        if (params == null) {
            // A null result from the service means there is nothing to upload, which counts as
            // success.
            params = Api.getProjectService().getUserImageUploadParams(mProjectModel, mUserImages);
            if (params == null) {
                hideProgress();
                onComplete(true);
                return null;
            }
        }
        mTask = Api.getProjectService().uploadResource(params,
                new HttpClient.Callback<List<UploadParam>>() {

                    @Override
                    public HttpClient.Task onResponse(List<UploadParam> data) {
                        mTask = null;
                        hideProgress();
                        // Any param left in the returned list fails the whole run; this step has
                        // no retry.
                        if (data.size() == 0) {
                            onComplete(true);
                        } else {
                            onComplete(false);
                        }
                        return null;
                    }

                    @Override
                    public HttpClient.Task onError(String msg, int code) {
                        mTask = null;
                        hideProgress();
                        onComplete(false);
                        return null;
                    }
                }, new UploadService.OnProgressListener() {

                    @Override
                    public void onProgress(UploadService.UploadAsyncTask task, UploadService.ProgressData progressData) {
                        // A progress of -1 with a current record marks that record as updated in
                        // ProjectFiles.
                        if (progressData.progress == -1 && progressData.current != null) {
                            ProjectFiles.markRecordUpdated(progressData.current.id);
                        }
                        onProgressChange(progressData.index, progressData.total, (int) progressData.progress);
                    }
                });
        return mTask;
    }

	/**
	 * The count is checked before it grows and is never reset, so failures 1 to 3 retry with the
	 * failed params and the fourth marks the model for saving and ends as failed.
	 */
	private void onUploadFailed(List<UploadParam> data) {
		if (mUploadRetryCount < 3) {
			uploadResource(data);
		} else {
			mProjectModel.setNeedSave(true);
			Api.getProjectService().save(mProjectModel);
			onComplete(false);
		}
		mUploadRetryCount++;
	}

	/**
	 * The complete callback is not cleared, so it runs on every call; mSuccess keeps the latest
	 * result.
	 */
	private void onComplete(boolean success) {
		mSuccess = success;
		if (mCompleteCallback != null) {
			mCompleteCallback.run();
		}
	}
	
	/**
	 * Shows e.g. "2/5" as text, and in the notification progress is the bar value out of 100.
	 */
	private void onProgressChange(int current, int total, int progress) {
        if (mProgressDialog != null) {
            mProgressDialog.setText(current + "/" + total);
            mProgressDialog.setProgress(progress);
        }
		if (mNotifyId != 0 && mNotificationManager != null) {
			Notification notification = new Notification.Builder(mContext).setContentTitle(mProjectModel.getTitle())
					.setContentText("正在同步:" + current + "/" + total)
					.setSmallIcon(R.mipmap.ic_launcher).setSound(null)
					.setProgress(100, progress, false).build();
			mNotificationManager.notify(mNotifyId, notification);
		}
	}
	
	
	public void setCompleteCallback(Runnable completeCallback) {
		mCompleteCallback = completeCallback;
	}
	
	
	/**
	 * Drops the dialog, model, context and success callback; mTask and the complete callback
	 * remain, and getProjectModel returns null afterwards.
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
