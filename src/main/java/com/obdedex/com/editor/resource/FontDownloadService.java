/*
 * Downloads font files through one shared service, so that a font whose first source URL is
 * already downloading gets no second download and the new caller just adds a callback to the
 * running FontDownloadAsyncTask. downloadTypeface registers the task by URL, raises the batch
 * counter and tells global FontDownloadListeners. When the task finishes, its onDone removes it,
 * stores or clears a failure record for the URL, and then notifies global listeners and the
 * FontDownloaDoneListeners registered for that resource. Progress goes from the task's
 * onProgressChange to the resource and to the global listeners. Failure records keep the resource
 * and its callback so that retryFailedDownload can issue the request again.
 */
package com.obdedex.com.editor.resource;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.util.DownloadAsyncTask;
import com.obdedex.com.util.log.Lg;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class FontDownloadService {

    /**
     * Running tasks keyed by first source URL; an entry exists only from start until onDone, and
     * its size is the "downloading" figure given to listeners.
     */
    private final Map<String, FontDownloadAsyncTask> mFontDownloadTask = new HashMap<>();
    private final List<FontDownloadListener> mFontDownloadListeners = new ArrayList<>();
    /**
     * Fonts added in the current batch: it goes up for each new task, goes down when a task
     * returns a null map, and is reset to 0 once no task is running. Example: two fonts start, so
     * the count is 2; the first succeeds and the count stays 2 with one task running; the second
     * finishes and the count drops to 0.
     */
    private int mDownloadFontCount;
    /**
     * Keyed by URL with insertion order kept, so retryFailedDownload issues requests again in the
     * order they failed.
     */
    private Map<String, FontDownloadFailedRecord> mFontDownloadFailedRecords = new LinkedHashMap<String, FontDownloadFailedRecord>();
    private final Map<ResourceData, Set<FontDownloaDoneListener>> mExplictFontDownloadListeners = new LinkedHashMap<>(); // 不同的资源允许添加相同的回调，相同的资源不允许添加相同的回调

    private FontDownloadService() {
    }

    public void addFontDownloadListener(FontDownloadListener l) {
        mFontDownloadListeners.add(l);
    }

    /**
     * Creates the set for a resource the first time; lookups in nofityTypefaceLoaded match on
     * ResourceData equality.
     */
    public void addFontDownloadListener(ResourceData res, FontDownloaDoneListener l) {
        Set<FontDownloaDoneListener> ls = mExplictFontDownloadListeners.get(res);
        if(ls == null) {
            ls = new HashSet<>();
            mExplictFontDownloadListeners.put(res, ls);
        }
        ls.add(l);
    }

    public void removeFontDownloadListener(FontDownloadListener l) {
        mFontDownloadListeners.remove(l);
    }

    /**
     * Sets left empty stay in the map under their resource key.
     */
    public void removeFontDownloadDoneListener(FontDownloaDoneListener l) {
        Iterator<Map.Entry<ResourceData, Set<FontDownloaDoneListener>>> iterator = mExplictFontDownloadListeners.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<ResourceData, Set<FontDownloaDoneListener>> next = iterator.next();
            Collection<FontDownloaDoneListener> ls = next.getValue();
            // Removes this listener from every resource that holds it.
            ls.remove(l);
        }
    }
    /**
     * Runs on each progress change reported by a FontDownloadAsyncTask and passes the current
     * running and batch counts.
     */
    private void fireFontDownloadListener(String url, float progress) {
        for(FontDownloadListener l : mFontDownloadListeners) {
            l.onDownloadProgress(url, progress, getDownLoadingFontSize(), getDownloadFontCount());
        }
    }

    private static FontDownloadService sInstance;
    /**
     * Creates the instance lazily on first call, with no locking.
     */
    public static FontDownloadService getInstance() {
        if(sInstance == null) {
            sInstance = new FontDownloadService();
        }
        return sInstance;
    }

    /**
     * 资源文件 resourceData source[0] 必须有url,
     * @param resourceData 资源文件
     * @param downloadCallback 下载结果的回调
     * @return HttpClient.Task
     */
    public HttpClient.Task downloadTypeface(final ResourceData resourceData, final ResourceCallback<Typeface> downloadCallback) {
        final ResourceData res = resourceData;
        // The first source is both the key for sharing a download and the key for failure records.
        final String url = res.getSourceAt(0);
        final ResourceCallback<Typeface> callback = downloadCallback;
        DownloadAsyncTask.Callback<Typeface> mTaskCallback;
        // If a task for this URL is already running, this caller's callback joins it and no second
        // download starts.
        FontDownloadAsyncTask task = getFontDownloadTask(url);
        mTaskCallback = new DownloadAsyncTask.Callback<Typeface>() {

            @Override
            public void onLoad(String[] urls, Map<String, Typeface> obj) {
                // A null result map gives onError(null, 0); a map without this URL's typeface
                // gives an error message and code -1, so callers can tell the two apart.
                if(obj == null) {
                    // 下载失败
                    callback.onError(null, 0);
                } else {
                    Typeface t = obj.get(urls[0]);
                    if(t == null) {
                        // 下载失败
                        Lg.w("DownloadService", "downloadTypeface:failed");
                        callback.onError("字体下载失败", -1);
                    } else {
                        callback.onComplete(t);
                    }
                }

            }

            @Override
            public void onProgress(String url, float progress) {
                // Updates the progress of the resource from this request, which may differ from
                // the task's own mResourceData when callers join a running task.
                res.setDownloadProgress(progress);
            }
        };

        if(task != null) {
            task.addCallback(mTaskCallback);
        } else {
            // The anonymous subclass captures url, res and callback from the request that created
            // the task, so a failure record always holds that first caller's callback, not those
            // of callers who joined later.
            task = new FontDownloadAsyncTask(res, url) {

                @Override
                protected void onDone(HashMap<String, ? extends Typeface> hashMap) {
                    super.onDone(hashMap);
                    // Removed before listeners are notified, so the running count they get no
                    // longer includes this task.
                    mFontDownloadTask.remove(url);
                    Typeface t = null;
                    if(hashMap == null) {
                        // A null map only lowers the batch counter and leaves no failure record,
                        // so retryFailedDownload will not retry it.
                        --mDownloadFontCount;// 下载失败了
                    } else {
                        t = hashMap.get(url);
                        if(t == null) {
                            // A map without the typeface (file missing or unparseable) is recorded
                            // for retry; a success clears any earlier record for the URL.
                            mFontDownloadFailedRecords.put(url, new FontDownloadFailedRecord(res, callback));
                        } else {
                            mFontDownloadFailedRecords.remove(url);
                        }
                    }
                    fireFontDownloadDone(mResourceData, t);

                    // When the last running task ends, the batch restarts, so the next download
                    // counts from 1.
                    if(mFontDownloadTask.size() == 0) {
                        mDownloadFontCount = 0;
                    }
                }
            };
            task.addCallback(mTaskCallback);
            task.start();
            mFontDownloadTask.put(url, task);
            ++mDownloadFontCount;
            for(FontDownloadListener l : mFontDownloadListeners) {
                l.onDownloadAdd(url, getDownLoadingFontSize(), getDownloadFontCount());
            }
        }
        // Set on every request, whether it started a new task or joined a running one.
        res.setDownloadStatus(1);
        // The handle cancels only this caller's callback; the shared download keeps running for
        // everyone else.
        return new DownloadTask(task, mTaskCallback);
    }

    private void fireFontDownloadDone(ResourceData res, Typeface t) {
        String url = res.getSourceAt(0);
        for(FontDownloadListener l : mFontDownloadListeners) {
            l.onDownloadDone(url, t, getDownLoadingFontSize(), getDownloadFontCount());
        }

        nofityTypefaceLoaded(res, t);
    }

    /**
     * Runs the listeners registered for this resource on the main thread, posting them to the main
     * looper when called from another thread; in that case the set is iterated when the post runs.
     */
    public void nofityTypefaceLoaded(final ResourceData font, final Typeface typeface) {
        final Collection<FontDownloaDoneListener> ls = mExplictFontDownloadListeners.get(font);
        if(ls != null) {
            if(Thread.currentThread() != Looper.getMainLooper().getThread()) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (FontDownloaDoneListener l : ls) {
                            l.onDownloadDone(font, typeface);
                        }
                    }
                });
            } else {
                for (FontDownloaDoneListener l : ls) {
                    l.onDownloadDone(font, typeface);
                }
            }
        }

    }

    /**
     * Adapts a shared download to HttpClient.Task for one caller: getUrl returns null and next
     * does nothing.
     */
    private static class DownloadTask implements HttpClient.Task {
        private DownloadAsyncTask mTask;
        private DownloadAsyncTask.Callback mTaskCallback;
        public DownloadTask(DownloadAsyncTask task, DownloadAsyncTask.Callback obj) {
            mTask = task;
            mTaskCallback = obj;
        }

        @Override
        public String getUrl() {
            return null;
        }

        @Override
        public void next(HttpClient.Task task) {

        }

        @Override
        public void cancel() {
            // Removing the callback only detaches this caller; afterwards isCancelled reports true
            // because the callback field is null.
            if(mTask != null) {
                mTask.removeCallback(mTaskCallback);
            }
            mTaskCallback = null;
        }

        @Override
        public boolean isCancelled() {
            return mTask.isCancelled() || mTaskCallback == null;
        }

        @Override
        public boolean isFinish() {
            return mTask.getStatus() == AsyncTask.Status.FINISHED;
        }
    }

    /**
     * Saves the download to the resource's font file and turns the file into a Typeface on the
     * background thread.
     */
    public static class FontDownloadAsyncTask extends DownloadAsyncTask<Typeface> {
        private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
        private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
        private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
        private static final int KEEP_ALIVE = 1;

        private static final ThreadFactory sThreadFactory = new ThreadFactory() {
            private final AtomicInteger mCount = new AtomicInteger(1);

            public Thread newThread(Runnable r) {
                return new Thread(r, "FontDownloadAsyncTask #" + mCount.getAndIncrement());
            }
        };

        private static final BlockingQueue<Runnable> sPoolWorkQueue =
                new LinkedBlockingQueue<Runnable>(128);

        /**
         * A single-thread executor, so font downloads run one at a time, in order of submission,
         * on threads numbered by the factory.
         */
        private static Executor sExecutor = Executors.newSingleThreadExecutor(sThreadFactory);
        protected ResourceData mResourceData;

        public FontDownloadAsyncTask(ResourceData data, String url) {
            super(url);
            mResourceData = data;
        }

        @Override
        protected Executor getExecutor() {
            return sExecutor;
        }

        @Override
        public boolean supportDonwloadContinue() {
            return true;
        }

        @Override
        protected File getSaveFile(String url, int index) {
            // Every index maps to the same file, which is chosen by the resource rather than by
            // the URL.
            return PublicResource.getFontFile(mResourceData);
        }

        @Override
        protected Typeface onBackgroundDownloaded(File file, int index) {
            Typeface typeface = null;
            if(file != null && file.exists()) {
                try {
                    // If parsing throws, the file is deleted so that a retry downloads it again
                    // instead of reading the same file, and null is returned, which onDone records
                    // as a failure.
                    typeface = Typeface.createFromFile(file);
                } catch (Throwable thr) {
                    thr.printStackTrace();
                    file.delete();
                }
            }
            return typeface;
        }

        @Override
        protected void onProgressChange(float progress, String url) {
            // Calls the base class first, then updates the task's own resource and the global
            // listeners.
            super.onProgressChange(progress, url);
            mResourceData.setDownloadProgress(progress);
            FontDownloadService.getInstance().fireFontDownloadListener(url, progress);
            Log.i("DownloadAsyncTask", "onProgressChange:progress=" + progress);
        }

        public ResourceData getResoureData() {
            return mResourceData;
        }

    }

    public FontDownloadAsyncTask getFontDownloadTask(String key) {
        // A null or empty key returns null, so downloadTypeface starts a new task rather than
        // sharing one.
        if(TextUtils.isEmpty(key)) {
            return null;
        }
        return mFontDownloadTask.get(key);
    }
    public int getDownLoadingFontSize() {
        return mFontDownloadTask.size();
    }

    public int getDownloadFontCount() {
        // -1 acts as a marker meaning "resync with the current number of running tasks".
        if(mDownloadFontCount == -1) {
            mDownloadFontCount = getDownLoadingFontSize();
        }
        return mDownloadFontCount;
    }

    /**
     * Passes the flag to cancel on each running task; the map entries stay until each task's
     * onDone removes them.
     */
    public void cancelTypefaceDownload(boolean b) {
        for (DownloadAsyncTask v : mFontDownloadTask.values()) {
            if(v instanceof FontDownloadAsyncTask) {
                ((FontDownloadAsyncTask) v).cancel(b);
            }
        }
    }

    /**
     * 清除下载失败的字体记录，下载字体记录是为了方便重新下载
     */
    public void clearFailedDownload() {
        mFontDownloadFailedRecords.clear();
    }

    public void retryFailedDownload() {
        if(mFontDownloadFailedRecords.size() > 0) {
            // Iterates over a copy of the records, then clears them; any new records come from the
            // onDone of the requests issued again, and each request uses the callback that was
            // stored with it.
            List<FontDownloadFailedRecord> ls = new ArrayList<FontDownloadFailedRecord>(mFontDownloadFailedRecords.values());
            for (FontDownloadFailedRecord record : ls) {
                downloadTypeface(record.res, record.callback);
            }
            mFontDownloadFailedRecords.clear();
        }
    }

    public boolean isFontDownloadFailed(@NonNull ResourceData res) {
        // Checks failure by the resource's first source URL, the same key that onDone records
        // under.
        return mFontDownloadFailedRecords.containsKey(res.getSourceAt(0));
    }

    public int getFailedCount() {
        return mFontDownloadFailedRecords.size();
    }

    /**
     * downLoadSize is the number of running tasks; counter is the batch count from
     * getDownloadFontCount.
     */
    public interface FontDownloadListener {
        void onDownloadAdd(String url, int downLoadSize, int counter);
        void onDownloadDone(String url, Typeface t, int downLoadSize, int counter);
        void onDownloadProgress(String url, float progress, int downLoadSize, int counter);
    }

    public interface FontDownloaDoneListener {
        void onDownloadDone(ResourceData res, Typeface t);

    }

    /**
     * Holds the arguments needed to call downloadTypeface again for a failed font.
     */
    private static class FontDownloadFailedRecord {
        ResourceData res;
        ResourceCallback<Typeface> callback;

        public FontDownloadFailedRecord(ResourceData res, ResourceCallback<Typeface> callback) {
            this.res = res;
            this.callback = callback;
        }
    }
}
