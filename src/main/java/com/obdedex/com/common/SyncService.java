/*
 * Runs project sync work in the background as a started service. Static starters check their input
 * and send an intent carrying an action and a serialized ProjectModel. onStart then dispatches on
 * the action to a full sync, an image upload, a user update, a project-info save or a project
 * download. A static map keyed by a project's local id holds the ProjectSyncHelper of each running
 * sync or upload, so repeated requests for that project are dropped while one runs. Finished work
 * ends its request with stopSelf(startId), and an exception reported through ExceptionHandler
 * stops the whole service.
 */
package com.obdedex.com.common;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.obdedex.com.R;
import com.obdedex.com.api.Api;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.api.service.CompleteAction;
import com.obdedex.com.api.service.ProjectDownloadService;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.editor.resource.ProjectFilesManager;
import com.obdedex.com.editor.resource.ProjectSyncHelper;
import com.obdedex.com.util.ExceptionHandler;
import com.obdedex.com.util.PrefrenceUtil;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.log.Lg;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncService extends Service implements ExceptionHandler.ExceptionListener {
    private static final String ACTION_SYNC = "com.ishouzhang.danye.common.action.SYNC";
    private static final String ACTION_UPLOAD = "com.ishouzhang.danye.common.action.UPLOAD";
    private static final String ACTION_UPDATE_USER = "com.ishouzhang.danye.common.action.UPDATE_USER";
    private static final String ACTION_DOWNLOAD = "com.ishouzhang.danye.common.action.DOWNLOAD";
    public static final String ACTION_DOWNLOAD_COMPLETE = "com.ishouzhang.danye.common.action.ACTION_DOWNLOAD_COMPLETE";
    private static final String ACTION_SAVE_INFO = "com.ishouzhang.danye.common.action.SAVE_INFO";


    private static final String EXTRA_DATA = "com.ishouzhang.danye.common.extra.PARAM2";
    /**
     * Shared between the static starters and the running service. An entry is added when onStart
     * or handleActionSync creates a helper, and removed in that helper's completion callback.
     */
    private static Map<String,ProjectSyncHelper> sUploadingProjects = new HashMap<String,ProjectSyncHelper>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered here and removed in onDestroy, so onException only fires while the service
        // exists.
        ExceptionHandler.getInstance().addExceptionListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ExceptionHandler.getInstance().removeExceptionListener(this);
    }

    public static void start(Context context, ProjectModel project) {
        if (project == null || TextUtils.isEmpty(project.getTitle())) {
            return;
        }
        String eventId = project.getLocalId();
        if (TextUtils.isEmpty(eventId)) {
            return;
        }
        ProjectSyncHelper helper = sUploadingProjects.get(eventId);
        // 只在当前服务中没有任务时启动
        if (helper == null || helper.getProjectModel().getVersion() < project.getVersion()) {
            // Reached when no helper runs or the request is newer, for example a running version 3
            // and a request at 4; a request at 3 goes no further. The project is flagged and
            // written locally before the service starts, and that flag is what startSyncAll looks
            // for.
            project.setNeedSave(true);
            // 写本地
            Api.getProjectService().save(project);

            Intent intent = new Intent(context, SyncService.class);
            intent.setAction(ACTION_SYNC);
            intent.putExtra(EXTRA_DATA, project);
            context.startService(intent);
        }
    }

    /**
     * Sends the project straight to the service with no title, id or running-task check.
     */
    public static void startSaveInfo(Context context, ProjectModel project) {
        Intent intent = new Intent(context,SyncService.class);
        intent.setAction(ACTION_SAVE_INFO);
        intent.putExtra(EXTRA_DATA,project);
        context.startService(intent);
    }

    public static void startSyncAll(Context context){
        if (Api.getUserService().isLogined()) {
            List<ProjectModel> projects = Api.getProjectService().getLocalList();
            for (ProjectModel m:
                    projects) {
                if (m.isNeedSave()) {

                    List<ProjectModel.UserFile> imgs = ProjectFilesManager.getUserFiles(m.getLocalId());
                    Lg.d("SyncService", "startSyncAll: model=" + m.getLocalId() + ", imgs=" + imgs);
                    // Only for a logged-in user's flagged projects. A project not yet saved, or
                    // whose resources are not uploaded, gets a full sync. A saved, uploaded one
                    // with user files gets only an image upload, and one with neither gets
                    // nothing.
                    if (!m.isSaved() || !m.isResourceUploaded()) {
                        start(context,m);
                    } else if (imgs != null && imgs.size() > 0) {
                        startUploadUserImages(context,m);
                    }
                }
            }
        }
    }

    /**
     * Same input checks as start, but any running helper for the project blocks it, with no
     * version comparison and no local save.
     */
    public static void startUploadUserImages(Context context, ProjectModel project) {
        if (project == null || TextUtils.isEmpty(project.getTitle())) {
            return;
        }
        String eventId = project.getLocalId();
        if (TextUtils.isEmpty(eventId)) {
            return;
        }
        ProjectSyncHelper helper = sUploadingProjects.get(eventId);
        // 只在当前服务中没有任务时启动
        if (helper == null) {
            Intent intent = new Intent(context, SyncService.class);
            intent.setAction(ACTION_UPLOAD);
            intent.putExtra(EXTRA_DATA, project);
            context.startService(intent);
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        if (intent == null) {
            super.onStart(intent,startId);
            return;
        }
        final String action = intent.getAction();
        if (ACTION_SYNC.equals(action)) {
            final ProjectModel project = (ProjectModel) intent.getSerializableExtra(EXTRA_DATA);
            handleActionSync(project,startId);
            return;
        } else if (ACTION_UPLOAD.equals(action)) {
            final ProjectModel project = (ProjectModel) intent.getSerializableExtra(EXTRA_DATA);
            // Checked again on the service side: two upload intents sent before either ran both
            // pass the starter's check, and the second one is dropped here.
            final String eventId = project.getLocalId();
            ProjectSyncHelper helper = sUploadingProjects.get(eventId);
            // 只在当前服务中没有任务时启动
            if (helper != null) {
                return;
            }
            ProjectSyncHelper h = new ProjectSyncHelper(this, project);
            sUploadingProjects.put(eventId, h);
            h.setCompleteCallback(new Runnable() {
                @Override
                public void run() {
                    sUploadingProjects.remove(eventId);
                    // stopSelf(startId) stops the service only if this is its latest start id, so
                    // requests started later keep it running.
                    stopSelf(startId);
                }
            });
            h.uploadUserImages(null);
        } else if (ACTION_UPDATE_USER.equals(action)) {
            HashMap<String,String> extra = (HashMap<String,String>) intent.getSerializableExtra(EXTRA_DATA);
            // The pending update is stored in preferences under the action name before sending,
            // and removed only when the update reports no error, so a failed update stays stored.
            PrefrenceUtil.setValue(this,ACTION_UPDATE_USER,extra.toString());
            Map<String,Object> params = new HashMap<String,Object>();
            params.putAll(extra);
            Api.getUserService().update(params, new CompleteAction<String>() {
                @Override
                public HttpClient.Task onComplete(String error) {
                    if (error == null) {
                        PrefrenceUtil.removeKey(SyncService.this,ACTION_UPDATE_USER);
                    }
                    Lg.d("SyncService", "updateUser: error=" + error);
                    stopSelf(startId);
                    return null;
                }
            });
        } else if (ACTION_SAVE_INFO.equals(action)) {
            final ProjectModel project = (ProjectModel) intent.getSerializableExtra(EXTRA_DATA);
            Map<String,Object> params = ProjectService.getUpdateParams(project,false);
            // Both outcomes end the request. Only success marks the project instance read from the
            // intent as saved, and an error is otherwise silent.
            Api.getProjectService(Api.getHttpClient(null)).saveProject(project, params, new HttpClient.Callback<ProjectModel>() {
                @Override
                public HttpClient.Task onResponse(ProjectModel data) {
                    project.setSaved(true);
                    stopSelf(startId);
                    return null;
                }

                @Override
                public HttpClient.Task onError(String msg, int code) {
                    stopSelf(startId);
                    return null;
                }
            });
        } else if (ACTION_DOWNLOAD.equals(action)) {
            handleActionDownload(startId);
        }
        super.onStart(intent,startId);
    }

    /**
     * The download always ends by broadcasting ACTION_DOWNLOAD_COMPLETE. On success it has no
     * extras; on failure it carries the code under "error" and the message under "msg", so
     * receivers can tell the two apart by the error extra.
     */
    private void handleActionDownload(final int startId) {
        ProjectDownloadService downloadService = new ProjectDownloadService(){

            @Override
            protected void onLoadComplete() {
                super.onLoadComplete();
                sendBroadcast(new Intent(ACTION_DOWNLOAD_COMPLETE));
                stopSelf(startId);
            }

            @Override
            protected void onLoadError(String msg, int code) {
                super.onLoadError(msg, code);
                Intent intent = new Intent(ACTION_DOWNLOAD_COMPLETE);
                intent.putExtra("error",code);
                intent.putExtra("msg",msg);
                sendBroadcast(intent);

                ToastUtil.toast(null,R.string.msg_network_error);
                stopSelf(startId);
            }
        };
        downloadService.start();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Used only through started intents; binding returns no interface.
        return null;
    }

    /**
     * Syncs the project unless an upload for it is already running.
     */
    private void handleActionSync(final ProjectModel project, final int startId) {
        final String eventId = project.getLocalId();
        ProjectSyncHelper helper = sUploadingProjects.get(eventId);
        if (helper != null) {
            return;
        }
        ProjectSyncHelper h = new ProjectSyncHelper(this,project);
        sUploadingProjects.put(eventId, h);
        // The completion runnable frees the project's slot in the map before stopping, so a later
        // start can run a new sync for that project.
        h.execute(new Runnable() {
            @Override
            public void run() {
                sUploadingProjects.remove(eventId);
                stopSelf(startId);
            }
        });
    }

    @Override
    public boolean onException(Throwable ex) {
        // Stops the service outright with no start id, whatever requests are still running.
        stopSelf();
        return true;
    }

    public static void startSyncDown(Context context) {
        // Needs no project; the download branch uses only the start id.
        Intent intent = new Intent(context,SyncService.class);
        intent.setAction(ACTION_DOWNLOAD);
        context.startService(intent);
    }
}
