/*
 * Base activity for template screens that turns a selected template into a preview and a chosen
 * template into a new project. onTemplateSelected fetches details first when the user is logged
 * in, then starts the preview with request code 3. A RESULT_OK reply is deferred with
 * addResumeTask and passed to the onPreviewReturn hook. loadTemplate, loadTemplateDetail and
 * useTemplate share one lazily created progress dialog, and each rebinds its cancel listener to
 * cancel its own HTTP task.
 */
package com.obdedex.com.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.obdedex.com.api.Api;
import com.obdedex.com.api.mission.TemplateDetailMission;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.api.service.CompleteAction;
import com.obdedex.com.common.ExceptionActivity;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.common.fragment.TemplateListCallback;
import com.obdedex.com.editor.EditorActivity;
import com.obdedex.com.share.PreviewActivity;
import com.obdedex.com.util.ObjectUtil;
import com.obdedex.com.util.ToastUtil;

public abstract class TemplateActivity extends ExceptionActivity implements TemplateListCallback {

    @Override
    public void onEmptyViewClicked() {

    }

    /**
     * Shows only when not already showing, so repeated calls with true do not stack. Each call
     * clears the cancel listener, so callers that want cancellation must set it after calling with
     * true.
     */
    protected void toggleProgressDialog(boolean show) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        mProgressDialog.setOnCancelListener(null);
        mProgressDialog.setCanceledOnTouchOutside(false);
        if (!mProgressDialog.isShowing() && show) {
            mProgressDialog.show();
        }
        if (!show) {
            mProgressDialog.dismiss();
            mProgressDialog.setOnCancelListener(null);
        }
    }

    /**
     * Inside the anonymous callbacks `this` is the callback, so they use this helper to reach the
     * activity for toasts and intents.
     */
    private TemplateActivity getContext() {
        return this;
    }

    public TemplateDetailMission getTemplateDetailMission() {
        // Created on first use and reused for every later detail or JSON request from this
        // activity.
        if (mTemplateDetailMission == null) {
            mTemplateDetailMission = new TemplateDetailMission();
        }
        return mTemplateDetailMission;
    }

    private TemplateDetailMission mTemplateDetailMission;

    /**
     * Fetches the template's raw JSON, formats it through the project service and stores it on the
     * model. Only then does the action run, on the main thread. An empty response or an error
     * hides the dialog and shows a toast instead.
     */
    public void loadTemplate(final ProjectModel model, final CompleteAction<ProjectModel> runnable) {

        final HttpClient.Task task = getTemplateDetailMission().getJSONString(model, new HttpClient.Callback<String>() {
            @Override
            public HttpClient.Task onResponse(String data) {
                if (TextUtils.isEmpty(data)) {
                    toggleProgressDialog(false);
                    Toast.makeText(getContext(), "数据加载失败", Toast.LENGTH_SHORT).show();
                }else {
                    // Formatting runs on a worker thread. The result is then posted to the main
                    // looper because the completion action and the dialog must be touched on the
                    // UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            String data2 = Api.getProjectService().formatTemplateData(model, data);

                            model.setJsonData(data2);
                            final Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    runnable.onComplete(model);
                                    toggleProgressDialog(false);

                                }
                            });

                        }
                    }).start();
                }
                return null;
            }

            @Override
            public HttpClient.Task onError(String msg, int code) {
                toggleProgressDialog(false);
                Toast.makeText(getContext(), "数据加载失败", Toast.LENGTH_SHORT).show();
                return null;
            }
        });

        // Order matters: toggleProgressDialog clears the cancel listener, so the listener that
        // cancels this task is set afterwards.
        toggleProgressDialog(true);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                task.cancel();
                toggleProgressDialog(false);
            }
        });
    }

    /**
     * 获取模板详情
     */
    public void loadTemplateDetail(ProjectModel model, final CompleteAction<ProjectModel> action) {
        // Fetches details by event id. The action receives the returned model, not the one passed
        // in, and a null response only shows a toast.
        final HttpClient.Task task = getTemplateDetailMission().getDetail(model.getEventId(), new HttpClient.Callback<ProjectModel>() {
            @Override
            public HttpClient.Task onResponse(ProjectModel data) {
                toggleProgressDialog(false);
                if (data == null) {
                    ToastUtil.toast(getContext(), "获取作品信息失败");
                }else {
                    action.onComplete(data);
                }
                return null;
            }

            @Override
            public HttpClient.Task onError(String msg, int code) {
                toggleProgressDialog(false);
                ToastUtil.toastError(getContext(), "获取作品信息失败", code);
                return null;
            }
        });

        // With no task there is nothing to cancel, so no dialog is shown and the failure toast
        // appears at once.
        if (task != null) {
            toggleProgressDialog(true);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    task.cancel();
                    toggleProgressDialog(false);
                }
            });
        }else {
            ToastUtil.toast(getContext(), "获取作品信息失败");
        }
    }


    /**
     * Creates a project from the template and opens the editor with it. The returned task lets
     * callers cancel the request.
     */
    protected HttpClient.Task useTemplate(final ProjectModel template) {

        // 创建项目
        toggleProgressDialog(true);
        final HttpClient.Task task = Api.getProjectService().createProject(template, new HttpClient.Callback<ProjectModel>() {
            @Override
            public HttpClient.Task onResponse(ProjectModel data) {
                if (data == null) {
                    ToastUtil.toast(getContext(), "创建项目失败");
                    toggleProgressDialog(false);
                }else {
                    EditorActivity.open(getContext(), data);
                    toggleProgressDialog(false);
                }
                return null;
            }

            @Override
            public HttpClient.Task onError(String msg, int code) {
                // When the server asks for login, the dialog stays up and login starts. After
                // login succeeds, useTemplate is called again with the same template, which shows
                // the dialog and sends a new request.
                if (Api.needLogin(code)) {
                    ToastUtil.toast(getContext(), msg);
                    Api.getUserService().login(new Runnable() {
                        @Override
                        public void run() {
                            if (Api.getUserService().isLogined()) {
                                useTemplate(template);
                            }
                        }
                    });

                }else {
                    ToastUtil.toast(getContext(), msg);

                    toggleProgressDialog(false);
                }
                return null;
            }
        });

        // Set after the request is made, so cancelling the dialog reaches this task.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                task.cancel();
            }
        });

        return task;

    }



    private ProgressDialog mProgressDialog;

    /**
     * Logged-in users get fresh details before the preview. Otherwise the selected model is
     * previewed as it is.
     */
    @Override
    public void onTemplateSelected(final ProjectModel template) {
        // 获取模板详情
        if (Api.getUserService().isLogined()) {
            loadTemplateDetail(template, new CompleteAction<ProjectModel>() {
                @Override
                public HttpClient.Task onComplete(ProjectModel result) {
                    if (result != null) {
                        // Passes the fetched result and the selected template to
                        // ObjectUtil.copyFields, then previews the selected template object
                        // itself.
                        ObjectUtil.copyFields(result, template);
                        showPreview(template);
                    }
                    return null;
                }
            });
        }else {
            showPreview(template);
        }

    }

    /**
     * Sends the model as "project" with type 2; request code 3 is matched in onActivityResult.
     */
    protected void showPreview(ProjectModel template) {
        Intent intent = new Intent(getContext(), PreviewActivity.class);
        intent.putExtra("project", template);
        intent.putExtra("type", 2);
        startActivityForResult(intent, 3);
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            // The returned project is read and handed on through addResumeTask rather than at
            // once, using the captured result intent.
            addResumeTask(new Runnable() {
                @Override
                public void run() {
                    ProjectModel projectModel = (ProjectModel) data.getSerializableExtra("project");
                    onPreviewReturn(projectModel);
                }
            });

        }
    }

    /**
     * No-op by default; subclasses override it to receive the project returned from the preview.
     */
    protected void onPreviewReturn(ProjectModel projectModel) {

    }
}
