/*
 * Offers a prompt, one at a time, to resume unfinished work: an editor project left unsaved, a
 * work-audit application whose local project id sits in preferences, or saved artist certification
 * data. Each prompt method returns false without showing anything when the user is logged out or
 * nothing is pending. Otherwise it dismisses any earlier prompt and returns true after showing a
 * dialog that back presses and outside taps cannot close. The edit button opens the matching
 * screen. The cancel listener clears the pending marker and, for an editor project, either deletes
 * the project or clears its draft flag. dismissPrompt closes whichever prompt is current.
 */
package com.obdedex.com.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.artist.model.ArtistCertificationModel;
import com.obdedex.com.artist.ui.ArtistCertificationActivity;
import com.obdedex.com.artist.ui.WorkAuditActivity;
import com.obdedex.com.common.dialog.CustomDialog;
import com.obdedex.com.editor.EditorActivity;
import com.obdedex.com.editor.EditorController;
import com.obdedex.com.util.FileUtils;
import com.obdedex.com.util.LogHelper;
import com.obdedex.com.util.PrefsUtil;

import java.io.File;
import java.io.IOException;

public class UnsavedWorkPrompter {

    private Context context;
    /**
     * The single prompt in use; each prompt method and dismissPrompt replace or clear it.
     */
    private CustomDialog promptDialog;

    public UnsavedWorkPrompter(Context context){
        this.context = context;
    }

    public boolean promptUnsavedProject() {

        if(!ApiManager.getUserSession().isLoggedIn()){
            return false;
        }

        if(promptDialog != null){
            promptDialog.dismiss();
            promptDialog = null;
        }

        // 提示恢复上次未保存的数据
        Context activity = context;
        // An empty id means no unsaved editor project, so the method returns false.
        final String projectId = EditorController.getEditingProjectId(activity);
        LogHelper.Logger.debug("ProjectUIHelper", "未保存的项目:" + projectId);
        if (!TextUtils.isEmpty(projectId)) {
            // 提示恢复

            final ProjectModel project = ApiManager.getLocalService().findByLocalId(projectId);
            // With no local record nothing is shown, and the editing marker stays in place.
            if(project == null){
                return false;
            }
            // The unsaved editor content lives in data.json inside the project's directory.
            final File dataFile = new File(ProjectService.getProjectDir(project), "data.json");

            // A project at version 1 with no copied id gets a delete button, and cancelling
            // deletes it. Any other project gets a cancel button, and cancelling only clears its
            // draft flag. For example, version 2 takes the second path.
            boolean expEvent = project.getVersion() == 1 && TextUtils.isEmpty(project.getCopiedId());

            boolean d = expEvent;

            promptDialog = new CustomDialog(activity)
                    .setMessage(resolveString(R.string.msg_unsaving_event_tip))
                    .setTitleText(resolveString(R.string.title_tip))
                    .setNeutralButton(R.string.text_edit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // If reading fails, the error is logged and the restore still
                                // opens with the project's existing data.
                                project.setJsonData(FileUtils.readFile(dataFile));
                            } catch (IOException e) {
                                LogHelper.Logger.error("MainActivity", "读取未保存的数据失败", e);
                            }
                            project.setHasDraft(true);
                            ApiManager.getLocalService().save2(project);

                            // The context must be an Activity for this cast.
                            EditorActivity.openRestore((Activity) getContext(), project, true);
                        }
                    })
                    .setPositiveButton(d ? R.string.text_delete : R.string.text_cancel, null);
            final boolean deleteOnCancel = d;
            promptDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    AppState.getInstance();
                    // The marker is cleared first, so the prompt does not come back on the next
                    // check.
                    ProjectService.clearEditingProjectId(AppState.getAppContext());

                    try {
                        // The unsaved content is logged before the project may be deleted.
                        LogHelper.Logger.info("ProjectUIHelper", "cancel restore::\n" + FileUtils.readFile(dataFile));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (deleteOnCancel) {
                        ApiManager.getLocalService().deleteUnsavedProject(project);
                    } else {
                        try {
                            project.setHasDraft(false);
                            ApiManager.getLocalService().save2(project);
                        } catch (Exception e) {
                            LogHelper.Logger.error("MainActivity", "读取草稿数据失败", e);
                        }
                    }
                }
            });

            // 设置点击对话框外部不消失
            promptDialog.show();
            // Applied after show, so back presses and outside taps do not close the prompt.
            promptDialog.setCanceledOnTouchOutside(false);
            promptDialog.setCancelable(false);
            return true;
        }

        return false;
    }

    private String resolveString(int id){
        return context.getString(id);
    }

    public Context getContext(){
        return context;
    }

    /**
     * Safe to call with no prompt; the reference is cleared either way.
     */
    public void dismissPrompt(){
        if(promptDialog != null && promptDialog.isShowing()){
            promptDialog.dismiss();
        }
        promptDialog = null;
    }

    public boolean promptEditingWorkAudit(){
        if(!ApiManager.getUserSession().isLoggedIn()){
            return false;
        }

        if(promptDialog != null){
            promptDialog.dismiss();
            promptDialog = null;
        }

        Context activity = context;
        // The pending audit is marked only by this preference holding a local project id.
        final String projectId = PrefsUtil.getStringPref(activity, "editing_work_audit", null);
        if (!TextUtils.isEmpty(projectId)) {
            // 提示恢复

            final ProjectModel project = ApiManager.getLocalService().findByLocalId(projectId);
            if(project == null){
                return false;
            }


            promptDialog = new CustomDialog(activity)
                    .setMessage("有申请资料未保存，是否继续编辑?")
                    .setTitleText(resolveString(R.string.title_tip))
                    .setNeutralButton(R.string.text_edit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The context must be an Activity for this cast.
                            WorkAuditActivity.launch((Activity) getContext(), project, "main");
                        }
                    })
                    .setPositiveButton(R.string.text_cancel, null);
            promptDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    AppState.getInstance();
                    // Only the marker is removed; the local project itself stays.
                    PrefsUtil.removePref(AppState.getAppContext(), "editing_work_audit");
                }
            });

            // 设置点击对话框外部不消失
            promptDialog.show();
            promptDialog.setCanceledOnTouchOutside(false);
            promptDialog.setCancelable(false);
            return true;
        }

        return false;
    }


    public boolean promptArtistCertification(){
        if(!ApiManager.getUserSession().isLoggedIn()){
            return false;
        }

        if(promptDialog != null){
            promptDialog.dismiss();
            promptDialog = null;
        }

        // Saved certification data is read back as a serializable object; null means nothing is
        // pending.
        ArtistCertificationModel m = (ArtistCertificationModel) PrefsUtil.getSerializable(context, "key_artist_certification", (Class) null);

        if(m == null){
            return false;
        }

        promptDialog = new CustomDialog(context)
                .setMessage("有艺术家认证资料未保存，是否继续编辑?")
                .setTitleText(resolveString(R.string.title_tip))
                .setNeutralButton(R.string.text_edit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ArtistCertificationActivity.start(context, "main");
                    }
                })
                .setPositiveButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AppState.getInstance();
                        PrefsUtil.removePref(AppState.getAppContext(), "key_artist_certification");
                    }
                });
        promptDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                AppState.getInstance();
                PrefsUtil.removePref(AppState.getAppContext(), "key_artist_certification");
            }
        });

        // 设置点击对话框外部不消失
        promptDialog.show();
        promptDialog.setCanceledOnTouchOutside(false);
        promptDialog.setCancelable(false);

        return true;
    }
}
