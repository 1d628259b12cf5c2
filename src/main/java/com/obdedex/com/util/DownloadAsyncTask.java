package com.obdedex.com.util;

import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.obdedex.com.AppState;
import com.obdedex.com.util.log.Lg;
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
 * 下载异步任务,下载的时候,如果url没有匹配的缓存文件,则会下载,如果缓存有效，则把缓存文件返回
 *
 * @param <T> 交个callback的结果的类型
 */
public abstract class DownloadAsyncTask<T> extends AsyncTask<String, Object, HashMap<String, T>> {
    /**
     * Listeners for progress and the final result; iteration and removal lock on this set, and
     * onDone empties it when the task ends.
     */
    private final Set<Callback<T>> mCallbacks;
    public static final String TAG = "DownloadAsyncTask";
    /**
     * Map given to callbacks in onLoad. Its keys are the same String objects held in mUrl, so the
     * weakly held entries stay alive as long as this task does.
     */
    private WeakHashMap<String, T> mResult;
    /**
     * URLs in order; an element's index is the idx passed to getFromCache, getSaveFile and
     * onBackgroundDownloaded, and null elements are skipped.
     */
    private String[] mUrl;
    /**
     * Time of the last progress value passed to callbacks, used for the 500 ms throttle.
     */
    private long mProgressUpdateTime;
    /**
     * 0 or less means a saved download never expires; downloadFromWeb checks age only when this is
     * positive.
     */
    private int mCacheExpire = 0;
    private boolean backDownloaded=false;

    protected DownloadAsyncTask(String... url) {
        this.mUrl = url;
        mCallbacks = new HashSet<Callback<T>>();
        mResult = new WeakHashMap<String, T>();
    }

    /**
     * 缓存过期时间,默认为0,不过期
     *
     * @return 以毫秒为单位
     */
    public int getCacheExpire() {
        return mCacheExpire;
    }

    /**
     * 设置缓存过期时间
     *
     * @param cacheExpire 以毫秒为单位
     */
    public void setCacheExpire(int cacheExpire) {
        mCacheExpire = cacheExpire;
    }

    /**
     * A null callback is ignored. Once the task is FINISHED the callback is called at once on the
     * calling thread instead of being queued.
     */
    public synchronized DownloadAsyncTask<T> addCallback(Callback<T> callback) {
        if (callback == null) {
            return this;
        }
        if (getStatus() == Status.FINISHED) {
            callback.onLoad(mUrl, mResult);
        } else {
            mCallbacks.add(callback);
        }
        return this;
    }
    /**
     * Requires at least one URL, since it reads index 0.
     */
    public String getUrl() {
        return mUrl[0];
    }

    public String[] getUrls() {
        return mUrl;
    }

    @Override
    protected HashMap<String, T> doInBackground(String... params) {
        Lg.d(TAG, "doInBackground:start ,params=" + params);
        HashMap<String, T> results = new HashMap<String, T>();
        for (int i = 0; i < mUrl.length; i++) {
            T value = doInBackgrounInternal(mUrl[i], i);
            if (value != null) {
                results.put(mUrl[i], value);
            }
        }
        return results;
    }

    /**
     * Returns null for a null URL, an unsupported scheme, or a failed copy or download.
     */
    private T doInBackgrounInternal(String url, int idx) {
        if (url == null) {
            return null;
        }
        T r = getFromCache(url, idx);
        if(r!=null){
            return r;
        }
        Lg.d("DownloadTask",  "begin download:" + url);
        if (url.startsWith("http://") || url.startsWith("https://")) {
            File file = downloadFromWeb(url, idx);
            // downloadFromWeb returns null on failure, and that null is still passed on, so
            // onBackgroundDownloaded must accept a null file.
            r = onBackgroundDownloaded(file, idx);
        }else if(url.startsWith("file:///android_asset/")) {
            File dFile = getSaveFile(url, idx);
            if(dFile!=null&&dFile.exists()){
                //已经拷贝到的缓存文件夹
                r=onBackgroundDownloaded(dFile, idx);
            }else{
                AssetManager as = AppState.getInstance().getContext().getApplicationContext().getAssets();
                try {
                    url = url.replace("file:///android_asset/", "");
                    InputStream input = as.open(url);
                    FileOutputStream output  = new FileOutputStream(dFile );
                    IOUtils.writeStream(input, output);
                    r=onBackgroundDownloaded(dFile, idx);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }else if(url.startsWith("file://")){
            //在cache找不到想要的文件,可能是cache被清空,直接用源文件
            File dFile = getSaveFile(url, idx);
            if(dFile!=null&&dFile.exists()){
                r=onBackgroundDownloaded(dFile, idx);
            }else{
                String path = url.substring(7);
                File file = new File(path);
                if (file.exists()) {
                    r = onBackgroundDownloaded(file, idx);
                }
            }
        }
        return r;
    }

    /**
     * 从本地查找缓存,默认不支持这个方法
     * @param url
     * @param idx
     * @return
     */
    protected T getFromCache(String url, int idx){
        return null;
    }

    /**
     * 解析URL
     *
     * @param url
     * @return
     */
    protected String parseUrl(String url) {
        return url;
    }

    /**
     * 执行的线程池
     */
    protected Executor getExecutor() {
        // When this returns null, start chooses the executor from serial().
        return null;
    }

    /**
     * Only a PENDING task runs, so later calls do nothing. If scheduling throws, for example when
     * an executor rejects the task, the error is reported and onCancelled runs on the calling
     * thread, so callbacks get a null result.
     */
    public void start() {
        if (getStatus() != AsyncTask.Status.PENDING) {
            return;
        }
        try {
            Executor executor = getExecutor();
            if (executor != null) {
                executeOnExecutor(executor);
            } else {
                if (serial()) {
                    executeOnExecutor(SERIAL_EXECUTOR);
                } else {
                    executeOnExecutor(THREAD_POOL_EXECUTOR);
                }
            }
        } catch (Throwable e) {
            //catch rejected error
            CrashReport.postCatchedException(e);
            onCancelled();
        }
    }

    /**
     * 用串行方式执行
     *
     * @return
     */
    protected boolean serial() {
        return true;
    }

    /**
     * 是否支持断点续传
     *
     * @return
     */
    public boolean supportDonwloadContinue() {
        // When true, a leftover ".dl" file is resumed with a Range request instead of being
        // deleted.
        return false;
    }

    /**
     * Reuses the save file when it exists, is non-empty and has not expired. With cacheExpire
     * 60000 and lastModified T, a download starts again once now reaches T + 60000. Otherwise it
     * streams into a sibling ".dl" file and renames it over the save file. The save file is
     * returned if it exists afterwards, so when a refresh fails an expired copy still in place is
     * returned.
     */
    private File downloadFromWeb(String url, int idx) {
        File saveFile = getSaveFile(url, idx);
        if (saveFile == null ||
                !saveFile.exists() || saveFile.length() <= 0 || (saveFile.lastModified() + getCacheExpire() <= System.currentTimeMillis()
                && getCacheExpire() > 0)) {
            if (saveFile == null) {
                return null;
            }

            File file = saveFile;

            File parentFile = file.getParentFile();
            if (parentFile == null) {
                return null;
            }

            parentFile.mkdirs();
            InputStream in = null;
            FileOutputStream out = null;

            try {
                URL downloadUrl = new URL(url);
                HttpURLConnection conn = getConnection(downloadUrl);

                // Writing to a separate file keeps a partial download from ever being taken as the
                // save file.
                File dlFile = new File(file.getAbsolutePath() + ".dl");
                if (dlFile.exists() && dlFile.canWrite()&&supportDonwloadContinue()) {
                    //有备份文件
                    Lg.d(TAG,"downloadFromWeb:download continue:"+dlFile.length());
                    // Asks for the bytes after those already stored, e.g. "bytes=4096-" for a
                    // 4096-byte partial. This works because the connection is not opened until
                    // getResponseCode.
                    conn.addRequestProperty("Range", "bytes=" + dlFile.length() + "-");
                }else{
                    dlFile.delete();
                }
                if (isCancelled()) {
                    return null;
                }

                // The cancel checks around each blocking step stop the work early; the finally
                // block still closes the streams.
                int code = conn.getResponseCode();
                if (isCancelled()) {
                    return null;
                }
                float downloaded = 0;
                boolean append = false;
                // 206 Partial Content means the server honoured the Range header, so the stream is
                // appended and the stored bytes count as downloaded. Any other code rewrites the
                // ".dl" file from its start.
                if(code==206){
                    //下载续传
                    append = true;
                    downloaded=dlFile.length();
                }
                // getContentLength is -1 when unknown, so with nothing resumed total becomes -1
                // and no progress is published.
                long total = (long) (downloaded + conn.getContentLength());
                Lg.d(TAG, "download:code=" + code);
                in = conn.getInputStream();
                if (isCancelled()) {
                    return null;
                }

                out = new FileOutputStream(dlFile, append);

                byte[] buf = new byte[BUF_SIZE];

                int len;
                while ((len = in.read(buf)) > 0) {
                    if (isCancelled()) {
                        return null;
                    }
                    out.write(buf, 0, len);
                    out.flush();
                    downloaded += len;
                    if (total > 0) {
                        // Float division, e.g. 512 of 2048 bytes gives 0.25.
                        float progress = downloaded / total;
                        publishProgress(1.0f * progress, url);
                    }
                }
                // Success is judged only by the rename and the file's existence afterwards.
                if(!dlFile.renameTo(file)){
                    Lg.w(TAG, "rename dl file failed:" + dlFile + " => " + file);
                    return null;
                }
                if (!file.exists()) {
                    Lg.w(TAG, "dl from web failed:not exists:" + file);
                    return null;
                }

                Lg.i(TAG, url + " downloaded to " + file);
            } catch (IOException e) {
                // The error is only logged; control goes on to the existence check, which decides
                // the return value.
                Lg.e(TAG, "download failed", e);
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
            if (!saveFile.exists()) {
                saveFile = null;
            }
        }
        return saveFile;
    }

    @NonNull
    private HttpURLConnection getConnection(URL downloadUrl) throws IOException {
        // Opening the connection does not connect yet, so request headers such as Range can still
        // be added by the caller.
        HttpURLConnection conn = (HttpURLConnection) downloadUrl
                .openConnection();
        conn.setConnectTimeout(30000);
        // Both connecting and each read are limited to 30 seconds.
        conn.setReadTimeout(30000);
        return conn;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        if(values.length<=0 || values[0] ==null){
            return;
        }
        long ctime = System.currentTimeMillis();
        float progress = (float) values[0];
        if (ctime - mProgressUpdateTime < 500 && (progress < 1.0f)) {
            //500ms一次
            return;
        }
        mProgressUpdateTime = ctime;
        String url = (String) values[1];
        Lg.d("DownloadTask", "progress:" + progress + ", " + url);
        onProgressChange(progress, url);
    }

    /**
     * 处理进度
     *
     * @param progress
     * @param url
     */
    protected void onProgressChange(float progress, String url) {
        // Holding the lock makes a concurrent removeCallback wait until this round of
        // notifications ends.
        synchronized (mCallbacks) {
            for (Callback<T> callback : mCallbacks) {
                callback.onProgress(url, progress);
            }
        }
    }

    @Override
    protected void onPostExecute(HashMap<String, T> result) {
        if (isCancelled()) {
            onCancelled();
        } else {
            mResult.putAll(result);
            List<Callback<T>> callbacks = new ArrayList<Callback<T>>(mCallbacks);
            synchronized (mCallbacks) {
                for (Callback<T> callback : callbacks) {
                    callback.onLoad(mUrl, mResult);
                }
            }
            onDone(result);
        }
    }

    @Override
    protected void onCancelled() {
        List<Callback<T>> callbacks = new ArrayList<Callback<T>>(mCallbacks);
        synchronized (mCallbacks) {
            for (Callback<T> callback : callbacks) {
                callback.onLoad(mUrl, null);
            }
        }
        onDone(null);
    }

    /**
     * 处理最后结果
     *
     * @param result
     */
    protected void onDone(HashMap<String, ? extends T> result) {
        synchronized (mCallbacks) {
            mCallbacks.clear();
        }
        if(mResult!=null){
            mResult.clear();
        }
    }

    /**
     * 保存下载后的文件
     *
     * @return 下载后保存到的文件
     */
    protected abstract File getSaveFile(String url, int idx);

    /**
     * 后台下载已经完成,实现这个方法进行处理
     *
     * @param file
     */
    protected abstract T onBackgroundDownloaded(File file, int idx);

    /**
     * onLoad gets all URLs and the map of resolved values, or null on cancel. onProgress gets a
     * fraction from 0 to 1.
     */
    public interface Callback<T> {
        void onLoad(String[] url, Map<String, T> result);

        void onProgress(String url, float progress);
    }


    public synchronized void removeCallback(Callback callback) {
        synchronized (mCallbacks) {
            mCallbacks.remove(callback);
        }
    }

    public synchronized void clearCallbacks() {
        synchronized (mCallbacks){
        mCallbacks.clear();
        }
    }

    /**
     * Each 1024-byte read is flushed to the ".dl" file before the next one.
     */
    private static final int BUF_SIZE = 1024;
}
