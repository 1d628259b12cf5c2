/*
 * Caches small per-URL results in a 5 MB DiskLruCache under the app's image cache directory. For a
 * project image it stores the HTTP status plus the image width and height, read from an image-info
 * query. For page image URLs it stores the status of a HEAD request. loadPageSize and checkUrl
 * both key entries by the MD5 of the requested URL, read through get before going to the network,
 * and write back through put. startPreCache runs a PreCacheWorker that loads page sizes for every
 * locally stored project, queues the page image URLs of those answering 2xx or 404, and checks
 * each queued URL in a shared thread pool.
 */
package com.obdedex.com.print.preview.model;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.jakewharton.disklrucache.DiskLruCache;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.AppState;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.print.preview.page.PrintBookUtil;
import com.obdedex.com.util.CryptoUtil;
import com.obdedex.com.util.Logger;
import com.obdedex.com.util.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectPageCache {
    private static final String LOG_TAG = "PageUrlCache";

    /**
     * Passed to DiskLruCache.open as the maximum total size in bytes (5 * 1024 * 1024 =
     * 5,242,880); least recently used entries are evicted beyond it.
     */
    private final static int CACHE_SIZE = 5 * 1024 * 1024; // 5M

    /**
     * Created when the class is initialized, so the cache directory is opened on first use of the
     * class; worker code reaches the cache through this instance.
     */
    private static ProjectPageCache INSTANCE = new ProjectPageCache();
    public static ProjectPageCache getInstance(){
        return INSTANCE;
    }

    /**
     * Stays null when opening fails; get, put and flush then do nothing, and get returns null.
     */
    private DiskLruCache diskCache;
    /**
     * Non-null while a pre-cache run is active; reset on the main thread by clearWorker.
     */
    private PreCacheWorker preCacheWorker;
    public ProjectPageCache(){
        try {
            File dir = AppState.getInstance().getImageCacheDir();
            // App version 1 and one value per entry, so each key maps to a single string read and
            // written at index 0.
            diskCache = DiskLruCache.open(new File(dir,".print-cache"), 1, 1, CACHE_SIZE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the cache is not open, the key is absent or reading fails.
     */
    public String get(String key){
        if(diskCache == null){
            return null;
        }
        DiskLruCache.Snapshot snapshot = null;
        try {
            snapshot = diskCache.get(key);
            if(snapshot == null){
                return null;
            }
            return snapshot.getString(0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Synchronized because pool threads write concurrently; commit makes the value visible to
     * later get calls for the same key.
     */
    public synchronized void put(String key,String value){
        if(diskCache == null){
            return;
        }
        DiskLruCache.Editor editor = null;
        try {
            editor = diskCache.edit(key);
            editor.set(0,value);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void flush(){
        if(diskCache == null){
            return;
        }
        try {
            diskCache.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the HTTP status and, on success, writes the image's pixel size into the model as
     * page width and height. A cached value is either a bare status from a failed request, such as
     * "404", or "200,w,h" from a successful one. A miss blocks on a synchronous GET.
     */
    public int loadPageSize(ProjectModel event) {
        String urlTemp = "%s?x-oss-process=image/info";
        String url = String.format(urlTemp, event.getImageUrl());
        String key = CryptoUtil.md5(url);
        String vs = get(key);
        int sc = 200;
        int w = 0;
        int h = 0;
        if (TextUtils.isEmpty(vs)) {
            HttpService.HttpResponse response = ApiManager.getDefaultRequest().executeSync("get", url, null, null);
            // Failed requests cache only the status, so the next call returns it from the cache
            // without retrying.
            if (!response.isSuccess()) {
                sc = response.statusCode;
                String cacheValue = String.valueOf(response.statusCode);
                put(key, cacheValue);
            } else {
                String text = response.getText();
                try {
                    JSONObject json = new JSONObject(text);
                    w = json.optJSONObject("ImageWidth").optInt("value");
                    h = json.optJSONObject("ImageHeight").optInt("value");

                    // Both ratios use the same factor, so it cancels out; the comparison only logs
                    // a shape mismatch and never changes the result.
                    float aspect = (float) (event.getPageHeight()) / (event.getPageWidth() * 1.7786666f);
                    float imageAspect = (float) h / (w * 1.7786666f);
                    if (aspect != imageAspect) {
                        Logger.info(LOG_TAG, "loadImageSize: image aspect eq event aspect::" + "eventAspect=" + aspect + ", imageAspect=" + imageAspect + ", event=" + event.getTitle() + ",id=" + event.getEventId());
                    }

                    // cached as "statusCode,width,height"
                    String cacheValue = sc + "," + w + "," + h;
                    put(key, cacheValue);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // For example, "200,800,1200" gives sc 200, w 800 and h 1200, while a bare "404" gives
            // sc 404 and leaves w and h at 0.
            String[] s = vs.split(",");
            if (s.length > 0) {
                sc = DensityUtil.parseInt(s[0]);
            } else {
                sc = -1;
            }
            if (s.length > 2) {
                w = DensityUtil.parseInt(s[1]);
                h = DensityUtil.parseInt(s[2]);
                // A stored zero size is dropped so the next call fetches again; this call still
                // returns the cached status without updating the model.
                if(w == 0 || h == 0){
                    remove(key);
                }
            }
        }
        // w * h > 0 skips the zero sizes left by failed requests or dropped entries.
        if (sc >= 200 && sc < 300) {
            if (w * h > 0) {
                event.setPageWidth(w);
                event.setPageHeight(h);
            }
        }

        return sc;
    }

    public void remove(String key) {
        try {
            diskCache.remove(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a HEAD request only when the cached value does not parse to a positive status. Every
     * status it gets is cached, error codes included, so a failed page stays failed until its
     * entry is evicted or removed. An IOException from connecting propagates and nothing is
     * cached.
     */
    public int checkUrl(String url) throws IOException {
        String key = CryptoUtil.md5(url);
        String vs = get(key);
        int sc = DensityUtil.parseInt(vs);
        if (sc <= 0) {
            HttpURLConnection conn = NetworkUtils.openConnection(url,30);
            conn.setRequestMethod("HEAD");
            conn.connect();
            sc = conn.getResponseCode();
            String v = String.valueOf(sc);
            put(key, v);
        }

        return sc;
    }

    /**
     * Returns at once while a run is active; a new run can start only after the consumer finishes
     * and clearWorker's posted reset has run.
     */
    public void startPreCache(){
        if(preCacheWorker != null){
            return;
        }
        preCacheWorker = new PreCacheWorker();
        preCacheWorker.start();
    }

    /**
     * The reset is posted to the main looper instead of clearing the field from the consumer
     * thread.
     */
    private void clearWorker() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                preCacheWorker = null;
            }
        });
    }

    private void preCacheProjects(){
        List<ProjectModel> models;
        try {
            models = ApiManager.getLocalService().getProjectList();
            for (int i = 0; i < models.size() ; i++) {
                int status = loadPageSize(models.get(i));
                if (status>=200 && status<300) {
                    preloadPages(models.get(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void preloadPages(ProjectModel models) {
        int pageCount = PrintBookUtil.estimatePageCount(models);
        for (int pageIndex=0;pageIndex<pageCount;pageIndex++) {
            String url = String.format(Locale.ENGLISH, "%s%s_v%d-%d.jpg"
                    , models.getResPath(), models.getEventId(), models.getVersion(), pageIndex);
            try {
                getInstance().checkUrl(url);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * A producer thread and a consumer thread are linked by a bounded URL queue, and both submit
     * their network work to one fixed pool.
     */
    private static class PreCacheWorker {

        private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
        /**
         * Four threads per core plus one, e.g. 17 on a four-core device; size-loading tasks and
         * URL checks share this pool.
         */
        private static final int POOL_SIZE = CPU_COUNT * 4 + 1;

        CountDownLatch productLatch;
        /**
         * Capacity 200, so put blocks a producer task while the consumer falls behind.
         */
        BlockingQueue<String> urlQueue = new LinkedBlockingQueue<>(200);
        ExecutorService executor = Executors.newFixedThreadPool(POOL_SIZE);

        private boolean consumerDone;
        /**
         * Submits one size-loading task per local project and waits on a latch sized to the
         * project count, then puts the end marker. An empty project list sends the marker at once.
         */
        void produceUrls(){
            List<ProjectModel> projectModels = ApiManager.getLocalService().getProjectList();
            productLatch = new CountDownLatch(projectModels.size());
            Logger.info(LOG_TAG, "PreCache:productUrls: image size=" + projectModels.size());
            for (int i = 0; i < projectModels.size(); i++) {
                final ProjectModel project = projectModels.get(i);
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int sc = getInstance().loadPageSize(project);
                            Log.i(LOG_TAG, "PreCache:productUrls:load image size done:" + project.getEventId());
                            // Projects whose info request returned 404 still get their page URLs
                            // queued, along with every 2xx.
                            if (sc >= 200 && sc < 300 || sc == 404) {
                                enqueueImageUrls(project);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Counted down outside the try, so a failing project still releases the
                        // latch.
                        productLatch.countDown();
                    }
                });
            }
            Logger.debug(LOG_TAG, "PreCache:productUrls: add product task done,wait load image size complete");
            try {
                productLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Logger.info(LOG_TAG, "PreCache:productUrls: done");
            try {
                // an empty string tells the consumer that no more urls follow
                urlQueue.put("");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        private void enqueueImageUrls(ProjectModel models) {
            int pageCount = PrintBookUtil.estimatePageCount(models);
            for (int pageIndex=0;pageIndex<pageCount;pageIndex++) {
                // For example, version 3 gives resPath + eventId + "_v3-0.jpg" for page 0, for
                // indexes 0 through estimatePageCount - 1.
                String url = String.format(Locale.ENGLISH, "%s%s_v%d-%d.jpg"
                        , models.getResPath(), models.getEventId(), models.getVersion(), pageIndex);
                try {
                    Log.i(LOG_TAG, "PreCache:putImageUrls:"+url);
                    urlQueue.put(url);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Submits one checkUrl task per taken URL until the marker arrives. It then stops the
         * pool, waits up to one hour for queued checks and has the singleton drop its worker
         * reference.
         */
        public void consumeUrls(){
            do {
                try {
                    final String url = urlQueue.take();
                    Log.i(LOG_TAG, "PreCache:consumUrls:take="+url);
                    if(TextUtils.isEmpty(url)){
                        break;
                    }
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            Log.i(LOG_TAG, "PreCache:consumUrls:start:take="+url);
                            try {
                                getInstance().checkUrl(url);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            Log.i(LOG_TAG, "PreCache:consumUrls:done:take="+url);
                        }
                    });
                } catch (InterruptedException e) {
                    Logger.error(LOG_TAG, "PreCache:consumUrls error", e);
                }
            } while (true);
            Log.i(LOG_TAG, "PreCache:consumUrls shutdown mExecutorService");
            // Submitted checks still finish, but no new tasks are accepted; the marker is only put
            // after the producer's latch wait.
            executor.shutdown();
            try {
                Log.i(LOG_TAG, "PreCache:consumUrls awaitTermination mExecutorService");
                executor.awaitTermination(1, TimeUnit.HOURS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Logger.debug(LOG_TAG, "PreCache:consumUrls done");
            consumerDone = true;
            getInstance().clearWorker();
        }

        /**
         * Producer and consumer each get a plain thread, so start returns without waiting.
         */
        public void start() {
            Logger.debug(LOG_TAG, "PreCache:start");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    produceUrls();
                }
            }).start();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    consumeUrls();
                }
            }).start();
        }
    }
}
