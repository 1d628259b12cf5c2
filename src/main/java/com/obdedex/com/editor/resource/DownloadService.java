/*
 * Starts background downloads for brush images, single images, card packages and project previews,
 * and hands font downloads to FontDownloadService; DownloadService itself is a lazily created
 * singleton. Image, card and brush downloads are shared: the running task is kept in mTasks under
 * a key, and later requests for the same key add their callback to that task instead of starting
 * another. Each callback removes the map entry when the load finishes, then reports success or an
 * error message to the caller's ResourceCallback. Every started download returns a DownloadTask
 * handle, whose cancel detaches only that caller's callback.
 */
package com.obdedex.com.editor.resource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.util.BitmapUtils;
import com.obdedex.com.util.DownloadAsyncTask;
import com.obdedex.com.util.IOUtils;
import com.obdedex.com.util.SecretUtil;
import com.obdedex.com.util.log.Lg;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadService {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static DownloadService sInstance;
    /**
     * Running downloads keyed by the hash code of the brush data as a decimal string, or by the
     * first source URL for images and card packages; preview downloads are never stored here.
     */
    private final Map<String, DownloadAsyncTask> mTasks = new HashMap<>();

    private DownloadService() {
    }

    public static DownloadService getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadService();
        }
        return sInstance;
    }

    public HttpClient.Task downloadTypeface(ResourceData res, ResourceCallback<Typeface> callback) {
        return FontDownloadService.getInstance().downloadTypeface(res, callback);
    }

    public interface FontDownloadListener {
        void onDownloadAdd(String url, int index, int size);

        void onDownloadProgress(String url, float percent, int index, int size);

        void onDownloadDone(String url, int index, int size);
    }


    public DownloadAsyncTask getDownloadTask(ResourceData res) {
        return mTasks.get(res.getResId());
    }

    /**
     * An empty or null key returns null without reading the map.
     */
    public DownloadAsyncTask getDownloadTask(String key) {
        return TextUtils.isEmpty(key) ? null : mTasks.get(key);
    }

    /**
     * An empty source list reports the failure message with code -1 and returns null, with no task
     * started; otherwise the brush data joins any running task under its hash-code key.
     */
    public HttpClient.Task downloadBrush(ResourceData data, ResourceCallback<Bitmap[]> resourceCallback) {
        String[] url = data.getSource();
        if (url == null || url.length == 0) {
            resourceCallback.onError(AppState.getInstance().getContext().getString(R.string.msg_failed_download_res), -1);
            return null;
        }

        // The key is the hash code as text, so two data objects with equal hash codes share one
        // task and its URLs.
        DownloadAsyncTask task = getDownloadTask(data.hashCode() + "");
        String key = data.hashCode() + "";

        DownloadAsyncTask.Callback<Bitmap> taskCallback = new DownloadAsyncTask.Callback<Bitmap>() {
            @Override
            public void onProgress(String url, float progress) {
                data.setDownloadProgress(progress);
            }

            @Override
            public void onLoad(final String[] url, Map<String, Bitmap> result) {
                // The entry is dropped before reporting, so a later request for the same brush
                // starts a new download.
                mTasks.remove(key);
                String resMsg = AppState.getInstance().getContext().getString(R.string.msg_failed_download_res);
                // Success requires a bitmap for every URL, in URL order; with three URLs and only
                // two decoded bitmaps, the size check fails and onError is called once.
                if (result.size() == url.length) {
                    Bitmap[] bitmaps = new Bitmap[url.length];
                    for (int i = 0; i < bitmaps.length; i++) {
                        bitmaps[i] = result.get(url[i]);
                        if (bitmaps[i] == null) {
                            resourceCallback.onError(resMsg, -1);
                            return;
                        }
                    }
                    resourceCallback.onComplete(bitmaps);
                } else {
                    resourceCallback.onError(resMsg, -1);
                }
            }
        };

        // The first caller creates, starts and registers the task; later callers only attach their
        // callback to it.
        if (task == null) {
            task = new BrushDownloadAsyncTask(url);
            task.addCallback(taskCallback);
            task.start();
            mTasks.put(key, task);
        } else {
            // The cast assumes that any entry under this key was put there by this method.
            BrushDownloadAsyncTask brushTask = (BrushDownloadAsyncTask) task;
            brushTask.addCallback(taskCallback);
        }

        // Cancelling the returned handle removes only this caller's callback from the shared task.
        return new DownloadTask(task, taskCallback);
    }

    /**
     * Saves each brush URL to its PublicResource brush path and decodes the file at full size; a
     * decode failure yields null, which downloadBrush reports as an error.
     */
    public static class BrushDownloadAsyncTask extends DownloadAsyncTask<Bitmap> {
        public BrushDownloadAsyncTask(String... url) {
            super(url);
        }

        @Override
        protected File getSaveFile(String url, int index) {
            return PublicResource.getBrushPath(url);
        }

        @Override
        protected Bitmap onBackgroundDownloaded(File file, int index) {
            Bitmap b = null;
            if (file != null) {
                try {
                    b = BitmapFactory.decodeFile(file.getAbsolutePath());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            return b;
        }

    }


    /**
     * A new preview task is created on every call and is not stored in mTasks, so concurrent
     * requests for the same project each download separately; the result is the list of tile paths
     * stored under the task's only URL.
     */
    public HttpClient.Task downloadPreview(ProjectModel project, int maxWidth, ResourceCallback<List<String>> callback, ResourceData.OnDownloadProgressListener progressListener) {
        PreviewDownloadAsyncTask task = new PreviewDownloadAsyncTask(project, maxWidth);
        DownloadAsyncTask.Callback<List<String>> cb = new DownloadAsyncTask.Callback<List<String>>() {
            @Override
            public void onLoad(String[] url, Map<String, List<String>> result) {
                // With a null result onError is called instead of onComplete.
                if (result != null) {
                    callback.onComplete(result.get(url[0]));
                } else {
                    callback.onError(AppState.getInstance().getContext().getString(R.string.msg_failed_download_res), -1);
                }
            }

            @Override
            public void onProgress(String url, float percent) {
                if (progressListener != null) {
                    // The progress listener gets no resource object here, only the percentage.
                    progressListener.onProgressChanged(null, percent);
                }
            }
        };
        task.addCallback(cb);
        task.start();
        return new DownloadTask(task, cb);
    }

    /**
     * An empty source list reports an error; a null first URL returns null without calling the
     * callback at all.
     */
    public HttpClient.Task downloadImage(final ResourceData res, final int maxW, final ResourceCallback<Bitmap> callback) {

        if (res.getSource() == null || res.getSource().length == 0) {
            callback.onError("图片下载失败", -1);
            return null;
        }

        String url = res.getSourceAt(0);
        if (url == null) {
            return null;
        }

        // Keying by URL means requests with the same first URL share a task even if their maxW
        // differs; the first request's resource and width decide the file and the decode size.
        String key = url;

        DownloadAsyncTask task = mTasks.get(key);

        DownloadAsyncTask.Callback<Bitmap> taskCallback = new DownloadAsyncTask.Callback<Bitmap>() {

            @Override
            public void onLoad(String[] urls, Map<String, Bitmap> obj) {
                mTasks.remove(key);

                // A null map is reported as onError(null, 0), while a missing bitmap for the URL
                // is reported with the message and code -1.
                String msg = AppState.getInstance().getContext().getString(R.string.msg_fialed_download_image);
                if (obj == null) {
                    callback.onError(null, 0);
                } else {
                    String url = urls[0];
                    Bitmap bitmap = obj.get(url);
                    // 添加到缓冲中
                    res.setTag(bitmap);

                    if (bitmap == null) {
                        callback.onError(msg, -1);
                    } else {
                        callback.onComplete(bitmap);
                    }
                }
            }

            @Override
            public void onProgress(String url, float progress) {
                res.setDownloadProgress(progress);
            }
        };

        // Only an image task under this key is joined; any other task type stored under the same
        // URL is replaced in the map by a new image task.
        if (task instanceof ImageDownloadAsyncTask) {
            ImageDownloadAsyncTask asyncTask = (ImageDownloadAsyncTask) task;
            asyncTask.addCallback(taskCallback);
        } else {
            ImageDownloadAsyncTask asyncTask = new ImageDownloadAsyncTask(res, maxW, url);
            task = asyncTask;
            task.addCallback(taskCallback);
            task.start();
            mTasks.put(key, task);
        }

        return new DownloadTask(task, taskCallback);
    }

    /**
     * Downloads the first source URL of a card package and passes the saved file to the callback;
     * a null resource or empty source list reports onError("", 0) and returns null.
     */
    public HttpClient.Task downloadCardPkg(final ResourceData res, final ResourceCallback<File> callback) {

        if (res == null || res.getSource() == null || res.getSource().length == 0) {
            callback.onError("", 0);
            return null;
        }

        String url = res.getSourceAt(0);
        if (url == null) {
            return null;
        }

        String key = url;

        DownloadAsyncTask task = mTasks.get(key);

        DownloadAsyncTask.Callback<File> taskCallback = new DownloadAsyncTask.Callback<File>() {

            @Override
            public void onLoad(String[] urls, Map<String, File> obj) {
                mTasks.remove(key);

                String msg = AppState.getInstance().getContext().getString(R.string.msg_fialed_download_image);
                if (obj == null) {
                    callback.onError(null, 0);
                } else {
                    String url = urls[0];
                    // The task returns the saved file unchanged, so a null here means nothing was
                    // stored for the URL.
                    File file = obj.get(url);
                    // 添加到缓冲中
                    res.setTag(file);
                    if (file == null) {
                        callback.onError(msg, -1);
                    } else {
                        callback.onComplete(file);
                    }
                }
            }

            @Override
            public void onProgress(String url, float progress) {
                res.setDownloadProgress(progress);
            }
        };

        // Same sharing rule as images: a card task under this URL is joined, anything else is
        // replaced.
        if (task instanceof CardDownloadAsyncTask) {
            CardDownloadAsyncTask asyncTask = (CardDownloadAsyncTask) task;
            asyncTask.addCallback(taskCallback);
        } else {
            CardDownloadAsyncTask asyncTask = new CardDownloadAsyncTask(res);
            asyncTask.addCallback(taskCallback);
            task = asyncTask;
            mTasks.put(key, task);
            asyncTask.start();
        }

        return new DownloadTask(task, taskCallback);
    }


    /**
     * Font downloads run one at a time on a single-thread executor with numbered thread names, and
     * a partly saved file may be resumed.
     */
    public static class FontDownloadAsyncTask extends DownloadAsyncTask<Typeface> {

        private static final int KEEP_ALIVE = 1;

        private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
        private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
        private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
        private static final ThreadFactory sThreadFactory = new ThreadFactory() {
            private final AtomicInteger mCount = new AtomicInteger(1);

            public Thread newThread(Runnable r) {
                return new Thread(r, "FontDownloadAsyncTask #" + mCount.getAndIncrement());
            }
        };
        private static final BlockingQueue<Runnable> sPoolWorkQueue =
                new LinkedBlockingQueue<Runnable>(128);

        private static Executor sExecutor = Executors.newSingleThreadExecutor(sThreadFactory);

        private ResourceData mResourceData;

        public FontDownloadAsyncTask(ResourceData res, String url) {
            super(url);
            mResourceData = res;
        }

        @Override
        protected Executor getExecutor() {
            return sExecutor;
        }

        @Override
        protected boolean serial() {
            return false;
        }

        @Override
        public boolean supportDonwloadContinue() {
            return true;
        }

        @Override
        protected File getSaveFile(String url, int index) {
            return PublicResource.getFontFile(mResourceData);
        }

        /**
         * A font file that Typeface cannot load is deleted, so the next request downloads it again
         * instead of reusing the broken file.
         */
        @Override
        protected Typeface onBackgroundDownloaded(File file, int index) {
            Typeface tf = null;
            if (file != null && file.exists()) {
                try {
                    tf = Typeface.createFromFile(file);
                } catch (Throwable e) {
                    e.printStackTrace();
                    // 删除无法加载的字体文件
                    file.delete();
                }
            }
            return tf;
        }
    }


    /**
     * Image downloads share a fixed pool of CPU_COUNT + 1 threads, for example five threads on a
     * four-core device.
     */
    public static class ImageDownloadAsyncTask extends DownloadAsyncTask<Bitmap> {

        private static final int KEEP_ALIVE = 1;

        private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
        private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
        private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
        private static final ThreadFactory sThreadFactory = new ThreadFactory() {
            private final AtomicInteger mCount = new AtomicInteger(1);

            public Thread newThread(Runnable r) {
                return new Thread(r, "FontDownloadAsyncTask #" + mCount.getAndIncrement());
            }
        };
        private static final BlockingQueue<Runnable> sPoolWorkQueue =
                new LinkedBlockingQueue<Runnable>(128);

        private static Executor sExecutor = Executors.newFixedThreadPool(CORE_POOL_SIZE);
        private ResourceData mResourceData;
        private int mMaxW;
        private String mFileName;

        @Override
        public Executor getExecutor() {
            return sExecutor;
        }

        public ImageDownloadAsyncTask(ResourceData res, int maxW, String... url) {
            super(url);
            mResourceData = res;
            mMaxW = maxW;
            // The file name is the MD5 of the first URL, so the same URL always maps to the same
            // cached file within its type directory.
            mFileName = SecretUtil.md5(url[0]);
        }

        @Override
        protected File getSaveFile(String url, int index) {
            // A resource without a type is stored under the "image" resource directory.
            String type = mResourceData.getType();
            if (type == null) {
                type = "image";
            }
            return new File(PublicResource.getResourceDir(type), mFileName);
        }

        @Override
        protected Bitmap onBackgroundDownloaded(File file, int index) {
            Bitmap bitmap = null;
            if (file != null) {
                try {
                    // The options scale the decode down toward mMaxW; the purgeable flags let
                    // older Android versions release the pixel memory under pressure.
                    BitmapFactory.Options opts = BitmapUtils.getScaleBitmapOptions(file.getAbsolutePath(), mMaxW, 0);
                    opts.inInputShareable = true;
                    opts.inPurgeable = true;
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
                } catch (Throwable e) {
                    // Any decode error or out-of-memory is logged and the method returns null,
                    // which the caller reports as a failed image.
                    Lg.e("DownloadAsyncTask", "ImageDownloadAsyncTask", e);
                }
            }

            return bitmap;
        }
    }

    /**
     * Downloads only the first source URL to the resource's card-package file, returns that file
     * without reading it, and allows resuming a partial download.
     */
    static class CardDownloadAsyncTask extends DownloadAsyncTask<File> {
        private ResourceData mResourceData;

        public CardDownloadAsyncTask(ResourceData resourceData) {
            super(resourceData.getSourceAt(0));
            mResourceData = resourceData;
        }

        @Override
        protected File getSaveFile(String url, int index) {
            return PublicResource.getCardPkgFile(mResourceData);
        }

        @Override
        protected File onBackgroundDownloaded(File file, int index) {
            return file;
        }

        @Override
        public boolean supportDonwloadContinue() {
            return true;
        }
    }

    /**
     * Gets a project's cover image and cuts it into tiles in the preview cache directory,
     * returning the tile paths in order from top to bottom.
     */
    public static class PreviewDownloadAsyncTask extends DownloadAsyncTask<List<String>> {

        private ProjectModel mProjectModel;
        private File mProjectDir;

        public PreviewDownloadAsyncTask(ProjectModel projectModel, int maxWidth) {
            // getImageParam returns an empty string, so maxWidth has no effect on the requested
            // URL.
            super(ApiUrl.buildImageUrl(projectModel.getImageUrl()) + getImageParam(projectModel, maxWidth));
            mProjectModel = projectModel;
            mProjectDir = ProjectService.getPreviewCacheDir();
        }

        private static String getImageParam(ProjectModel projectModel, int maxWidth) {
            return "";
        }


        @Override
        protected HashMap<String, List<String>> doInBackground(String... params) {
            return super.doInBackground(params);
        }

        /**
         * For the current user's own project, the local thumb_image.jpg in the project directory
         * is used; for any other project, the cached preview file is used if getSaveFile accepts
         * it. Either file is cut into tiles by onBackgroundDownloaded.
         */
        @Override
        protected List<String> getFromCache(String url, int index) {
            if (mProjectModel.getUid() == Api.getUserService().getUid()) {
                String coverImage = ProjectService.getProjectDir(mProjectModel) + File.separator + "thumb_image.jpg";
                File file = new File(coverImage);
                if (file.exists()) {
                    return onBackgroundDownloaded(file, index);
                }
            } else {
                File file = getSaveFile(url, index);
                if (file != null && file.exists()) {
                    return onBackgroundDownloaded(file, index);
                }
            }
            return null;
        }

        /**
         * The cached copy is named after the project's local id and version; null rejects it when
         * its bounds read as zero or its width-to-height quotient differs from the page's.
         */
        @Override
        protected File getSaveFile(String url, int index) {
            File file = new File(getProjectDir(), getProjectPrefix() + ".jpg");
            if (file.exists()) {
                // 检测图片的尺寸
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
                int w = opts.outWidth;
                int h = opts.outHeight;
                if (w * h == 0) {
                    file = null;
                } else if (mProjectModel.getPageHeight() != 0) {
                    // 检查宽高比例是否一致
                    if (w / h != mProjectModel.getPageWidth() / mProjectModel.getPageHeight()) {
                        file = null;
                    }
                }


            }
            return file;
        }

        @NonNull
        private String getProjectPrefix() {
            // Including the version means a new project version gets a new file name, so a stale
            // cover is not matched.
            return mProjectModel.getLocalId() + "_" + mProjectModel.getVersion();
        }

        private File getProjectDir() {
            return mProjectDir;
        }

        /**
         * With no usable file, only the owner's project falls back to the local thumb_image.jpg.
         * The chosen file becomes the local cover, a share image is made if none exists yet
         * (falling back to the cover itself), and the page height is recalculated.
         */
        @Override
        protected List<String> onBackgroundDownloaded(File file, int index) {
            if (file == null || !file.exists()) {
                if (mProjectModel.getUid() != Api.getUserService().getUid()) {
                    return null;
                }
                String localCoverImage = ProjectService.getProjectDir(mProjectModel) + File.separator + "thumb_image.jpg";
                Lg.d("PreviewDownloadTask", "onBackgroundDownloaded:local cover=" + localCoverImage);
                if (TextUtils.isEmpty(localCoverImage)) {
                    return null;
                }
                file = new File(localCoverImage);
                if (!file.exists()) {
                    return null;
                }
            }
            String coverImage = file.getAbsolutePath();
            mProjectModel.setLocalCoverImage(coverImage);
            if (!IOUtils.fileExists(mProjectModel.getShareImage())) {
                File shareFile = ProjectService.makeShareImage(coverImage, mProjectModel);
                if (shareFile != null) {
                    mProjectModel.setShareImage(shareFile.getAbsolutePath());
                } else {
                    mProjectModel.setShareImage(coverImage);
                }
            }
            BitmapRegionDecoder decoder = null;
            ArrayList<String> filePaths = new ArrayList<String>();
            try {
                // 解析图片
                decoder = BitmapRegionDecoder.newInstance(coverImage, false);
                int w = decoder.getWidth();
                int h = decoder.getHeight();
                if (w * h == 0) {
                    return null;
                }
                // The page keeps its width and takes the image's aspect for its height.
                // E.g. page width 750 with a 1500×3000 image gives scale 0.5 and page height 1500.
                float scale = (float) mProjectModel.getPageWidth() / w;
                int ph = (int) (scale * h);
                mProjectModel.setPageHeight(ph);
                // Rounding scale × w gives back the page width; only the height actually changes.
                mProjectModel.setPageWidth(Math.round(scale * w));

                Rect rect = new Rect();

                // Tiles are as tall as the image is wide. For a 1000×2500 image, that gives rows
                // 0–1000, 1000–2000 and 2000–2500, so three tiles, the last one shorter.
                int clipH = w;
                File dir = mProjectDir;
                int count = 0;
                boolean mustCreate = false;
                for (int i = 0; i < h; i += clipH) {
                    // 生成本地文件
                    File imgFile = new File(dir, ProjectService.getPreviewItemName(mProjectModel, count++));

                    int t = i;
                    int b = t + clipH;
                    // 调整最后一块的大小
                    if (b > h) {
                        b = h;
                    }
                    rect.set(0, t, w, b);
                    // An existing tile is reused only if it is the same size as its region;
                    // checkImage is skipped once mustCreate is set.
                    if (!imgFile.exists() || mustCreate || !checkImage(imgFile, rect.width(), rect.height())) {
                        // 一旦有一块需要生成，后面的块全部重新生成
                        mustCreate = true;
                        Bitmap bitmap = decoder.decodeRegion(rect, null);
                        // The stream is closed in finally even if compress throws; tiles are
                        // written as JPEG at quality 100.
                        FileOutputStream out = new FileOutputStream(imgFile);
                        try {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        } finally {
                            out.close();
                        }
                    }
                    // Reused and newly written tiles are both listed, in top-to-bottom order.
                    filePaths.add(imgFile.getAbsolutePath());

                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (decoder != null) {
                    decoder.recycle();
                }
            }

            return filePaths;
        }

        /**
         * Reads only the bounds; a missing or unreadable file leaves the width at -1, so the check
         * fails and the tile is regenerated.
         */
        private boolean checkImage(File path, int w, int h) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path.getAbsolutePath(), options);

            return options.outWidth == w && options.outHeight == h;
        }
    }

    /**
     * A per-caller handle on a shared download. Cancelling it detaches this caller's callback and
     * cancels any chained task, but does not stop the underlying download.
     */
    private static class DownloadTask implements HttpClient.Task {
        private DownloadAsyncTask mTask;
        private DownloadAsyncTask.Callback mTaskCallback;
        private HttpClient.Task mNext;

        public DownloadTask(DownloadAsyncTask task, DownloadAsyncTask.Callback taskCallback) {
            mTask = task;
            mTaskCallback = taskCallback;
        }

        @Override
        public void cancel() {
            if (mNext != null) {
                mNext.cancel();
            }
            if (mTask != null) {
                mTask.removeCallback(mTaskCallback);
            }
            mTaskCallback = null;
        }


        @Override
        public boolean isCancelled() {
            // Counts as cancelled when the shared task is cancelled or this handle's callback is
            // detached, and any chained task is cancelled too.
            return (mTask.isCancelled() || mTaskCallback == null) && (mNext == null || mNext.isCancelled());
        }

        @Override
        public boolean isFinish() {
            // Counts as finished only when the shared task's status is FINISHED and any chained
            // task has also finished.
            return mTask.getStatus() == AsyncTask.Status.FINISHED && (mNext == null || mNext.isFinish());
        }

        @Override
        public String getUrl() {
            return mTask.getUrl();
        }

        /**
         * Keeps a single follow-up task; a second call replaces the first.
         */
        @Override
        public void next(HttpClient.Task task) {
            mNext = task;
        }

    }


    /**
     * Pairs a font resource with the callback that was waiting on it.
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
