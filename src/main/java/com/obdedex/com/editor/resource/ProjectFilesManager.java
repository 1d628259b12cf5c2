/*
 * Keeps one project's images in a local working folder and moves them in and out of it. Files or
 * bitmaps are written into the folder, user-file records are kept in the database, and images are
 * loaded either from disk or by downloading from the remote resource host with crop, resize and
 * format query parameters. On Wi-Fi, each newly added image starts a background upload, and the
 * upload task is kept in mTasks until release() cancels it and drops the project model. Typefaces
 * are cached per font file. A project's pages can be scanned to bulk-download their images,
 * pasters and brush pictures within a shared time budget.
 */
package com.obdedex.com.editor.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.model.ColumnsValue;
import com.obdedex.com.AppState;
import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.api.service.UploadService;
import com.obdedex.com.common.imagecrop.CropFileUtils;
import com.obdedex.com.common.imagecrop.ImageLoader;
import com.obdedex.com.editor.EditorConfig;
import com.obdedex.com.editor.data.BrushData;
import com.obdedex.com.editor.data.ElementData;
import com.obdedex.com.editor.data.PageData;
import com.obdedex.com.editor.data.ProjectData;
import com.obdedex.com.editor.pagingeditor.data.PagingProjectData;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.editor.util.ValueUtil;
import com.obdedex.com.util.BitmapUtils;
import com.obdedex.com.util.IOUtils;
import com.obdedex.com.util.WebUtil;
import com.obdedex.com.util.log.Lg;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 文件管理器
 */
public class ProjectFilesManager {
    public static final String TAG = "ProjectFiles";

    /**
     * Resolved once in the constructor. Local reads and writes join file names onto it, except
     * where getImageFile falls back to another project's folder.
     */
    private final File mImageFolder;
    private Context mContext;

    /**
     * Holds only upload tasks from onImageAdded, which release() cancels and clears. Download
     * tasks from loadRemoteImage are returned to the caller instead.
     */
    private List<HttpClient.Task> mTasks = new ArrayList<>();

    private int mScreenWidth;
    /**
     * Passed as the height bound to ImageDownloadTask in loadRemoteImage.
     */
    private int mScreenHeight;
    private ProjectModel mProjectModel;
    private boolean mCanAutoDownloadTypeface;
    /**
     * Filled by addTypeface and read first by getTypeface.
     */
    private final Map<File, Typeface> mFileTypefaceMap = new HashMap<>();


    /**
     * Throws NullPointerException when the project directory cannot be resolved. Otherwise it
     * creates the directory if absent and calls IOUtils.createNoMediaFile on it.
     */
    public ProjectFilesManager(Context context, ProjectModel model) throws IOException {
        mContext = context;
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;

        mProjectModel = model;
        mImageFolder = ProjectService.getProjectDir(model);
        if (mImageFolder == null) {
            throw new NullPointerException("no working folder");
        }
        if (!mImageFolder.exists()) {
            mImageFolder.mkdirs();
        }
        if (mImageFolder.exists() && !mImageFolder.canWrite()) {
        }

        IOUtils.createNoMediaFile(mImageFolder);
    }

    /**
     * Returns false when the file is missing from the working folder or the save reports no rows.
     * If a record already exists for the filename, it counts as success and is not rewritten, so
     * that record's projectId is kept.
     */
    public boolean addRecord(String filename, String projectId) {
        boolean ok = true;
        String path = getImageAbsPath(filename);
        Lg.e(TAG, "addRecord: path=" + path + ", projectId=" + projectId);
        if (!IOUtils.fileExists(path)) {
            Lg.e(TAG, "addRecord: failed file not exists,path=" + path);
            ok = false;
        } else {
            ProjectModel.UserFile imageRecord = Api.getDatabase().queryById(filename, ProjectModel.UserFile.class);
            if (imageRecord == null) {
                imageRecord = new ProjectModel.UserFile(filename, projectId);
                ok = Api.getDatabase().save(imageRecord) > 0;
            }
        }
        return ok;
    }

    public static void deleteRecord(String filename) {
        Api.getDatabase().delete(new WhereBuilder(ProjectModel.UserFile.class).where("filename=?", filename));
    }

    /**
     * Sets the uploaded column to true for this filename, so getUserFiles stops returning that
     * row.
     */
    public static void markRecordUpdated(String filename) {
        Api.getDatabase().update(
                new WhereBuilder(ProjectModel.UserFile.class).where("filename=?", filename),
                new ColumnsValue(new String[]{ProjectModel.UserFile.UPLOAED}, new Object[]{true}),
                null);
    }

    /**
     * Returns the event's records whose uploaded flag is still false.
     */
    public static List<ProjectModel.UserFile> getUserFiles(String eventId) {
        return Api.getDatabase().query(new QueryBuilder(ProjectModel.UserFile.class).whereEquals("eventId", eventId).whereAppendAnd().whereEquals(ProjectModel.UserFile.UPLOAED, false));
    }

    /**
     * 添加一张图片到文件夹
     *
     * @param picId 图片id （filename）.
     * @param uri   一般是file或者content
     */
    public boolean addImage(String picId, Uri uri) {
        File picFile = new File(mImageFolder, picId);
        File srcFile = new File(uri.getPath());
        boolean done;
        // The folder comparison decides between re-encoding the image and moving the file.
        boolean sameFolder = picFile.getParentFile().equals(srcFile.getParentFile());
        // Extensions are taken after the last dot. With no dot, lastIndexOf gives -1, so the whole
        // name is used, e.g. "abc" gives "abc".
        String exSrc = srcFile.getName().substring(srcFile.getName().lastIndexOf('.') + 1);
        String exDest = picId.substring(picId.lastIndexOf(".") + 1);
        // Re-encodes only when the source is in another folder and the extensions differ, e.g.
        // photo.jpg into x.webp is decoded and written as WEBP. A source in the same folder is
        // always moved, even if its extension differs.
        if (!sameFolder && !TextUtils.equals(exSrc, exDest)) {
            //文件后缀不同
            try {
                Bitmap bm = BitmapFactory.decodeFile(srcFile.getAbsolutePath());
                Bitmap.CompressFormat format = CropFileUtils.convertExtensionToCompressFormat(exDest);
                // The Bitmap overload already calls onImageAdded on success, so returning here
                // avoids a second upload.
                done = addImage(picId, bm, format) != null;
                return done;
            } catch (Throwable e) {
                e.printStackTrace();
                done = false;
            }
        } else {
            //在同一文件夹或后缀相同
            if (!mImageFolder.exists()) {
                mImageFolder.mkdirs();
            }

            // A rename moves the file without copying. It can fail, e.g. across filesystems, hence
            // the copy-then-delete fallback.
            done = srcFile.renameTo(picFile);

            if (!done) {
                //重命名失败，执行拷贝
                try {
                    IOUtils.copy(srcFile, picFile);
                    // The deletion result is ignored; success rests on the copy alone.
                    srcFile.delete();
                    done = true;
                } catch (IOException e) {
                    done = false;
                    e.printStackTrace();
                }
            }
        }
        if (done) {
            addToList(picId);
            onImageAdded(picId, picFile);
        }
        return done;

    }

    private void addToList(String picId) {
    }


    /**
     * Returns null for a null bitmap or a failed save, and throws NullPointerException for an
     * empty name. Saves at quality 75, unlike the quality-100 saveImage overload.
     */
    public File addImage(final String fileName, Bitmap bitmap, Bitmap.CompressFormat format) {
        if (bitmap == null) {
            return null;
        }
        if (TextUtils.isEmpty(fileName)) {
            throw new NullPointerException("addImage : name is null!");
        }
        File file = saveImage(fileName, bitmap, format, 75);

        if (file == null) {
            return null;
        }

        addToList(fileName);
        onImageAdded(fileName, file);


        return file;
    }


    /**
     * Uploads only on Wi-Fi and only while the project model is set. The remote key is the
     * project's resource path plus the filename. On success the project model is saved again;
     * failures are only logged and not retried.
     */
    private void onImageAdded(final String filename, final File file) {
        Lg.i(TAG, "onImageAdded:" + filename + ", file=" + file);
        AppState.getInstance();
        if (WebUtil.isWifiConnected(AppState.getContext()) && mProjectModel != null) {
            Lg.i(TAG, "onImageAdded:wifi upload");
            HttpClient.Task task = UploadService.getInstance().uploadDataAsync(mProjectModel.getResPath() + filename, file, new UploadService.OnUploadListener() {
                @Override
                public void onProgress(String url, float percent) {
                    Lg.d(TAG, "addImage$upload progress:" + percent + " , " + url);
                }

                @Override
                public void onUploadSuccess(String url) {
                    if (mProjectModel != null) {
                        removeFromList(filename);
                        Api.getProjectService().save(mProjectModel);
                        Lg.i(TAG, "addImage$upload success: " + url);
                    }
                }

                @Override
                public void onUploadError(String url, String errMsg, Object tag) {
                    Lg.i(TAG, "addImage$upload failed: " + url+",msg"+errMsg);
                }
            });
            // Kept so release() can cancel uploads still in flight.
            mTasks.add(task);
        }
    }

    /**
     * Full-quality save; unlike addImage, it starts no upload.
     */
    @Nullable
    public File saveImage(String fileName, Bitmap bitmap, Bitmap.CompressFormat format) {
        return saveImage(fileName, bitmap, format, 100);
    }

    /**
     * Replaces any existing file of the same name. Returns null when the stream cannot be opened
     * or BitmapUtils.saveBitmap reports failure.
     */
    @Nullable
    public File saveImage(String fileName, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {

        //写入文件
        if (!mImageFolder.exists()) {
            mImageFolder.mkdirs();
        }

        File file = new File(mImageFolder, fileName);

        if (file.exists()) {
            //覆盖已有文件
            file.delete();
        }

        boolean ok;
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file);
            ok = BitmapUtils.saveBitmap(bitmap, file.getAbsolutePath(), format, quality);
            if (!ok) {
                return null;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            IOUtils.close(os);
        }

        return file;
    }

    /**
     * 从列表中移除图片
     */
    public void removeImage(String picId) {
        removeFromList(picId);
    }

    /**
     * 删除图片
     */
    public boolean deleteImage(String picId) {
        // Strips any path prefix, so the record lookup and the file lookup both use the bare
        // filename.
        String filename = parseImageId(picId);
        boolean ok;
        // Deletion is refused (false) while a database record exists. With no record, a file that
        // is already missing counts as deleted (true).
        ProjectModel.UserFile imageRecord = Api.getDatabase().queryById(filename, ProjectModel.UserFile.class);
        if (imageRecord != null) {
            ok = false;
        } else {
            File file = getImageFile(filename);
            if (file == null || !file.exists()) {
                ok = true;
            } else {
                ok = file.delete();
            }
        }
        return ok;
    }

    /**
     * Stores the image under a fresh uuid name and returns that name, or null on failure; the old
     * file stays on disk. E.g. "a.png" with webp enabled gives uuid + ".webp", while ".png" (dot
     * at index 0) or a name without a dot gives a bare uuid.
     */
    public String replaceImage(@NonNull String picId, Uri uri) {
        int start = picId.lastIndexOf(".");
        String newExtension = getNewExtension(picId);
        String newId = ValueUtil.uuid() + (start <= 0 ? "" : newExtension);
        boolean done = addImage(newId, uri);
        if (done) {
            removeFromList(picId);
        } else {
            newId = null;
        }
        return newId;
    }

    /**
     * The extension carries a leading dot, which is stripped before choosing the format. For picId
     * ".jpg", start is 0, so newId has no extension, yet exName is ".jpg" and JPEG is still
     * chosen. An empty extension leads to PNG.
     */
    public String replaceImage(String picId, Bitmap bitmap) {
        int start = picId.lastIndexOf(".");
        String exName = getNewExtension(picId);
        String newId = ValueUtil.uuid() + (start > 0 ? exName : "");
        // getCompressFormat 需要不带点的后缀
        Bitmap.CompressFormat format = getCompressFormat(exName.length() > 0 ? exName.substring(1) : exName);
        boolean done = addImage(newId, bitmap, format) != null;
        if (done) {
            removeFromList(picId);
        } else {
            newId = null;
        }
        return newId;
    }

    @NonNull
    public static Bitmap.CompressFormat getCompressFormat(String exName) {
        Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
        if ("jpg".equals(exName)) {
            format = Bitmap.CompressFormat.JPEG;
        } else if ("webp".equals(exName)) {
            format = Bitmap.CompressFormat.WEBP;
        }
        return format;
    }

    /**
     * 获取新文件的后缀（带点），启用webp时png会换成webp
     */
    public static String getNewExtension(String picId) {
        int start = picId.lastIndexOf(".");
        // Takes from the last dot on, e.g. "x/a.b.png" gives ".png". A name without a dot gives an
        // empty string.
        String exName = start >= 0 ? picId.substring(start) : "";
        if (EditorConfig.useWebp && ".png".equals(exName)) {
            exName = ".webp";
        }
        return exName;
    }


    private void removeFromList(String picId) {
    }

    /**
     * 加载图片
     *
     * @param picId    图片id
     * @param maxWidth 最大宽度
     * @param cutRect  裁剪范围
     */
    public HttpClient.Task loadImage(final String picId, final int maxWidth, Rect cutRect, final ResourceCallback<Bitmap> callback) {
        String filename = parseImageId(picId);
        // The full picId is passed here so its project segment can locate a file in another
        // project's folder. The stripped filename is the name a remote download is saved under.
        File file = getImageFile(picId);
        // Returns null when served locally, since there is no cancellable task; otherwise returns
        // the download task.
        if (file != null && file.exists()) {
            loadLocalImage(file, maxWidth, callback);
            return null;
        }

        return loadRemoteImage(filename, picId, maxWidth, cutRect, callback);

    }

    @NonNull
    public String parseImageId(String picId) {
        String filename;
        int lastChar = picId.lastIndexOf('/');
        filename = lastChar >= 0 ? picId.substring(lastChar + 1) : picId;
        return filename;
    }

    /**
     * A bare filename is resolved against the project's resource path. A relative path containing
     * user/…/event/… is re-rooted at the resource host from "user/" on. Full http(s) URLs and
     * other relative paths are kept as they are.
     */
    public HttpClient.Task loadRemoteImage(String filename, String path, int maxWidth, Rect cutRect, final ResourceCallback<Bitmap> callback) {

        if (!path.contains("/")) {
            path = mProjectModel.getResPath() + filename;
        } else {
            if (!path.matches("http[s]?://.+")) {
                if (path.matches(".*user/.+/event/.+")) {
                    path = ApiUrl.getResHost() + path.substring(path.indexOf("user/"));
                }
            }
        }

        // Read before any query is appended, so it is the file's own extension.
        String ex = path.substring(path.lastIndexOf(".") + 1);
        //裁剪、缩放图片（OSS图片处理参数）
        if (maxWidth > 640)
            // 限制最大宽度
            maxWidth = 640;
        // Worked example: cutRect (10,20)-(110,70) with maxWidth 800 gives
        // "?x-oss-process=image/crop,x_10,y_20,w_100,h_50/resize,w_640". A png also gets
        // "/format,webp" when webp is enabled.
        String param = "?x-oss-process=image";
        if (cutRect != null && !cutRect.isEmpty()) {
            int x = cutRect.left;
            int y = cutRect.top;
            int w = cutRect.width();
            int h = cutRect.height();
            if (w * h > 0) {
                String crop = "/crop,x_" + x + ",y_" + y + ",w_" + w + ",h_" + h;
                param += crop;
            }
        }
        if (maxWidth > 0) {
            String resize = "/resize,w_" + maxWidth;
            param += resize;
        }
        if (EditorConfig.useWebp) {
            if ("png".equals(ex)) {
                param += "/format,webp";
            }
        } else {
            if ("webp".equals(ex)) {
                param += "/format,png";
            }
        }
        // Appended only when some operation was added, so a plain request carries no query.
        if (!"?x-oss-process=image".equals(param)) {
            path += param;
        }

        // onPostExecute runs on the main thread and passes null on failure to onComplete, not
        // onError. A cancelled AsyncTask skips onPostExecute, so the callback is not called at
        // all.
        ImageDownloadTask task = new ImageDownloadTask() {
            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                callback.onComplete(bitmap);
            }
        };
        task.start(filename, path, maxWidth, mScreenHeight);
        return task;
    }


    /** 加载一张大图 */
    public void loadLocalImage(final File file, final int maxWidth, final ResourceCallback<Bitmap> callback) {
        // Decodes on the io scheduler and delivers on the main thread. A null bitmap goes to
        // onError with an empty message and code 0. The Subscription is not kept, so this load
        // cannot be cancelled.
        Observable.just(file)
                .map(new Func1<File, Bitmap>() {
                    @Override
                    public Bitmap call(File file) {
                        return getLocalImage(file, maxWidth);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bitmap) {
                        if (bitmap != null) {
                            callback.onComplete(bitmap);
                        } else {
                            callback.onError("", 0);
                        }
                    }
                });
    }


    @Nullable
    protected Bitmap getLocalImage(File file, int maxWidth) {
        Bitmap bitmap;
        try {
            BitmapFactory.Options options = BitmapUtils.getScaleBitmapOptions(file.getAbsolutePath(), maxWidth, 0);
            bitmap = ImageLoader.loadBitmap(mContext, Uri.fromFile(file),options);
        } catch (Throwable e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Resolves picId through getImageFile and returns null if no file is found there.
     */
    public Bitmap getLocalImage(String picId, int maxWidth, int maxHeight) {
        Lg.d(TAG, "getLocalImage:" + picId);
        File file = getImageFile(picId);
        Bitmap bitmap;
        if (file == null || !file.exists()) {
            Lg.e(TAG, "getLocalImage:" + picId + ",not exists");
            bitmap = null;
        } else {
            bitmap = getLocalImage(file, maxWidth);
        }

        return bitmap;
    }


    /**
     * After this the project model is null, so later onImageAdded calls and pending upload-success
     * callbacks skip their work.
     */
    public void release() {
        if (mTasks != null) {
            for (HttpClient.Task task : mTasks) {
                if (task != null) {
                    task.cancel();
                }
            }
            mTasks.clear();
        }
        mProjectModel = null;
    }

    /**
     * 获取图片文件对象
     *
     * @param picId 图片id（filename）.
     */
    public File getImageFile(String picId) {
        // Treats picId as a URI and uses its last path segment as the name inside this project's
        // folder. If that file is absent and there are at least two segments, the one before it is
        // taken as a project id, e.g. "p7/a.png" gives a.png in p7's folder. Returns null for an
        // empty id or one without path segments; the file may not exist.
        File file = null;
        if (!TextUtils.isEmpty(picId)) {
            Uri parse = Uri.parse(picId);
            List<String> segments = parse.getPathSegments();
            if (segments != null && segments.size() != 0) {
                String picName = segments.get(segments.size() - 1);
                file = new File(mImageFolder, picName);
                if (!file.exists()) {
                    //当前文件夹中不存在，尝试在路径所属项目的文件夹里找
                    if (segments.size() >= 2) {
                        String projectId = segments.get(segments.size() - 2);
                        file = new File(ProjectService.getProjectDir(projectId), picName);
                    }
                }
            }
        }
        return file;
    }

    /**
     * A plain string join; the file need not exist.
     */
    public String getImageAbsPath(String filename) {
        return mImageFolder.getAbsolutePath() + "/" + filename;
    }

    public String getRemotePath(String filename) {
        // Produces user/<uid>/event/<eventId>/<filename>, the shape loadRemoteImage recognises and
        // re-roots on the resource host.
        return "user/" + mProjectModel.getUid() + "/event/" + mProjectModel.getEventId() + "/" + filename;
    }

    /**
     * Does nothing when the font file is missing. Otherwise it caches the Typeface and notifies
     * FontDownloadService; creation errors go to the crash reporter instead of being thrown.
     */
    public void addTypeface(ResourceData res) {
        File file = PublicResource.getFontFile(res);
        if (file != null && file.exists()) {
            try {
                Typeface typeface = Typeface.createFromFile(file);
                mFileTypefaceMap.put(file, typeface);
                // 通知字体已加载
                FontDownloadService.getInstance().nofityTypefaceLoaded(res, typeface);
            } catch (Throwable e) {
                e.printStackTrace();
                CrashReport.postCatchedException(e);
            }
        }
    }

    /**
     * Returns null for a null res, a missing file or a failed creation. A Typeface created here on
     * a cache miss is not stored, so repeat calls create it again until addTypeface caches it.
     */
    public Typeface getTypeface(ResourceData res) {
        Typeface typeface = null;
        if (res != null) {
            File file = PublicResource.getFontFile(res);
            if (file != null) {
                typeface = mFileTypefaceMap.get(file);
                if (typeface == null && file.exists()) {
                    try {
                        typeface = Typeface.createFromFile(file);
                    } catch (Exception e) {
                        CrashReport.postCatchedException(e);
                    }
                }
            }
        }
        return typeface;
    }

    public boolean canAutoDownloadTypeface() {
        return mCanAutoDownloadTypeface;
    }

    public void setCanAutoDownloadTypeface(boolean canAutoDownloadTypeface) {
        mCanAutoDownloadTypeface = canAutoDownloadTypeface;
    }

    /**
     * Wraps an AsyncTask as an HttpClient.Task so callers can cancel it; the params are (url, id).
     * mFinished is set only in onPostExecute, so a cancelled task never reports finished.
     */
    private class ImageDownloadTask extends AsyncTask<String, Integer, Bitmap> implements HttpClient.Task {
        int mMaxW;
        boolean mFinished;
        int mMaxH;

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap;
            try {
                String path = params[0];
                Lg.d(TAG, "ImageDownloadTask: url=" + path);
                // Saves into the working folder under the id passed as params[1].
                boolean ok = downloadImage(path, params[1], 60);
                if (!ok) {
                    bitmap = null;
                } else {
                    // getImageFile takes the URL's last path segment, which the query does not
                    // affect, so it finds the file just saved under the id.
                    bitmap = getLocalImage(path, mMaxW, mMaxH);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                bitmap = null;
            }

            return bitmap;
        }

        /**
         * Call once only, since a second AsyncTask.execute on the same task throws.
         */
        public void start(String id, String url, int maxW, int maxH) {
            mMaxH = maxH;
            mMaxW = maxW;
            execute(url, id);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            mFinished = true;
        }

        @Override
        public void next(HttpClient.Task task) {

        }

        @Override
        public void cancel() {
            // cancel(true) also interrupts the worker thread if it is running.
            cancel(true);
        }

        @Override
        public boolean isFinish() {
            return mFinished;
        }

        @Override
        public String getUrl() {
            return null;
        }
    }

    /**
     * A status of 300 or higher returns false without writing anything. Otherwise the body goes to
     * "<id>.tmp" and is renamed onto the id, so a partial download never takes the real name.
     * Returns the rename result; IO errors propagate.
     */
    private boolean downloadImage(String url, String picId, int timeout) throws IOException {
        HttpURLConnection connection = WebUtil.getHttpURLConnection(url, timeout);
        int code = connection.getResponseCode();
        if (code >= 300) {
            return false;
        } else {
            File f = new File(mImageFolder, picId);
            File temp = new File(mImageFolder, picId + ".tmp");
            IOUtils.writeStream(connection.getInputStream(), new FileOutputStream(temp));
            boolean temp2trunk = temp.renameTo(f);
            return temp2trunk;
        }
    }

    /**
     * Returns true only when the time budget, in seconds from the start and shared across all
     * pages, runs out. With a 30 s budget, once 30000 ms have passed, the next element check
     * returns true and the remaining pages are skipped. Per-image failures are logged and do not
     * change the result.
     */
    public boolean downloadImages(ProjectData projectData, int timeout) {
        if (projectData == null) {
            return false;
        }
        long t = System.currentTimeMillis();
        if (projectData instanceof PagingProjectData) {
            int pageCount = ((PagingProjectData) projectData).getPageCount();
            for (int i = 0; i < pageCount; i++) {
                PageData pageData = ((PagingProjectData) projectData).getPageAt(i);
                if (downloadImagesInPage(timeout, t, pageData)) return true;
            }
        } else {
            if (downloadImagesInPage(timeout, t, projectData.getPageData())) return true;
        }
        return false;
    }

    /**
     * The deadline is checked before each element, not before brush downloads. Images are fetched
     * only when the resolved local file is absent, using loadRemoteImage's URL rules without
     * processing parameters. Paster and brush pictures go through PublicResource as "stick" and
     * "brush".
     */
    protected boolean downloadImagesInPage(int timeout, long t, PageData pageData) {
        List<ElementData> elements = pageData.getChildren();
        for (int i = 0; i < elements.size(); i++) {
            if (System.currentTimeMillis() - t > timeout * 1000) {
                // 下载超时
                return true;
            }
            ElementData e = elements.get(i);
            String type = e.getType();
            if ("img".equals(type)) {
                String picId = e.getAttrs().getStr("picId");
                File file = getImageFile(picId);
                // getImageFile returns null for an empty picId, which skips the element.
                if (file != null && !file.exists()) {
                    try {
                        String url = picId;
                        if (!url.contains("/")) {
                            url = mProjectModel.getResPath() + picId;
                        } else if (!url.matches("http[s]?://.+") && url.matches(".*user/.+/event/.+")) {
                            url = ApiUrl.getResHost() + url.substring(url.indexOf("user/"));
                        }
                        // Saved under the stripped filename, which getImageFile resolves later.
                        downloadImage(url, parseImageId(picId), timeout);
                    } catch (Exception ex) {
                        Lg.e(TAG, "downloadImages failed:" + picId, ex);
                    }
                }
            } else if ("paster".equals(type)) {
                String picId = e.getAttrs().getStr("picId");
                ResourceData res = new ResourceData();
                res.setSource(new String[]{picId});
                res.setType("stick");
                try {
                    PublicResource.downloadImage(res, timeout);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        int brushCount = pageData.getBrushCount();
        for (int i = 0; i < brushCount; i++) {
            BrushData data = pageData.getBrushDatas().get(i);
            String[] pictures = data.getPictures();
            if (pictures == null || pictures.length == 0) {
                continue;
            }
            ResourceData res = new ResourceData();
            res.setSource(pictures);
            res.setType("brush");
            try {
                PublicResource.downloadImage(res, timeout);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }
}
