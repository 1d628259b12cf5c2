/*
 * Stands in as the share helper's click handler so sharing waits for a running project upload. The
 * link, picture and more buttons share immediately. For other buttons, the project is reloaded by
 * local id and its uploader is looked up. With an uploader, a progress dialog is shown, and the
 * wrapped listener and share run only after the upload completes successfully. Without one, they
 * run at once. The trend button opens the post screen instead of the helper's share.
 */
package com.obdedex.com.share.listener;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.editor.projectsync.ProjectSyncManager;
import com.obdedex.com.editor.projectsync.ProjectUploader;
import com.obdedex.com.share.helper.ProjectShareHelper;
import com.obdedex.com.trend.view.activitys.TrendPostActivity;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.Logger;

/**
 * 拦截分享点击事件, 项目正在上传时等上传完成再分享
 */
public class ProjectShareClickListener implements View.OnClickListener {
    private static final String TAG = "ProjectShareClickListen";
    private ProjectShareHelper shareView;
    private Context context;
    private View.OnClickListener clickListener;
    private ProgressDialog progressDialog;
    private ProjectModel project;
    /**
     * The Handler is bound to the constructing thread's looper, and progress text updates are
     * posted through it.
     */
    private Handler handler = new Handler();

    public ProjectShareClickListener(ProjectShareHelper view, Context context, View.OnClickListener clickListener) {
        this.shareView = view;
        this.context = context;
        progressDialog = new ProgressDialog(context);
        this.project = view.getProject();
        this.clickListener = clickListener;
        // Registers this object with the helper, so every share click passes through onClick.
        shareView.setCustomClickListener(this);
    }

    @Override
    public void onClick(final View view) {
        final int id = view.getId();
        Logger.debug(TAG, "onClick:" + id);
        // These three buttons skip the upload wait and never call the wrapped listener.
        if (id == R.id.btnShareLink
                || id == R.id.btnSharePic
                || id == R.id.btnShareMore) {
            Logger.debug(TAG, "onClick: link pic more, not upload");
            shareView.share(id);
            return;
        }
        // 先取最新的一份
        ProjectModel p = ApiManager.getLocalService().findByLocalId(project.getLocalId());
        // A lookup miss keeps the previous project object.
        if (p != null) {
            this.project = p;
        }
        final ProjectUploader uploader = ProjectSyncManager.getInstance().getUploader(project);
        Logger.debug(TAG, "share: ProjectSync:uploader=" + uploader);
        if (uploader != null) {
            progressDialog.show();
            // The fraction is truncated to a percent, so 0.456 shows 45. At 0, the message is
            // shown without a number.
            int progress = (int) (uploader.getProgress() * 100);
            if (progress > 0) {
                progressDialog.setMessage("手帐正在上传中 " + progress + "%");
            } else {
                progressDialog.setMessage("手帐正在上传中");
            }
            // Cancelling the dialog detaches both callbacks, so a later completion neither updates
            // the dialog nor shares.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    uploader.setOnComplete(null);
                    uploader.setListener(null);
                }
            });
            uploader.setListener(uploadListener);
            uploader.setOnComplete(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    // A positive result code counts as failure and shows only a toast. Zero or a
                    // negative code runs the wrapped listener and then the share.
                    if (uploader.getResultCode() > 0) {
                        ToastUtil.show(null, "上传失败！");
                    } else {
                        if (clickListener != null) {
                            clickListener.onClick(view);
                        }
                        shareTo(id);
                    }
                }
            });
        } else {
            if (clickListener != null) {
                clickListener.onClick(view);
            }
            shareTo(id);
        }
    }



    private void shareTo(int viewId) {
        // The trend button records a stat and opens the post screen. The context must be an
        // Activity for the cast.
        if (viewId == R.id.btnShareTrend) {
            StatUtil.trackEvent(context, "EVENT_CLICK_CREATE_EDITOR_SAVE_RECOMMENDTOHOT");
            TrendPostActivity.startWithProject((Activity) context, project, "publish_from_journal");
            return;
        }
        shareView.share(viewId);
    }

    private ProjectUploader.UploadListener uploadListener = new ProjectUploader.UploadListener() {
        @Override
        public void onProgress2(final ProjectUploader uploader, String step, float progress) {
            // The percent is read from the uploader rather than from the progress argument, then
            // posted so the dialog updates on the handler's thread.
            final int p = (int) (uploader.getProgress() * 100);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setMessage("手帐正在上传中 " + p + "%");
                }
            });
        }

        @Override
        public void onStep(ProjectUploader uploader, int step) {
            Logger.debug(TAG, "share: ProjectSync:uploader step=" + step);
        }

        @Override
        public void onFailed(ProjectUploader uploader, int step, Throwable e) {
            // Failure only shows a toast. The dialog is dismissed by the completion callback.
            ToastUtil.show(null, "上传失败！");
        }
    };

}
