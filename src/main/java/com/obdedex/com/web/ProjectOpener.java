/*
 * Opens a saved project either straight in the editor or, when it came from a store template, only
 * after checking that template's status first. openProjectById fetches the project from the local
 * service. A project with a template id goes to loadTemplate; one without goes to openProject,
 * which hands it to ProjectCreator and then to EditorActivity. One progress dialog covers the
 * whole flow, and cancelling it calls cancel(), which stops whichever of the store request and
 * project creator exist. The context must be an Activity, because openProject casts it.
 */
package com.obdedex.com.web;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.loader.BaseLoader;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.service.ResponseHandler;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.common.utils.ProjectCreator;
import com.obdedex.com.editor.EditorActivity;
import com.obdedex.com.store.loader.StoreDetailRequest;
import com.obdedex.com.store.model.StoreDetailModel;
import com.obdedex.com.store.ui.HotDetailActivity;
import com.obdedex.com.util.ToastUtil;

/** 打开项目 */
public class ProjectOpener {
    ProgressDialog loadingDialog;
    private Context context;
    /**
     * Null until openProject first runs; kept so cancel() can stop the creator that is currently
     * working.
     */
    private ProjectCreator projectOpener;
    /**
     * Null until loadTemplate first runs; kept so cancel() can abort the pending store-detail
     * request.
     */
    private StoreDetailRequest storeRequest;

    public ProjectOpener(@NonNull ProgressDialog loadingDialog, @NonNull Context context) {
        this.loadingDialog = loadingDialog;
        this.context = context;
        // A user cancel of the dialog, such as the back key, goes through cancel(), so pending
        // work stops along with the dialog.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancel();
            }
        });
    }

    public Context getContext() {
        return context;
    }

    /**
     * Checks the template behind a project before anything opens. A deleted template, or a
     * sold-out one the user never bought, only shows a toast. A usable template opens its store
     * detail page, not the editor. Error 1300 falls back to opening the project directly.
     */
    private void loadTemplate(final String templateId, final ProjectModel model) {
        loadingDialog.show();
        storeRequest = new StoreDetailRequest(templateId);
        storeRequest.load(new BaseLoader.ResultCallback<StoreDetailModel>() {
            @Override
            public void onSuccess(StoreDetailModel data) {
                loadingDialog.dismiss();

                int status = data.getStatus();

                // -1: 模板已删除
                if (status == -1 || TextUtils.isEmpty(data.getResId())) {
                    ToastUtil.showRes(null, R.string.text_template_delete);
                    return;
                }

                // Statuses -2 and -3 are handled the same way: they block only when the user has
                // not bought the template.
                if (status == -2) {
                    if (!data.isBuyed()) {
                        ToastUtil.showRes(null, R.string.text_template_sold_out);
                        return;
                    }
                }

                if (status == -3) {
                    if (!data.isBuyed()) {
                        ToastUtil.showRes(null, R.string.text_template_sold_out);
                        return;
                    }
                }

                // Reaching this line means the template is usable, so the user is sent to its
                // detail screen rather than into the editor.
                HotDetailActivity.start(getContext(), templateId);
            }

            @Override
            public void onError(int errCode, String errMessage) {
                loadingDialog.dismiss();

                // Only code 1300 falls through to opening the project without the template check;
                // any other error just shows the server message.
                if (errCode == 1300) {
                    openProject(model);
                } else {
                    ToastUtil.showText(null, errMessage);
                }

            }
        });
        // Registered again after storeRequest is assigned, with the same effect as in the
        // constructor: a cancel now also reaches this request.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancel();
            }
        });
    }

    /**
     * Entry point. A null result only dismisses the dialog, with no message. Otherwise the dialog
     * stays up until loadTemplate or ProjectCreator finishes.
     */
    public void openProjectById(String projectId) {
        loadingDialog.show();
        ApiManager.getLocalService().fetchProject(projectId, new ResponseHandler<ProjectModel>() {
            @Override
            public HttpService.RequestHandle handle(ProjectModel result) {
                if (result != null) {
                    String templateId = result.getTemplateId();
                    if (!TextUtils.isEmpty(templateId)) {
                        loadTemplate(templateId, result);
                    } else {
                        openProject(result);
                    }
                } else {
                    loadingDialog.dismiss();
                }

                return null;
            }
        });
    }

    /**
     * The dialog is dismissed only on success; onLoadingChanged is ignored, so progress depends on
     * the dialog shown earlier.
     */
    private void openProject(ProjectModel project) {
        projectOpener = ProjectCreator.obtain(getContext());
        projectOpener.setCallback(new ProjectCreator.Callback() {
            @Override
            public void onSuccess(ProjectModel projectModel) {
                loadingDialog.dismiss();
                // Throws ClassCastException unless the context given to the constructor is an
                // Activity.
                EditorActivity.open((Activity) getContext(), projectModel);
            }

            @Override
            public void onLoadingChanged(boolean loading) {
            }
        }).setProject(project).start();
    }

    /**
     * Each target is null-checked, so this can be called before either request has started and can
     * be called more than once.
     */
    public void cancel() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (storeRequest != null) {
            storeRequest.cancel();
        }
        if (projectOpener != null) {
            projectOpener.cancel();
        }
    }
}
