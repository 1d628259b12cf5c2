/*
 * Loads a fixed list of URLs on a background thread and turns each into a value of type T through
 * the subclass's decode. Each URL is first tried against getCachedValue and then fetched by
 * scheme. http and https URLs are downloaded to the file from resolveFile, reusing a fresh copy or
 * resuming through a .dl temp file; asset URLs are copied out to that file; file URLs are read in
 * place. Progress reaches listeners at most about twice a second. On completion or cancellation
 * every listener gets onComplete once and the listener set is cleared; start runs the task only
 * while it is still pending.
 */
package com.obdedex.com.util;

import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.obdedex.com.AppState;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;

/**
 * 异步下载和缓存文件
 */
public abstract class FileDownloadTask<T> extends AsyncTask<String, Object, HashMap<String, T>> {

    public static final String TAG = "DownloadAsyncTask";
    private static final int BUFFER_SIZE = 1024;

    private String[] urls;
    /**
     * Holds the results only while listeners are told; cleanup empties it right afterwards, so a
     * listener must read or copy the map inside onComplete.
     */
    private WeakHashMap<String, T> cache;
    /**
     * Kept after cleanup so a listener added after the task has finished still gets the results;
     * stays null after cancellation.
     */
    private HashMap<String, T> lastResult;
    private final Set<DownloadListener2<T>> listeners;

    /**
     * Milliseconds a downloaded file stays fresh; zero or less means an existing non-empty file is
     * always reused.
     */
    private int cacheTime = 0;

    protected FileDownloadTask(String... urls) {
        this.urls = urls;
        listeners = new HashSet<>();
        cache = new WeakHashMap<>();
    }

    public int getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(int cacheTime) {
        this.cacheTime = cacheTime;
    }

    protected String mapUrl(String url) {
        return url;
    }

    protected abstract File resolveFile(String url, int position);

    /**
     * 将文件转成需要的类型
     *
     * @param file 本地已下载的文件,可能不存在或为null
     */
    protected abstract T decode(File file, int position);

    /**
     * 是否支持断点续传
     */
    public boolean supportsResume() {
        return false;
    }

    /**
     * 获取缓存的数据
     *
     * @return null 表示缓存未找到
     */
    protected T getCachedValue(String url, int position) {
        return null;
    }

    /**
     * Once the task has finished, the listener is called at once with the last results instead of
     * being stored, and gets null values if the task was cancelled.
     */
    public synchronized FileDownloadTask<T> addListener(DownloadListener2<T> listener) {
        if (listener == null) return this;

        if (getStatus() == AsyncTask.Status.FINISHED) {
            listener.onComplete(urls, lastResult);
        } else {
            listeners.add(listener);
        }
        return this;
    }

    public String getUrl() {
        return urls[0];
    }

    public String[] getUrls() {
        return urls;
    }

    @Override
    protected HashMap<String, T> doInBackground(String... params) {
        LogHelper.Logger.d(TAG, "doInBackground:start ,params=" + params);
        // Uses the URLs given to the constructor, not params. Null results are left out, and a URL
        // listed twice keeps the value from its last position.
        HashMap<String, T> cache = new HashMap<>();
        for (int i = 0; i < urls.length; i++) {
            T value = loadResource(urls[i], i);
            if (value != null) {
                cache.put(urls[i], value);
            }
        }
        return cache;
    }

    private T loadResource(String url, int position) {
        if (url == null) return null;

        T value = getCachedValue(url, position);
        if (value != null) {
            return value;
        }

        LogHelper.Logger.d("DownloadTask", "begin download:" + url);

        if (url.startsWith("http://") || url.startsWith("https://")) {
            // http、https
            File file = downloadToFile(url, position);
            value = decode(file, position);
        } else if (url.startsWith("file:///android_asset/")) {
            // assets
            String assetPath = url.replace("file:///android_asset/", "");
            File local = resolveFile(url, position);
            // A copy left by an earlier load is decoded directly; otherwise the asset is first
            // copied to that file, and later loads decode the copy.
            if (local != null && local.exists()) {
                value = decode(local, position);
            } else {
                AppState.getInstance();
                AssetManager am = AppState.getAppContext().getApplicationContext().getAssets();
                try {
                    InputStream is = am.open(assetPath);
                    FileUtils.copy(is, new java.io.FileOutputStream(local));
                    value = decode(local, position);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (url.startsWith("file://")) {
            // 本地文件
            File local = resolveFile(url, position);
            if (local != null && local.exists()) {
                value = decode(local, position);
            } else {
                local = new File(url.substring(7));
                if (local.exists()) {
                    value = decode(local, position);
                }
            }
        }

        return value;
    }

    /**
     * 启动下载任务
     */
    public void start() {
        if (getStatus() == Status.PENDING) {
            try {
                Executor exector = getExecutor();
                // An executor from the subclass wins; otherwise the serial executor is used by
                // default, or the thread pool when useSerialExecutor returns false.
                if (exector != null) {
                    executeOnExecutor(exector);
                } else if (useSerialExecutor()) {
                    executeOnExecutor(SERIAL_EXECUTOR);
                } else {
                    executeOnExecutor(THREAD_POOL_EXECUTOR);
                }
            } catch (Throwable e) {
                // If execution cannot start, the error goes to the crash-reporting library and
                // onCancelled gives every listener null values.
                CrashReport.postCatchedException(e);
                onCancelled();
            }
        }
    }

    protected Executor getExecutor() {
        return null;
    }

    protected boolean useSerialExecutor() {
        return true;
    }

    private boolean started = false;
    private long lastProgressTime;

    /**
     * 下载(断点续传)
     *
     * @return 下载成功返回目标文件, 失败返回null
     */
    private File downloadToFile(String url, int position) {
        File file = resolveFile(url, position);
        // A non-empty file is reused when cacheTime is zero or less, or when it was modified less
        // than cacheTime ms ago; with cacheTime 60000, a file written 30 s earlier is returned
        // without any request.
        if (file != null && file.exists() && file.length() > 0 && (file.lastModified() + getCacheTime() > System.currentTimeMillis() || getCacheTime() <= 0)) {
            LogHelper.Logger.w(TAG, "downloadFromWeb: use cache:" + file);
            return file;
        }

        HttpURLConnection connection = null;
        InputStream in = null;
        FileOutputStream out = null;

        if (file == null) {
            return null;
        }

        File parent = file.getParentFile();
        if (parent == null) {
            LogHelper.Logger.w(TAG, "downloadFromWeb: parentFile is null");
            return null;
        }

        parent.mkdirs();

        try {
            connection = openConnection(new URL(url));
            final int responseCode;
            // Data goes to a sibling .dl file and replaces the target only after the whole body
            // has been read, so an interrupted download never leaves a partial file under the real
            // name.
            File dlFile = new File(file.getAbsolutePath() + ".dl");
            boolean append = false;
            // When resume is supported, an existing partial file asks the server for the bytes
            // after its current length; otherwise any leftover partial file is deleted.
            if (dlFile.exists() && dlFile.canWrite() && supportsResume()) {
                // 断点续传
                LogHelper.Logger.d(TAG, "downloadFromWeb:download continue:" + dlFile.length());
                connection.addRequestProperty("Range", "bytes=" + dlFile.length() + "-");
            } else {
                dlFile.delete();
            }


            // Cancellation returns null at each of these checks and leaves the .dl file on disk,
            // so a later task with resume can continue from it.
            if (isCancelled()) {
                return null;
            }
            responseCode = connection.getResponseCode();

            if (isCancelled()) {
                return null;
            }

            // response code:200->不分段, 206->分段, 416->无法分段
            float current = 0;

            // Only a 206 answer appends to the partial file and counts its bytes as done; a 200
            // answer rewrites the file from the start.
            if (responseCode == 206) {
                append = true;
                current = dlFile.length();
            }

            // The total is the bytes already on disk plus the body length. For example, 4000 kept
            // plus 6000 sent gives 10000, so the first 1024-byte read reports 0.5024. An unknown
            // length of -1 with nothing kept gives -1, and no progress is published.
            final long total = (long) (current + connection.getContentLength());

            LogHelper.Logger.d(TAG, "download:code=" + responseCode);
            in = connection.getInputStream();

            if (isCancelled()) {
                return null;
            }
            out = new FileOutputStream(dlFile, append);

            byte[] buf = new byte[BUFFER_SIZE];
            int len;

            while ((len = in.read(buf)) > 0) {
                if (isCancelled()) {
                    return null;
                }
                out.write(buf, 0, len);
                out.flush();
                current += len;

                if (total > 0) {
                    publishProgress(current / total * 1.0f, url);
                }
            }
            // 重命名
            if (!dlFile.renameTo(file)) {
                LogHelper.Logger.w(TAG, "rename dl file failed:" + dlFile + " => " + file);
                return null;
            }

            if (!file.exists()) {
                LogHelper.Logger.w(TAG, "dl from web failed:not exists:" + file);
                return null;
            } else {
                LogHelper.Logger.i(TAG, url + " downloaded to " + file);
                return file;
            }

        } catch (IOException e) {
            LogHelper.Logger.i(TAG, "download failed", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // After an IOException the target is still returned if an older copy exists, for example
        // one past its cacheTime, so decode gets stale data rather than nothing.
        return file.exists() ? file : null;
    }

    @NonNull
    private HttpURLConnection openConnection(URL url) throws IOException {
        HttpURLConnection connection;
        connection = (HttpURLConnection) url.openConnection();
        // Both connecting and each read are limited to 30 s.
        connection.setConnectTimeout(30 * 1000);
        connection.setReadTimeout(30 * 1000);
        return connection;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        if (values.length > 0 && values[0] != null) {
            long time = System.currentTimeMillis();
            float percent = (Float) values[0];
            // Updates less than 500 ms after the last delivered one are dropped unless the
            // fraction has reached 1, so the final update always gets through.
            if (time - lastProgressTime < 500 && percent < 1) {
                return;
            }
            lastProgressTime = time;
            String url = (String) values[1];
            LogHelper.Logger.d("DownloadTask", "progress:" + percent + ", " + url);
            notifyProgress(percent, url);
        }
    }

    protected void notifyProgress(float percent, String url) {
        synchronized (listeners) {
            for (DownloadListener2<T> l : listeners) {
                l.onProgress(url, percent);
            }
        }
    }

    @Override
    protected void onPostExecute(HashMap<String, T> cache) {
        deliverResult(cache);
    }

    protected void deliverResult(HashMap<String, T> result) {
        // A cancelled task takes the cancelled path instead, so listeners get null values rather
        // than partial results.
        if (isCancelled()) {
            onCancelled();
            return;
        }

        cache.putAll(result);
        lastResult = result;

        // Listeners are called over a copy, so one that removes itself during onComplete does not
        // disturb the loop.
        List<DownloadListener2<T>> cloned = new ArrayList<>(listeners);

        synchronized (listeners) {
            for (DownloadListener2<T> l : cloned) {
                l.onComplete(urls, cache);
            }
        }

        cleanup(result);
    }

    @Override
    protected void onCancelled() {
        List<DownloadListener2<T>> cloned = new ArrayList<>(listeners);

        synchronized (listeners) {
            for (DownloadListener2<T> l : cloned) {
                l.onComplete(urls, null);
            }
        }
        cleanup(null);
    }

    protected void cleanup(HashMap<String, ? extends T> result) {
        synchronized (listeners) {
            listeners.clear();
        }
        if (cache != null) {
            cache.clear();
        }
    }

    public synchronized void removeListener(DownloadListener2<T> listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public synchronized void clearListeners() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    public interface DownloadListener2<T> {
        void onComplete(String[] urls, Map<String, T> values);

        void onProgress(String url, float percent);
    }
}
