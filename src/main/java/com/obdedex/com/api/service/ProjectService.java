/*
 * Stores project records in a local database behind an in-memory list cache, mirrors them to
 * server events over HTTP, prepares upload lists for project JSON and page images, and renders
 * watermarked share images. Creating a project can first download template JSON, then posts an
 * event; the server reply is merged into the model and written both to uploadData.json in the
 * project directory and to the database. Later uploads read that file back, add the resource path
 * to picture ids, and pair it with local page or snapshot images. Every saveProject marks the
 * cache dirty, and getProjects and getProjectList refill the same shared list from two different
 * queries. Deletions run on background threads, then refresh the cache and notify the registered
 * consumer.
 */
package com.obdedex.com.api.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.litesuits.orm.db.DataBase;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.http.HttpService.HttpResponse;
import com.obdedex.com.api.http.HttpService.RequestHandle;
import com.obdedex.com.api.http.HttpService.ResponseCallback;
import com.obdedex.com.api.model.ListResultModel;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.api.model.TemplateListModel;
import com.obdedex.com.api.model.TemplateModel;
import com.obdedex.com.api.model.UserModel;
import com.obdedex.com.editor.EditorConfig;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.recycle.model.RecycleDeleResult;
import com.obdedex.com.util.BeanUtil;
import com.obdedex.com.util.BitmapUtils;
import com.obdedex.com.util.FileUtils;
import com.obdedex.com.util.NetworkUtils;
import com.obdedex.com.util.PrefsUtil;
import com.obdedex.com.util.Logger;
import com.obdedex.com.util.watermark.WatermarkMaker;
import com.tencent.bugly.crashreport.CrashReport;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract only because the database comes from a subclass through getDatabase; the HTTP client
 * comes from getApi, which subclasses may also override.
 */
public abstract class ProjectService {
    private static final String TAG = "ProjectService";

    /**
     * Name of the per-project file that saveWithUploadData writes, loadUploadData reads before
     * falling back to the database, and backupUploadData renames to backup.json.
     */
    private static final String UPLOAD_DATA_FILE = "uploadData.json";

    public static final String PREF_NAME = "pref_mori_editor";
    public static final String EDITING_PROJECT_KEY = "editing_project";
    /**
     * Object key of the JSON upload entry; buildUserFileUploadParams skips any user file with
     * exactly this name.
     */
    public static final String JSON_FILE_TAG = "@json";
    public static final String PREVIEW_FILE_TAG = "@preview";
    public static final String DELETE_FAILED_EVENTS_KEY = "delete_failed_events";

    /**
     * Shared result list of getProjects and getProjectList, guarded by its own monitor; callers
     * only ever receive copies of it.
     */
    private final List<ProjectModel> projectCache = new ArrayList<>();
    /**
     * Starts true so the first read queries the database; saveProject, markDirty and
     * deleteLocalProject set it again.
     */
    private boolean cacheDirty = true;
    /**
     * True while projectCache holds the pages=0 query of getProjectList and false while it holds
     * the full query of getProjects, so each reader can tell whether the other filled it last.
     */
    private boolean cacheUnsaved = false;

    /**
     * Single consumer, notified on the main thread after deleteLocalProject finishes.
     */
    private ProjectConsumer listener;
    /**
     * Notified by saveProject only when saveToNet is true.
     */
    private ProjectCallback callback;
    public static String cacheRoot;

    /**
     * Sorts newest mark date first by reversing the arguments: if lhs is later than rhs,
     * rhs.compareTo(lhs) is negative, so lhs comes first. A null date on either side, or the same
     * object on both sides, gives 0 and logs a warning.
     */
    public static Comparator<ProjectModel> MARK_DATE_COMPARATOR = new Comparator<ProjectModel>() {


        @Override
        public int compare(ProjectModel lhs, ProjectModel rhs) {
            //大的排在前面
            if (lhs.getMarkDate() == null || rhs.getMarkDate() == null || lhs == rhs) {
                Logger.warn(TAG, "can not compare " + lhs + ":" + rhs);
                return 0;
            }
            return rhs.getMarkDate().compareTo(lhs.getMarkDate());
        }
    };

    /**
     * Every read, write, count and delete in this class goes through the database returned here.
     */
    protected abstract DataBase getDatabase();

    /**
     * Returns false for a null project or when the database save throws or returns 0; the record
     * is written regardless of whether the cache or callback steps succeed.
     */
    public boolean saveProject(ProjectModel project, boolean saveToNet) {
        if (project == null) {
            return false;
        }

        // Starts a timing trace that endTrace closes right after the save and cache update.
        DensityUtil.startTrace();

        // findByLocalId falls back to an event-id lookup, so an existing record is found by either
        // id.
        ProjectModel old = findByLocalId(project.getLocalId());
        // Copies a locally deleted status onto the incoming model, so a later save of a stale copy
        // cannot bring a deleted project back.
        if (old != null && old.getStatus() == ProjectModel.STATUS_LOCAL_DEL) {
            /**
             * 已删除状态不能修改
             */
            project.setStatus(old.getStatus());
        }

        // Keeps the stored JSON when the incoming model has none; backupUploadData clears the
        // model's JSON to "", and a following save restores the old record's data here.
        if (old != null && !TextUtils.isEmpty(old.getJsonData()) && TextUtils.isEmpty(project.getJsonData())) {
            //TODO 覆盖了空数据
            project.setJsonData(old.getJsonData());
        }

        project.setUpdateTime(DensityUtil.formatDate(new Date()));
        // Called only for its side effect; queryLocalProjects uses the same call to repair a zero
        // mark timestamp before saving.
        project.getMarkDate();

        boolean ret = false;
        long r = 0;
        // Any exception from the database leaves r at 0, which the next check treats as a failed
        // save.
        try {
            r = getDatabase().save(project);
        } catch (Exception e) {
        }
        if (0 != r) {
            ret = true;
        }

        // Set even when the save failed, so the next getProjects or getProjectList always
        // requeries.
        cacheDirty = true;
        DensityUtil.endTrace("ProjectService.save");

        if (!ret) {
            Logger.warn(TAG, "save failed:"+project.toString());

        }
        // Only callers passing true reach the change callback; postProject and queryLocalProjects
        // pass false, while save2 passes true.
        if (saveToNet) {
            if (callback != null) {
                callback.onChanged(project);
            }
        }
        return ret;
    }

    /**
     * Saves and, on success or failure, notifies the change callback.
     */
    public boolean save2(ProjectModel project) {
        return saveProject(project, true);
    }

    /**
     * Forces the next getProjects or getProjectList call to reload from the database.
     */
    public void markDirty() {
        cacheDirty = true;
    }

    /**
     * Writes the JSON to uploadData.json first and then saves the record; a failed file write is
     * only printed, and the record is still saved. Unlike saveProject it does not keep a deleted
     * status or old JSON, does not mark the cache dirty and lets database exceptions propagate.
     * Returns true only for a positive save result.
     */
    public boolean saveWithUploadData(ProjectModel project) {
        String jsonData = project.getJsonData();


        try {
            FileUtils.writeString(jsonData, new File(getProjectDir(project), UPLOAD_DATA_FILE));
        } catch (IOException e) {
            e.printStackTrace();
        }
        long r = getDatabase().save(project);

        return r > 0;
    }

    /** The app's folder for temporary files (settings' cache size counts it). */
    public static File getTempDir() {
        return AppState.getInstance().getAppSubFolder("temp");
    }

    /**
     * Returns the upload file's text when the file exists and reads; otherwise the JSON stored on
     * the database record found by local id, or null when no record matches.
     */
    public static String loadUploadData(ProjectModel project) {
        String localId = project.getLocalId();
        File dataFile = new File(getProjectDir(project), UPLOAD_DATA_FILE);
        if (dataFile.exists()) {
            try {
                return FileUtils.readFile(dataFile);
            } catch (IOException e) {
                e.printStackTrace();
                //ignore
            }
        }
        // Looks the record up through the app's local service instance rather than this one.
        ProjectService projectService = ApiManager.getLocalService();
        ProjectModel projectModel = projectService.findByLocalId(localId);
        if (projectModel == null) {
            return null;
        }
        return projectModel.getJsonData();
    }


    /**
     * Non-copy creation: only the template's first page is kept, with picture ids prefixed.
     */
    public RequestHandle createProject(final ProjectModel project, final ResponseCallback<ProjectModel> callback) {
        return createProject(project, callback, false);
    }

    /**
     * When a template is set but its JSON is not loaded yet, downloads it from the template's JSON
     * URL before posting; otherwise posts right away. With copy false the JSON is cut to its first
     * page and picture ids get the template's resource path; with copy true it is used whole. A
     * template-less project posts as a blank event.
     */
    public RequestHandle createProject(final ProjectModel project, final ResponseCallback<ProjectModel> callback, final boolean copy) {
        final ProjectModel template;
        final ProjectModel model = project;
        template = model.getTemplate();
        if (template != null && template.getJsonData() == null) {
            RequestHandle handle = getApi().requestString(template.getJsonUrl(), null, null, new ResponseCallback<String>() {
                @Override
                public RequestHandle onSuccess(String data) {
                    // An empty download is treated as an empty JSON object so later parsing still
                    // works.
                    if (TextUtils.isEmpty(data)) {
                        data = "{}";
                    }
                    // Stores a copy of the downloaded template, tagged "editor", in the app
                    // database, leaving the passed template object for the rewrite below.
                    TemplateModel t2 = new TemplateModel(template);
                    t2.setFrom("editor");
                    t2.setJsonData(data);

                    ApiManager.getDatabase().save(t2);

                    if (!copy) {
                        template.setJsonData(addResPathToFirstPage(template, data));
                    } else {
                        template.setJsonData(data);
                    }
                    return postProject(project, callback, copy);
                }

                @Override
                public RequestHandle onError(String error, int errorCode) {
                    // A 404 falls back to an empty template and still creates the event; any other
                    // error reports the load-template message with code 0 and sends no request.
                    if (errorCode == 404) {
                        // 使用标准模版
                        template.setJsonData("{}");
                        return postProject(project, callback, copy);
                    }
                    callback.onError(AppState.getInstance().getAppContext().getString(R.string.msg_load_template_failed), 0);
                    return null;
                }
            });

            return handle;
        } else {
            // Template JSON already present: apply the same first-page rewrite as the download
            // path before posting.
            if (template != null && !copy) {
                template.setJsonData(addResPathToFirstPage(template, template.getJsonData()));
            }
            return postProject(project, callback, copy);
        }

    }

    /**
     * 从服务器中创建手账
     */
    public RequestHandle createEvent(@NonNull final ProjectModel model, final ResponseCallback<ProjectModel> callback) {
        // Insertion order is kept by LinkedHashMap; template_id, copied_id and mark_time are only
        // sent when non-empty, while title and page size are always sent.
        Map<String, Object> para = new LinkedHashMap<>();
        para.put("title", model.getTitle());
        if (!TextUtils.isEmpty(model.getTemplateId())) {
            para.put("template_id", model.getTemplateId());
        }
        if (!TextUtils.isEmpty(model.getCopiedId())) {
            para.put("copied_id", model.getCopiedId());
        }
        para.put("page_width", model.getPageWidth());
        para.put("page_height", model.getPageHeight());
        if (!TextUtils.isEmpty(model.getMarkTime())) {
            para.put("mark_time", model.getMarkTime());
        }

        return getApi().requestTyped("post", ApiUrls.getApiUrl("event"), para, null, ProjectResultModel.class,
                new ResponseCallback<ProjectResultModel>() {
                    @Override
                    public RequestHandle onSuccess(ProjectResultModel result) {
                        // When the server returns data, its ids and URLs are copied onto the
                        // caller's model, which is marked unsaved and saved with notification; the
                        // callback gets that same model even when data is null.
                        ProjectModel data = result.getData();
                        if (data != null) {
                            model.setSaved(false);
                            model.setEventId(data.getEventId());
                            model.setUid(data.getUid());
                            model.setResPath(data.getResPath());
                            model.setImageUrl(data.getImageUrl());
                            model.setJsonUrl(data.getJsonUrl());
                            model.setId(data.getId());

                            ProjectService.this.save2(model);
                        }
                        return callback.onSuccess(model);
                    }

                    @Override
                    public RequestHandle onError(String error, int errorCode) {
                        return callback.onError(error, errorCode);
                    }
                });
    }

    /**
     * Sends the POST that creates the server event; createProject calls it after the template JSON
     * is ready, so model.getTemplate() already carries the rewritten JSON.
     */
    private RequestHandle postProject(final ProjectModel project, final ResponseCallback<ProjectModel> callback,
                                      final boolean copy) {
        final ProjectModel template;
        final ProjectModel model = project;

        Map<String, Object> para = new LinkedHashMap<>();
        template = model.getTemplate();
        if (template != null) {
            // 提交模版
            String title;
            // A copy gets the template title plus the copy suffix and sends both the source event
            // id and its template id; a non-copy sends template_id only when the template's type
            // is "template".
            if (copy) {
                title = template.getTitle() + AppState.getInstance().getAppContext().getString(R.string.text_copy_edition);
                para.put("copied_id", template.getEventId());
                para.put("template_id", template.getTemplateId());
            } else {
                if (TextUtils.equals(template.getType(), "template")) {
                    para.put("template_id", template.getEventId());
                }
                title = template.getTitle();
            }
            para.put("title", title);
            para.put("page_width", template.getPageWidth());
            para.put("page_height", template.getPageHeight());
            // Page count is sent only when positive, so single-image templates omit it.
            if (template.getPageCount() > 0) {
                para.put("pages", template.getPageCount());
            }

        } else if (EditorConfig.EMPTY_NAME != null) {
            para.put("title", EditorConfig.EMPTY_NAME);

        }
        if (model.getMarkTime() != null) {
            para.put("mark_time", model.getMarkTime());
        }

        // book_id takes priority; share_book_id is sent only when no positive book id is set.
        if (model.getBookId() > 0) {
            para.put("book_id", model.getBookId());
        } else if (model.getShareBookId() > 0) {
            para.put("share_book_id", model.getShareBookId());
        }

        ResponseCallback<ProjectResultModel> responseCallback =
                new ResponseCallback<ProjectResultModel>() {
                    @Override
                    public RequestHandle onSuccess(ProjectResultModel result) {
                        ProjectModel data = result.getData();
                        if (data != null) {
                            // Merges the server record into the caller's model, so the callback
                            // receives the caller's own object with server ids filled in.
                            BeanUtil.copyFields(data, model);
                            // Called only for its side effect, before saveWithUploadData uses the
                            // local id to choose the project directory.
                            model.getLocalId();
                            model.setSaved(false);
                            // A project without a mark time is stamped with the current time.
                            if (TextUtils.isEmpty(model.getMarkTime())) {
                                model.setMarkTime(DensityUtil.formatDate(System.currentTimeMillis()));
                            }
                            // The event takes over the template's JSON, tags and page count, and
                            // records the template's event id as copied id or template id
                            // depending on copy; without a template the JSON is "{}".
                            if (template != null) {
                                model.setJsonData(template.getJsonData());
                                model.setTags(template.getTags());
                                if (copy) {
                                    model.setCopiedId(template.getEventId());
                                } else {
                                    model.setTemplateId(template.getEventId());
                                }
                                model.setPageCount(template.getPageCount());
                            } else {
                                model.setJsonData("{}");
                            }
                            // The upload file must be written before addJsonUploadParam reads it;
                            // the second save then sets the update time and marks the cache dirty
                            // without notifying the change callback.
                            ProjectService.this.saveWithUploadData(model);
                            ProjectService.this.saveProject(model, false);
                        }
                        return callback.onSuccess(model);
                    }

                    @Override
                    public RequestHandle onError(String error, int errorCode) {
                        return callback.onError(error, errorCode);
                    }
                };


        return getApi().requestTyped("post", ApiUrls.getApiUrl("event"), para, null, ProjectResultModel.class, responseCallback);
    }


    /**
     * Maps local object keys to server object keys for the JSON and for either the cover or each
     * page image, runs an existence check on that map in the background, and passes its result to
     * the callback. The returned task serves as the request handle.
     */
    public RequestHandle checkExistence(final ProjectModel netProject, final ProjectModel localProject, final ResponseCallback<Map<String, String>> callback) {

        UploadService.ObjectExistenceTask task = new UploadService.ObjectExistenceTask() {
            @Override
            protected void showResult(Map<String, String> existResult) {
                super.showResult(existResult);

                callback.onSuccess(existResult);
            }

            @Override
            protected void onProgressUpdate(Object... values) {
                //do nothing
            }
        };
        Map<String, String> objectKeyMap = new HashMap<>();
        objectKeyMap.put(localProject.getJsonUrl(), netProject.getJsonUrl());
        // With no pages the project has a single cover image; otherwise both image URL lists are
        // rebuilt and paired by index, with the loop bounded by the server list's length.
        if (netProject.getPageCount() == 0) {
            objectKeyMap.put(localProject.getImageUrl(), netProject.getImageUrl());
        } else {
            netProject.rebuildImageUrls();
            localProject.rebuildImageUrls();
            String[] n = netProject.getImageUrls();
            String[] l = localProject.getImageUrls();

            for (int i = 0; i < n.length; i++) {
                objectKeyMap.put(l[i], n[i]);
            }
        }
        task.execute(objectKeyMap);
        return task;
    }

    /**
     * Sends a PUT to the event's URL; on success copies the new version, JSON URL, image URL and
     * resource path onto the local model, marks it saved and saves it with notification. The
     * callback receives the server's data object, not the local model.
     */
    public RequestHandle updateEvent(final ProjectModel setting, Map<String, Object> paramMap, final ResponseCallback<ProjectModel> callback) {
        String url = ApiUrls.getApiUrl("event/" + setting.getEventId());

        return getApi().requestTyped("put", url, paramMap,
                null, ProjectResultModel.class, new ResponseCallback<ProjectResultModel>() {
                    @Override
                    public RequestHandle onSuccess(ProjectResultModel result) {
                        ProjectModel data = result.getData();
                        setting.setVersion(data.getVersion());
                        setting.setJsonUrl(data.getJsonUrl());
                        setting.setImageUrl(data.getImageUrl());
                        setting.setResPath(data.getResPath());
                        setting.setSaved(true);
                        ProjectService.this.save2(setting);
                        return callback.onSuccess(data);
                    }

                    @Override
                    public RequestHandle onError(String error, int errorCode) {
                        return callback.onError(error, errorCode);
                    }
                });
    }


    /**
     * saveJsonUrl controls whether the version field is sent.
     */
    public RequestHandle updateEventFromModel(final ProjectModel setting, boolean saveJsonUrl, final ResponseCallback<ProjectModel> callback) {

        Map<String, Object> paramMap = toParamMap(setting, saveJsonUrl);
        return updateEvent(setting, paramMap, callback);
    }

    @NonNull
    public static Map<String, Object> toParamMap(ProjectModel setting, boolean saveJsonUrl) {
        Map<String, Object> paramMap = new LinkedHashMap<>();
        if (setting.getTitle() == null) {
            setting.setTitle(EditorConfig.EMPTY_NAME);
        }
        paramMap.put("title", setting.getTitle());
        if (saveJsonUrl) {
            paramMap.put("version", setting.getVersion());
        }
        paramMap.put("page_width", setting.getPageWidth());
        paramMap.put("page_height", setting.getPageHeight());
        paramMap.put("pages", setting.getPageCount());

        if (setting.getPublicState() != 0) {
            paramMap.put("public", setting.getPublicState());
        }

        paramMap.put("mark_time", setting.getMarkTime());
        return paramMap;
    }

    /**
     * JSON comes first; when it cannot be built the list is returned empty, so no images are
     * uploaded without their data.
     */
    public static List<UploadParam> buildUploadParams(ProjectModel model) {
        List<UploadParam> list = new ArrayList<>();
        if (!addJsonUploadParam(model, list)) {
            return list;
        }
        addPageUploadParams(model, list);
        return list;
    }

    /**
     * Adds one entry per existing local preview. With pages, page-i.jpg goes to the i-th rebuilt
     * image URL. Without pages, the cover goes to the image URL and the tall page is cut into
     * slices of width × 1.7786666: a page 750 wide and 3000 high gives slices of about 1334,
     * ceil(3000/1334) = 3 slices, uploaded from eventId_snapshot_0..2. Missing files are skipped,
     * and a null project directory adds nothing.
     */
    public static void addPageUploadParams(ProjectModel model, List<UploadParam> list) {
        //上传预览图片
        File projectDir = getProjectDir(model);
        if (projectDir == null) {
            return;
        }
        if (model.getPageCount() > 0) {
            model.rebuildImageUrls();
            String[] urls = model.getImageUrls();
            for (int i = 0; i < model.getPageCount(); i++) {
                String localPath = projectDir.getAbsolutePath() + "/" + getPageFileName(i);
                if (!FileUtils.fileExists(localPath)) {
                    continue;
                }
                UploadParam param = new UploadParam(urls[i], localPath);
                param.mimeType = "image/jpg";
                param.objectKey = PREVIEW_FILE_TAG + i;
                list.add(param);
            }
        } else if (model.getImageUrl() != null && FileUtils.fileExists(model.getLocalCoverImage())) {
            list.add(new UploadParam(model.getImageUrl(), model.getLocalCoverImage()));
            float ratio = 1.7786666f;
            float height = model.getPageWidth() * ratio;
            int pages = (int) Math.ceil(model.getPageHeight() / height);
            for (int i = 0; i < pages; i++) {
                // Slice names follow resPath + eventId + "_v" + version + "-" + index + ".jpg";
                // resPath "r/", event 42, version 3, slice 1 gives "r/42_v3-1.jpg".
                String imageUrl = String.format(Locale.ENGLISH, "%s%s_v%d-%d.jpg", model.getResPath(), model.getEventId(), model.getVersion(), i);
                String localFileName = getSnapshotName(model, i);
                String localPath = projectDir.getAbsolutePath() + "/" + localFileName;
                if (!FileUtils.fileExists(localPath)) {
                    continue;
                }
                UploadParam param = new UploadParam(imageUrl, localPath);
                param.mimeType = "image/jpg";
                param.objectKey = PREVIEW_FILE_TAG + i;

                list.add(param);
            }
        }
    }

    /**
     * Lists the same slice names as the cover branch of addPageUploadParams, whether or not local
     * snapshot files exist.
     */
    public static List<String> getPageImageNames(ProjectModel model) {
        List<String> urls = new ArrayList<>();

        float ratio = 1.7786666f;
        float height = model.getPageWidth() * ratio;

        int pages = (int) Math.ceil(model.getPageHeight() / height);
        for (int i = 0; i < pages; i++) {
            String imageUrl = String.format(Locale.ENGLISH, "%s%s_v%d-%d.jpg", model.getResPath(), model.getEventId(), model.getVersion(), i);
            urls.add(imageUrl);
        }

        return urls;
    }

    public static boolean addJsonUploadParam(ProjectModel model, List<UploadParam> list) {
        ApiManager.getLocalService();

        String cache = loadUploadData(model);
        if (TextUtils.isEmpty(cache)) {
            CrashReport.postCatchedException(new NullPointerException("手帐数据为空：" + model));
            return false;
        }
        try {
            cache = ProjectService.addResPathToJson(model, cache);
            UploadParam param = new UploadParam(model.getJsonUrl(), cache.getBytes("utf-8"));
            param.objectKey = JSON_FILE_TAG;
            param.mimeType = "text/json;charset=utf-8";
            list.add(param);
            return true;
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
            return false;
        }
    }

    /**
     * 建立字体和图片的上传参数列表
     *
     * @param model
     * @param files
     * @return
     */
    public static List<UploadParam> buildUserFileUploadParams(ProjectModel model, List<ProjectModel.UserFile> files) {
        // A null or empty list, or no project directory, gives an empty result.
        List<UploadParam> list = new ArrayList<>();
        if (files == null || files.size() == 0) {
            return list;
        }
        //上传字体
        File projectDir = getProjectDir(model);
        if (projectDir == null) {
            return list;
        }
        String root = projectDir.getAbsolutePath() + "/";
        for (ProjectModel.UserFile userFile : files) {
            String filename = userFile.getFilename();
            // Reserved object keys are skipped so a user file cannot overwrite the JSON or preview
            // entries.
            if (TextUtils.equals(JSON_FILE_TAG, filename) || TextUtils.equals(PREVIEW_FILE_TAG, filename)) {
                //忽略json文件
                continue;
            }
            String path = root + filename;
            if (!FileUtils.fileExists(path)) {
                continue;
            }
            // Remote key is resPath + filename; only .jpg and .png files get an explicit MIME type
            // here.
            UploadParam param = new UploadParam(model.getResPath() + filename, path);
            param.objectKey = filename;

            if (filename.endsWith(".jpg")) {
                param.mimeType = "image/jpg";
            } else if (filename.endsWith(".png")) {
                param.mimeType = "image/png";
            }
            list.add(param);

        }
        return list;
    }

    /**
     * Hands the list to the shared upload service as one batch; progress goes to the listener and
     * the final list to the callback.
     */
    public UploadService.UploadTask uploadParams(List<UploadParam> list, ResponseCallback<List<UploadParam>> callback, UploadService.UploadProgressListener listener) {
        return UploadService.getInstance().uploadBatch(list, callback, listener);
    }

    /**
     * On a new thread: marks the project locally deleted and saves it with notification, then asks
     * the server to move its event id, sent as a JSON array, to the trash. The record and its
     * files are removed only when the HTTP call succeeds and the body has code 200 and true data;
     * otherwise the record stays marked deleted. Results are only logged.
     */
    public void deleteUnsavedProject(final ProjectModel model) {
        Logger.error(TAG, "deleteUnsaveProject:model=" + model);
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                model.setStatus(ProjectModel.STATUS_LOCAL_DEL);
                ProjectService.this.save2(model);
                Map<String, Object> params = new HashMap<>();
                Set<String> eventIds = new HashSet<>();
                eventIds.add(model.getEventId());
                params.put("event_ids", GsonProvider.getGson().toJson(eventIds));
                HttpResponse response = ApiManager.getDefaultRequest()
                        .executeSync("delete", ApiUrls.buildFormattedUrl(null, "/api/trash"), params, null);
                if (response.isSuccess()) {
                    RecycleDeleResult result = response.getObject2(RecycleDeleResult.class, null);
                    if (result != null && result.getCode() == 200 && result.isData()) {
                        ProjectService.this.deleteLocal(model);
                    }
                    Logger.error(TAG, "deleteUnsaveProject:result:" + response.getText());
                } else {
                    Logger.error(TAG, "deleteUnsaveProject:failed");
                }
                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(Object o) {

                    }

                    @Override
                    public void onError(Throwable error) {

                    }
                });
    }

    /**
     * A project never sent to the server is deleted locally and reported as success at once,
     * before the background delete finishes. Otherwise it needs a network (error code 0 without
     * one), sends DELETE for the event, and deletes locally only after the server succeeds.
     * callback may be null at every step.
     */
    public RequestHandle deleteProject(final ProjectModel model, final ResponseCallback<String> callback) {
        // The Throwable is passed only so the log shows the calling stack.
        Logger.info(TAG, "deleteProject", new Throwable());

        final Context context = AppState.getInstance().getAppContext();
        if (TextUtils.isEmpty(model.getEventId())) {
            //本地没有上传的本地手帐
            deleteLocalProject(model);
            if (callback == null) {
                return null;
            }
            callback.onSuccess(context.getString(R.string.msg_delete_success));
            return null;
        }

        if (!NetworkUtils.isNetworkAvailable(context)) {
            if (callback == null) {
                return null;
            }
            callback.onError(context.getString(R.string.msg_network_error), 0);
            return null;
        }

        return getApi().requestTyped("delete",
                ApiUrls.getApiUrl("event/" + model.getEventId()), null, null, ResultModel.class,
                new ResponseCallback<ResultModel>() {
                    @Override
                    public RequestHandle onSuccess(ResultModel data) {
                        deleteLocalProject(model);
                        if (callback == null) {
                            return null;
                        }
                        return callback.onSuccess(context.getString(R.string.msg_delete_success));
                    }

                    @Override
                    public RequestHandle onError(String error, int errorCode) {
                        if (callback == null) {
                            return null;
                        }
                        return callback.onError(error, errorCode);
                    }
                });
    }

    private void deleteLocalProject(final ProjectModel model) {
        // Runs deleteLocal on a new thread; the main-thread onNext marks the cache dirty and
        // notifies the consumer whether the delete succeeded or not.
        Observable.just(model).map(new Func1<ProjectModel, Boolean>() {
            @Override
            public Boolean call(ProjectModel project) {
                boolean success = deleteLocal(project);
                if (success) {
                    return true;
                }
                Logger.error(TAG, "deleteLocal:failed");
                return false;
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable error) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        markDirty();
                        if (listener != null) {
                            listener.accept(model);
                        }
                    }
                });
    }

    /**
     * Removes the directory and the project's user-file rows only when the database reported a
     * deleted row; returns false and keeps the files otherwise.
     */
    public boolean deleteLocal(ProjectModel model) {
        int deleted = getDatabase().delete(model);
        if (deleted > 0) {
            // getProjectDir creates the directory if it was missing, so the exists check is true
            // whenever the events directory is set.
            File projectDir = getProjectDir(model);
            if (projectDir != null && projectDir.exists()) {
                FileUtils.delete(projectDir);
            }
            //删除自己的字体、图片
            getDatabase().delete(new WhereBuilder(ProjectModel.UserFile.class).where("local_id=?", model.getLocalId()));

            Logger.error(TAG, "delete:success");
            return true;

        }
        Logger.error(TAG, "delete:failed");
        return false;
    }


    /**
     * 请求服务器，获取手帐
     *
     * @param eventId
     * @param handler
     * @return 返回请求句柄
     */
    public RequestHandle fetchProject(String eventId, final ResponseHandler<ProjectModel> handler) {


        // The handler receives the server record, or null on any error, so null means failure or
        // no data.
        return getApi().requestObject(ProjectResultModel.class, ApiUrls.getApiUrl("event/" + eventId), null, null, new ResponseCallback<ProjectResultModel>() {
            @Override
            public RequestHandle onSuccess(ProjectResultModel result) {
                ProjectModel data = result.getData();
                return handler.handle(data);
            }

            @Override
            public RequestHandle onError(String error, int errorCode) {
                return handler.handle(null);
            }

        });
    }

    protected HttpService getApi() {
        return ApiManager.getDefaultRequest();
    }


    /**
     * 从服务器获取图片尺寸
     *
     * @param project
     * @return
     */
    public RequestHandle fetchImageSize(final ProjectModel project, final ResponseHandler<ProjectModel> handler) {
        // Asks the image server for the image's info JSON and reads ImageWidth.value and
        // ImageHeight.value.
        String url = project.getImageUrl() + "?x-oss-process=image/info";
        AppState.getInstance().getLastActivityHash();

        return getApi().requestJson(url,  null, null, new ResponseCallback<JSONObject>() {
            @Override
            public RequestHandle onSuccess(JSONObject result) {
                int width = result.optJSONObject("ImageWidth").optInt("value");
                int height = result.optJSONObject("ImageHeight").optInt("value");
                // Size is updated only when width × height is positive; 800 × 0 gives 0 and leaves
                // the model unchanged.
                if (width * height > 0) {
                    project.setPageHeight(height);
                    project.setPageWidth(width);
                }
                return handler.handle(project);
            }

            // Failure is ignored: the handler still gets the unchanged project and the request
            // handle returned is null.
            @Override
            public RequestHandle onError(String error, int errorCode) {
                // 此处忽略失败
                handler.handle(project);
                return null;


            }
        });
    }

    /**
     * Does the same info request synchronously on an I/O thread and delivers on the main thread,
     * emitting Rect(0, 0, width, height) or null when the product is not positive; parse or
     * network errors go to onError.
     */
    public Observable<Rect> getImageSizeObservable(final ProjectModel model) {

        return Observable.create(new Observable.OnSubscribe<Rect>() {
            @Override
            public void call(Subscriber<? super Rect> subscriber) {

                try {
                    String url = model.getImageUrl() + "?x-oss-process=image/info";
                    HttpResponse response = ApiManager.getDefaultRequest().executeSync("get", url, null, null);

                    JSONObject result = new JSONObject(response.getText());

                    int width = result.optJSONObject("ImageWidth").optInt("value");
                    int height = result.optJSONObject("ImageHeight").optInt("value");

                    Rect rect;
                    if (width * height > 0) {
                        rect = new Rect(0,0,width,height);
                    }else {
                        rect = null;
                    }

                    subscriber.onNext(rect);
                } catch (Throwable e) {
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * 返回canceler
     *
     * @param handler
     */
    public RequestHandle loadOrCreateProject(final ProjectModel project, final ResponseHandler<ProjectModel> handler) {
        // With no event id yet the project is created first and its new ids are copied back; the
        // handler gets null when creation fails. Otherwise the stored event is fetched.
        if (TextUtils.isEmpty(project.getEventId())) {
            //创建手帐
            return createProject(project, new ResponseCallback<ProjectModel>() {
                @Override
                public RequestHandle onSuccess(ProjectModel data) {
                    project.setEventId(data.getEventId());
                    project.setUid(data.getUid());
                    project.setImageUrl(data.getImageUrl());
                    project.setResPath(data.getResPath());
                    project.setJsonUrl(data.getJsonUrl());
                    project.setThumb(data.getThumb());
                    return handler.handle(project);
                }

                @Override
                public RequestHandle onError(String error, int errorCode) {
                    return handler.handle(null);
                }
            });
        }

        return fetchProject(project.getEventId(), handler);
    }


    public RequestHandle fetchUserProjects(int per_page, int page_number, final ResponseCallback<List<ProjectModel>> callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page_number", page_number);
        params.put("per_page", per_page);

        return getApi().requestList(TemplateListModel.class, ApiUrls.getApiUrl("user/event/list"), params, null,

                new ResponseCallback<ListResultModel<ProjectModel>>() {
                    @Override
                    public RequestHandle onSuccess(ListResultModel<ProjectModel> data) {
                        // A null result or a non-zero error code is reported through onError.
                        if (data == null || data.getError() != 0) {
                            return callback.onError(AppState.getInstance().getAppContext().getString(R.string.msg_network_error),
                                    data == null ? 0 : data.getError());
                        }

                        // The list lives inside the result's data wrapper.
                        return callback.onSuccess(data.getData().getDataList());
                    }

                    @Override
                    public RequestHandle onError(String error, int errorCode) {
                        return callback.onError(error, errorCode);
                    }
                });
    }

    /**
     * Reloads with the full local query when dirty, when the cache holds the pages=0 list of
     * getProjectList, or when it is empty, so an empty result requeries on every call. The
     * returned list is a copy, so callers can change it without touching the cache.
     */
    public synchronized List<ProjectModel> getProjects() {
        synchronized (projectCache) {
            if (cacheDirty || cacheUnsaved || projectCache.isEmpty()) {
                List<ProjectModel> list = queryLocalProjects(null);
                try {
                    projectCache.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (list != null) {
                    projectCache.addAll(list);
                }
                cacheDirty = false;
                cacheUnsaved = false;
            }
            return new ArrayList<>(projectCache);
        }
    }
    /**
     * Shares projectCache and cacheDirty with getProjects, but fills them from the pages=0 query;
     * cacheUnsaved records which query filled the cache, so each method reloads when the other
     * filled it last.
     */
    public List<ProjectModel> getProjectList() {


        synchronized (projectCache) {
            // The mirror of getProjects: reloads unless the cache already holds a clean, non-empty
            // pages=0 result.
            if (cacheDirty || !cacheUnsaved || projectCache.isEmpty()) {
                List<ProjectModel> list = queryUnsavedProjects(null);
                projectCache.clear();
                if (list != null) {
                    projectCache.addAll(list);
                }
                cacheDirty = false;
                cacheUnsaved = true;
            }
            return new ArrayList<>(projectCache);
        }
    }

    /**
     * Returns an empty list when no user is logged in. limit is parsed as a date and applied in
     * memory: a project whose mark date is later than it is dropped, one exactly equal is kept,
     * and an unparseable limit filters nothing. Missing mark times are filled from create time,
     * then update time, and zero timestamps repaired; such projects are saved without
     * notification. The result is sorted newest first.
     */
    public List<ProjectModel> queryLocalProjects(String limit) {
        UserModel user = ApiManager.getUserSession().getUser();
        if (user == null) {
            return Collections.emptyList();

        }
        long maxMarkTs = -1L;
        if (limit != null) {
            Date maxMarkDate = DensityUtil.parseDate(limit);
            if (maxMarkDate != null) {
                maxMarkTs = maxMarkDate.getTime();
            }
        }

        // The database query gets no limit, so all of the user's non-template projects with status
        // ≥ 0 are read.
        ArrayList<ProjectModel> models = getDatabase().query(buildQuery(user, null));
        ArrayList<ProjectModel> list = new ArrayList<>();
        if (models != null) {

            for (ProjectModel model : models) {
                boolean dirty = false;
                if (TextUtils.isEmpty(model.getMarkTime())) {
                    model.setMarkTime(model.getCreateTime());
                    if (TextUtils.isEmpty(model.getMarkTime())) {
                        model.setMarkTime(model.getUpdateTime());
                    }
                    dirty = true;
                }
                //修复mark_timestamp 为0的项目
                if (model.getMarkTimestamp() == 0) {
                    model.getMarkDate();
                    dirty = true;
                }

                if (dirty) {
                    saveProject(model, false);
                }
                Logger.error(TAG,
                        String.format(Locale.ENGLISH, "getLocalList:title=%s, mark_timestamp=%d,eventId=%s, localId=%s,version=%d,bookid=%d",
                                model.getTitle(),
                                model.getMarkTimestamp(), model.getEventId(),
                                model.getLocalId(), model.getVersion(),
                                model.getBookId()));
                if (maxMarkTs > 0) {
                    Date markDate = model.getMarkDate();
                    if (markDate != null && markDate.getTime() > maxMarkTs) {
                        continue;
                    }
                }
                list.add(model);
            }

            Logger.info(TAG, "-------------unsort----------------");
            Logger.info(TAG, "getLocalList:limit=" + limit);
            for (ProjectModel model : list) {
                Logger.info(TAG, "getLocalList: unsorted:" + model.getMarkDate() + ":" + model.getTitle());
            }
            Logger.info(TAG, "-----------sorted--------------------");
            Collections.sort(list, MARK_DATE_COMPARATOR);
            for (ProjectModel model : list) {
                Logger.info(TAG, "getLocalList: sorted:" + model.getMarkDate() + ":" + model.getTitle());
            }
        }
        return list;
    }

    /**
     * 获取本地未保存的手帐列表（没有上传任何页的手帐）
     *
     * @param limit
     * @return
     */
    public List<ProjectModel> queryUnsavedProjects(String limit) {
        UserModel user = ApiManager.getUserSession().getUser();
        if (user == null) {
            return Collections.emptyList();

        }
        long maxMarkTs = -1L;
        if (limit != null) {
            Date maxMarkDate = DensityUtil.parseDate(limit);
            if (maxMarkDate != null) {
                maxMarkTs = maxMarkDate.getTime();
            }
        }

        ArrayList<ProjectModel> models = getDatabase().query(buildUnsavedQuery(user, null));
        ArrayList<ProjectModel> list = new ArrayList<>();
        if (models != null) {

            for (ProjectModel model : models) {
                if (TextUtils.isEmpty(model.getMarkTime())) {
                    model.setMarkTime(model.getCreateTime());
                    if (TextUtils.isEmpty(model.getMarkTime())) {
                        model.setMarkTime(model.getUpdateTime());
                    }
                    ApiManager.getLocalService().save2(model);
                }
                //修复mark_timestamp 为0的项目
                if (model.getMarkTimestamp() == 0) {
                    model.getMarkDate();
                    save2(model);
                }

                Logger.error(TAG,
                        String.format(Locale.ENGLISH, "getLocalList:title=%s, mark_timestamp=%d,eventId=%s, localId=%s,version=%d",
                                model.getTitle(),
                                model.getMarkTimestamp(), model.getEventId(),
                                model.getLocalId(), model.getVersion()));
                if (maxMarkTs > 0) {
                    Date markDate = model.getMarkDate();
                    if (markDate != null && markDate.getTime() > maxMarkTs) {
                        continue;
                    }
                }
                list.add(model);
            }

            Logger.info(TAG, "-------------unsort----------------");
            Logger.info(TAG, "getLocalList:limit=" + limit);
            for (ProjectModel model : list) {
                Logger.info(TAG, "getLocalList: unsorted:" + model.getMarkDate() + ":" + model.getTitle());
            }
            Logger.info(TAG, "-----------sorted--------------------");
            Collections.sort(list, MARK_DATE_COMPARATOR);
            for (ProjectModel model : list) {
                Logger.info(TAG, "getLocalList: sorted:" + model.getMarkDate() + ":" + model.getTitle());
            }
        }
        return list;
    }

    /**
     * 获取时间段以内的手帐
     *
     * @param start
     * @param end
     * @return
     */
    @Nullable
    public List<ProjectModel> getLocalProjectsInRange(final long start, final long end) {
        // Counts a project when start ≤ mark timestamp < end: with start 1000 and end 2000, 1999
        // is included and 2000 is not. Returns null when no user is logged in.
        UserModel user = ApiManager.getUserSession().getUser();
        Logger.error(TAG, "getLocalListInRange:start=" + new Date(start) + ",end=" + new Date(end));
        if (user == null) {
            Logger.warn(TAG, "getLocalListInRange: no logined user");
            return null;
        }
        List<ProjectModel> models =
                getDatabase()
                        .query(new QueryBuilder(ProjectModel.class)
                                .where("uid=? AND mark_timestamp>=? AND mark_timestamp<? AND status>=0 " +
                                                "AND (type IS NULL OR type='' OR type<>'template') ",
                                        user.getId(), start, end));

        Logger.error(TAG, "getLocalListInRange: models=" + models);
        // When the range query finds nothing, scans the cached full list instead, repairing zero
        // timestamps in memory only before testing the same half-open range.
        if (models == null || models.size() == 0) {
            if (models == null) {
                models = new ArrayList<>();
            }
            List<ProjectModel> list = getProjects();
            if (list != null) {
                for (ProjectModel model : list) {
                    if (model == null) {
                        continue;
                    }
                    if (model.getMarkTimestamp() == 0) {
                        model.getMarkDate();
                    }
                    if (model.getMarkTimestamp() >= start && model.getMarkTimestamp() < end) {
                        models.add(model);
                    }
                }
            }
        }
        return models;

    }

    /**
     * 获取所有本地手帐总数
     *
     * @return
     */
    public long countLocalProjects() {
        // Returns -1 without a logged-in user so that case differs from a count of 0; otherwise
        // counts with the same filters as getProjects.
        UserModel user = ApiManager.getUserSession().getUser();
        if (user == null) {
            Logger.warn(TAG, "getLocalListInRange: no logined user");
            return -1;
        }
        return getDatabase().queryCount(buildQuery(user, null));
    }

    /**
     * 获取指定时间段的手帐总数
     *
     * @param start
     * @param end
     * @return
     */
    public int countProjectsInRange(final long start, final long end) {
        // Uses the same half-open range and filters as getLocalProjectsInRange, returns 0 without
        // a user, and narrows the count to int.
        UserModel user = ApiManager.getUserSession().getUser();
        if (user == null) {
            return 0;
        }
        return (int) getDatabase().queryCount(
                new QueryBuilder(ProjectModel.class)
                        .where("uid=? AND mark_timestamp>=? AND mark_timestamp<? AND status>=0 " +
                                        "AND (type IS NULL OR type='' OR type<>'template')",
                                user.getId(), start, end));
    }

    /**
     * Selects the user's projects with status ≥ 0 whose type is null, empty or not "template". A
     * limit adds a string comparison on mark_time; rows come ordered by mark_time descending, and
     * callers re-sort by mark date.
     */
    private QueryBuilder<ProjectModel> buildQuery(UserModel user, String limit) {
        QueryBuilder<ProjectModel> query = new QueryBuilder<ProjectModel>(ProjectModel.class);
        query.where("uid=? AND status>=? " +
                        "AND (type IS NULL OR type='' OR type<>'template')",
                user.getId(), 0);
        if (limit != null) {
            query.whereAppendAnd().whereLessThan("mark_time", limit);
        }
        query.appendOrderDescBy("mark_time");
        return query;
    }

    /**
     * Same as buildQuery plus pages = 0, used for the list behind getProjectList.
     */
    private QueryBuilder<ProjectModel> buildUnsavedQuery(UserModel user, String limit) {
        QueryBuilder<ProjectModel> query = new QueryBuilder<ProjectModel>(ProjectModel.class)
                .where("uid=? AND status>=? " +
                                "AND (type IS NULL OR type=''" +
                                "OR type<>'template') AND pages=0",
                        user.getId(), 0);
        if (limit != null) {
            query.whereAppendAnd().whereLessThan("mark_time", limit);
        }
        query.appendOrderDescBy("mark_time");
        return query;
    }

    @Deprecated
    public Set<String> getMarkDateKeys() {
        List<ProjectModel> list = getProjects();
        Set<String> keys = new HashSet<String>();
        if (list != null) {
            for (ProjectModel m : list) {
                Date md = m.getMarkDate();
                if (md != null) {
                    String key = DensityUtil.DATE_KEY_FORMAT.format(md);
                    keys.add(key);
                }
            }
        }
        return keys;
    }

    /**
     * Returns the first row whose event id matches, or null.
     */
    public ProjectModel findByEventId(String id) {
        List<ProjectModel> plist = getDatabase().query(new QueryBuilder(ProjectModel.class).whereEquals("event_id", id));
        if (plist.size() == 0) {
            return null;
        }
        return plist.get(0);
    }

    public ProjectModel findByLocalId(String id) {
        // Falls back to findByEventId when no local id matches, so a caller may pass either kind
        // of id.
        List<ProjectModel> plist = getDatabase().query(new QueryBuilder(ProjectModel.class).whereEquals("local_id", id));
        if (plist.size() == 0) {
            return findByEventId(id);
        }
        return plist.get(0);

    }

    /**
     * 前缀ResPath至picId
     *
     * @param template
     * @param jsonData
     * @return
     */
    public static String addResPathToFirstPage(final ProjectModel template, String jsonData) {
        // Null JSON gives null and a null template leaves the JSON unchanged.
        if (jsonData == null) {
            return null;
        }
        if (template == null) {
            return jsonData;
        }
        try {
            JSONObject json = new JSONObject(jsonData);
            JSONObject dataJson = null;
            JSONArray pagesArray = json.optJSONArray("pages");
            // With a non-empty "pages" array, every page but the first is dropped. Otherwise the
            // "data" object is used, or the root itself when it has "content"; with neither the
            // input is returned unchanged. For
            // {"pages":[{"content":[{"type":"img","picId":"a.png"}]},{…}]} and resPath "res/", the
            // result is {"pages":[{"content":[{"type":"img","picId":"res/a.png"}]}]}.
            if (pagesArray != null && pagesArray.length() > 0) {
                JSONArray firstPages = new JSONArray();
                dataJson = pagesArray.getJSONObject(0);
                firstPages.put(dataJson);
                json.put("pages", firstPages);

            } else {
                dataJson = json.optJSONObject("data");
            }
            if (dataJson == null) {
                if (json.has("content")) {
                    dataJson = json;
                } else {
                    return jsonData;
                }
            }
            JSONArray contentArray = dataJson.optJSONArray("content");
            prefixPicIds(template, contentArray);

            jsonData = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonData;
    }

    /**
     * Like addResPathToFirstPage but keeps every page and prefixes the picture ids on each one.
     */
    public static String addResPathToJson(final ProjectModel template, String jsonData) {
        if (jsonData == null) {
            return null;
        }
        if (template == null) {
            return jsonData;
        }
        try {
            JSONObject json = new JSONObject(jsonData);
            JSONObject dataJson = null;
            JSONArray pagesArray = json.optJSONArray("pages");
            if (pagesArray != null && pagesArray.length() > 0) {
                for (int i = 0; i < pagesArray.length(); i++) {
                    dataJson = pagesArray.optJSONObject(i);
                    JSONArray contentArray = dataJson.optJSONArray("content");
                    prefixPicIds(template, contentArray);
                }
            } else {
                dataJson = json.optJSONObject("data");
                if (dataJson == null) {
                    if (json.has("content")) {
                        dataJson = json;
                    } else {
                        return jsonData;
                    }
                }
                JSONArray contentArray = dataJson.optJSONArray("content");
                prefixPicIds(template, contentArray);
            }

            jsonData = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonData;
    }

    /**
     * Changes the array in place. Only items of type "img" or "card" are touched, and a picId is
     * prefixed only when non-empty and without "/": "a.png" becomes resPath + "a.png", while
     * "res/a.png" is left as is, so ids already holding a path keep it.
     */
    protected static void prefixPicIds(final ProjectModel template, JSONArray contentArray) throws JSONException {
        if (contentArray == null || contentArray.length() == 0) {
            return;
        }
        for (int i = 0; i < contentArray.length(); i++) {
            JSONObject itemObj = contentArray.getJSONObject(i);
            if (!"img".equals(itemObj.optString("type"))
                    && !"card".equals(itemObj.optString("type"))) {
                continue;
            }
            String picId = itemObj.optString("picId");
            //放入Resource路径
            if (!TextUtils.isEmpty(picId) && !picId.contains("/")) {//添加前缀
                picId = template.getResPath() + picId;
                itemObj.putOpt("picId", picId);
            }
        }
    }

    /**
     * One name per page from page-0.jpg upward; a page count of 0 gives an empty array.
     */
    public static String[] getPageFileNames(ProjectModel project) {

        String[] fileNames = new String[project.getPageCount()];
        for (int i = 0; i < fileNames.length; i++) {
            fileNames[i] = getPageFileName(i);
        }

        return fileNames;
    }


    /**
     * Locale.ENGLISH keeps ASCII digits, so page 2 is always "page-2.jpg".
     */
    public static String getPageFileName(int i) {
        return String.format(Locale.ENGLISH, "page-%d.jpg", i);
    }

    /**
     * Page i becomes eventId + "-share-" + i + ".jpg", with the event id built into the format
     * string.
     */
    public static String[] getShareFileNames(ProjectModel project) {
        String[] fileNames = new String[project.getPageCount()];
        String format = project.getEventId() + "-share-%d.jpg";
        for (int i = 0; i < fileNames.length; i++) {
            fileNames[i] = String.format(Locale.ENGLISH, format, i);
        }
        return fileNames;
    }

    /**
     * No extension: event 42, slice 0 gives "42_snapshot_0", the local name addPageUploadParams
     * looks for.
     */
    public static String getSnapshotName(ProjectModel model, int i) {
        return model.getEventId() + "_snapshot_" + i;
    }

    /**
     * Creates the folder inside the image cache on first use.
     */
    public static File getDefaultDir() {
        File dir = new File(AppState.getInstance().getImageCacheDir(), "default");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }


    /**
     * Keyed by local id, so a project has a directory before it has an event id. Every call
     * creates the directory and its no-media marker; returns null when EditorConfig.cacheDir is
     * unset.
     */
    public static File getProjectDir(ProjectModel model) {
        File eventsDir = getEventsDir();
        if (eventsDir == null) return null;
        File projectDir = new File(eventsDir, model.getLocalId());
        projectDir.mkdirs();
        FileUtils.ensureNoMediaDir(projectDir);
        return projectDir;
    }

    public static File getDataFileById(String eventId) {
        return new File(getProjectDirById(eventId), "data.json");
    }

    public static File getDataFile(ProjectModel model) {
        return new File(getProjectDir(model), "data.json");
    }

    public static File getProjectFile(ProjectModel model, String name) {
        return new File(getProjectDir(model), name);
    }

    /**
     * Unlike getProjectDir this is keyed by event id and creates nothing.
     */
    public static File getProjectDirById(String eventId) {
        File eventsDir = getEventsDir();
        if (eventsDir == null) return null;
        return new File(eventsDir, eventId);
    }

    /**
     * Null when EditorConfig.cacheDir is unset; callers of getProjectDir and getProjectDirById
     * pass that null on.
     */
    public static File getEventsDir() {
        if (EditorConfig.cacheDir == null) return null;
        File eventsDir = new File(EditorConfig.cacheDir, "events");
        FileUtils.ensureNoMediaDir(eventsDir);
        return eventsDir;
    }

    /**
     * New projects start at version 1; getLocalId is called for its side effect before the model
     * is returned.
     */
    public static ProjectModel createNewProject() {
        ProjectModel model = new ProjectModel();
        model.setVersion(1);
        model.getLocalId();
        return model;
    }

    public static File createShareImage(String jsonPath, ProjectModel model) {
        return createShareImageToFile(jsonPath, model, null);
    }

    /**
     * jsonPath is decoded as an image file. A bounds-only pass reads the width first: an image
     * 3000 wide on a 1080 screen exceeds 2160, so inSampleSize = 3000 / 1080 = 2 and it decodes at
     * half size. The bitmap is mutable so the watermark can be drawn on it; any failure is logged
     * and returns null.
     */
    public static File createShareImageToFile(String jsonPath, ProjectModel model, @Nullable File outputFile) {
        if (jsonPath == null)
            return null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(jsonPath, options);
            options.inJustDecodeBounds = false;
            if (options.outWidth > EditorConfig.screenWidth * 2) {
                options.inSampleSize = options.outWidth / EditorConfig.screenWidth;
            }
            options.inMutable = true;
            Bitmap bitmap = BitmapFactory.decodeFile(jsonPath, options);

            return saveShareImageToFile(bitmap, model, outputFile);

        } catch (Throwable e) {
            Logger.error(TAG, "makeShareImage", e);
        }
        return null;
    }

    @NonNull
    public static File saveShareImage(Bitmap bm, ProjectModel model) throws FileNotFoundException {
        return saveShareImageToFile(bm, model, null);
    }

    @NonNull
    public static File saveShareImageToFile(Bitmap bm, ProjectModel model, @Nullable File file) throws FileNotFoundException {
        Context context = AppState.getInstance().getAppContext();
        ProjectService.addWaterMask(context, bm, model);

        if (file == null) {
            file = getShareImageFile(model);
        }

        BitmapUtils.saveBitmap(bm, file.getAbsolutePath(), Bitmap.CompressFormat.JPEG, 80);
        bm.recycle();
        return file;
    }

    @NonNull
    public static File getShareImageFile(ProjectModel model) {
        // An explicit share-image path wins; otherwise event 42 at version 3 gives
        // "42_3_share_image.jpg" in the image cache.
        String shareImagePath = model.getShareImage();
        File shareImage;
        if (shareImagePath != null) {
            shareImage = new File(shareImagePath);
        } else {
            shareImage = new File(AppState.getInstance().getImageCacheDir(), model.getEventId() +
                    "_" + model.getVersion() + "_share_image.jpg");
        }
        return shareImage;
    }

    public static void addWaterMask(Context context, Bitmap bitmap, ProjectModel projectModel) {
        if (bitmap == null) {
            return;
        }
        // scale relates the bitmap width to the design width and sizes both the watermark and its
        // margin.
        float scale = bitmap.getWidth() / EditorConfig.DESIGN_WIDTH;
        WatermarkMaker maker = WatermarkMaker.create(context);
        maker.setScale(scale);

        Date date = projectModel.getMarkDate();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        Bundle params = maker.getBundle();
        // Calendar months start at 0, hence the +1 in the year.month.day string.
        params.putString("date", calendar.get(Calendar.YEAR) + "." + (calendar.get(Calendar.MONTH) + 1)
                + "." + calendar.get(Calendar.DAY_OF_MONTH));
        String nickName = projectModel.getUserName();
        // Falls back to the current user's nickname when the project has no user name or belongs
        // to the current user, and to "" when no user is logged in.
        if (nickName == null || projectModel.getUid() == ApiManager.getUserSession().getUserId()) {
            //由于一些遗漏，某些项目没有保存用户名，设置当前用户为默认用户
            UserModel user = ApiManager.getUserSession().getUser();
            nickName = user != null ? user.getNickname() : "";
        }
        params.putString("username", "@" + nickName);

        // The ${lang} placeholder is passed on unexpanded for the watermark maker to fill in.
        params.putString("bg", "assets://watermask/static/bg.${lang}.png");

        Bitmap mark = maker.getBitmap();
        if (mark == null) {
            Logger.debug(TAG, "addWaterMask:failed");
            return;
        }
        Logger.info(TAG, "addWaterMask:scale=" + scale + ", bitmap.width=" + bitmap.getWidth());
        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);
        RectF rectF = new RectF(0, 0, mark.getWidth(), mark.getHeight());
        float pageMargin = scale * 28.0f;
        // Places the mark at the bottom right with margin scale × 28: a 1500×2000 bitmap, a
        // 300×100 mark and scale 2 give margin 56, left 1500 − 300 − 56 = 1144 and top 2000 − 100
        // − 56 = 1844.
        rectF.offsetTo(bitmap.getWidth() - rectF.width() - pageMargin, bitmap.getHeight() - rectF.height()
                - pageMargin);
        Logger.info(TAG, "addWaterMask:rect=" + rectF + ", bitmap size=" + bitmap.getWidth() + "-" + bitmap.getHeight());
        canvas.drawBitmap(mark, null, rectF, null);
        // Detaches the canvas before the maker's bitmaps are recycled.
        canvas.setBitmap(null);

        maker.recycle();
    }

    /**
     * Skips null models and projects in a shared book; otherwise posts the event's release request
     * on an I/O thread, and its outcome is only logged.
     */
    public static void publishEvent(final ProjectModel model) {
        if (model == null) {
            return;
        }
        if (model.getShareBookId() > 0) {
            return;
        }
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {

                HttpResponse response = ApiManager.getRequest((String) null).executeSync("post",
                        ApiUrls.buildFormattedUrl(null, ("api/event/%s/release"), model.getEventId()), null, null);
                Logger.error(TAG, "publishEvent:" + model.getEventId() + ": result=" + response.getText());
                if (response.isSuccess()) {
                    subscriber.onNext(true);
                } else {
                    subscriber.onNext(false);
                }
                subscriber.onCompleted();
            }

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable error) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                    }
                });
    }

    public ProjectConsumer getListener() {
        return listener;
    }

    public void setListener(ProjectConsumer listener) {
        // Replaces any previous consumer; only one is kept.
        this.listener = listener;
    }

    public void setCallback(ProjectCallback callback) {
        this.callback = callback;
    }

    public interface ProjectConsumer {
        /**
         * Called on the main thread after deleteLocalProject, whether the delete succeeded or not.
         */
        void accept(ProjectModel model);
    }

    public interface ProjectCallback {
        /**
         * Called from saveProject when saveToNet is true, on the caller's thread, which for
         * deleteUnsavedProject is a background thread.
         */
        void onChanged(ProjectModel model);


    }

    /**
     * Gives the typed requests a concrete result class for parsing a single project.
     */
    public static class ProjectResultModel extends ResultModel<ProjectModel> {
    }


    /**
     * With a null context the app context is used; the key is overwritten with "" rather than
     * removed, and the read-back value is logged along with the write result.
     */
    public static void clearEditingProjectId(Context context) {
        if (context == null) {
            AppState.getInstance();
            context = AppState.getAppContext();
        }
        boolean success = PrefsUtil.putStringPref(context, EDITING_PROJECT_KEY, "");
        Logger.info(TAG, "removeEditingProjectId:" + PrefsUtil.getStringPref(context, EDITING_PROJECT_KEY, "") + ":" + success);

    }

    /**
     * Reads backup.json from the project directory, returning null when it cannot be read.
     */
    public static String readBackupJson(ProjectModel model) {
        File projectDir = getProjectDir(model);
        File backupFile = new File(projectDir, "backup.json");
        try {
            return FileUtils.readFile(backupFile);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Moves uploadData.json to backup.json when it exists; after a successful rename the delete
     * finds nothing. The model's JSON is cleared only in memory, and a later saveProject restores
     * the stored JSON because the incoming value is empty.
     */
    public static void backupUploadData(ProjectModel model) {
        File projectDir = getProjectDir(model);
        File uploadFile = new File(projectDir, UPLOAD_DATA_FILE);
        if (uploadFile.exists()) {
            File backupFile = new File(projectDir, "backup.json");
            uploadFile.renameTo(backupFile);
            uploadFile.delete();
        }
        model.setJsonData("");
    }
}
