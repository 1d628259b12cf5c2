/*
 * Builds the ordered list of print-preview pages for a book off the main thread and reports
 * progress while pages are made. Projects are collected, either locally or page by page from the
 * server for shared books, with the user's own events swapped for local copies. They are then
 * reversed and summed into an expected page total, and each project becomes image-URL pages,
 * either by slicing one tall image at a fixed ratio or by reusing its per-page URLs. cancelled,
 * pageTotal and loadedPages are shared state reset by loadPages, and pageTotal must be set before
 * addPage divides by it.
 */
package com.obdedex.com.print.preview.model;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.model.TemplateListModel;
import com.obdedex.com.book.BookManager;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.print.preview.page.PrintBookUtil;
import com.obdedex.com.util.LogHelper;

import rx.Observable;
import rx.Subscriber;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 根据Event的算法，构建page数据
 */
public class EventPageLoader {
    private static final String TAG = "EventPageLoader";
    private static final int SIZE_5_MB = 5242880;


    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
     * that constructs this loader; that thread needs a Looper, and posted progress is delivered
     * there.
     */
    private Handler progressHandler = new ProgressHandler(this);

    private ProgressListener listener;
    /**
     * Checked before each project and each page; once true, the building loops stop and return
     * null.
     */
    private boolean cancelled;
    /**
     * Expected page count for the whole book, summed from stored or estimated counts in
     * reverseAndCountPages; used as the progress denominator.
     */
    private int pageTotal;
    private int loadedPages;


    /**
     * The counters are reset when this method is called, not when the returned Observable is
     * subscribed; the work itself runs on the subscribing thread.
     */
    public Observable<List<PageData>> loadPages(final Book book) {

        this.cancelled = false;
        this.pageTotal = 0;
        this.loadedPages = 0;

        return Observable.unsafeCreate(new Observable.OnSubscribe<List<PageData>>() {
            @Override
            public void call(Subscriber<? super List<PageData>> subscriber) {
                // Emits a single list and then completes; on any exception only onError is sent,
                // and the return skips onCompleted.
                try {
                    List<PageData> pages = loadPageList(book);
                    try {
                        // JSON logging has its own catch so that a serialization failure is only
                        // logged and does not fail the load.
                        LogHelper.Logger.debug(TAG, "loadPages:"+GsonProvider.getGson().toJson(pages));
                    } catch (Throwable e) {
                        LogHelper.Logger.error(TAG, "loadPages:log json error", e);
                    }
                    // Flushed once, after every page URL check for this load has gone through the
                    // cache and before the pages are emitted.
                    ProjectPageCache.getInstance().flush();
                    subscriber.onNext(pages);
                } catch (Exception e) {
                    subscriber.onError(e);
                    return;
                }
                subscriber.onCompleted();
            }
        });
    }

    public static interface ProgressListener{
        void onProgress(float progress);
    }

    /**
     * 在后台线程调用该方法
     * @param book
     * @return
     */
    public List<PageData> loadPageList(Book book){
        // This first update reaches the listener through the Handler's thread, while later updates
        // from addPage call the listener directly on this thread.
        postProgress(0);
        // Must run before makePageDataList, because it sets pageTotal, which addPage divides by.
        List<ProjectModel> projects = reverseAndCountPages(collectProjects(book));
        List<PageData> pages = makePageDataList(projects);
        if (pages == null) return null;
        return pages;
    }

    @Nullable
    public List<PageData> makePageDataList(List<ProjectModel> projects) {
        List<PageData> pages = new ArrayList<>();
        // A project whose page list comes back empty is skipped with a warning and does not fail
        // the whole book.
        for(int i = 0, M = projects.size(); i< M; i++){
            if(cancelled){
                return null;
            }
            ProjectModel model = projects.get(i);
            List<PageData> list = makePageData(model);
            if(list.size() > 0){
                pages.addAll(list);
            }else{
                LogHelper.Logger.warn(TAG, "loadPages:error make page data,eventId="+model.getEventId());
            }
        }
        return pages;
    }

    /**
     * call from {@link #loadPageList(Book)}
     * @param projects
     */
    private List<ProjectModel> reverseAndCountPages(List<ProjectModel> projects) {
        // Inserting each model at index 0 reverses the order: projects A, B, C come out as C, B,
        // A.
        List<ProjectModel> orderedProjects = new ArrayList<>();
        int pages = 0;
        // A stored page count is used when positive; otherwise the same estimate that makePageData
        // uses for slicing is added.
        for(ProjectModel model: projects){
            if(model.getPageCount() > 0){
                pages += model.getPageCount();
            }else{
                pages += PrintBookUtil.estimatePageCount(model);
            }

            // 颠倒顺序
            orderedProjects.add(0, model);
        }
        this.pageTotal = pages;
        return orderedProjects;
    }

    /**
     * 根据event组装page
     * @param model
     * @return 组装好的页列表，取消时返回null
     */
    public List<PageData> makePageData(ProjectModel model) {
        ArrayList<PageData> pages = new ArrayList<>();
        LogHelper.Logger.debug(TAG, "makePageData:model="+model);

        // 没有分页信息时，按整张图片的高度切分
        if(model.getPageCount() == 0){
            String imageUrl = model.getImageUrl();
            // The cache result is used here only to log a missing image; slicing goes on either
            // way.
            if(ProjectPageCache.getInstance().loadPageSize(model) == 404){
                LogHelper.Logger.info(TAG, "makePageData:图片不存在："+model.getEventId());
            }

            // Page height is the width times about 1.7787; for a width of 750 this is about 1334
            // px.
            float height = 1.7786666F * model.getPageWidth(); // 按宽高比算出每页高度
            int pageCount = PrintBookUtil.estimatePageCount(model);

            // Height left after the full pages: for pageHeight 3000 and a page height of about
            // 1334, 3000 % 1334 gives 332.
            int lastHeight = (int) (model.getPageHeight() % height);
            Log.i(TAG, "makePageData：pageHeight=" + model.getPageHeight() + ", lastHeight="+lastHeight+", height="+height);
            for (int i = 0; i < pageCount; i++) {
                if(cancelled){
                    return null;
                }
                EventPageData data = new EventPageData();
                data.eventId = model.getEventId();
                data.type = PageData.TYPE_CONTENT;

                // Pre-split image name: resource path, event id, _v and version, a dash and the
                // zero-based page index, then .jpg.
                String ossPath = String.format(Locale.ENGLISH, "%s%s_v%d-%d.jpg", model.getResPath(), model.getEventId(), model.getVersion(), i);
                data.setImagePath(ossPath);
                try{
                    // A 2xx code uses the pre-split image with status 1; 404 sets status -1; any
                    // other code or an IOException leaves status 0 and url unset, so the crop
                    // fallback below applies.
                    int code = ProjectPageCache.getInstance().checkUrl(ossPath);
                    if(code >= 200 && code < 300){
                        data.url = ossPath;
                        data.setStatus(1);
                    }else if(code == 404){
                        data.setStatus(-1);
                    }
                }catch (IOException e){
                    e.printStackTrace();
                }

                if(!TextUtils.isEmpty(data.url)){
                    // ignore
                }else {
                    // Fallback crops the tall image at the page offset: with a height of 1334,
                    // page 1 becomes crop y_1334, h_1334.
                    data.url = imageUrl + "?x-oss-process=image/crop,y_" + Math.round(i * height) + ",h_" + Math.round(height);
                }
                // 特殊处理最后一页
                if(i == pageCount -1  && lastHeight > 0){
                    // With lastHeight 332 and height 1334, the gap of 1002 exceeds 333.5, so the
                    // short page is padded to full height; a last page within a quarter page of
                    // full height keeps its plain crop.
                    if(Math.abs(lastHeight - height) > (height / 4)){
                        // 如果最后一页不到 3/4
                        data.url = buildLastPageUrl(data.url, model.getPageWidth(), lastHeight, (int)height);
                    }
                }

                // Ensures a processing query exists, so the resize step below can be appended with
                // a slash; a pre-split URL gets it here.
                if (!data.url.contains("x-oss-process")) {
                    data.url = data.url + "?x-oss-process=image";
                }

                data.url = data.url + "/resize,w_1280,limit_0/format,jpg";

                addPage(pages, data);
            }
        }else{
            // With a stored page count, there is one page per URL in the model's rebuilt URL
            // array; a null array gives an empty list.
            model.rebuildImageUrls();

            String[] imageUrls = model.getImageUrls();
            if(imageUrls != null){
                for(String url: imageUrls){
                    if(cancelled){
                        return null;
                    }
                    PageData data = new PageData();
                    data.type = PageData.TYPE_CONTENT;
                    data.eventId = model.getEventId();
                    data.url = url;
                    if (!data.url.contains("x-oss-process")) {
                        data.url = String.format("%s?x-oss-process=image/resize,w_1280,limit_0/format,jpg", data.url);
                    } else {
                        data.url = data.url + "/resize,w_1280,limit_0/format,jpg";
                    }
                    addPage(pages, data);
                }
            }
        }

        return pages;
    }

    protected void addPage(List<PageData> pages, PageData data) {
        // Progress is loadedPages over pageTotal as a float; for example, 3 of 12 pages gives
        // 0.25.
        pages.add(data);
        loadedPages++;
        notifyProgress((float)loadedPages/pageTotal);
    }

    /**
     * 用于收集projects，该方法在后台线程调用
     * @param book
     * @return
     */
    public static List<ProjectModel> collectProjects(Book book){
        // Books that are not shared read their projects from BookManager; only shared books go to
        // the server.
        if(!book.isShare()){
            return BookManager.listProjects(book);
        }

        List<ProjectModel> allProjects = new ArrayList<>();
        int pageNum = 0;
        // Requests pages 0, 1, 2 and so on until one comes back null or empty; a failed request
        // throws out of this loop and ends collection.
        while (true){
            List<ProjectModel> projects = fetchSharePage(book, pageNum);
            if(projects == null || projects.size() == 0){
                break;
            }

            // 当前用户自己的event优先使用本地数据覆盖服务器数据
            for(int i =0; i< projects.size(); i++){
                ProjectModel remoteModel = projects.get(i);
                // For events of the signed-in user, a local copy found by event id replaces the
                // server copy at the same position.
                if(remoteModel.getUid() == ApiManager.getUserSession().getUid()){
                    ProjectModel localModel = ApiManager.getLocalService().findByEventId(remoteModel.getEventId());
                    if(localModel != null){
                        projects.set(i, localModel);
                    }
                }
            }

            allProjects.addAll(projects);
            pageNum++;
        }
        return allProjects;
    }


    protected static List<ProjectModel> fetchSharePage(Book book, int pageNum){
        Map<String, Object> params = new HashMap<>();
        params.put("per_page", 20);
        params.put("page_num", pageNum);
        params.put("is_share_book", book.getShareBook());

        String format = "/api/user/%s/book/%s/event";
        String path = ApiUrls.buildFormattedUrl(null, format, book.getUid(), book.getBookId());
        String cacheKey = path + params.hashCode();

        HttpService.HttpResponse response = ApiManager.getDefaultRequest().executeSync("get", path, params, null);
        // Success needs a transport success, a parsed body with data, and code 200 with error 0;
        // every other case throws a RuntimeException carrying the server message, a format-error
        // text or the response error.
        if(response.isSuccess()){
            TemplateListModel templateListModel = response.getObject2(TemplateListModel.class, null);
            if(templateListModel != null && templateListModel.getData() != null){
                if(templateListModel.getCode() == 200 && templateListModel.getError() == 0){
                    List<ProjectModel> projects = templateListModel.getData().getDataList();
                    return projects;
                }else{
                    throw new RuntimeException(templateListModel.getMessage());
                }
            }else{
                throw new RuntimeException("数据格式不正确");
            }
        }else{
            throw new RuntimeException(response.error);
        }
    }


    /**
     * Wrapped as a what=1 message so that ProgressHandler delivers it on the Handler's Looper
     * thread.
     */
    private void postProgress(float progress){
        Message message = Message.obtain();
        message.obj = progress;
        message.what = 1;
        progressHandler.sendMessage(message);
    }

    private void notifyProgress(float progress){
        if(listener != null){
            listener.onProgress(progress);
        }
    }

    public ProgressListener getListener() {
        return listener;
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Static nested class with an explicit loader reference; it forwards only what=1 messages,
     * unboxing the Float payload.
     */
    static class ProgressHandler extends Handler{
        private EventPageLoader outerClass;

        ProgressHandler(EventPageLoader outerClass) {
            this.outerClass = outerClass;
        }

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                float progress = (float)msg.obj;
                outerClass.notifyProgress(progress);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * 构建最后一页的URL：先按白底补齐高度，再裁掉顶部多余部分
     * @param url 原始URL，例如： http://xxx.xxx.xxx/xxxx.jpg
     * @param width 图片实际宽度
     * @param height 最后一页的实际高度
     * @param maxHeight 分页高度，如 ： width * 1.77 为分页高度
     * @return
     */
    public static String buildLastPageUrl(String url, int width, int height, int maxHeight) {
        // The processing query is joined with & if the URL already has a query string, and with ?
        // otherwise.
        if(!url.contains("x-oss-process=image")){
            if(url.contains("?")){
                url = url + "&";
            }else{
                url = url + "?";
            }
            url = url + "x-oss-process=image";
        }

        // For maxHeight 1334 and height 332, y is 1002 and the pad target is 2336; cropping from y
        // 1002 leaves 1334 px, one full page height.
        int y = maxHeight - height;
        int targetHeight = maxHeight + y;

        url += String.format("/resize,w_%d,h_%d,m_pad,color_FFFFFF", width, targetHeight);
        url += String.format("/crop,y_%d", y);

        return url;
    }


}
