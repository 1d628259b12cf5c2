/*
 * Synchronizes the signed-in user's projects from the server into the local database. start looks
 * up the user's event count, then loadEvents runs on a new thread: it retries pending deletions,
 * hides eligible local rows with status 111, and pages through the server list with downloadPages
 * and fetchPage, merging each item through mergeProject, which resets matched rows to status 0.
 * Results come back on the main thread, where onLoadComplete turns rows still at 111 into -111
 * while onLoadError restores them to 0. The loading flag blocks overlapping runs, and static flags
 * report whether the last run finished and failed.
 */
package com.obdedex.com.api.service;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.model.ColumnsValue;
import com.litesuits.orm.db.model.ConflictAlgorithm;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.api.model.UserModel;
import com.obdedex.com.book.BookManager;
import com.obdedex.com.print.preview.model.ProjectPageCache;
import com.obdedex.com.util.FileUtils;
import com.obdedex.com.util.Logger;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作品下载同步
 */
public class ProjectDownloadService {
    private static final String TAG = "ProjectDownloadService";
    /**
     * Items requested per page, and also the divisor that turns the event count into a page limit
     * in downloadPages.
     */
    private static final int PAGE_SIZE = 200;
    /**
     * Static status flags read through isFinished and isError; they are set by the completion,
     * error and stop paths and outlive the listener.
     */
    private static boolean sFinished;
    private static boolean sError;

    /**
     * Set for each run by start and cleared right after it is notified by onLoadComplete or
     * onLoadError.
     */
    private SyncCallback listener;
    /**
     * True from start until onLoadComplete or onLoadError runs; start returns early while it is
     * set.
     */
    private boolean loading;
    private static ProjectDownloadService sInstance;

    /**
     * Lazily creates the single shared instance on first call.
     */
    public static ProjectDownloadService getInstance() {
        if (sInstance == null) {
            sInstance = new ProjectDownloadService();
        }
        return sInstance;
    }

    protected ProjectDownloadService() {

    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Returns without calling the listener when there is no signed-in user (uid 0) or a run is
     * already in progress; sError is reset before either check.
     */
    public void start(final SyncCallback listener) {
        sError = false;
        int uid = ApiManager.getUserSession().getUid();
        if (uid == 0) {
            return;
        }
        if (loading) {
            Logger.debug(TAG, "start:isLoading:return");
            return;
        }
        this.listener = listener;
        this.loading = true;

        // The book download is started before the project sync begins.
        onLoadStart(uid);

        Logger.debug(TAG, "start");
        ApiManager.getUserSession().fetchUserById(uid, new ResponseHandler<UserModel>() {
            public HttpService.RequestHandle handle(UserModel userModel) {
                // A missing user still runs the sync, with a count of 0, which gives a two-page
                // limit in downloadPages.
                if (userModel == null) {
                    loadEvents(0);
                    return null;
                }
                String eventCountStr = userModel.getEventCount();
                int eventCount = 0;
                // The count arrives as a string; an unparsable value is logged and leaves the
                // count at 0, and the parsed long is narrowed to int.
                try {
                    eventCount = (int) Long.parseLong(eventCountStr);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    Logger.error(TAG, "start:getEventInfo:", e);
                }
                loadEvents(eventCount);
                return null;
            }
        });
    }

    private void loadEvents(final int count) {
        Logger.debug(TAG, "loadEvents:count=" + count);

        final ProjectService projectService = ApiManager.getLocalService();

        // All database and HTTP work below is synchronous and runs on the new thread chosen by
        // subscribeOn.
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                int uid = ApiManager.getUserSession().getUid();

                // 去删除
                ArrayList<ProjectModel> deleteList = projectService.getDatabase().query(new QueryBuilder<>(ProjectModel.class).where("status=? AND uid=?", ProjectModel.STATUS_LOCAL_DEL, uid));
                // Rows left in STATUS_LOCAL_DEL are retried with one DELETE call per event; a row
                // is removed locally only when the HTTP call succeeds and the body reports error
                // 0, otherwise it stays for the next run.
                if (deleteList != null && deleteList.size() > 0) {
                    Logger.debug(TAG, "loadEvents, 删除之前删除失败的作品:count=" + deleteList.size());
                    for (int i = 0; i < deleteList.size(); i++) {
                        ProjectModel model = deleteList.get(i);
                        Logger.debug(TAG, "loadEvents, delete=" + model);
                        HttpService.HttpResponse response = getClient().executeSync("delete", ApiUrls.getApiUrl("event/" + model.getEventId()), null, null);
                        if (response.isSuccess()) {
                            ResultModel resultModel = response.getObject2(ResultModel.class, null);
                            if (resultModel != null && resultModel.getError() == 0) {
                                projectService.deleteLocal(model);
                            }
                        }
                    }
                }

                // Status 111 hides every untyped, active, server-backed row of this user;
                // mergeProject resets matched rows to 0, and the completion or error handler
                // decides what happens to the rest.
                Logger.debug(TAG, "同步前，把本地作品标记为不可见状态");
                projectService.getDatabase().update(
                        new WhereBuilder(ProjectModel.class)
                                .where("(type IS NULL OR type='') AND status=0 AND event_id<>'' AND uid=" + uid),
                        new ColumnsValue(new String[]{"status"}, new Object[]{111}), ConflictAlgorithm.Ignore);

                // Exceptions thrown by fetchPage end up here and reach onLoadError through
                // onError.
                try {
                    Boolean result = downloadPages(count);
                    subscriber.onNext(result);
                } catch (Exception e) {
                    Logger.error(TAG, "loadEvents", e);
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reports the exception message with error code 0.
                        onLoadError(e.getMessage(), 0);
                    }

                    @Override
                    public void onNext(Boolean b) {
                        // False means no empty page was reached. In that case the load is
                        // reported through onLoadError.
                        if (b) {
                            onLoadComplete();
                        } else {
                            onLoadError("downloadEvents: end page not reached", 0);
                        }
                    }
                });
    }

    /**
     * Requests pages from 0 upward until one comes back empty, which is the only way to return
     * true. The limit is ceil(count / 200) + 2: a count of 450 gives ceil(2.25) + 2 = 5 pages,
     * numbered 0 to 4, and a count of 0 gives 2; the 5000 limit applies only when the sum is 0, as
     * for a count of -400. If every allowed page is non-empty the result is false.
     */
    private boolean downloadPages(int count) {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("per_page", PAGE_SIZE);
        boolean success = false;
        int totalPage = (int) Math.ceil(count * 1.0f / PAGE_SIZE) + 2;
        int pageSize = totalPage == 0 ? 5000 : totalPage;
        for (int page = 0; page < pageSize; page++) {
            parameters.put("page_number", page);
            // Each page is merged before the next is fetched, so a failure midway leaves earlier
            // pages already saved.
            List<ProjectModel> events = fetchPage(parameters);
            if (events.size() == 0) {
                Logger.debug(TAG, "downloadEvents:end");
                success = true;
                break;
            }
            for (int i = 0; i < events.size(); i++) {
                mergeProject(events.get(i));
            }
        }
        return success;
    }

    /**
     * Performs a synchronous GET for one page and returns its items parsed with Gson, or an empty
     * list when data has no list or the list is empty. A non-success response, an error field
     * other than 0, or malformed JSON throws a RuntimeException carrying the parameters and body,
     * or the response's own error when one is present.
     */
    @NonNull
    private List<ProjectModel> fetchPage(Map<String, Object> parameters) {
        Logger.debug(TAG, "downloadEvents:" + parameters);
        HttpService.HttpResponse response = getClient().executeSync("get", ApiUrls.UserUrls.getEventsUrl(), parameters, null);
        String body = response.getText();
        if (response.isSuccess()) {
            try {
                JSONObject object = new JSONObject(body);
                int apiError = object.getInt("error");
                JSONObject dData = object.getJSONObject("data");
                if (apiError == 0 && dData != null) {
                    JSONArray list = dData.optJSONArray("list");
                    List<ProjectModel> events = new ArrayList<ProjectModel>();
                    if (list != null && list.length() > 0) {
                        for (int i = 0; i < list.length(); i++) {
                            String obj = list.optString(i);
                            ProjectModel row = GsonProvider.getGson().fromJson(obj, ProjectModel.class);
                            events.add(row);
                        }
                    }
                    return events;
                } else {
                    Logger.debug(TAG, "downloadEvents:failed:data=" + body);
                    throw new RuntimeException("downloadEvents: 数据异常:" + parameters + ": body" + body);
                }
            } catch (JSONException e) {
                Logger.debug(TAG, "downloadEvents:failed:data=" + body);
                throw new RuntimeException("downloadEvents: 数据异常:" + parameters + ": body" + body, e);
            }
        } else {
            Logger.warn(TAG, "downloadEvents: failed:statusCode=" + response.statusCode, response.error);
            if (response.error != null) {
                throw new RuntimeException(response.error);
            } else {
                throw new RuntimeException("downloadEvents: failed:" + parameters + ": body" + body);
            }
        }
    }

    /**
     * Hook run at the start of each sync on the calling thread; it starts the book download.
     */
    protected void onLoadStart(int uid) {

        BookManager.downloadBooks();

    }

    /**
     * Every row at status 111 is restored to 0, with no uid filter, so rows hidden for this run
     * become visible again before the listener hears of the failure.
     */
    protected void onLoadError(String reason, int errorCode) {
        sFinished = true;
        sError = true;
        loading = false;
        Logger.debug(TAG, "onLoadError:" + reason);
        // 取消之前标记为不可见
        ApiManager.getLocalService().getDatabase().update(
                new WhereBuilder(ProjectModel.class)
                        .where("status=111"),
                new ColumnsValue(new String[]{"status"}, new Object[]{0}), ConflictAlgorithm.Ignore);
        //刷新手账列表
        BookManager.postBooksRefresh();
        if (listener != null) {
            listener.onError(reason, errorCode);
        }
        listener = null;
    }

    /**
     * Rows still at 111 were not matched by any server item during this run and become -111;
     * matched rows were already reset to 0 by mergeProject.
     */
    protected void onLoadComplete() {
        Logger.debug(TAG, "onLoadComplete");
        sFinished = true;
        sError = false;
        loading = false;
        // 未从服务器同步到的作品标记为-111
        ApiManager.getLocalService().getDatabase().update(
                new WhereBuilder(ProjectModel.class)
                        .where("status=111"),
                new ColumnsValue(new String[]{"status"}, new Object[]{-111}), ConflictAlgorithm.Ignore);
        //刷新手账列表
        BookManager.postBooksRefresh();
        //开启预览页缓存
        ProjectPageCache.getInstance().startPreCache();
        if (listener != null) {
            listener.onComplete();
        }
        listener = null;
    }

    /**
     * Returns the existing local row after merging, or null when the item was new and was saved
     * from the remote copy.
     */
    @Nullable
    private ProjectModel mergeProject(ProjectModel remote) {
        final ProjectService projectService = ApiManager.getLocalService();
        ProjectModel local = projectService.findByEventId(remote.getEventId());
        Logger.debug(TAG, "performMerge, local=" + local + " ; remote=" + remote);
        // A new item is saved as already uploaded and saved, its mark time falls back to its
        // create time, and a cover file in its project directory is used if present.
        if (local == null) {
            Logger.debug(TAG, "同步作品：本地无此作品");
            remote.getLocalId();
            // 从服务器下载
            remote.setResourceUploaded(true);
            remote.setSaved(true);
            remote.setNeedSave(true);
            if (TextUtils.isEmpty(remote.getMarkTime())) {
                remote.setMarkTime(remote.getCreateTime());
            }
            remote.getMarkDate();
            final File projectDir = ProjectService.getProjectDir(remote);
            File coverImage = new File(projectDir, "thumb_image.jpg");
            if (coverImage.exists()) {
                remote.setLocalCoverImage(coverImage.getAbsolutePath());
            }
            projectService.saveProject(remote, false);

        } else {
            Logger.debug(TAG, "同步作品：本地有此作品，状态设为0");

            // Only a higher remote version triggers a refresh, and only for a row that was saved
            // before; unsaved local edits keep their content and get needUpdate 0.
            boolean isMuchNew = local.getVersion() < remote.getVersion();
            if (isMuchNew) {
                // 远端版本比本地版本高
                if (local.isSaved()) {
                    // 本地已经保存过，需要做下载处理
                    local.setNeedUpdate(remote.getVersion());
                    Logger.debug(TAG, "作品：" + local.getEventId() + " 需要更新："+local.getVersion() +"=>" + remote.getVersion());
                    local.setVersion(remote.getVersion());
                    local.setImageUrl(remote.getImageUrl());
                    local.setJsonUrl(remote.getJsonUrl());
                    // 重新保存
                    boolean nowSaved = local.isSaved();
                    boolean nowSyncedData = true;
                    local.setResourceUploaded(nowSyncedData);
                    local.setSaved(nowSyncedData);
                    // 备份
                    if (nowSaved) {
                        ProjectService.backupUploadData(local);
                        // 设置为空
                        local.setJsonData("");
                    }
                    ApiManager.getLocalService().saveWithUploadData(local);

                    // 删除封面缓存文件
                    String coverImage = local.getLocalCoverImage();
                    if (coverImage != null) {
                        FileUtils.deleteRecursive(new File(coverImage));
                    }
                    // Mark time and title are copied after the save above and reach the database
                    // through the saveProject call at the end.
                    local.setMarkTime(remote.getMarkTime());
                    local.setTitle(remote.getTitle());
                    Logger.debug(TAG, "已更新：" +local);
                } else {
                    Logger.debug(TAG, "同步作品：本地作品版本低，但因为没有同步到服务器，所以不从服务器更新");
                    // 未同步过
                    local.setNeedUpdate(0);
                }
            } else if (local.getNeedUpdate() < remote.getVersion()) {
                // 去掉需要更新的标记
                local.setNeedUpdate(0);
            }
            // 所属手帐
            if (remote.getBookId() > 0) {
                local.setBookId(remote.getBookId());
                local.setShareBookId(-1);
            }

            if (remote.getShareBookId() > 0) {
                local.setShareBookId(remote.getShareBookId());
                local.setBookId(-1);
            }

            if (TextUtils.isEmpty(local.getMarkTime())) {
                local.setMarkTime(local.getCreateTime());
            }
            // 标题
            if (TextUtils.isEmpty(local.getTitle())) {
                local.setTitle(remote.getTitle());
                if (TextUtils.isEmpty(local.getTitle())) {
                    local.setTitle("我的手帐作品");
                }
            }
            local.setCommentCount(remote.getCommentCount());
            local.setLikedCount(remote.getLikedCount());
            // Status 0 lifts the 111 mark set in loadEvents, so onLoadComplete keeps this row
            // visible.
            local.setStatus(0);
            projectService.saveProject(local, false);
        }
        return local;
    }

    /**
     * Cancels requests made through the TAG client and marks the sync finished.
     */
    public void stopSync() {
        Logger.info(TAG, "stop sync");
        getClient().cancelAll();
        sFinished = true;
    }

    public static boolean isFinished() {
        return sFinished;
    }

    /**
     * Every request in this class goes through the client obtained with TAG, which is also the one
     * stopSync cancels on.
     */
    private HttpService getClient() {
        return ApiManager.getRequest(TAG);
    }

    public static boolean isError() {
        return sError;
    }

    /**
     * Callers in this class pass onLoadError's reason and 0 as the two onError arguments.
     */
    public interface SyncCallback {
        void onComplete();

        void onError(String responseBody, int statusCode);
    }
}
