/*
 * Copies the projects of another account into the current user's default book on an AsyncTask,
 * using a JSON progress record on the resource host so that an interrupted run can resume.
 * doInBackground runs performCopy. performCopy loads the record, pages through the source list
 * with getList, and calls copy for each event not yet in the record's success_list. copy creates a
 * new server event, copies its JSON and image files through UploadService, updates its version and
 * saves it locally, and calls onCopyFailed to remove the new event if a step fails. checkCopy
 * reads the same record and the first list page to decide whether a copy is needed.
 */
package com.obdedex.com.account.misson;

import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.model.ListResultModel;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.model.TemplateListModel;
import com.obdedex.com.api.model.UserModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.api.service.UploadParam;
import com.obdedex.com.api.service.UploadService;
import com.obdedex.com.book.BookManager;
import com.obdedex.com.util.WebUtil;
import com.obdedex.com.util.log.Lg;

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
 * 异步拷贝作品
 */
public class ProjectCopyTask extends AsyncTask<Void, Integer, Integer> {
    private static final String TAG = "ProjectCopyMission";

    /**
     * Server error numbers that create throws as CopyException codes. performCopy records 1107 in
     * mUnboughtTemplates, and copy retries creation without template_id on 1110.
     */
    public static final int ERROR_TEMPLATE_NOT_BUY = 1107;
    public static final int ERROR_TEMPLATE_NOT_EXISTS = 1110;

    /**
     * Set only by the first constructor. When it is non-null, getList sends this user's uid and
     * token as headers instead of the third-party type and id parameters.
     */
    private UserModel mCopyFromUser;
    /**
     * performCopy builds the record URL from these fields, so with the first constructor they are
     * null.
     */
    private String mThirdType;
    private String mThirdId;
    private String mUnionId;
    /**
     * The default book at construction time. performCopy assigns it to every source model before
     * copy, so create sends it as book_id.
     */
    private int mBookId;

    private ProjectCopyCallback mProjectCopyCallback;
    /**
     * The total reported by the most recent page. It changes only when a page reports a different
     * value, and it is then written back into the record's total_count.
     */
    private int mTotal;
    /**
     * Starts as the number of distinct ids already in success_list and grows by one for each new
     * copy, so it counts successes from earlier runs as well.
     */
    private int mSuccessCount;

    /**
     * Sources rejected with ERROR_TEMPLATE_NOT_BUY. Because copy returns nothing for them,
     * performCopy also adds them to mFailedList.
     */
    private List<ProjectModel> mUnboughtTemplates = new ArrayList<>();
    private Set<ProjectModel> mFailedList = new HashSet<>();
    /**
     * The progress record, with a done flag, total_count and success_list. performCopy mutates it
     * and markCopySuccess uploads it as JSON.
     */
    private JSONObject mCopyResult;

    public ProjectCopyTask(UserModel copyFromUser) {
        this.mCopyFromUser = copyFromUser;

        mBookId = BookManager.getDefaultBook().getBookId();
    }

    public ProjectCopyTask(String thirdType, String thirdId, String unionId) {
        this.mThirdType = thirdType;
        this.mThirdId = thirdId;
        this.mUnionId = unionId;

        mBookId = BookManager.getDefaultBook().getBookId();
    }

    /**
     * Only notifies the callback. The background work starts through the AsyncTask execute call.
     */
    public void startCopy() {
        if (mProjectCopyCallback != null) {
            mProjectCopyCallback.onCopyStart();
        }
    }

    public int getTotal() {
        return mTotal;
    }

    public int getSuccessCount() {
        return mSuccessCount;
    }

    public List<ProjectModel> getUnboughtTemplates() {
        return mUnboughtTemplates;
    }

    public Set<ProjectModel> getFailedList() {
        return mFailedList;
    }

    /**
     * Carries the server's "error" number in code, which performCopy and copy read directly to
     * choose a reaction.
     */
    static class CopyException extends RuntimeException {
        private int code;

        public CopyException(String message, int code) {
            super(message);
            this.code = code;
        }
    }

    public interface ProjectCopyCallback {
        void onCopyStart();

        void onCopyProgress(ProjectModel model, int index, int total);

        void onCopyComplete(int successCount);
    }

    /**
     * 获取作品列表
     *
     * @param page 页号，从0开始
     */
    private ListResultModel.PageDataModel<ProjectModel> getList(int page) {
        // Requests 40 source projects per page, with page numbers starting at 0.
        HashMap<String, Object> header = new HashMap<>();
        HashMap<String, Object> params = new HashMap<>();
        params.put("page_number", page);
        params.put("per_page", 40);
        if (mCopyFromUser != null) {
            header.put("uid", mCopyFromUser.getId());
            header.put("token", mCopyFromUser.getToken());
        } else {
            params.put("type", mThirdType);
            params.put("id", mThirdId);
            // The union id goes under a key built from the type. For example, type abc sends
            // abc_unionid.
            if (mUnionId != null) {
                params.put(mThirdType + "_unionid", mUnionId);
            }
        }

        return getList(page, header, params);
    }

    /**
     * Returns null when the request throws or the response has no parsable data. performCopy and
     * checkCopy treat null as an unreadable page.
     */
    @Nullable
    private static ListResultModel.PageDataModel<ProjectModel> getList(int page,
                                                                       HashMap<String, Object> header,
                                                                       HashMap<String, Object> params) {
        HttpClient.HttpResponse response;
        try {
            response = Api.getHttpClient(null).sendData("get", ApiUrl.buildUrl("events"), params, header);
        } catch (Exception e) {
            Lg.e(TAG, "getList:" + page, e);
            return null;
        }

        ListResultModel<ProjectModel> data = response.getObject(TemplateListModel.class, null);
        return data != null && data.getData() != null ? data
                .getData() : null;
    }

    private int performCopy() {
        String type = mThirdType;
        // The union id is preferred over the third id, exactly as in checkCopy, so both read the
        // same record file.
        String id = mUnionId != null ? mUnionId : mThirdId;
        // Gives a URL of the form <resHost>user/<uid>/opus_move_info/<type>_<id>.json.
        String copyInfoUrl = String.format(Locale.ENGLISH, "%suser/%d/opus_move_info/%s_%s.json", ApiUrl
                .getResHost(), Api.getUserService().getUid(), type, id);

        // A missing or unparsable record becomes an empty object. done is then false and the total
        // is 0, so copying starts from scratch.
        try {
            String json = WebUtil.getContent(copyInfoUrl, 30);
            mCopyResult = new JSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
            mCopyResult = new JSONObject();
        }

        boolean done = mCopyResult.optBoolean("done");
        int total = mCopyResult.optInt("total_count");

        // 把可能重复的条目删除
        JSONArray successList = mCopyResult.optJSONArray("success_list");
        if (successList == null) {
            successList = new JSONArray();
            try {
                mCopyResult.put("success_list", successList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Duplicates are removed through a set. For example, ["a","b","a"] becomes {a,b}, is
        // stored back as the record's success_list, and mSuccessCount becomes 2. The order of the
        // ids is not kept.
        Set<String> copiedEventIds = new HashSet<>();
        for (int i = 0; i < successList.length(); i++) {
            copiedEventIds.add(successList.optString(i));
        }
        successList = new JSONArray(copiedEventIds);
        try {
            mCopyResult.put("success_list", successList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mSuccessCount = copiedEventIds.size();

        // p is the next page to fetch. c counts every item visited, including skipped ones.
        // finished becomes true only when the loop ends on an unreadable or empty page, never on
        // cancellation.
        int p = 0;
        int c = 0;
        boolean finished = false;
        for (; !isCancelled() && !isCancelled(); ) {
            ListResultModel.PageDataModel<ProjectModel> list = getList(p++);
            if (list != null && list.getDataList() != null && list.getDataList().size() != 0) {
                List<ProjectModel> dataList;
                ProjectModel model;
                // Runs once per page, so a total that changes on the server during the run is
                // tracked.
                if (mTotal != list.getTotal()) {
                    Lg.i(TAG, "total=" + mTotal);
                    mTotal = list.getTotal();
                    try {
                        mCopyResult.putOpt("total_count", mTotal);
                    } catch (JSONException e) {
                    }
                }

                // The record was already marked done and covers at least the current total. The
                // method then returns the stored total without writing the record. For example,
                // done with total_count 12 and a server total of 12 returns 12, while a server
                // total of 15 continues and skips the 12 recorded ids.
                if (done && total >= mTotal) {
                    return total;
                }

                dataList = list.getDataList();
                for (int i = 0; i < dataList.size()
                        && !isCancelled(); i++) {
                    model = dataList.get(i);
                    Lg.i(TAG, "copy item start---------------------------");
                    // Already-copied items are still counted in c and reported as progress.
                    if (copiedEventIds.contains(model.getEventId())) {
                        Lg.i(TAG, "already copied:" + model.getEventId());
                    } else {
                        ProjectModel out = null;

                        try {
                            model.setBookId(mBookId);
                            // CopyException codes other than 1107, and every other exception,
                            // leave out null, so the item is marked failed.
                            out = copy(model, false);
                        } catch (CopyException e) {
                            if (e.code == ERROR_TEMPLATE_NOT_BUY) {
                                mUnboughtTemplates.add(model);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (out != null) {
                            Lg.i(TAG, "copy item success----------------------");
                            // successList is the same array stored in mCopyResult, so the upload
                            // below includes this id.
                            successList.put(model.getEventId());
                            ++mSuccessCount;
                            // The record is uploaded after every success, so a run that stops
                            // mid-way resumes after this item.
                            markCopySuccess(copyInfoUrl, mCopyResult.toString());
                        } else {
                            Lg.i(TAG, "copy item failed-----------------------");
                            markCopyFailed(model);
                        }
                    }

                    c++;
                    // The progress value is the running count of visited items, not the count of
                    // successes.
                    this.publishProgress(c);
                }
            } else {
                // An empty or listless page (list non-null) counts as the end. A failed fetch
                // counts as the end only if c has already reached mTotal.
                finished = list != null || (mTotal > 0 && c >= mTotal);
                break;
            }
        }

        try {
            // "done" becomes true only when the list was read to its end without cancellation and
            // the failed set and the unbought list have equal size.
            // A run whose only failures are unbought templates is therefore not retried.
            mCopyResult.put("done", finished && mFailedList.size() == mUnboughtTemplates.size());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This final upload also happens after cancellation, with done left false.
        markCopySuccess(copyInfoUrl, mCopyResult.toString());

        // The return value includes successes from earlier runs.
        return mSuccessCount;
    }

    private void markCopySuccess(String url, String result) {
        // The record is written to the same URL it was read from, as text/json. This method also
        // performs the final write at the end of performCopy.
        UploadParam params = new UploadParam(url, result.getBytes());
        // The record is overwritten on every upload (uploadData replaces), and no completion
        // callback is passed.
        params.mimeType = "text/json";

        UploadService.getInstance().uploadData(params, null);
    }

    private void markCopyFailed(ProjectModel model) {
        mFailedList.add(model);
    }

    /**
     * 复制作品
     *
     * @param srcModel
     * @param copyMine 是否复制自己的作品，是则标题加上副本后缀
     */
    public static ProjectModel copy(ProjectModel srcModel, boolean copyMine) throws Exception {
        // The steps are: create the event, copy the JSON, copy the images, and update the version.
        // Each failure after creation deletes the new event and returns null.
        Lg.i(TAG, "copy:src=" + srcModel);

        // The new event takes the source's page geometry, title, book and mark time, and links to
        // the source through copied_id.
        Map<String, Object> params = new HashMap<>();
        params.put("pages", srcModel.getPageCount());
        params.put("page_width", srcModel.getPageWidth());
        params.put("page_height", srcModel.getPageHeight());

        String title = srcModel.getTitle();
        if (copyMine) {
            // A localized suffix is appended only when copying the user's own project.
            title += AppState.getContext().getString(R.string.text_copy_edition);
        }

        params.put("title", title);
        params.put("book_id", srcModel.getBookId());
        params.put("copied_id", srcModel.getEventId());
        if (!TextUtils.isEmpty(srcModel.getTemplateId())) {
            params.put("template_id", srcModel.getTemplateId());
        }
        params.put("mark_time", srcModel.getMarkTime());
        ProjectModel dist = null;

        try {
            dist = create(params);
        } catch (CopyException e) {
            if (e.code == ERROR_TEMPLATE_NOT_EXISTS) {
                params.remove("template_id");
                dist = create(params);
            } else {
                throw e;
            }
        }
        // create returns null when the response parses but has no data.
        if (dist == null) {
            onCopyFailed(srcModel, dist);
            return null;
        }

        UploadService uploadService = UploadService.getInstance();
        boolean success;
        // The version is set to 2 and the URLs are cleared before rebuildImageUrls. The rebuilt
        // URLs of the new event are then read as copy targets.
        dist.setVersion(2);
        dist.setJsonUrl(null);
        dist.setImageUrl(null);
        dist.setImageUrls(null);
        dist.rebuildImageUrls();

        // A missing source file counts as success, and only a failed copy of an existing file
        // aborts. The image copies below follow the same rule.
        String distJsonUrl = dist.getJsonUrl();
        String srcJsonUrl = srcModel.getJsonUrl();
        // 支持Json文件不存在
        success = !uploadService.fileExists(srcJsonUrl) || uploadService.copy(srcJsonUrl, distJsonUrl);
        Lg.w(TAG, "copy json: " + success);
        if (!success) {
            Lg.w(TAG, "copy json failed, copy failed ");
            onCopyFailed(srcModel, dist);
            return null;
        }

        // 分页作品，逐页复制图片
        if (srcModel.getPageCount() > 0) {
            String[] srcImageUrls = srcModel.getImageUrls();
            String[] distImageUrls = dist.getImageUrls();
            if (srcImageUrls != null) {
                for (int i = 0; i < srcImageUrls.length; i++) {
                    //noinspection ConstantConditions
                    String distImageUrl = distImageUrls[i];
                    //noinspection ConstantConditions
                    String srcImageUrl = srcImageUrls[i];
                    success = !uploadService.fileExists(srcImageUrl) || uploadService.copy(srcImageUrl,
                            distImageUrl);
                    Lg.i(TAG, "copy split images:" + success + ":" + srcImageUrl + " => " +
                            distImageUrl);
                    if (!success) {
                        Lg.w(TAG, "copy split image failed, copy failed ");
                        onCopyFailed(srcModel, dist);
                        return null;
                    }
                }
            }
        } else {
            // 长页只有一个图片
            success = !uploadService.fileExists(srcModel.getImageUrl()) || uploadService.copy(srcModel.getImageUrl(),
                    dist.getImageUrl());
            Lg.w(TAG, "copy long page image: " + success);
            if (!success) {
                Lg.w(TAG, "copy long page image failed, copy failed ");
                onCopyFailed(srcModel, dist);
                return null;
            }

            // 复制每一页图片
            try {
                // Per-page images of a long page are copied best effort. copy results are ignored
                // and any Throwable is only logged, so these copies never fail the whole copy.
                List<String> srcImages = ProjectService.getPageImageNames(srcModel);
                List<String> distImages = ProjectService.getPageImageNames(dist);
                for (int i = 0; i < srcImages.size(); i++) {
                    uploadService.copy(srcImages.get(i), distImages.get(i));
                }
            } catch (Throwable throwable) {
                Lg.w(TAG, "upload long page split images", throwable);
            }
        }

        // 更新版本号
        success = updateVersion(dist);
        if (!success) {
            Lg.w(TAG, "updateVersion failed, copy failed");
            onCopyFailed(srcModel, dist);
            return null;
        }
        // The model is flagged as uploaded and saved before the local save.
        dist.setResourceUploaded(true);
        dist.setSaved(true);
        Api.getProjectService().saveProject(dist, false);

        Lg.i(TAG, "copy success:dist=" + dist);
        return dist;
    }

    /**
     * Deletes the new event on the server and locally. With a null dst nothing happens.
     */
    public static void onCopyFailed(ProjectModel src, ProjectModel dst) {
        if (dst != null) {
            Api.getHttpClient(null).sendData("delete", ApiUrl.buildUrl("event/%s", dst.getEventId()), null, null);
            Api.getProjectService().deleteLocal(dst);
        }
    }

    /**
     * POSTs the parameters to create an event. A non-zero "error" becomes a CopyException carrying
     * the server message and code.
     */
    protected static ProjectModel create(Map<String, Object> params) throws Exception {
        HttpClient.HttpResponse response = Api.getHttpClient(null).sendData("post", ApiUrl.buildUrl("event"),
                params, null);
        String content = response.getString();

        JSONObject jsonObject = new JSONObject(content);
        // optInt yields 0 when the field is absent, so a reply without "error" is treated as
        // success.
        int errno = jsonObject.optInt("error");

        if (errno != 0) {
            throw new CopyException(jsonObject.optString("message"), errno);
        }

        ProjectService.ProjectResultModel resultModel = response.getObject(ProjectService.ProjectResultModel.class,
                null);
        // May return null even without an error, which copy treats as a failure.
        return resultModel != null ? resultModel.getData() : null;
    }

    /**
     * PUTs the model's version to its event. Success requires no transport error and a parsed
     * result whose error is 0 or less.
     */
    protected static boolean updateVersion(ProjectModel model) {
        Lg.i(TAG, "updateVersion: model=" + model.getEventId());
        boolean success = false;
        Map<String, Object> params = new HashMap<>();
        params.put("version", model.getVersion());

        String requestUrl = ApiUrl.buildUrl("event/" + model.getEventId());

        HttpClient.HttpResponse response = Api.getHttpClient().sendData("put", requestUrl, params, null);
        if (response.error == null) {
            ProjectService.ProjectResultModel resultModel = response.getObject(ProjectService.ProjectResultModel.class,
                    null);
            if (resultModel != null && resultModel.getError() <= 0) {
                success = true;
            }
        }

        return success;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        try {
            return performCopy();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return getSuccessCount();
    }

    @Override
    protected void onPostExecute(Integer result) {
        // The books always refresh. The project list is marked dirty only when the result is
        // positive, which may be the stored total from performCopy's early return.
        BookManager.postBooksRefresh();
        if (result > 0) {
            Api.getProjectService().markDirty();
        }
    }

    /**
     * 检查是否有作品要拷贝
     */
    public static boolean checkCopy(String thirdType, String thirdId, String unionId) {
        // Builds the same record URL as performCopy.
        String type = thirdType;
        String id = unionId != null ? unionId : thirdId;
        String copyInfoUrl = String.format(Locale.ENGLISH, "%suser/%d/opus_move_info/%s_%s.json", ApiUrl
                .getResHost(), Api.getUserService().getUid(), type, id);

        JSONObject copyResult;
        try {
            String json = WebUtil.getContent(copyInfoUrl, 30);
            copyResult = new JSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
            copyResult = new JSONObject();
        }

        boolean done = copyResult.optBoolean("done");
        // A finished record means nothing is left to copy, and the list is not fetched.
        if (done) {
            return false;
        } else {
            HashMap<String, Object> params = new HashMap<>();
            params.put("type", thirdType);
            params.put("id", thirdId);
            if (unionId != null) {
                params.put(thirdType + "_unionid", unionId);
            }
            // Only the first page is fetched with third-party parameters and no headers. Any item
            // on it is enough to report that a copy is needed.
            ListResultModel.PageDataModel<ProjectModel> list = getList(0, null, params);
            return list != null && list.getDataList() != null && list.getDataList().size() > 0;
        }
    }
}
