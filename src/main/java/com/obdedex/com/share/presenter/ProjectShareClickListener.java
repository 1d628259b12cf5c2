/*
 * Handles the share buttons for one project. Link, picture and "more" shares go straight to the
 * helper. Any other button first reloads the project by its local id, and if a sync uploader is
 * active for it, shows a progress dialog and shares only when the upload finishes without failure.
 * The constructor registers this listener with the helper. Upload progress is posted through a
 * Handler so the dialog text changes on the thread that created the listener.
 */
package com.obdedex.com.share.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.api.Api;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.editor.sync.ProjectSyncTask;
import com.obdedex.com.editor.sync.ProjectUploader;
import com.obdedex.com.share.util.ProjectShareHelper;
import com.obdedex.com.trend.view.activitys.TrendPostActivity;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.log.Lg;

public class ProjectShareClickListener implements View.OnClickListener {


    private static final String TAG = "ProjectShareClickListen";
    private ProjectShareHelper mProjectShareHelper;
    private Context mContext;
    private ProgressDialog mProgressDialog;
    private ProjectModel mProjectModel;
    private View.OnClickListener mShareClick;

    public ProjectShareClickListener(ProjectShareHelper projectShareHelper, Context context, View.OnClickListener shareClick) {
        this.mProjectShareHelper = projectShareHelper;
        this.mContext = context;
        mProgressDialog = new ProgressDialog(context);
        mProjectModel = projectShareHelper.getProjectModel();
        mShareClick = shareClick;
        projectShareHelper.setOnShareButtonClickListener(this);
    }

    @Override
    public void onClick(final View v) {

        final int id = v.getId();
        Lg.i(TAG, "onClick:" + id);

        if (id == R.id.btnShareLink || id == R.id.btnSharePic || id == R.id.btnShareMore//链接、图片、更多分享无需等待上传
                ) {
            Lg.i(TAG, "onClick: link pic more, not upload");
            mProjectShareHelper.share(id);
        } else {
            //1、重置project信息
            mProjectModel = Api.getProjectService().getByLocalId(mProjectModel.getLocalId());
            final ProjectUploader uploader = ProjectSyncTask.getInstance().getUploader(mProjectModel);
            Lg.i(TAG, "share: ProjectSync:uploader=" + uploader);
            if (uploader != null) {
                //2、等待上传完成后再分享
                mProgressDialog.show();
                // The upload fraction becomes a whole percent, for example 0.456 gives 45; at 0
                // the text is shown without a number.
                final int progress = (int) (uploader.getTotalResourseUploadProgress() * 100);
                if (progress > 0) {
                    mProgressDialog.setText("手帐正在上传中 " + progress + "%");
                } else {
                    mProgressDialog.setText("手帐正在上传中");
                }
                // Cancelling the dialog detaches the completion and progress callbacks, so the
                // share no longer fires when the upload ends.
                mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        uploader.setCompleteAction(null);
                        uploader.setUploadListener(null);
                    }
                });

                uploader.setUploadListener(mUploadListener);
                uploader.setCompleteAction(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        // A failed code above zero shows the failure toast and skips both the
                        // extra click listener and the share.
                        if (uploader.getFailedCode() > 0) {
                            ToastUtil.toast(null, "上传失败！");
                        } else {
                            if (mShareClick != null) {
                                // The extra listener gets the original button view and runs before
                                // the share itself.
                                mShareClick.onClick(v);
                            }
                            share(id);
                        }
                    }
                });

            } else {
                //没有上传任务，直接分享
                if (mShareClick != null) {
                    mShareClick.onClick(v);
                }
                share(id);
            }
        }
    }

    private void share(int id) {
        // The trend button opens the post screen with the reloaded model instead of going through
        // the helper; mContext must be an Activity for that cast.
        if (id == R.id.btnShareTrend) {
            StatUtil.onEvent(mContext, "EVENT_CLICK_CREATE_EDITOR_SAVE_RECOMMENDTOHOT");
            TrendPostActivity.open((Activity) mContext, mProjectModel, "publish_from_journal");
        } else {
            mProjectShareHelper.share(id);
        }
    }

    /**
     * Bound to the looper of the thread that builds this listener, which is where the dialog text
     * updates run.
     */
    private Handler mHandler = new Handler();
    private ProjectUploader.UploadListener mUploadListener = new ProjectUploader.UploadListener() {
        @Override
        public void onStep(ProjectUploader uploader, int step) {
            Lg.i(TAG, "share: ProjectSync:uploader step=" + step);
        }

        @Override
        public void onError(ProjectUploader uploader, int step, Throwable cause) {
            ToastUtil.toast(null, "上传失败！");
        }

        @Override
        public void onUploadProgress(ProjectUploader uploader, String path, float process)
        {
            // The percent is read on the callback's thread and only the dialog update is posted.
            final int progress = (int) (uploader.getTotalResourseUploadProgress() * 100);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mProgressDialog.setText("手帐正在上传中 " + progress + "%");
                }
            });
        }
    };
}
