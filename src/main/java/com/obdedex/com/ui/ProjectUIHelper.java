/*
 * Checks for work the signed-in user left unfinished and offers to resume it in a modal dialog.
 * The work can be an unsaved editor project, a pending work-audit application or a stored artist
 * certification form. The three check methods share one dialog field, and each dismisses any
 * earlier dialog before building its own, so at most one restore prompt is held; release dismisses
 * it. Each check returns true only when it showed a dialog. Choosing edit opens the matching
 * activity, while cancelling clears the saved marker.
 */
package com.obdedex.com.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.api.Api;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.artist.model.ArtistCertificationModel;
import com.obdedex.com.artist.ui.ArtistCertificationActivity;
import com.obdedex.com.artist.ui.WorkAuditActivity;
import com.obdedex.com.common.dialog.CustomAlertDialog;
import com.obdedex.com.editor.EditorActivity;
import com.obdedex.com.editor.EditorController;
import com.obdedex.com.util.IOUtils;
import com.obdedex.com.util.PrefrenceUtil;
import com.obdedex.com.util.log.Lg;

import java.io.File;
import java.io.IOException;

public class ProjectUIHelper {
    /**
     * All three check methods write to this field, so a new prompt replaces the old one and never
     * stacks on it.
     */
    private CustomAlertDialog mRestoreDialog;

    private Context mContext;

    public ProjectUIHelper(Context context) {
        mContext = context;
    }

    /**
     * Returns false when no user is logged in. Otherwise it looks up the saved editing project id
     * and shows the dialog only if a matching ProjectModel exists, so an id whose project is gone
     * yields false.
     */
    public boolean checkEditingProject() {
        if(!Api.getUserService().isLogined()) {
            return false;
        }

        boolean show = false;
        // 检擦是否有未保存的作品
        if(mRestoreDialog != null) {
            // Dismissing here stops a repeated call from leaving an older dialog on screen that
            // nothing refers to any more.
            mRestoreDialog.dismiss();
            mRestoreDialog = null;
        }

        String id = EditorController.getSavedEditingProjectId(mContext);
        Lg.w("ProjectUIHelper", "未保存的项目:" +id);

        if(!TextUtils.isEmpty(id)) {
            ProjectModel info = Api.getProjectService().getByLocalId(id);
            if(info != null) {
                // The unsaved editor state lives in data.json inside the project's directory. The
                // file is read only when a button or cancel fires, not at this point.
                final File file = new File(ProjectService.getProjectDir(info), "data.json");
                // A version-1 project with no copied id counts as never saved. For it, the
                // negative button reads delete, and cancelling deletes the project instead of
                // keeping a draft.
                final boolean isEmpty = info.getVersion() == 1 && TextUtils.isEmpty(info.getCopiedId());
                mRestoreDialog = new CustomAlertDialog(mContext)
                        .setMessage(getString(R.string.msg_unsaving_event_tip))
                        .setTitle(getString(R.string.title_tip))
                        .setPositiveButton(R.string.text_edit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // A read failure is only logged. The project is still flagged
                                    // as a draft, saved and opened with whatever JSON it already
                                    // held.
                                    info.setJsonData(IOUtils.readFileAsString(file));
                                } catch (IOException e) {
                                    Lg.e("MainActivity", "读取未保存的数据失败", e);
                                }
                                info.setHasDraft(true);    // 有未保存的编辑过作品
                                Api.getProjectService().save(info);
                                // The context must be an Activity, since it is cast before the
                                // editor is opened.
                                EditorActivity.open((Activity) getContext(), info, true);
                            }
                        })
                        .setNegativeButton(isEmpty ? R.string.text_delete : R.string.text_cancel, null);
                mRestoreDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // The editing marker is removed first, so the prompt does not come back on
                        // the next check whichever branch runs below.
                        ProjectService.removeEditingProjectId(AppState.getContext());
                        if (isEmpty) {
                            Api.getProjectService().deleteUnsaveProject(info);
                        } else {
                            try {
                                // For a saved project, the file contents become its draft JSON. An
                                // empty file leaves the stored model untouched, and any exception
                                // is logged and swallowed.
                                String data = IOUtils.readFileAsString(file);
                                if (!TextUtils.isEmpty(data)) {
                                    info.setJsonData(data);
                                    info.setHasDraft(true);
                                    Api.getProjectService().save(info);
                                }
                            } catch (Exception e) {
                                Lg.e("MainActivity", "读取草稿数据失败", e);
                            }
                        }
                    }
                });
                // Cancelability is switched off after show(), so the back key and outside taps do
                // not close the prompt.
                mRestoreDialog.show();
                mRestoreDialog.setCanceledOnTouchOutside(false);
                mRestoreDialog.setCancelable(false);
                show = true;
            }
        }
        return show;
    }

    private String getString(int res) {
        return mContext.getString(res);
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * The field is cleared whether or not the dialog was showing, so repeated calls are harmless.
     */
    public void release() {
        if(mRestoreDialog != null && mRestoreDialog.isShowing()) {
            mRestoreDialog.dismiss();
        }
        mRestoreDialog = null;
    }

    /**
     * Same flow as checkEditingProject, but the local project id comes from the editing_work_audit
     * preference and choosing edit opens the audit screen with source main. Cancelling only drops
     * that preference and leaves the project itself in place.
     */
    public boolean checkAuditProject() {
        if(!Api.getUserService().isLogined()) {
            return false;
        }

        boolean show = false;
        // 检擦是否有未保存的作品
        if(mRestoreDialog != null) {
            mRestoreDialog.dismiss();
            mRestoreDialog = null;
        }

        String id = PrefrenceUtil.getValue(mContext,"editing_work_audit",null);

        if(!TextUtils.isEmpty(id)) {
            final ProjectModel info = Api.getProjectService().getByLocalId(id);
            if(info != null) {
                mRestoreDialog = new CustomAlertDialog(mContext)
                        .setMessage("有申请资料未保存，是否继续编辑?")
                        .setTitle(getString(R.string.title_tip))
                        .setPositiveButton(R.string.text_edit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                WorkAuditActivity.open((Activity) getContext(), info,"main");
                            }
                        })
                        .setNegativeButton(R.string.text_cancel, null);
                mRestoreDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        PrefrenceUtil.removeKey(AppState.getContext(),"editing_work_audit");
                    }
                });
                mRestoreDialog.show();
                mRestoreDialog.setCanceledOnTouchOutside(false);
                mRestoreDialog.setCancelable(false);
                show = true;
            }
        }
        return show;
    }

    /**
     * Here the stored ArtistCertificationModel object is itself the marker, so no project lookup
     * is needed. If the object is present, the prompt shows.
     */
    public boolean checkArtistCertification() {
        if(!Api.getUserService().isLogined()) {
            return false;
        }

        boolean show = false;
        // 检查是否有未保存的艺术家认证资料
        if(mRestoreDialog != null) {
            mRestoreDialog.dismiss();
            mRestoreDialog = null;
        }

        String key = "key_artist_certification";
        ArtistCertificationModel model = PrefrenceUtil.getObject(mContext, key, null);
        if(model != null) {
            mRestoreDialog = new CustomAlertDialog(mContext)
                    .setMessage("有艺术家认证资料未保存，是否继续编辑?")
                    .setTitle(getString(R.string.title_tip))
                    .setPositiveButton(R.string.text_edit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ArtistCertificationActivity.open(mContext, "main");
                        }
                    })
                    .setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Both the negative button and cancel remove the stored form, which
                            // discards the saved certification data.
                            PrefrenceUtil.removeKey(AppState.getContext(), "key_artist_certification");
                        }
                    });
            mRestoreDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    PrefrenceUtil.removeKey(AppState.getContext(), "key_artist_certification");
                }
            });
            mRestoreDialog.show();
            mRestoreDialog.setCanceledOnTouchOutside(false);
            mRestoreDialog.setCancelable(false);
            show = true;
        }
        return show;
    }
}
