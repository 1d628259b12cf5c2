/*
 * Base activity for template lists. Choosing a template opens a large preview, and helpers fetch
 * template JSON, fetch template details or create a project from a template. Selecting a template
 * first asks the image service for the picture's pixel size. It then opens the preview with the
 * clicked item's rect and snapshot, and the result returns through onActivityResult to
 * onPreviewReturn. The helpers share one lazily created TemplateDetailMission and one progress
 * dialog, whose cancel listener is set per request so that cancelling the dialog cancels the
 * matching task. Subclasses supply the list fragment and may replace the preview target.
 */
package com.obdedex.com.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.obdedex.com.R;
import com.obdedex.com.api.Api;
import com.obdedex.com.api.mission.TemplateDetailMission;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.api.service.CompleteAction;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.comment.ui.CommentActivity;
import com.obdedex.com.common.ExceptionActivity;
import com.obdedex.com.common.adapter.TemplateAdapter;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.common.fragment.TemplateListCallback;
import com.obdedex.com.common.fragment.TemplateListFragment;
import com.obdedex.com.editor.EditorActivity;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.log.Lg;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public abstract class TemplateListAbsActivity extends ExceptionActivity  implements TemplateListCallback{

    private ProgressDialog mProgressDialog;

    private static final int REQUEST_CODE_PREVIEW = 3;

    /**
     * Creates the dialog on first use and clears its cancel listener on every call. A caller that
     * needs cancel handling must therefore attach its listener after calling this. Hiding clears
     * the listener too, so an old request's listener does not outlive that request.
     */
    protected ProgressDialog toggleProgressDialog(boolean visible) {
        if(mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }

        mProgressDialog.setOnCancelListener(null);
        mProgressDialog.setCanceledOnTouchOutside(false);
        if(!mProgressDialog.isShowing() && visible) {
            mProgressDialog.show();
        }
        if(!visible) {
            mProgressDialog.dismiss();
            mProgressDialog.setOnCancelListener(null);
        }

        return mProgressDialog;
    }

    private TemplateListAbsActivity getContext() {
        return this;
    }

    /**
     * Created on first request and then reused by loadTemplate and loadTemplateDetail.
     */
    private TemplateDetailMission mTemplateDetailMission;
    public TemplateDetailMission getTemplateDetailMission() {
        if(mTemplateDetailMission == null) {
            mTemplateDetailMission = new TemplateDetailMission();
        }
        return mTemplateDetailMission;
    }


    /**
     * 加载Json 模板
     */
    public void loadTemplate(final ProjectModel info, final CompleteAction<ProjectModel> runnable) {
        // Fetches the template's JSON, formats it off the main thread, stores it on info and then
        // calls runnable on the main thread. An empty body or an error only hides the progress
        // dialog and shows a toast.
        TemplateDetailMission mission = getTemplateDetailMission();
        HttpClient.Task task = mission.getJSONString(info, new HttpClient.Callback<String>() {
            @Override
            public HttpClient.Task onResponse(final String data) {
                if(TextUtils.isEmpty(data)){
                    toggleProgressDialog(false);
                    Toast.makeText(getContext(), R.string.msg_loading_failed, Toast.LENGTH_SHORT).show();
                }else {
                    // Formatting runs on a plain thread. The result is posted back through a
                    // main-looper Handler because the callback and the dialog touch the UI.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            info.setJsonData(ProjectService.formatTemplateData(info, data));
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    runnable.onComplete(info);
                                    toggleProgressDialog(false);
                                }
                            });
                        }
                    }).start();
                }
                return null;
            }

            @Override
            public HttpClient.Task onError(String msg, int errorCode) {
                toggleProgressDialog(false);
                Toast.makeText(getContext(), R.string.msg_loading_failed, Toast.LENGTH_SHORT).show();
                return null;
            }
        });
        // The dialog is shown after the request is issued, and this call also ensures
        // mProgressDialog exists before the listener below is attached.
        toggleProgressDialog(true);
        final HttpClient.Task finalTask = task;
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finalTask.cancel();
                toggleProgressDialog(false);
            }
        });
    }

    /**
     * 加载模板详情
     */
    public HttpClient.Task loadTemplateDetail(final ProjectModel info, final CompleteAction<ProjectModel> action) {
        // action is always called, with null on an error or an empty response, so callers must
        // handle null. The returned task may itself be null, and then a failure toast is shown at
        // once.
        TemplateDetailMission mission = getTemplateDetailMission();
        HttpClient.Task task = mission.getDetail(info.getEventId(), new HttpClient.Callback<ProjectModel>() {

            @Override
            public HttpClient.Task onResponse(ProjectModel data) {
                action.onComplete(data);
                if (data == null) {
                    ToastUtil.toast(getContext(), R.string.msg_failed_to_get_project_info);
                }
                return null;
            }

            @Override
            public HttpClient.Task onError(String msg, int errorCode) {
                action.onComplete(null);
                ToastUtil.toastError(getContext(), R.string.msg_failed_to_get_project_info, errorCode);
                return null;
            }
        });

        if (task == null) {
            ToastUtil.toast(getContext(), R.string.msg_failed_to_get_project_info);

        }
        return task;
    }

    /**
     * 使用模板
     */
    protected HttpClient.Task useTemplate(final ProjectModel info, final String from) {
        // Creates a project from the template and opens it in the editor, copying the template's
        // mark time onto the new model.
        toggleProgressDialog(true);
        HttpClient.Task task = Api.getProjectService().createProject(info, new HttpClient.Callback<ProjectModel>() {

            @Override
            public HttpClient.Task onResponse(ProjectModel model) {
                if (model == null) {
                    ToastUtil.toast(getContext(), getString(R.string.msg_create_project_failed));
                    toggleProgressDialog(false);
                } else {
                    // LIST===>EDITOR
                    model.setMarkTime(info.getMarkTime());
                    EditorActivity.open(getContext(), model, from);
                    toggleProgressDialog(false);
                }
                return null;
            }

            @Override
            public HttpClient.Task onError(String error, int errorCode) {
                // When the error code calls for a login, the user is sent to log in, and the whole
                // call is repeated only if the login succeeded. The repeat shows the dialog again
                // and attaches a fresh cancel listener.
                if (Api.needLogin(errorCode)) {
                    ToastUtil.toast(getContext(), error);
                    Api.getUserService().login(new Runnable() {
                        @Override
                        public void run() {
                            if (Api.getUserService().isLogined()) {
                                useTemplate(info, from);
                            }
                        }
                    });
                } else {
                    ToastUtil.toast(getContext(), error);
                    toggleProgressDialog(false);
                }
                return null;
            }
        });
        final HttpClient.Task finalTask = task;
        // Attached only after toggleProgressDialog(true) at the top has run, because that call
        // clears any existing listener.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finalTask.cancel();
            }
        });
        return task;
    }

    @Override
    public void onEmptyViewClicked() {
    }

    @Override
    public void onTemplateSelected(ProjectModel info) {
        // 模板列表中选择模板
        // 打开大图预览
        loadPreviewImageInfo(info);
    }


    protected void loadPreviewImageInfo(final ProjectModel info) {
        // Appending the OSS image/info process query makes the image URL return JSON that
        // describes the picture, read below as ImageWidth and ImageHeight objects with a value
        // field.
        String imageInfo = info.getImageUrl() + "?x-oss-process=image/info";
        toggleProgressDialog(true);
        HttpClient.Task task = Api.getHttpClient().getJSONObject(imageInfo, null, null, new HttpClient.Callback<JSONObject>() {
            @Override
            public HttpClient.Task onResponse(JSONObject data) {
                toggleProgressDialog(false);
                // If either object is missing, the resulting exception is caught and the page size
                // keeps its old values. The preview opens in every case, including a failed
                // request.
                try {
                    int w = data.optJSONObject("ImageWidth").optInt("value");
                    int h = data.optJSONObject("ImageHeight").optInt("value");
                    info.setPageHeight(h);
                    info.setPageWidth(w);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                openPreview(info, null);
                return null;
            }

            @Override
            public HttpClient.Task onError(String msg, int errorCode) {
                toggleProgressDialog(false);
                openPreview(info, null);
                return null;
            }
        });
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                task.cancel();
            }
        });
    }

    private void openPreview(ProjectModel info, ArrayList<String> images) {
        Intent intent = getPreviewIntent();
        // JSON data is cleared on info before parceling, so the extra carries only the model's
        // other fields.
        info.setJsonData(null);
        intent.putExtra("project", info);
        intent.putExtra("type", 2);

        TemplateListFragment fragment = getTemplateListFragment();
        if (fragment != null) {
            TemplateAdapter adapter = fragment.getAdapter();
            if (adapter != null) {
                // The clicked item's on-screen rect and snapshot are read from the adapter, so the
                // preview screen learns where the item sat.
                Rect rect = adapter.getClickItemRect();
                intent.putExtra("start_rect", rect);
                Bitmap snapshot = adapter.getClickItemSnapshot();
                if (snapshot != null && !snapshot.isRecycled()) {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // The snapshot is compressed to JPEG at quality 60 into bytes and then
                    // recycled, so that bitmap cannot be drawn again afterwards.
                    snapshot.compress(Bitmap.CompressFormat.JPEG, 60, byteArrayOutputStream);
                    snapshot.recycle();
                    byte[] bg = byteArrayOutputStream.toByteArray();
                    intent.putExtra("bg", bg);
                }
            }
        }

        // If starting the activity throws, it is retried once without the snapshot bytes, and a
        // second failure propagates. Request code 30 must match the check in onActivityResult.
        try {
            startActivityForResult(intent, 30);
        } catch (Throwable e) {
            Lg.w("BaseActivity", "openPreview", e);
            intent.removeExtra("bg");
            startActivityForResult(intent, 30);
        }

        // Passing 0 for both animations turns off the default window transition.
        overridePendingTransition(0, 0);
    }

    @NonNull
    protected Intent getPreviewIntent() {
        // The default opens CommentActivity with source hot. Subclasses override this to open a
        // different preview screen.
        Intent intent = new Intent(getContext(), CommentActivity.class);
        intent.putExtra("source","hot");
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the preview's request code 30 with RESULT_OK is handled. Reading the returned
        // project is handed to addResumeTask rather than run at once.
        if (requestCode == 30 && resultCode == RESULT_OK) {
            addResumeTask(new Runnable() {
                @Override
                public void run() {
                    ProjectModel reviewInfo = data.getParcelableExtra("project");
                    onPreviewReturn(reviewInfo);
                }
            });
        }
    }

    /**
     * An empty hook for subclasses, given the project parcel returned by the preview. It is null
     * if the result carried no project extra.
     */
    protected void onPreviewReturn(ProjectModel reviewInfo) {

    }

    protected abstract TemplateListFragment getTemplateListFragment();
}
