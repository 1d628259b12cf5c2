/*
 * Downloads fonts and turns each file into a Typeface, keyed by the first source URL of a
 * ResourceData. Only one FontDownloadTask runs per source. A repeated loadTypeface call for that
 * source adds its listener to the running task and does not start a new download. All tasks run on
 * one shared single-thread executor. When a task delivers, it removes itself from the task map and
 * updates the pending count. A source whose result map lacks a Typeface is saved for retryFailed.
 * The result then goes to the state listeners and to the per-source callbacks, which are posted to
 * the main thread when delivery happens on another thread.
 */
package com.obdedex.com.editor.resource;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.util.FileDownloadTask;
import com.obdedex.com.util.LogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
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

/**
 * 用于下载字体资源
 */
public class TypefaceManager {

    /**
     * Created on the first getInstance call, then returned on every later call.
     */
    private static TypefaceManager instance;

    /**
     * Holds only running downloads: an entry is added when a task starts and removed in its
     * deliverResult.
     */
    private final Map<String, FontDownloadTask> tasks = new HashMap<>();

    private final List<TypefaceStateListener> listeners = new ArrayList<>();

    /**
     * Counts downloads started since the task map was last empty. It goes up by one for each new
     * task and down by one when a task delivers a null map. It resets to zero once no tasks
     * remain. getPendingCount treats -1 as a signal to take the value from the task count again.
     */
    private int loadingCount;

    /**
     * Keys are source URLs whose task delivered a map without a Typeface. Insertion order is kept,
     * so retryFailed reloads them in the order they failed. A second failure for the same source
     * replaces the stored request.
     */
    private Map<String, PendingRequest> failedRequests = new LinkedHashMap<>();
    /**
     * Each source has one set, so registering the same callback twice has no extra effect.
     */
    private final Map<String, Set<TypefaceCallback>> callbacks = new LinkedHashMap<>();

    private TypefaceManager() {
    }

    public void addListener(TypefaceStateListener listener) {
        listeners.add(listener);
    }

    /**
     * Uses the same key as loadTypeface and deliverTypeface, so the callback fires on every later
     * delivery for this source until it is unregistered.
     */
    public void registerCallback(ResourceData data, TypefaceCallback callback){
        Set<TypefaceCallback> callbacks = this.callbacks.get(data.getSourceAt(0));
        if (callbacks == null){
            callbacks = new HashSet<>();
            this.callbacks.put(data.getSourceAt(0), callbacks);
        }
        callbacks.add(callback);
    }

    public void removeListener(TypefaceStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * 注销回调
     */
    public void unregisterCallback(TypefaceCallback callback){
        for (Set<TypefaceCallback> callbacks : this.callbacks.values()) {
            // Removes the callback from every set, so a callback registered under several
            // sources is removed from all of them.
            callbacks.remove(callback);
        }
    }

    private void notifyProgress(String url, float progress) {
        for (TypefaceStateListener listener : listeners) {
            listener.onProgress(url, progress, getTaskCount(), getPendingCount());
        }
    }

    public static TypefaceManager getInstance() {
        if (instance == null) {
            instance = new TypefaceManager();
        }
        return instance;
    }

    /**
     * If a task for this source is already running, this call only adds its own listener to it.
     * Otherwise it creates, starts and registers a new task. The returned handle detaches only
     * this caller's listener, so other callers sharing the task are not affected.
     */
    public HttpService.RequestHandle loadTypeface(final ResourceData data, final LoadCallback<Typeface> callback){
        final String source = data.getSourceAt(0);
        FontDownloadTask task = getTask(source);
        FileDownloadTask.DownloadListener2<Typeface> listener = new FileDownloadTask.DownloadListener2<Typeface>() {

            @Override
            public void onComplete(String[] urls, Map<String, Typeface> result) {
                // A null map reports code 0 with no message. A map that lacks this URL's Typeface
                // reports code -1 with a message.
                if (result == null){
                    callback.onError(null, 0);
                } else {
                    Typeface data = result.get(urls[0]);
                    if (data == null) {
                        LogHelper.Logger.error("DownloadService", "downloadTypeface:failed");
                        callback.onError("字体下载失败", -1);
                    } else {
                        callback.onSuccess(data);
                    }
                }
            }

            @Override
            public void onProgress(String url, float percent) {
                data.setDownloadProgress(percent);
            }
        };

        if (task != null) {
            task.addListener(listener);
        } else {
            // Anonymous subclass so that delivery also updates the manager's state. super runs
            // first, so the attached listeners get the result before the task is removed and the
            // state listeners are notified.
            task = new FontDownloadTask(data, source){
                @Override
                protected void deliverResult(HashMap data) {
                    super.deliverResult(data);
                    tasks.remove(source);
                    Typeface result = null;
                    // A null map counts the download as finished. A non-null map without the
                    // typeface is stored for retry with only the callback of the caller that
                    // created the task.
                    if (data == null){
                        loadingCount--;
                    } else {
                        result = (Typeface) data.get(source);
                        if (result == null){
                            failedRequests.put(source, new PendingRequest(this.resource, callback));
                        }
                    }
                    notifyLoaded(this.resource, result);
                    // Example: three tasks start, so the count is 3. One delivers null, so it
                    // drops to 2. Once the map is empty, it is set to 0 whatever value it held.
                    if (tasks.size() == 0){
                        TypefaceManager.this.loadingCount = 0;
                    }
                }
            };

            task.addListener(listener);
            task.start();

            tasks.put(source, task);
            loadingCount++;

            for (TypefaceStateListener stateListener : listeners) {
                stateListener.onStart(source, getTaskCount(), getPendingCount());
            }
        }
        // This is set on every call, including when the caller joins a task that is already
        // running.
        data.setDownloadStatus(ResourceData.STATUS_DOWNLOADING);
        return new TypefaceRequestHandle(task, listener);
    }

    private void notifyLoaded(ResourceData data, Typeface result) {
        String url = data.getSourceAt(0);
        for (TypefaceStateListener listener : listeners) {
            listener.onLoaded(url, result, getTaskCount(), getPendingCount());
        }
        deliverTypeface(data, result);
    }

    public void deliverTypeface(final ResourceData data, final Typeface typeface) {
        final Collection<TypefaceCallback> callbacks = this.callbacks.get(data.getSourceAt(0));
        if (callbacks == null){
            return;
        }

        // Off the main thread, the loop is posted to the main looper. It then iterates the live
        // set when it runs, so register or unregister calls made before then are reflected.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()){
            Handler h = new Handler(Looper.getMainLooper());
            h.post(new Runnable() {
                @Override
                public void run() {
                    for (TypefaceCallback callback : callbacks) {
                        callback.onTypefaceReady(data, typeface);
                    }
                }
            });
        } else {
            for (TypefaceCallback callback : callbacks) {
                callback.onTypefaceReady(data, typeface);
            }
        }
    }

    public FontDownloadTask getTask(String url) {
        // A null or empty source never matches, so loadTypeface starts a new task for it.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return tasks.get(url);
    }

    public int getTaskCount() {
        return tasks.size();
    }

    public int getPendingCount() {
        // -1 is not set in this class, but if it appears, the count is taken from the number of
        // running tasks.
        if (loadingCount == -1) {
            loadingCount = getTaskCount();
        }
        return loadingCount;
    }

    /**
     * Cancels each task still in the map and passes the interrupt flag through. Map entries are
     * removed only by the tasks' own delivery.
     */
    public void cancelAll(boolean mayInterruptIfRunning) {
        for (FileDownloadTask task : tasks.values()) {
            if (task instanceof FontDownloadTask) {
                ((FontDownloadTask) task).cancel(mayInterruptIfRunning);
            }
        }
    }

    public void clearFailed() {
        failedRequests.clear();
    }
    
    /**
     * The entries are copied before the loop so it is unaffected if loading changes
     * failedRequests. A source that is still downloading gets its callback added to the running
     * task rather than a second download.
     */
    public void retryFailed() {
        if (failedRequests.size() > 0) {
            List<PendingRequest> list = new ArrayList<>(failedRequests.values());
            for (PendingRequest item : list) {
                loadTypeface(item.resourceData, item.callback);
            }
            failedRequests.clear();
        }
    }

    public boolean isFailed(@NonNull ResourceData data) {
        return failedRequests.containsKey(data.getSourceAt(0));
    }
    
    public int getFailedCount() {
        return failedRequests.size();
    }

    /**
     * Stores the arguments of the failed call so retryFailed can repeat it as it was.
     */
    private static class PendingRequest {
        ResourceData resourceData;
        LoadCallback<Typeface> callback;

        public PendingRequest(ResourceData resourceData, LoadCallback<Typeface> callback) {
            this.resourceData = resourceData;
            this.callback = callback;
        }
    }

    private static class TypefaceRequestHandle implements HttpService.RequestHandle {

        private FileDownloadTask task;
        private FileDownloadTask.DownloadListener2 listener;

        public TypefaceRequestHandle(FileDownloadTask task, FileDownloadTask.DownloadListener2 listener) {
            this.task = task;
            this.listener = listener;
        }

        @Override
        public void cancel() {
            // Only the listener is detached; the shared task keeps running for any other callers.
            if (task != null) {
                task.removeListener(listener);
            }
            listener = null;
        }

        @Override
        public boolean isCancelled() {
            // Reports cancelled either after this handle's cancel or once the task itself was
            // cancelled.
            return task.isCancelled() || listener == null;
        }

        @Override
        public boolean isFinished() {
            // Reads the task's AsyncTask status, so it is true only after the task has fully
            // completed.
            return task.getStatus() == AsyncTask.Status.FINISHED;
        }

        @Override
        public void setDelegate(HttpService.RequestHandle delegate) {

        }

        @Override
        public String getKey() {
            return null;
        }
    }

    public interface TypefaceCallback {
        void onTypefaceReady(ResourceData resourceData, Typeface typeface);
    }

    /**
     * 字体加载监听器
     */
    public interface TypefaceStateListener {
        void onStart(String fontName, int taskCount, int pendingCount);

        void onLoaded(String fontName, Typeface result, int taskCount, int pendingCount);

        void onProgress(String fontName, float percent, int taskCount, int pendingCount);
    }

    /**
     * 字体下载任务
     */
    public static class FontDownloadTask extends FileDownloadTask {

        private static final int KEEP_ALIVE_SECONDS = 1;
        private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
        private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
        private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;

        /**
         * Threads are named with a counter starting at 1.
         */
        private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
            private final AtomicInteger mCount = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "FontDownloadAsyncTask #" + mCount.getAndIncrement());
            }
        };

        private static final BlockingQueue<Runnable> POOL_WORK_QUEUE =
                new LinkedBlockingQueue<Runnable>(128);

        /**
         * Every font task uses this single-thread executor, so downloads run one after another and
         * not in parallel.
         */
        private static Executor SERIAL_EXECUTOR = Executors.newSingleThreadExecutor(THREAD_FACTORY);

        protected ResourceData resource;

        @Override
        protected Object decode(File file, int key) {
            return loadTypeface(file, key);
        }

        public FontDownloadTask(ResourceData data, String url) {
            super(url);
            this.resource = data;
        }

        @Override
        protected Executor getExecutor() {
            return SERIAL_EXECUTOR;
        }

        /**
         * Ignores the URL and frame; the local path comes only from the resource.
         */
        @Override
        protected File resolveFile(String url, int frame) {
            return PubResManager.getFontFile(resource);
        }

        /**
         * Returns null when the file is missing or cannot be parsed. A file that fails to parse is
         * deleted so a later load does not reuse it.
         */
        protected Typeface loadTypeface(File file, int frame) {
            Typeface data = null;
            if (file != null && file.exists()) {
                try {
                    data = Typeface.createFromFile(file);
                } catch (Throwable e) {
                    e.printStackTrace();
                    file.delete();
                }
            }
            return data;
        }

        /**
         * Each progress step updates the resource and is passed to the manager's state listeners
         * with the current counts.
         */
        @Override
        protected void notifyProgress(float percent, String url) {
            super.notifyProgress(percent, url);

            resource.setDownloadProgress(percent);
            TypefaceManager.getInstance().notifyProgress(url, percent);
            Log.i("DownloadAsyncTask", "onProgressChange:progress=" + percent);
        }

        public ResourceData getResourceData(){
            return resource;
        }

        /**
         * Tells the base download task that an interrupted download may resume rather than
         * restart.
         */
        @Override
        public boolean supportsResume() {
            return true;
        }
    }
}
