/*
 * Saves an editor project in three separate ways. uploadInfo and uploadInfoPublic PUT the title
 * and mark time (the latter also the public flag) to the project's event URL, copy the reply's
 * version and URL fields into the local model, and store it in the local database. saveProject
 * passes the model to ProjectSyncManager and turns uploader callbacks into ProgressListener calls.
 * saveToLocal writes the model locally, first creating the project when it has no event id, then
 * saves the editor draft and may post a thumbnail capture to the editor. Listeners kept in fields
 * can be cleared so late callbacks stop reporting.
 */
package com.obdedex.com.chargeTemplate;

import android.content.Context;
import android.text.TextUtils;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.editor.EditorView;
import com.obdedex.com.editor.projectsync.ProjectSyncManager;
import com.obdedex.com.editor.projectsync.ProjectUploader;
import com.obdedex.com.util.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 编辑器保存逻辑类
 */

public class ProjectSaver {
    public final static int STATE_PENDING = 1;

    /**
     * Receives saveProject progress: onProgress gets text such as "42%" plus the same integer,
     * onStateChanged gets 5 when syncing ends or is not needed, and onError gets the uploader's
     * code and throwable.
     */
    public interface ProgressListener {
        void onProgress(String progressText, int percentage);
        void onStateChanged(int newState);
        void onError(int errNo, Throwable throwable);
    }

    /**
     * Single outcome of uploadInfo, uploadInfoPublic or saveToLocal; failures from saveToLocal
     * pass 0 as resultCode, while the upload methods pass the server's error code.
     */
    public interface ResultListener {
        void onSuccess();
        void onFailure(String error, int resultCode);
    }

    private Context context;
    /**
     * Only set by the three-argument constructor; saveProject and the draft and thumbnail part of
     * saveToLocal dereference it.
     */
    private EditorView editor;
    private ProjectModel project;
    /**
     * Kept in a field so the asynchronous callbacks of saveToLocal read the current value, which
     * lets clearResultListener silence them.
     */
    private ResultListener resultListener;
    private ProgressListener progressListener;

    public ProjectSaver(Context context, ProjectModel model, EditorView editor) {
        this.project = model;
        this.context = context;
        this.editor = editor;
    }

    /**
     * Leaves editor null; methods that touch the editor need the other constructor.
     */
    public ProjectSaver(Context context, ProjectModel model) {
        this.project = model;
        this.context = context;
    }

    /**
     * 只保存作品信息（标题、标记时间）到服务器
     */
    public void uploadInfo(final ResultListener listener) {
        System.out.println("####save saveInfoToServer");
        // project must be non-null here, because its fields are read to build the PUT body before
        // any request is sent.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("title", project.getTitle());
        param.put("mark_time", project.getMarkTime());
        // PUT to event/<eventId>; the reply is parsed as ProjectResultModel and its data is copied
        // below.
        ApiManager.getDefaultRequest().requestTyped("put", ApiUrls.getApiUrl("event/" + project.getEventId()), param, null, ProjectService.ProjectResultModel.class, new HttpService.ResponseCallback<ProjectService.ProjectResultModel>() {
            @Override
            public HttpService.RequestHandle onSuccess(ProjectService.ProjectResultModel result) {
                ProjectModel data = result.getData();
                // ===> 更新本地信息,服务端返回的update
                if(ProjectSaver.this.project == null){
                    ProjectSaver.this.project = new ProjectModel();
                }
                // Only the version, saved flag, JSON URL, image URL and resource path come from
                // the reply; title and mark time stay as sent. The model is persisted with save2
                // before the listener hears of success.
                ProjectSaver.this.project.setVersion(data.getVersion());
                ProjectSaver.this.project.setSaved(true);
                ProjectSaver.this.project.setJsonUrl(data.getJsonUrl());
                ProjectSaver.this.project.setImageUrl(data.getImageUrl());
                ProjectSaver.this.project.setResPath(data.getResPath());
                ApiManager.getLocalService().save2(ProjectSaver.this.project);

                if (listener != null) listener.onSuccess();
                return null;
            }

            @Override
            public HttpService.RequestHandle onError(String errorMessage, int errorCode) {
                if (listener != null) listener.onFailure(errorMessage, errorCode);
                return null;
            }
        });
    }

    /**
     * 只保存作品信息（标题、标记时间、公开状态）到服务器
     */
    public void uploadInfoPublic(final ResultListener listener) {
        System.out.println("####save saveInfoToServer");
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("title", project.getTitle());
        param.put("mark_time", project.getMarkTime());
        // The public state is the only field added compared with uploadInfo.
        param.put("public", project.getPublicState());
        // Same request and reply handling as uploadInfo, but sent through the request named
        // "default" instead of getDefaultRequest().
        ApiManager.getRequest("default").requestTyped("put", ApiUrls.getApiUrl("event/" + project.getEventId()), param, null, ProjectService.ProjectResultModel.class, new HttpService.ResponseCallback<ProjectService.ProjectResultModel>() {
            @Override
            public HttpService.RequestHandle onSuccess(ProjectService.ProjectResultModel result) {
                ProjectModel data = result.getData();
                // ===> 更新本地信息,服务端返回的update
                if(ProjectSaver.this.project == null){
                    ProjectSaver.this.project = new ProjectModel();
                }
                ProjectSaver.this.project.setVersion(data.getVersion());
                ProjectSaver.this.project.setSaved(true);
                ProjectSaver.this.project.setJsonUrl(data.getJsonUrl());
                ProjectSaver.this.project.setImageUrl(data.getImageUrl());
                ProjectSaver.this.project.setResPath(data.getResPath());
                ApiManager.getLocalService().save2(ProjectSaver.this.project);

                if (listener != null) listener.onSuccess();
                return null;
            }

            @Override
            public HttpService.RequestHandle onError(String errorMessage, int errorCode) {
                if (listener != null) listener.onFailure(errorMessage, errorCode);
                return null;
            }
        });
    }



    /**
     * 开始同步作品内容到服务器
     */
    public void saveProject(ProgressListener listener) {
        //监听
        this.progressListener = listener;

        // 只有同时满足两个条件才视为保存到服务器成功：已保存到服务端，且资源已完成上传
        if (editor.getProject().isSaved() && editor.getProject().isResourceUploaded()) {
            // Reports state 5, the same value the sync sends when it finishes, so callers can
            // handle both cases alike.
            if (progressListener != null) {
                progressListener.onStateChanged(5);
            }
            return;
        }

        System.out.println("####save saveProjectToServer");
        //项目同步上传到服务器
        ProjectSyncManager.getInstance().startSync(this.project, new ProjectUploader.UploadListener() {

            @Override
            public void onStep(ProjectUploader uploader, int step) {

                if (progressListener == null) return;

                // 步骤 5 为同步结束，结果码 0 表示成功
                switch (step) {
                    // Steps other than 5 are ignored here; progress arrives through onProgress2.
                    case 5:
                        int errorCode = uploader.getResultCode();
                        if (errorCode == 0) {

                            progressListener.onStateChanged(step);
                        } else {
                            // A non-zero result code at the final step is reported as an error,
                            // using the uploader's stored error.
                            progressListener.onError(uploader.getResultCode(), uploader.getError());
                        }
                        break;
                }

            }

            @Override
            public void onFailed(ProjectUploader uploader, int errorCode, Throwable throwable) {
                if (progressListener == null) return;
                progressListener.onError(errorCode, throwable);
            }

            @Override
            public void onProgress2(ProjectUploader uploader, String message, float progress) {
                if (progressListener == null) return;
                // Uses the uploader's own progress rather than the progress argument; the cast
                // truncates, so 0.427 becomes 42 and the text "42%".
                int percent = (int) (uploader.getProgress() * 100);
                String progressMsg = "" + percent;
                progressListener.onProgress(progressMsg + "%", percent);
            }
        });
    }

    /**
     * 保存作品到本地数据库 (保存本地数据库并检查缓存图片是否存在进行下一步)
     */
    public void saveToLocal(final ResultListener listener) {
        this.resultListener = listener;
        System.out.println("####save saveToLocal");
        // With no model there is nothing to save; failure is reported with code 0, or silently
        // skipped when no listener is set.
        if (project == null) {
            if(resultListener == null)return;
            resultListener.onFailure(context.getString(R.string.msg_save_failed), 0);
            return;
        }

        // 只要执行都需要检查作品保存到服务端
        project.setNeedSave(true);
        // A version of 1 or lower is raised to 2, so a new model at 0 or 1 is stored as 2; higher
        // versions are kept.
        if (project.getVersion() <= 1) project.setVersion(2);

        //更新本地数据库对应的作品
        if (!ApiManager.getLocalService().save2(project)) {
            System.out.println("####save 保存作品信息失败");
            listener.onFailure(context.getString(R.string.msg_save_failed), 0);
            return;
        }

        //根据是否是新作品进行下一步（是则先创建作品）
        if (TextUtils.isEmpty(project.getEventId())) {
            System.out.println("####save 是一个新作品");
            // A new project gets an event id from createProject; on success saveToLocal runs again
            // and checks the field's event id, since the callback's parameter shadows the field.
            ApiManager.getLocalService().createProject(project, new HttpService.ResponseCallback<ProjectModel>() {
                @Override
                public HttpService.RequestHandle onSuccess(ProjectModel project) {
                    if(resultListener == null)return null;
                    if (project != null && !TextUtils.isEmpty(project.getEventId())) {
                        // 新建成功后，重新执行保存
                        System.out.println("####save 递归调用");
                        // Passes the stored listener, so a listener cleared in the meantime
                        // already returned above.
                        saveToLocal(resultListener);
                    } else {
                        resultListener.onFailure(context.getString(R.string.msg_save_failed_no_reson), 0);
                    }

                    return null;
                }

                @Override
                public HttpService.RequestHandle onError(String error, int errorCode) {
                    if(resultListener == null)return null;
                    resultListener.onFailure(error, 0);

                    return null;
                }
            });
            return;
        }


        // 生成图片前先保存作品的草稿
        editor.saveDraft();

        // 如果缩略图文件不存在或缩略图也需要重新截图
        if (editor.isProcessing()
                || !FileUtils.fileExists(project.getShareImage())) {
            // 截图最终文件
            final Runnable captureRunnable = new Runnable() {

                @Override
                public void run() {
                    // When the editor is not ready, rendering is resumed and failure is reported
                    // through runLater instead of capturing.
                    if (!editor.isReady()) {

                        editor.runLater(new Runnable() {

                            @Override
                            public void run() {
                                editor.resumeRender();
                                if (resultListener == null) return;
                                resultListener.onFailure("保存失败,请重试!", 0);

                            }
                        });
                        return;
                    }

                    // 结果为 false 时视为截图失败
                    final ArrayList<String> storagePermsRequest = new ArrayList<String>();
                    // The returned flag alone decides whether success or failure is reported
                    // below.
                    final boolean granted = editor.checkPermissions(storagePermsRequest);

                    // The result is delivered through runLater; resumeRender reverses the
                    // pauseRender done before posting.
                    editor.runLater(new Runnable() {

                        @Override
                        public void run() {
                            editor.resumeRender();
                            if (resultListener == null) return;
                            if (!granted) {
                                resultListener.onFailure("截图失败", 0);

                            } else {
                                resultListener.onSuccess();
                            }
                        }
                    });
                }
            };

            // Every path through captureRunnable calls resumeRender, so this pause (main-thread
            // drawing frozen while the capture draws) is always paired with it.
            editor.pauseRender();
            // post defers the capture, so saveToLocal returns before the listener is called on
            // this path.
            editor.post(captureRunnable);
        } else {
            // Thumbnail file exists and the editor is not processing: success is reported at once
            // through the parameter, with no render pause.
            listener.onSuccess();
        }
    }

    /**
     * After this, uploader callbacks see null and return early.
     */
    public void clearProgressListener() {
        progressListener = null;
    }

    /**
     * After this, pending saveToLocal callbacks see null and report nothing.
     */
    public void clearResultListener() {
        resultListener = null;
    }
}
