/*
 * Singleton entry point for downloading editor resources (bitmap sets, single images, resource
 * files, project previews) through FileDownloadTask subclasses, with fonts passed on to
 * TypefaceManager. Bitmap, image and file tasks are kept in the tasks map under a key. A second
 * request for the same key adds its listener to the running task instead of starting a new
 * download. Each completion listener removes its own key. Every call returns a DownloadHandle that
 * detaches only that caller's listener on cancel. Preview tasks are not shared: they cut a tall
 * cover image into page snapshots and rescale the project's page size to match.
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
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService.RequestHandle;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.util.BitmapUtils;
import com.obdedex.com.util.CryptoUtil;
import com.obdedex.com.util.FileDownloadTask;
import com.obdedex.com.util.FileDownloadTask.DownloadListener2;
import com.obdedex.com.util.FileUtils;
import com.obdedex.com.util.Logger;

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

public class ResourceDownloader {
    private static final String TAG = "DownloadService";
    private static ResourceDownloader instance;
    /**
     * Keys are the hashCode string of a ResourceData for bitmap sets, or the first source URL for
     * images and files. An entry lives from task start until that task's completion listener runs.
     */
    private final Map<String, FileDownloadTask> tasks;

    public interface DownloadCallback{
        void onProgress(String url,float progress,int total, int current) ;
        void onSuccess(String url,int total, int current);
        void onError(String url,int total,int  current);
    }

    private ResourceDownloader() {
        tasks = new HashMap<>();
    }

    /**
     * Created lazily on first use; every caller then shares the same tasks map.
     */
    public static ResourceDownloader getInstance() {
        if (instance == null) {
            instance = new ResourceDownloader();
        }

        return instance;
    }

    /**
     * Font downloads bypass the tasks map entirely; sharing and caching are left to
     * TypefaceManager.
     */
    public RequestHandle downloadFont(ResourceData data, LoadCallback<Typeface> callback) {
        return TypefaceManager.getInstance().loadTypeface(data,callback);
    }
    public com.obdedex.com.util.FileDownloadTask getTask(ResourceData data) {
        String resId = data.getResId();
        return tasks.get(resId);
    }

    /**
     * A null or empty key returns null without touching the map.
     */
    public com.obdedex.com.util.FileDownloadTask getTaskByKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return tasks.get(key);
    }

    /**
     * Missing or empty sources fail synchronously through callback.onError and return no handle.
     * Progress is written into data, not reported to the callback. Success needs a decoded bitmap
     * for every source: with 3 sources and only 2 bitmaps, onError is called.
     */
    public RequestHandle downloadBitmaps(final ResourceData data, final LoadCallback<Bitmap[]> callback) {
        String[] sources = data.getSource();
        if (sources == null || sources.length == 0) {
            AppState.getInstance();
            callback.onError(AppState.getAppContext().getString(R.string.msg_failed_download_res),-1);
            return null;
        }

        // Two ResourceData objects with equal hashCode share one task and its result.
        final String key = ""+data.hashCode();
        FileDownloadTask task = getTaskByKey(key);
        DownloadListener2<Bitmap> listener = new DownloadListener2<Bitmap>() {
            @Override
            public void onComplete(String[] keys, Map<String, Bitmap> values) {
                tasks.remove(key);
                AppState.getInstance();
                String error = AppState.getAppContext().getString(R.string.msg_failed_download_res);
                // Even when the sizes match, each key is still checked for null. Reading by key
                // order also puts the bitmaps in the same order as the sources.
                if (values.size() != keys.length) {
                    callback.onError(error,-1);
                    return;
                }

                Bitmap[] bitmaps = new Bitmap[keys.length];
                for (int i = 0; i < bitmaps.length; i++) {
                    bitmaps[i] = values.get(keys[i]);
                    if (bitmaps[i] == null) {
                        callback.onError(error,-1);
                        return;
                    }
                }


                callback.onSuccess(bitmaps);
            }

            @Override
            public void onProgress(String url, float progress) {
                data.setDownloadProgress(progress);
            }
        };
        if (task == null) {

            // The listener is added before start, so a quickly finishing task cannot complete
            // before anyone is listening.
            task = new BitmapDownloadTask(sources);
            ((BitmapDownloadTask) task).addListener(listener);
            task.start();
            tasks.put(key, task);
        } else {
            ((BitmapDownloadTask) task).addListener(listener);
        }

        return new DownloadHandle(task,listener);
    }

    /**
     * A fresh task is made on every call and never stored in tasks, so two calls for the same
     * project download separately. The callback is reached only when values is non-null; progress
     * goes to the optional listener with a null first argument.
     */
    public RequestHandle downloadPreview(ProjectModel p, int i, final LoadCallback<List<String>> callback, final ResourceData.OnDownloadProgressListener onDownloadProgressListener){

        PreviewDownloadTask task = new PreviewDownloadTask(p, i);
        DownloadListener2<List<String>> listener = new DownloadListener2<List<String>>() {
            @Override
            public void onComplete(String[] keys, Map<String, List<String>> values) {
                if(values != null){
                    // The task has one URL, so keys[0] is the only key and its value is the list
                    // of snapshot paths.
                    callback.onSuccess(values.get(keys[0]));
                }
            }

            @Override
            public void onProgress(String url, float progress) {
                if(onDownloadProgressListener!=null){
                    onDownloadProgressListener.onProgressChanged(null,progress);
                }

            }
        };
        task.addListener(listener);
        task.start();

        return new DownloadHandle(task,listener);
    }

    /**
     * Tasks are keyed by the first source URL. If that URL maps to a task of another type, such as
     * a file task, a new image task is started and replaces it in the map. A null first URL
     * returns null without calling the callback.
     */
    public RequestHandle downloadImage(final ResourceData data, int size, final LoadCallback<Bitmap> callback) {
        if (data.getSource() != null && data.getSource().length != 0) {
            final String url = data.getSourceAt(0);
            if (url == null) {
                return null;
            }
            FileDownloadTask task = tasks.get(url);
            DownloadListener2<Bitmap> listener = new DownloadListener2<Bitmap>() {
                @Override
                public void onComplete(String[] keys, Map<String, Bitmap> values) {
                    tasks.remove(url);
                    AppState.getInstance();
                    String error = AppState.getAppContext().getString(R.string.msg_fialed_download_image);
                    // A null map reports onError with a null message and code 0. A missing bitmap
                    // reports the image error with code -1.
                    if (values == null) {
                        callback.onError(null,0);
                        return;
                    }
                    Bitmap bitmap = values.get(keys[0]);
                    // The tag is set before the null check, so on failure it is overwritten with
                    // null.
                    data.setTag(bitmap);
                    if (bitmap == null) {
                        callback.onError(error,-1);
                    } else {
                        callback.onSuccess(bitmap);
                    }
                }

                @Override
                public void onProgress(String source, float progress) {
                    data.setDownloadProgress(progress);
                }
            };
            if (task instanceof ImageDownloadTask) {
                ((ImageDownloadTask) task).addListener(listener);
            } else {
                ImageDownloadTask imageTask = new ImageDownloadTask(data, size, url);
                task = imageTask;
                imageTask.addListener(listener);
                task.start();
                tasks.put(url, task);
            }
            return new DownloadHandle(task,listener);
        }
        Logger.warn(TAG, "downloadImage: source is empty");
        callback.onError("\u56fe\u7247\u4e0b\u8f7d\u5931\u8d25",-1);
        return null;
    }

    /**
     * Mirrors downloadImage for raw files, but also accepts null data and fails with an empty
     * message and code 0. Here the new task is put in the map before it starts.
     */
    public RequestHandle downloadFile(final ResourceData data, final LoadCallback<File> callback) {
        if (data != null && data.getSource() != null && data.getSource().length != 0) {
            final String url = data.getSourceAt(0);
            if (url == null) {
                return null;
            }
            FileDownloadTask task = tasks.get(url);
            DownloadListener2<File> listener = new DownloadListener2<File>() {
                @Override
                public void onComplete(String[] keys, Map<String, File> values) {
                    tasks.remove(url);
                    AppState.getInstance();
                    String error = AppState.getAppContext().getString(R.string.msg_fialed_download_image);
                    if (values == null) {
                        callback.onError(null,0);
                        return;
                    }
                    File file = values.get(keys[0]);
                    data.setTag(file);
                    if (file == null) {
                        callback.onError(error,-1);
                    } else {
                        callback.onSuccess(file);
                    }
                }

                @Override
                public void onProgress(String source, float progress) {
                    data.setDownloadProgress(progress);
                }
            };
            if (task instanceof ResourceFileDownloadTask) {
                ((ResourceFileDownloadTask) task).addListener(listener);
            } else {
                ResourceFileDownloadTask fileTask = new ResourceFileDownloadTask(data);
                task = fileTask;
                fileTask.addListener(listener);
                tasks.put(url, task);
                fileTask.start();
            }
            return new DownloadHandle(task,listener);
        }
        callback.onError("",0);
        return null;
    }

    public static class PreviewDownloadTask extends FileDownloadTask<List<String>>{

        private ProjectModel p;
        private File cacheDir;

        public PreviewDownloadTask(ProjectModel p,int page) {
            // The download URL comes from the project's image URL.
            super(ApiUrls.getImageUrl(p.getImageUrl())+buildKey(p,page));
            this.p = p;
            // Cut-out snapshots and the cached cover are written to the service's default
            // directory, not the project directory.
            cacheDir = ProjectService.getDefaultDir();
        }

        @Override
        protected HashMap<String, List<String>> doInBackground(String... urls) {
            return super.doInBackground(urls);
        }


        /**
         * For the signed-in user's own project, the cover is read from thumb_image.jpg in the
         * project directory. Other projects use the cover that resolveFile accepts. Null is
         * returned when neither file exists.
         */
        @Override
        protected List<String> getCachedValue(String url, int whichSource) {

            if(p.getUid()==ApiManager.getUserSession().getUid()){
                String path = ProjectService.getProjectDir(p).getAbsolutePath();
                path+="/thumb_image.jpg";
                File coverFile = new File(path);
                if(coverFile.exists()){
                    return decodeCoverFile(coverFile,whichSource);
                }
            }else {
                File file = resolveFile(url, whichSource);
                if (file != null && file.exists()) {
                   return decodeCoverFile(file, whichSource);
                }
            }
           return null;
        }

        @Override
        protected List<String> decode(File file, int whichSource) {
            return decodeCoverFile(file,whichSource);
        }

        /**
         * The cached cover is named localId_version.jpg. It is discarded (null) if its bounds
         * decode to zero area or if its ratio differs from the project's page ratio; a page height
         * of 0 skips the ratio check. A missing file is returned as a path, unchecked.
         */
        @Override
        protected File resolveFile(String url, int whichSource) {
            File file = new File(getCacheDir(), getCacheFileName()+".jpg");
            if (file.exists()){
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(),options);
                int outWidth = options.outWidth;
                int outHeight = options.outHeight;
                if(outWidth*outHeight==0){
                    file = null;
                }else{
                    if(p.getPageHeight()==0){
                        return file;
                    }
                    // Both ratios are integer quotients: a 1080x5760 cover gives 0 and a 1080x1920
                    // page gives 0, so they match.
                    int rw = outWidth/outHeight;
                    int lw = p.getPageWidth()/p.getPageHeight();
                    if(rw!=lw){
                        file = null;
                    }
                }
            }
            return file;
        }

        @NonNull
        private String getCacheFileName() {
            return p.getLocalId()+"_"+p.getVersion();
        }
        private File getCacheDir() {
            return cacheDir;
        }

        /**
         * If the given file is missing, only the signed-in user's own thumb_image.jpg can stand
         * in; otherwise the result is null. The chosen cover becomes the project's local cover,
         * and a share image is created once when none exists yet, falling back to the cover path.
         */
        protected List<String> decodeCoverFile(File coverImageFile, int whichSource) {
            File coverImage = null;
            if(coverImageFile!=null&&coverImageFile.exists()){
                coverImage = coverImageFile;
            }else{
               if(p.getUid()==ApiManager.getUserSession().getUid()){
                   String path = ProjectService.getProjectDir(p).getAbsolutePath();
                   path+="/thumb_image.jpg";
                   Logger.debug("PreviewDownloadTask", "onBackgroundDownloaded:local cover="+path);
                   if(TextUtils.isEmpty(path)){
                       return null;
                   }
                   coverImage = new File(path);
                   if(!coverImage.exists()){
                       return null;
                   }
               }else{
                   return null;
               }
            }

            String coverImagePath = coverImage.getAbsolutePath();

            p.setLocalCoverImage(coverImagePath);

            if (!FileUtils.fileExists(p.getShareImage())) {

                File saveTo = ProjectService.createShareImage(coverImagePath, p);
                if (saveTo != null) {
                    p.setShareImage(saveTo.getAbsolutePath());
                } else {
                    p.setShareImage(coverImagePath);
                }
            }
            //拼接图
            List<String> list = new ArrayList<>();
            BitmapRegionDecoder bitmapRegionDecoder = null;
            try {
                bitmapRegionDecoder = BitmapRegionDecoder.newInstance(coverImagePath, false);
                int bitmapWidth = bitmapRegionDecoder.getWidth();
                int bitmapHeight = bitmapRegionDecoder.getHeight();
                if(bitmapWidth*bitmapHeight==0){
                    return null;
                }
                // The page size is scaled to the cover's aspect. With a page width of 540 and a
                // 1080x3240 cover, s = 0.5, so the page height becomes 1620 (truncated) and the
                // width 540 (rounded).
                float s = ((float)p.getPageWidth())/bitmapWidth;
                p.setPageHeight((int) (bitmapHeight*s));
                p.setPageWidth(Math.round(bitmapWidth*s));

                int index = 0;
                Rect rect = new Rect();
                boolean update = false;
                // The cover is cut into slices as tall as it is wide, the last one shorter. A
                // 1080x2500 cover gives slices 0-1080, 1080-2160 and 2160-2500, indexed 0, 1 and
                // 2.
                for (int startH=0;startH<bitmapHeight;index++){
                    File to = new File(cacheDir, ProjectService.getSnapshotName(p, index));
                    int endH = startH+bitmapWidth;
                    if(endH>bitmapHeight){
                        endH = bitmapHeight;
                    }
                    rect.set(0,startH,bitmapWidth,endH);
                    // An existing snapshot is reused only if its size matches and no earlier slice
                    // was rewritten. Once one slice is written, update forces every later slice to
                    // be rewritten too.
                    if(!to.exists()||update||!isSizeMatch(to,rect.width(),rect.height())){
                        Bitmap bitmap = bitmapRegionDecoder.decodeRegion(rect, null);
                        FileOutputStream out = new FileOutputStream(to);
                        try {
                            bitmap.compress(Bitmap.CompressFormat.JPEG,100, out);
                        } finally {
                            out.close();
                        }
                        update = true;
                    }
                    list.add(to.getAbsolutePath());
                    startH = endH;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (bitmapRegionDecoder != null) {
                    bitmapRegionDecoder.recycle();
                }
            }
            return list;
        }

        /**
         * Decodes bounds only, without pixel data; a file that cannot be read reports -1 and so
         * never matches.
         */
        private boolean isSizeMatch(File file,int width,int height){
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(),options);
            return options.outWidth == width && options.outHeight == height;
        }

        private static String buildKey(ProjectModel p,int page){
            return "";
        }

    }
    /**
     * Downloads a card zip to the path given by PubResManager and supports resuming. Decoding
     * returns the file itself.
     */
    static class ResourceFileDownloadTask extends com.obdedex.com.util.FileDownloadTask {

        private ResourceData data;

        @Override
        protected Object decode(File file, int whichSource) {
            return resolveFile(file,whichSource);
        }

        public ResourceFileDownloadTask(ResourceData data) {
            super(data.getSourceAt(0));
            this.data = data;
        }

        @Override
        protected File resolveFile(String url,int whichSource) {
            return PubResManager.getCardZipFile(data);
        }
        /**
         * An overload, not an override, taking a File; decode uses it to pass the downloaded file
         * through unchanged.
         */
        protected File resolveFile(File file,int whichSource){
            return file;
        }

        @Override
        public boolean supportsResume() {
            return true;
        }
    }

    /**
     * Each URL maps to its own brush file. Decoding errors, including Errors such as
     * out-of-memory, yield null, which downloadBitmaps reports as a failure.
     */
    public static class BitmapDownloadTask extends com.obdedex.com.util.FileDownloadTask {

        @Override
        protected Object decode(File file, int whichSource) {
            return decodeBitmap(file,whichSource);
        }

        public BitmapDownloadTask(String... url) {
            super(url);
        }


        @Override
        protected File resolveFile(String url, int whichSource) {
            return PubResManager.getBrushFile(url);
        }
        protected Bitmap decodeBitmap(File file,int whichSource){
            if(file==null){
                return null;
            }
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            return bitmap;
        }
    }

    public static class FontDownloadTask extends com.obdedex.com.util.FileDownloadTask {
        private static final int KEEP_ALIVE_SECONDS = 1;
        private static final int CPU_COUNT = Runtime
                .getRuntime().
                        availableProcessors();
        private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
        private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;
        private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
            private final AtomicInteger counter = new AtomicInteger(1);

            public Thread newThread(Runnable runnable) {
                return new Thread(runnable, "FontDownloadAsyncTask #"
                        + counter.getAndIncrement());
            }
        };
        private static final BlockingQueue<Runnable> WORK_QUEUE = new LinkedBlockingQueue<>(
                128);
        /**
         * One shared single-thread executor, so font downloads run one after another.
         */
        private static Executor executor = Executors.newSingleThreadExecutor(THREAD_FACTORY);
        private ResourceData data;

        @Override
        protected Object decode(File file, int whichSource) {
            return createTypeface(file,whichSource);
        }

        public FontDownloadTask(ResourceData data,String url) {
            super(url);
            this.data = data;
        }

        @Override
        public boolean supportsResume() {
            return true;
        }

        @Override
        protected java.util.concurrent.Executor getExecutor() {
            return executor;
        }

        @Override
        protected boolean useSerialExecutor() {
            return false;
        }

        @Override
        protected File resolveFile(String url,int whichSource) {
            return PubResManager.getFontFile(data);
        }
        /**
         * A file that fails to load as a typeface is deleted, so the next request downloads it
         * again rather than reusing the bad copy.
         */
        protected Typeface createTypeface(File file,int whichSource){
            if(file==null||!file.exists()) {
                return null;
            }
            try {
                return Typeface.createFromFile(file);
            } catch (Throwable th) {
                th.printStackTrace();
                //有错误的就直接删除
                file.delete();
                return null;
            }
        }
    }

    public static class ImageDownloadTask extends com.obdedex.com.util.FileDownloadTask {
        private static final int KEEP_ALIVE_SECONDS = 1;
        private static final int CPU_COUNT = Runtime
                .getRuntime().
                        availableProcessors();
        private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
        private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;
        private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
            private final AtomicInteger counter = new AtomicInteger(1);

            public Thread newThread(Runnable runnable) {
                return new Thread(runnable, "FontDownloadAsyncTask #"
                        + counter.getAndIncrement());
            }
        };
        private static final BlockingQueue<Runnable> WORK_QUEUE = new LinkedBlockingQueue<>(
                128);
        /**
         * A fixed pool of CPU_COUNT + 1 threads shared by all image tasks: 5 threads on a 4-core
         * device.
         */
        private static Executor executor = Executors.newFixedThreadPool(CORE_POOL_SIZE);
        private ResourceData request;
        private String fileName;
        private int size;

        @Override
        protected Object decode(File file, int whichSource) {
            return decodeBitmap(file,whichSource);
        }

        public ImageDownloadTask(ResourceData request,int size,String... urls) {
            super(urls);
            this.request = request;
            this.size = size;
            // The file name is the MD5 of the first URL, so urls must not be empty, and the same
            // URL always maps to the same file in the type's resource directory.
            fileName = CryptoUtil.md5(urls[0]);
        }
        @Override
        public Executor getExecutor() {
            return executor;
        }

        @Override
        protected File resolveFile(String url,int whichSource) {
            // Resources without a type are stored in the "image" directory.
            String type = request.getType();
            if(type==null){
                type = "image";
            }
            File dir = PubResManager.getResourceDir(type);
            return new File(dir,fileName);

        }

        protected Bitmap decodeBitmap(File file,int whichSource){
            if(file==null){
                return null;
            }
            Bitmap bitmap = null;

            try {

                // The decode is sampled to the size passed in at construction; any failure is
                // logged and returns null.
                BitmapFactory.Options sampleOptions = BitmapUtils.computeSampleOptions(file.getAbsolutePath(), size,0);
                sampleOptions.inInputShareable = true;
                sampleOptions.inPurgeable = true;
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(),sampleOptions);

            } catch (Throwable throwable) {
                Logger.error("DownloadAsyncTask","ImageDownloadAsyncTask",throwable);
            }
            return bitmap;
        }
    }

    private static class ResourceRequest{
        ResourceData data;
        LoadCallback<Typeface> callback;

        public ResourceRequest(ResourceData data, LoadCallback<Typeface> callback) {
            this.data = data;
            this.callback = callback;
        }
    }


    /**
     * One handle per caller. Cancelling removes only this caller's listener, so a shared task
     * keeps running for the others, and any delegate handle set later is cancelled as well.
     */
    private static class DownloadHandle implements RequestHandle{
        private FileDownloadTask task;
        private DownloadListener2 callback;
        private RequestHandle delegate;

        public DownloadHandle(FileDownloadTask task,DownloadListener2 callback) {
            this.task = task;
            this.callback = callback;
        }

        @Override
        public void cancel() {
            if(delegate!=null){
                delegate.cancel();
            }
            if(task!=null){
                task.removeListener(callback);
            }
            // Clearing callback is what makes isCancelled report true for this handle even while
            // the task itself runs on.
            callback = null;
        }

        @Override
        public boolean isCancelled() {
            return (task.isCancelled()||callback==null)&&(delegate==null||delegate.isCancelled());
        }

        @Override
        public boolean isFinished() {
            // Finished needs the underlying AsyncTask to have reached FINISHED and, if a delegate
            // is set, the delegate to be finished too.
            return task.getStatus() == AsyncTask.Status.FINISHED&&(delegate==null||delegate.isFinished());
        }

        @Override
        public String getKey() {
            return task.getUrl();
        }

        @Override
        public void setDelegate(RequestHandle delegate) {
            this.delegate = delegate;
        }
    }
}
