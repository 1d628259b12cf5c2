/*
 * Turns a project id into an open editor. useEvent fetches the project; if it has a template id,
 * checkTemplate loads that template's store details and either shows a toast, opens the template
 * detail screen, or creates a project from the fetched one. One progress dialog spans the whole
 * flow, and cancelling it calls cancel(), which dismisses it and stops whichever mission or
 * creation helper is pending.
 */
package com.obdedex.com.web;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.obdedex.com.R;
import com.obdedex.com.api.Api;
import com.obdedex.com.api.mission.BaseDataMission;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.service.ResponseHandler;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.common.utils.ProjectCreateHelper;
import com.obdedex.com.editor.EditorActivity;
import com.obdedex.com.store.misson.ResInfoMission;
import com.obdedex.com.store.model.StoreDetailModel;
import com.obdedex.com.store.ui.HotDetailActivity;
import com.obdedex.com.util.ToastUtil;

public class JsUseTemplateHelper {

    ProgressDialog mProgressDialog;
    private Context mContext;
    private ResInfoMission mTemplateDetailMission;
    private ProjectCreateHelper mCreateHelper;

    /**
     * The dialog's cancel listener is set here so that cancelling at any stage stops pending work.
     */
    public JsUseTemplateHelper(@NonNull ProgressDialog progressDialog, @NonNull Context context) {
        this.mProgressDialog = progressDialog;
        mContext = context;

        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancel();
            }
        });
    }

    public Context getContext() {
        return mContext;
    }

    private void checkTemplate(final String templateId, final ProjectModel event){
        mProgressDialog.show();
        mTemplateDetailMission = new ResInfoMission(templateId);
        mTemplateDetailMission.load(new BaseDataMission.Callback<StoreDetailModel>() {
            @Override
            public void onLoadSuccess(StoreDetailModel store) {

                mProgressDialog.dismiss();

                // Statuses -1, -2 and -3 are compared directly. An empty resource id is treated
                // like -1, while -2 and -3 block only users who have not bought the template.
                int status = store.getStatus();
                if (status == -1 || TextUtils.isEmpty(store.getResId())) {
                    ToastUtil.toast(null, R.string.text_template_delete);
                } else if (status == -2 && !store.isBuyed()) {
                    ToastUtil.toast(null, R.string.text_template_sold_out);
                } else if (status == -3 && !store.isBuyed()) {
                    ToastUtil.toast(null, R.string.text_template_sold_out);
                } else {
                    HotDetailActivity.start(getContext(), templateId);
                }
            }

            @Override
            public void onLoadError(int status, String msg) {
                mProgressDialog.dismiss();

                // Error status 1300 falls back to creating a project from the fetched one instead
                // of showing the message.
                if (status == 1300) {
                    createUseEventAsTemplate(event);

                } else {
                    ToastUtil.toast(null, msg);
                }
            }

        });

        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancel();
            }
        });
    }

    /**
     * The dialog shown here stays up through checkTemplate or project creation. It is dismissed on
     * a null result, when the template load finishes, or when creation succeeds.
     */
    public void useEvent(String id) {
        mProgressDialog.show();
        Api.getProjectService().fetchProject(id, new ResponseHandler<ProjectModel>() {
            @Override
            public HttpService.RequestHandle handle(ProjectModel result) {
                if (result != null) {
                    final String templateId = result.getTemplateId();
                    if (!TextUtils.isEmpty(templateId)) {
                        checkTemplate(templateId, result);
                    } else {
                        createUseEventAsTemplate(result);
                    }
                } else {
                    mProgressDialog.dismiss();
                }
                return null;
            }
        });
    }

    /**
     * The context must be an Activity, because it is cast to one to open the editor with the
     * created project. The helper is kept in a field so cancel() can stop it.
     */
    private void createUseEventAsTemplate(ProjectModel template) {
        mCreateHelper = ProjectCreateHelper.build(getContext());
        mCreateHelper.setCallback(new ProjectCreateHelper.ProjectCreateCallback() {
                    @Override
                    public void onCreateSuccess(ProjectModel data) {
                        mProgressDialog.dismiss();
                        EditorActivity.open((Activity) getContext(), data);
                    }

                    @Override
                    public void onShowProgress(boolean show) {

                    }
                })
                .setTemplate(template)
                .create();
    }

    /**
     * Each part is null-checked, so this works before any request has started and may be called
     * repeatedly.
     */
    public void cancel() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        if (mTemplateDetailMission != null) {
            mTemplateDetailMission.cancel();
        }
        if (mCreateHelper != null) {
            mCreateHelper.cancel();
        }
    }

}
