/*
 * Moves every project of a source account into the current one on a background thread. copyAll
 * pages through the "events" list and calls copyProject for each project not yet listed in a
 * per-source progress JSON. copyProject creates a new project on the server, copies its JSON and
 * image objects to the new addresses, updates its version and saves it locally; if a required step
 * fails, rollbackProject deletes the new project. The progress JSON is read from and uploaded back
 * to the resource store, so a later run skips events already in success_list. Callers read
 * copiedCount, limitedProjects and failedProjects after the task ends.
 */
package com.obdedex.com.account.project;

import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ListResultModel;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.model.TemplateListModel;
import com.obdedex.com.api.model.UserModel;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.api.service.UploadParam;
import com.obdedex.com.api.service.UploadService;
import com.obdedex.com.book.BookManager;
import com.obdedex.com.util.NetworkUtils;
import com.obdedex.com.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模板迁移；
 *
 * 流程：
 *
 * 1、创建项目；
 * 2、复制资源：json、图片；
 * 3、更新版本：version
 *
 */
public class ProjectCopyMission extends AsyncTask<Void, Integer, Integer> {
    private static final String TAG = "ProjectCopyMission";

    /**
     * Server error code for which copyAll puts the source project in limitedProjects; the project
     * also goes into failedProjects, because no copy was returned.
     */
    public static final int ERROR_LIMIT_REACHED = 1107;
    /**
     * Server error code on which copyProject removes template_id and tries the create request once
     * more.
     */
    public static final int ERROR_TEMPLATE_MISSING = 1110;

    /**
     * When set, fetchPage sends uid and token headers; otherwise the account is named by
     * sourceType, sourceId and unionId as query parameters.
     */
    private UserModel user;
    /**
     * Also used in the progress file name and in the "<type>_unionid" parameter name.
     */
    private String sourceType;
    private String sourceId;
    private String unionId;

    private CopyCallback callback;

    /**
     * Starts at the number of distinct events already in success_list, then grows by one for each
     * copy that succeeds in this run.
     */
    private int copiedCount;

    /**
     * Holds projects refused with ERROR_LIMIT_REACHED; copyAll compares its size with
     * failedProjects to decide "done".
     */
    private List<ProjectModel> limitedProjects = new ArrayList<>();
    private Set<ProjectModel> failedProjects = new HashSet<>();

    // 迁移信息
    private JSONObject progress;
    /**
     * Last total the server reported; stays 0 until a non-empty page arrives.
     */
    private int total;

    /**
     * Lists projects with this user's credentials; bookId is taken from the default book at
     * construction.
     */
    public ProjectCopyMission(UserModel user) {
        this.user = user;
        this.bookId = BookManager.getDefaultBook().getBookId();
    }

    /**
     * Names the source account by type, id and an optional union id; bookId is taken from the
     * default book here as well.
     */
    public ProjectCopyMission(String weixin, String weixin1, String unionid) {
        this.sourceType = weixin;
        this.sourceId = weixin1;
        this.unionId = unionid;
        this.bookId = BookManager.getDefaultBook().getBookId();
    }

    /**
     * Only notifies the callback if one is set; the copy loop itself stops only when the task
     * reports isCancelled().
     */
    public void cancelCopy() {
        if (callback != null) {
            callback.onCancel();
        }
    }

    public int getTotal() {
        return total;
    }

    public int getCopiedCount() {
        return copiedCount;
    }

    public List<ProjectModel> getLimitedProjects() {
        return limitedProjects;
    }

    public Set<ProjectModel> getFailedProjects() {
        return failedProjects;
    }

    /**
     * Assigned to every source project before copying, so copyProject sends it as book_id and the
     * copies land in this book.
     */
    private int bookId;

    /**
     * 获取列表；
     */
    private ListResultModel.PageDataModel<ProjectModel> fetchPage(int page) {
        // Requests pages of 40 items; copyAll passes page numbers starting at 0.
        HashMap<String, Object> headers = new HashMap<>();
        HashMap<String, Object> params = new HashMap<>();
        params.put("page_number", page);
        params.put("per_page", 40);
        if (user != null) {
            headers.put("uid", user.getId());
            headers.put("token", user.getToken());
        } else {
            params.put("type", sourceType);
            params.put("id", sourceId);
            if (unionId != null) {
                // For a sourceType of "x" the key would be "x_unionid".
                params.put(sourceType + "_unionid", unionId);
            }
        }
        return requestPage(page, headers, params);
    }

    @Nullable
    private static ListResultModel.PageDataModel<ProjectModel> requestPage(int page, HashMap<String, Object> headers, HashMap<String, Object> params) {
        HttpService.HttpResponse response;
        try {
            String url = ApiUrls.getApiUrl("events");
            response = ApiManager.getRequest(null).executeSync("get", url,
                    params, headers);
        } catch (Exception e) {
            Logger.info(TAG, "getList:" + page, e);
            return null;
        }
        ListResultModel responceModel = response.getObject2(TemplateListModel.class, null);
        if (responceModel == null || responceModel.getData() == null) {
            return null;
        }

        return (ListResultModel.PageDataModel<ProjectModel>) responceModel.getData();
    }

    /**
     * 复制所有模板；
     *
     */
    private int copyAll() {
        // The union id, when present, replaces the source id in the progress file name, so both
        // ids share one record.
        final String type = sourceType;
        final String id = unionId != null ? unionId : sourceId;
        final String progressUrl = String.format(Locale.ENGLISH, "%suser/%d/opus_move_info/%s_%s.json",
                ApiUrls.getResUrl(), ApiManager.getUserSession().getUserId(), type, id);
        try {
            // If the record is missing or not valid JSON, an empty object is used, which means a
            // fresh start with nothing marked as copied.
            String content = NetworkUtils.fetchString(progressUrl, 30);
            progress = new JSONObject(content);
        } catch (Exception e) {
            e.printStackTrace();
            progress = new JSONObject();
        }
        // 是否已经完成
        boolean done = progress.optBoolean("done");
        int totalCount = progress.optInt("total_count");
        JSONArray successList = progress.optJSONArray("success_list");
        if (successList == null) {
            successList = new JSONArray();
            try {
                progress.put("success_list", successList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs success_list through a set to drop duplicate event ids, then writes it back. The
        // order of the entries is not kept.
        Set<String> alreadyCopied = new HashSet<>();
        for (int i = 0; i < successList.length(); i++) {
            String eventId = successList.optString(i);
            alreadyCopied.add(eventId);
        }
        successList = new JSONArray(alreadyCopied);
        try {
            progress.put("success_list", successList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        copiedCount = alreadyCopied.size();
        int page = 0;
        int copyCount = 0;
        boolean reachedEnd = false;
        // Stops on cancellation, on a failed request or at the first empty page. Each full page
        // increments page.
        while (true) {
            if (isCancelled()) {
                break;
            }
            ListResultModel.PageDataModel<ProjectModel> projects = fetchPage(page);
            // A request failure or an empty page ends the loop. Only an empty page counts as
            // reaching the last page.
            if (projects == null || projects.getDataList() == null || projects.getDataList().size() == 0) {
                reachedEnd = projects != null;
                break;
            }
            // Each change of the server total is stored as total_count in the progress record,
            // which is uploaded later.
            if(total != projects.getTotal()) {
                Logger.info(TAG, "total=" + total);
                total = projects.getTotal();
                try {
                    progress.putOpt("total_count", total);
                } catch (JSONException e) {
                    // ignore
                }
            }
            // 已经完成且复制数量大于等于服务器数量
            if (done && totalCount >= total) {
                return totalCount;
            }
            List<ProjectModel> data = projects.getDataList();
            for (int i = 0; i < data.size() && !isCancelled(); i++) {
                ProjectModel src = data.get(i);
                Logger.info(TAG, "copy item start---------------------------");
                // 跳过已复制的
                if (alreadyCopied.contains(src.getEventId())) {
                    Logger.info(TAG, "already copied:" + src.getEventId());
                } else {
                    ProjectModel dist = null;
                    try {
                        // bookId is the default book, read by both constructors.
                        src.setBookId(bookId);
                        dist = copyProject(src, false);
                    } catch (CopyException e) {
                        // Any other CopyException, or any other exception, just leaves dist null,
                        // so the project is marked failed below.
                        if (e.errorCode == ERROR_LIMIT_REACHED) {
                            limitedProjects.add(src);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (dist != null) {
                        // 复制成功
                        Logger.info(TAG, "copy item success----------------------");
                        successList.put(src.getEventId());
                        copiedCount++;
                        // The record is uploaded after each success, so an interrupted run still
                        // keeps every success so far in success_list.
                        saveProgress(progressUrl, progress.toString());
                    } else {
                        Logger.info(TAG, "copy item failed-----------------------");
                        // 复制失败；
                        markFailed(src);
                    }
                }
                // Counts every item visited, skipped ones included, so the published progress can
                // exceed the number of new copies.
                copyCount++;
                publishProgress(copyCount);
            }
            page++;
        }
        // 除数量受限外无其他失败时，标记为完成
        try {
            // Every limited project is also in failedProjects, so equal sizes mean no other kind
            // of failure. Example: 3 failed and 3 limited with the last page reached gives
            // done=true; 4 failed and 3 limited gives false.
            progress.put("done", reachedEnd && failedProjects.size() == limitedProjects.size());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        saveProgress(progressUrl, progress.toString());
        return copiedCount;
    }

    private void saveProgress(String progressUrl, String progressContent) {
        // Uploaded to the same URL that copyAll reads, so the next run picks up this state.
        UploadParam param2 = new UploadParam(progressUrl, progressContent.getBytes());
        param2.needsUpload = true;
        param2.mimeType = "text/json";
        UploadService.getInstance().uploadParam(param2, null);
    }

    private void markFailed(ProjectModel src) {
        failedProjects.add(src);
    }


    /**
     * When copy is true, the text_copy_edition string is appended to the title. CopyException and
     * request or JSON errors propagate to the caller; a failed resource step rolls back and
     * returns null.
     */
    public static ProjectModel copyProject(ProjectModel src, boolean copy) throws Exception {
        Logger.info(TAG, "copy:src=" + src);
        Map<String, Object> params = new HashMap<>();
        params.put("pages", src.getPageCount());
        params.put("page_width", src.getPageWidth());
        params.put("page_height", src.getPageHeight());
        String title = src.getTitle();
        if (copy) {
            title += AppState.getInstance().getAppContext().getString(R.string.text_copy_edition);
        }
        params.put("title", title);
        // book_id takes precedence; share_book_id is sent only when there is no positive book id,
        // and neither is sent if both are 0 or less.
        if (src.getBookId() > 0) {
            params.put("book_id", src.getBookId());
        } else if (src.getShareBookId() > 0){
            params.put("share_book_id", src.getShareBookId());
        }
        // copied_id tells the server which event the new project comes from.
        params.put("copied_id", src.getEventId());
        if (!TextUtils.isEmpty(src.getTemplateId())) {
            params.put("template_id", src.getTemplateId());
        }
        params.put("mark_time", src.getMarkTime());
        ProjectModel dist = null;
        try {
            dist = createProject(params);
        } catch (CopyException e) {
            // The retry happens once; if the second create throws, the exception propagates.
            if (e.errorCode == ERROR_TEMPLATE_MISSING) {
                // 清除模板ID
                params.remove("template_id");
                // 重新尝试创建
                dist = createProject(params);
            } else {
                throw e;
            }
        }
        // rollbackProject does nothing for a null dist, so nothing is deleted here.
        if (dist == null) {
            rollbackProject(src, dist);
            return null;
        }
        UploadService uploadService = UploadService.getInstance();
        // Clearing the URLs before rebuildImageUrls makes dist get addresses of its own, which
        // become the copy targets below.
        dist.setVersion(2);
        dist.setJsonUrl(null);
        dist.setImageUrl(null);
        dist.setImageUrls(null);
        // 重建资源地址
        dist.rebuildImageUrls();
        // 1、复制json文件
        boolean copyJsonOK;
        String jsonUrl = dist.getJsonUrl();
        String jsonUrlSrc = src.getJsonUrl();
        // A source object that does not exist counts as copied, so projects without saved content
        // still succeed.
        if (uploadService.doesObjectExist(jsonUrlSrc)){
            copyJsonOK = uploadService.copyObject(jsonUrlSrc, jsonUrl);
        } else {
            copyJsonOK = true;
        }
        Logger.warn(TAG, "copy json: " + copyJsonOK);

        if (!copyJsonOK) {
            Logger.warn(TAG, "copy json failed, copy failed ");
            rollbackProject(src, dist);
            return null;
        }

        // Split images are paired by index, which needs dist to have at least as many image URLs
        // as src.
        if (src.getPageCount() > 0) {
            // 多页项目，复制拆分图片
            String[] srcUrls = src.getImageUrls();
            String[] distUrls = dist.getImageUrls();
            if (srcUrls != null) {
                for (int i = 0; i < srcUrls.length; i++) {
                    boolean copyImageOK;
                    String urlDist = distUrls[i];
                    String urlSrc = srcUrls[i];
                    if (uploadService.doesObjectExist(urlSrc)) {
                        copyImageOK = uploadService.copyObject(urlSrc, urlDist);
                    } else {
                        copyImageOK = true;
                    }
                    Logger.info(TAG, "copy split images:" + copyImageOK +":" + urlSrc + " => " + urlDist);
                    if (!copyImageOK) {
                        Logger.warn(TAG, "copy split image failed, copy failed ");
                        rollbackProject(src, dist);
                        return null;
                    }
                }
            }
        } else {
            // 长页，复制封面数据；
            {
                boolean copyCoverOK;
                String urlSrc = src.getImageUrl();
                String urlDist = dist.getImageUrl();
                if (uploadService.doesObjectExist(urlSrc)) {
                    copyCoverOK = uploadService.copyObject(urlSrc, urlDist);
                } else {
                    copyCoverOK = true;
                }
                Logger.warn(TAG, "copy long page image: " + copyCoverOK);
                if (!copyCoverOK) {
                    Logger.warn(TAG, "copy long page image failed, copy failed ");
                    rollbackProject(src, dist);
                    return null;
                }
            }

            // 复制长页拆分图，失败时忽略
            try {
                List<String> srcImageUrls = ProjectService.getPageImageNames(src);
                List<String> distImageUrls = ProjectService.getPageImageNames(dist);
                for (int i = 0; i < srcImageUrls.size(); i++) {
                    uploadService.copyObject(srcImageUrls.get(i), distImageUrls.get(i));
                }
            } catch (Throwable e) {
                Logger.error(TAG, "upload long page split images", e);
            }
        }
        // 更新版本号
        boolean updateOK = updateVersion(dist);
        if (!updateOK) {
            Logger.warn(TAG, "updateVersion failed, copy failed");
            rollbackProject(src, dist);
            return null;
        }
        // 设置及保存
        dist.setResourceUploaded(true);
        dist.setSaved(true);
        ApiManager.getLocalService().saveProject(dist, false);
        Logger.info(TAG, "copy success:dist=" + dist);
        return dist;
    }

    /**
     * Deletes the server project first, then the local copy. The delete response is not checked,
     * so the local copy is removed whatever the server answered.
     */
    public static void rollbackProject(ProjectModel src, ProjectModel dist) {
        // 回滚操作
        // 删除垃圾数据（当前创建的项目)
        if (dist != null) {
            // 删除服务器项目
            ApiManager.getRequest(null).executeSync("delete", ApiUrls.getApiUrl("event/%s", dist.getEventId()), null, null);
            // 删除本地项目
            ApiManager.getLocalService().deleteLocal(dist);
        }
    }

    /**
     * 创建一个项目；
     */
    protected static ProjectModel createProject(Map<String, Object> params) throws Exception {
        // A non-zero "error" field in the response becomes a CopyException carrying the server
        // message and code. A body that is not JSON throws JSONException to the caller.
        HttpService.HttpResponse response = ApiManager.getRequest(null).executeSync("post", ApiUrls.getApiUrl("event"),
                params, null);
        final String text = response.getText();
        JSONObject object = new JSONObject(text);
        int error = object.optInt("error");
        if (error != 0) {
            throw new CopyException(object.optString("message"), error);
        }
        ProjectService.ProjectResultModel model = response.getObject2(ProjectService.ProjectResultModel.class, null);
        if (model == null) {
            return null;
        }
        return model.getData();
    }


    /**
     * 更新模板版本号；
     */
    protected static boolean updateVersion(ProjectModel model) {
        Logger.info(TAG, "updateVersion: model=" + model.getEventId());
        Map<String, Object> params = new HashMap<>();
        params.put("version", model.getVersion());
        String url = ApiUrls.getApiUrl("event/" + model.getEventId());
        HttpService.HttpResponse response = ApiManager.getDefaultRequest().executeSync(
                "put", url, params, null);
        if (response.error != null) {
            return false;
        }
        ProjectService.ProjectResultModel responceModel = response.getObject2(ProjectService.ProjectResultModel.class, null);
        if (responceModel == null || responceModel.getError() > 0) {
            return false;
        }
        return true;
    }


    @Override
    protected Integer doInBackground(Void... params) {
        return copyInBackground(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        onCopyDone(result);
    }

    /**
     * If copyAll throws, the result is the number of copies made so far instead of an error.
     */
    protected Integer copyInBackground(Void... params) {
        try {
            return copyAll();
        } catch (Exception e){
            e.printStackTrace();
            return getCopiedCount();
        }
    }

    /**
     * Books are always refreshed. Local data is marked dirty when the result is positive, which
     * includes the early return of the stored total_count.
     */
    protected void onCopyDone(Integer result) {
        BookManager.postBooksRefresh();
        if (result > 0) {
            // 有发生复制
            ApiManager.getLocalService().markDirty();
        }
    }

    /**
     * Returns false when the progress record says done. Otherwise it returns true only if the
     * first page of the source account's list is non-empty. This request sends no auth headers and
     * passes the plain id, with the union id as an extra parameter.
     */
    public static boolean isAlreadyMoved(String type, String id, String unionId) {
        // 检测迁移记录
        final String id1 = unionId != null ? unionId : id;
        final String url = String.format(Locale.ENGLISH, "%suser/%d/opus_move_info/%s_%s.json",
                ApiUrls.getResUrl(), ApiManager.getUserSession().getUserId(), type, id1);
        JSONObject object;
        try {
            String content = NetworkUtils.fetchString(url, 30);
            object = new JSONObject(content);
        } catch (Exception e) {
            e.printStackTrace();
            object = new JSONObject();
        }
        // 已迁移完成
        if (object.optBoolean("done")) {
            return false;
        }
        // 检查列表中是否有作品
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("id", id);
        if (unionId != null) {
            params.put(type + "_unionid", unionId);
        }
        ListResultModel.PageDataModel<ProjectModel> model = requestPage(0, null, params);
        return model != null && model.getDataList() != null && model.getDataList().size() > 0;
    }


    /**
     * Callback methods that a listener implements; cancelCopy calls onCancel on it.
     */
    public interface CopyCallback {
        void onProgress(int progress);

        void onItemCopied(ProjectModel src, int position, int total);

        void onCancel();
    }


    /**
     * Unchecked exception that carries the server's error code; the methods in this class read
     * errorCode directly to choose between retrying, marking a project as limited or rethrowing.
     */
    static class CopyException extends RuntimeException {
        private int errorCode;

        public CopyException(String message, int error) {
            super(message);
            this.errorCode = error;
        }
    }

}
