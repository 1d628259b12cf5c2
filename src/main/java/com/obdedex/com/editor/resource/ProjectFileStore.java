/*
 * Manages the image and font files of one project inside a local working folder, which the
 * constructor creates. Images come in through importFile, addImage or the saveImage methods and
 * are written or moved into that folder. While Wi-Fi is connected they are also uploaded under the
 * project's resource path, and the upload handles are kept so cancelAll can stop them. Reading
 * goes the other way: getLocalFile maps a remote path to a local file, and loadImage either
 * decodes that file off the main thread or, when it is missing, has downloadImage fetch a
 * processed copy, save it and decode it. A database table of UserFile rows records which files
 * belong to a project and whether they were uploaded, and preloadPageImages walks a document to
 * fetch missing pictures within a time budget.
 */
package com.obdedex.com.editor.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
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
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.api.service.UploadService;
import com.obdedex.com.common.imagecrop.BitmapLoader;
import com.obdedex.com.editor.EditorConfig;
import com.obdedex.com.editor.core.BrushElement;
import com.obdedex.com.editor.core.Document;
import com.obdedex.com.editor.core.Element2;
import com.obdedex.com.editor.core.PageData2;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.editor.pagingeditor.data.PagingProjectData;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.util.BitmapUtils;
import com.obdedex.com.util.FileProviderUtils;
import com.obdedex.com.util.FileUtils;
import com.obdedex.com.util.LogHelper;
import com.obdedex.com.util.NetworkUtils;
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

public class ProjectFileStore {


    public static final String TAG = "ProjectFiles";
    /**
     * Holds the upload handles started by onImageAdded; cancelAll cancels them and clears the
     * list.
     */
    private List<HttpService.RequestHandle> downloadTasks = new ArrayList<HttpService.RequestHandle>();
    /**
     * Project folder from ProjectService; the constructor throws if there is none, but the folder
     * may be deleted later, which is why the writers re-create it.
     */
    final private File workingFolder;// 工作目录
    /**
     * Set to null by cancelAll; onImageAdded and the upload success callback check for that before
     * using it.
     */
    ProjectModel project;
    private int screenWidth;
    private int screenHeight;
    /**
     * Flag read by needsDownload and written by setArtistMode; nothing else in this class reads
     * it.
     */
    private boolean paused;

    /**
     * Reads the screen size from the display metrics; screenHeight later becomes the height handed
     * to download tasks. Throws NullPointerException when ProjectService gives no folder.
     */
    public ProjectFileStore(Context context, ProjectModel project) throws IOException {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        this.context = context;
        this.project = project;
        workingFolder = ProjectService.getProjectDir(this.project);
        if (workingFolder == null) {
            throw new NullPointerException("no working folder");
		}
        if (!workingFolder.exists()) {
            workingFolder.mkdirs();
        }
        if (workingFolder.exists()) {
            workingFolder.canWrite();
        }
        FileUtils.ensureNoMediaDir(workingFolder);

    }

    /**
     * Records path as a UserFile of projectId only when the file already exists in the working
     * folder, so callers must write the file first. An existing row with the same id counts as
     * success and is left unchanged; a save result of zero or less returns false.
     */
    public boolean addRecord(String path, String projectId) {
        String localPath = getLocalPath(path);
        LogHelper.Logger.debug(TAG, "addRecord: path=" + localPath + ", projectId=" + projectId);
        if (!FileUtils.fileExists(localPath)) {
            LogHelper.Logger.debug(TAG,"addRecord: failed file not exists,path=" + localPath);
            return false;
        }
        ProjectModel.UserFile uf = ApiManager.getDatabase().queryById(path, ProjectModel.UserFile.class);
        if (uf != null) {
            // 已经存在
            return true;
        } else {
            uf = new ProjectModel.UserFile(path, projectId);
            long result = ApiManager.getDatabase().save(uf);
            if (result <= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * 删除图片记录
     */
    public static void deleteRecord(String name) {
        ApiManager.getDatabase().delete(new WhereBuilder(ProjectModel.UserFile.class).where("filename=?", name));
    }

    /**
     * Sets the uploaded column to true for every row with this file name, so queryNotUploaded
     * stops returning those rows.
     */
    public static void markUploaded(String name) {
        ApiManager.getDatabase().update(new WhereBuilder(ProjectModel.UserFile.class).where("filename=?", name),
                new ColumnsValue(new String[]{ProjectModel.UserFile.UPLOAED}, new Object[]{true}), null);
    }

    /**
     * Rows whose eventId equals projectId and whose uploaded column is still false.
     */
    public static List<ProjectModel.UserFile> queryNotUploaded(String projectId) {
        return ApiManager.getDatabase().query(new QueryBuilder<>(ProjectModel.UserFile.class).whereEquals("eventId", projectId)
                .whereAppendAnd().whereEquals(ProjectModel.UserFile.UPLOAED, false));
    }


    /**
     * Brings the file behind uri into the working folder as fileName. When the source is already
     * in that folder or has the same extension, the file is moved. Otherwise it is decoded and
     * re-encoded in the format of the new extension; for example, a source b.png imported as
     * x.webp is saved as WEBP through addImage.
     */
    public boolean importFile(String fileName, Uri uri) {
        File dstFile = new File(workingFolder, fileName);
        // A uri that cannot be resolved to a filesystem path returns false before anything is
        // moved or written.
        String path = FileProviderUtils.getPath(context, uri);
        if (path == null) {
            return false;
        }
        File srcFile = new File(path);
        boolean t_InSameFolder = dstFile.getParentFile().equals(srcFile.getParentFile());
        // Extensions are compared after the last dot and case-sensitively; a name without a dot is
        // compared as a whole, because lastIndexOf gives -1 and the substring then starts at 0.
        boolean t_SameExtension = TextUtils.equals(srcFile.getName().substring(srcFile.getName().lastIndexOf('.') + 1),
                fileName.substring(fileName.lastIndexOf(".") + 1));
        boolean success = false;
        if (t_InSameFolder || t_SameExtension) {
            if (!workingFolder.exists()) {// 有可能被删了
                workingFolder.mkdirs();
            }
            // 把图片移到工作目录
            success = srcFile.renameTo(dstFile);
            // renameTo fails across filesystems, so a copy is tried instead; the source is deleted
            // only after the copy has succeeded.
            if (!success) {
                try {
                    FileUtils.copyFile(srcFile, dstFile);
                    srcFile.delete();
                    success = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                String ext = fileName.substring(fileName.lastIndexOf(".") + 1);
                Bitmap bmp = BitmapFactory.decodeFile(srcFile.getAbsolutePath());
                // addImage already evicts and announces the file, so this branch returns directly
                // instead of reaching the shared step below; a null result leaves success false.
                File file = addImage(fileName, bmp, getCompressFormat(ext));
                if (file != null) {
                    return true;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // Only the move path can arrive here with success set to true.
        if (success) {
            evictCache(fileName);
            onImageAdded(fileName, dstFile);
		}
		return success;
	}

	/**
	 * Writes the bitmap at quality 75 and then announces it for upload. A null bitmap gives null;
	 * an empty name throws NullPointerException.
	 */
	public File addImage(String fileName, Bitmap bitmap, CompressFormat format) {
		if (bitmap == null) {
			return null;
		}
		if (TextUtils.isEmpty(fileName)) {
			throw new NullPointerException("addImage : name is null!");
		}
		File file = saveBitmapToFile(fileName, bitmap, format, 75);
		if (file == null) {
			return null;
		}
		evictCache(fileName);
		onImageAdded(fileName, file);
		return file;
	}

    /**
     * Starts an upload only while Wi-Fi is connected and the project is set; otherwise the file
     * stays local and nothing is queued. The remote key is the project's resource path followed by
     * the name.
     */
    private void onImageAdded(final String name, final File file) {
        LogHelper.Logger.info(TAG, "onImageAdded:" + name + ", file=" + file);
        if (NetworkUtils.isWifiConnected(AppState.getInstance().getAppContext()) && project != null) {
            LogHelper.Logger.info(TAG, "onImageAdded:wifi upload");
            HttpService.RequestHandle rh = UploadService.getInstance().upload2(project.getResPath() + name, file,
                    new UploadService.UploadCallback() {
                        @Override
                        public void onProgress(String key, float progress) {
                            LogHelper.Logger.verbose(TAG, "addImage$upload progress:" + progress + " , " + key);
                        }

                        @Override
                        public void onSuccess(String url) {
                            // cancelAll may have cleared the project while the upload was running,
                            // so the success path stops here.
                            if (project == null) {
                                return;
                            }
                            clearPending(name);
                            // Persists the project through the local service once the upload has
                            // succeeded.
                            ApiManager.getLocalService().save2(project);
                            LogHelper.Logger.info(TAG, "addImage$upload success: " + url);
                        }

                        @Override
                        public void onError(String key, String msg, Object error) {
                            LogHelper.Logger.info(TAG, "addImage$upload failed: " + key + ",msg" + msg);
                        }
                    });
            // Keeping the handle lets cancelAll stop uploads that are still running.
            downloadTasks.add(rh);
        }
    }

    private void evictCache(String name) {
    }

    final void clearPending(String name) {
    }

    @Nullable
    public File saveImage(String fileName, Bitmap bmp, CompressFormat cf) {
        // Writes at full quality and, unlike addImage, starts no upload.
        return saveBitmapToFile(fileName, bmp, cf, 100);
    }

    @Nullable
    public File saveBitmapToFile(String fileName, Bitmap bmp, CompressFormat cf, int quality) {
        File dir = workingFolder;
        if (!dir.exists()) {// 有可能被删了
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            boolean success = BitmapUtils.saveBitmap(bmp, file.getAbsolutePath(), cf, quality);
            if (!success) {
                return null;
            }
            return file;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(fos);
        }
        return null;
    }

    public void releaseImage(String name) {
        clearPending(name);
    }

    /**
     * Deletes only the local copy of a file that has no UserFile row; a recorded file is kept and
     * the method returns false. A missing file counts as deleted and gives true. Only the text
     * after the last '/' is used for the database lookup.
     */
    public boolean deleteImage(String remotePath) {
        String name = getFileName(remotePath);
        ProjectModel.UserFile record = ApiManager.getDatabase().queryById(name, ProjectModel.UserFile.class);
        if (record != null) {
            return false;
        }
		File file = getLocalFile(name);
		if (file != null && file.exists()) {
			return file.delete();
		}
		return true;
    }

	/**
	 * Imports the file under a newly generated name. The name keeps the source extension, or gets
	 * none when the path has no dot after its first character. With WEBP support, "photo.png"
	 * becomes a generated name ending in ".webp", so importFile re-encodes the image. Returns the
	 * new name, or null on failure.
	 */
	public String saveImageFromUri(@NonNull String path, Uri uri) {
		int pos = path.lastIndexOf(".");
		String ext = pos > 0 ? getImageExtension(path) : "";
		String newImageName = DensityUtil.generateName() + (pos > 0 ? ext : "");
		boolean success = importFile(newImageName, uri);
		if (success) {
			clearPending(path);
			return newImageName;
		}
		return null;
	}

	/**
	 * Uses the same naming as saveImageFromUri but writes the given bitmap at full quality. The
	 * format follows the new extension: ".jpg" gives JPEG and no extension gives PNG.
	 */
	public String saveImageToProject(String pathOrUri, Bitmap bitmap) {
		int pos = pathOrUri.lastIndexOf(".");
		String ext = pos > 0 ? getImageExtension(pathOrUri) : "";
		String newImageName = DensityUtil.generateName() + (pos > 0 ? ext : "");
		// getCompressFormat expects the extension without the leading dot
		boolean success = saveImage(newImageName, bitmap, getCompressFormat(ext.startsWith(".") ? ext.substring(1) : ext)) != null ? true : false;
		if (success) {
			clearPending(pathOrUri);
			return newImageName;
		}
		return null;
	}

	@NonNull
	public static CompressFormat getCompressFormat(String ext) {
		CompressFormat cf = CompressFormat.PNG;
		if ("jpg".equals(ext)) {
			cf = CompressFormat.JPEG;
		} else if ("webp".equals(ext)) {
			cf = CompressFormat.WEBP;
		}
		return cf;
	}

	/**
	 * Returns the text from the last dot onward, dot included; the input must contain a dot, which
	 * both callers check first. With WEBP support, ".png" is mapped to ".webp".
	 */
	public static String getImageExtension(String pathOrUri) {
		String ext = pathOrUri.substring(pathOrUri.lastIndexOf("."));
		if (!EditorConfig.SUPPORTS_WEBP) {
			return ext;
		}
		if (".png".equals(ext)) {
			ext = ".webp";
		}
		return ext;
	}

	/**
	 * When a local copy exists, decodes it off the main thread and returns null, leaving nothing
	 * to cancel. Otherwise downloads the image and returns the task handle. cropRect is used only
	 * on the download path.
	 */
	public HttpService.RequestHandle loadImage(String fileName, int displayWidth, Rect cropRect, final LoadCallback<Bitmap> callback) {
		String name = getFileName(fileName);
        File file = getLocalFile(fileName);
        if (file != null && file.exists()) {
            loadBitmapAsync(file, displayWidth, callback);
        } else {
            return downloadImage(name, fileName, displayWidth, cropRect, callback);
        }
        return null;
	}

    @NonNull
    public String getFileName(String fileName) {
        // Keeps the text after the last '/', so "user/7/a.png" gives "a.png"; a name without a '/'
        // is returned unchanged.
        int pos = fileName.lastIndexOf('/');
        if (pos >= 0) {
            fileName = fileName.substring(pos + 1);
        }
        return fileName;
    }

    /**
     * A url without '/' is treated as a bare name under the project's resource path. A relative
     * "user/.../event/..." url is rebased onto the resource host from "user/" on.
     */
    private String getRemoteUrl(String url) {
        if (!url.contains("/")) {
            url = project.getResPath() + url;
        } else if (!url.matches("http[s]?://.+") && url.matches(".*user/.+/event/.+")) {
            url = ApiUrls.getResUrl() + url.substring(url.indexOf("user/"));
        }
        return url;
    }

    /**
     * Builds an image-processing query for the server, downloads the result into the working
     * folder under fileName, decodes it and hands the bitmap to callback on the main thread. A
     * failed download reaches onSuccess with null rather than onError.
     */
    public HttpService.RequestHandle downloadImage(String fileName, String url, int displayWidth, Rect cropRect, final LoadCallback<Bitmap> callback) {
        url = getRemoteUrl(url);
        // The extension is read before any query is appended, so it is the extension of the stored
        // file.
        String ext = url.substring(url.lastIndexOf(".") + 1);
		String x_oss_process = "?x-oss-process=image";
		if (cropRect != null && !cropRect.isEmpty()) {
			int x = cropRect.left;
			int y = cropRect.top;
			int w = cropRect.width();
			int h = cropRect.height();
			// A crop step is added only for a non-empty rectangle; for example, left 10, top 20,
			// right 110, bottom 70 gives "crop,x_10,y_20,w_100,h_50".
			if (w * h > 0) {
				x_oss_process = "?x-oss-process=image/crop,x_" + x + ",y_" + y + ",w_" + w + ",h_" + h;
            }
        }
        // Width is capped at 640 pixels. A width of 0 or less adds no resize step. The processing
        // parameters are sent only when they hold a step. Example: 1080 with no crop gives
        // "?x-oss-process=image/resize,w_640".
        if (displayWidth > 640) {
            displayWidth = 640;
        }
        if (displayWidth > 0) {
            x_oss_process += "/resize,w_" + displayWidth;
        }
        // Converts PNG to WEBP when EditorConfig.SUPPORTS_WEBP is set and WEBP to PNG when it is
        // not, matching the mapping in getImageExtension.
        if (EditorConfig.SUPPORTS_WEBP) {
            if ("png".equals(ext)) {
                x_oss_process += "/format,webp";
            }
        } else {
            if ("webp".equals(ext)) {
                x_oss_process += "/format,png";
            }
        }
        if (!"?x-oss-process=image".equals(x_oss_process)) {
            url += x_oss_process;
        }
        ImageDownloadTask task = new ImageDownloadTask() {
            @Override
            protected void onPostExecute(Bitmap result) {
				onDownloaded(result);
            }

            @Override
            protected void onDownloaded(Bitmap bitmap) {
                super.onDownloaded(bitmap);
                callback.onSuccess(bitmap);
            }
        };
        // The width passed here is the capped display width and may be zero or negative; the
        // height is always the screen height.
        task.start(fileName, url, displayWidth, screenHeight);
        return task;
	}

    /**
     * Decodes on an RxJava IO thread and delivers on the Android main thread. A null bitmap is
     * reported through onError with an empty path and code 0. The subscription is not kept, so the
     * decode cannot be cancelled.
     */
    public void loadBitmapAsync(final File file, final int displayWidth, final LoadCallback<Bitmap> callback) {
        rx.Observable.just(file).map(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                return loadBitmap((File) o);
            }

            public Bitmap loadBitmap(File imageFile) {
                return onLoadImage(imageFile, displayWidth);
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                deliver((Bitmap) o);
            }

            public void deliver(Bitmap bitmap) {
                if (bitmap != null) {
                    callback.onSuccess(bitmap);
                } else {
                    callback.onError("", 0);
                }
            }
        });
    }

    @Nullable
    protected Bitmap onLoadImage(File file, int preferSize) {
        try {
            BitmapFactory.Options options = BitmapUtils.getDecodeOptions(file.getAbsolutePath(), preferSize, 0);
            return BitmapLoader.loadBitmap(context, Uri.fromFile(file), options);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    private Context context;

    /**
     * Synchronous counterpart of loadBitmapAsync that resolves fileName through getLocalFile;
     * returns null when no local file exists.
     */
    public Bitmap getLocalImage(String fileName, int w, int h) {
        LogHelper.Logger.verbose(TAG, "getLocalImage:" + fileName);
        File file = getLocalFile(fileName);
        if (file != null && file.exists()) {
            return onLoadImage(file, w);
        } else {
            LogHelper.Logger.debug(TAG, "getLocalImage:" + fileName + ",not exists");
        }
        return null;
    }

    /**
     * Cancels every tracked upload and clears the list, then drops the project. After that,
     * onImageAdded skips uploads and pending upload callbacks no longer save the project.
     */
    public void cancelAll() {
        if (downloadTasks != null) {
            for (HttpService.RequestHandle task : downloadTasks) {
                if (task != null) {
                    task.cancel();
                }
            }
            downloadTasks.clear();
        }
        project = null;
    }

    /**
     * Maps a remote path or url to a file by its last path segment, ignoring any query. It first
     * looks in the working folder. If the file is not there and the path has at least two
     * segments, it uses the folder ProjectService gives for the second-to-last segment; for
     * example, "user/7/event/42/a.png" falls back to getProjectDirById("42") plus a.png. The
     * returned file may not exist.
     */
    public File getLocalFile(String remotePath) {
        if (TextUtils.isEmpty(remotePath)) {
            return null;
        }
        List<String> segments = Uri.parse(remotePath).getPathSegments();
        if (segments == null || segments.size() == 0) {
            return null;
        } else {
            String filename = segments.get(segments.size() - 1);
            File file = new File(workingFolder, filename);
            if (!file.exists()) {// 有可能放在项目事件id的文件夹下
                if (segments == null || segments.size() < 2) {
                    file = new File(workingFolder, filename);
                } else {
                    file = new File(ProjectService.getProjectDirById(segments.get(segments.size() - 2))
                            , filename);
                }
            }
            return file;
        }
    }

    public String getLocalPath(String filename) {
        return workingFolder.getAbsolutePath() + "/" + filename;
    }

    /**
     * Builds the relative form that getRemoteUrl rebases onto the resource host; getLocalFile uses
     * its event id as the folder id.
     */
    public String getRemotePath(String fileName) {

        return "user/" + project.getUid() + "/event/" + project.getEventId() + "/" + fileName;
    }

    /**
     * Filled only by loadTypeface and keyed by the font file, so resources that share a file share
     * one Typeface.
     */
    final private Map<File, Typeface> typefaceCache = new HashMap<>();

    /**
     * Builds a Typeface from the font file, caches it and passes it to TypefaceManager; errors are
     * printed and reported through CrashReport. Nothing happens when the file is absent.
     */
    public void loadTypeface(ResourceData res) {
        File file = PubResManager.getFontFile(res);
        if (file != null && file.exists()) {
            try {
                Typeface tf = Typeface.createFromFile(file);
                typefaceCache.put(file, tf);
                TypefaceManager.getInstance().deliverTypeface(res, tf);
            } catch (Throwable e) {
                e.printStackTrace();
                CrashReport.postCatchedException(e);
            }
        }
    }

    /**
     * Returns the cached Typeface, or builds one on a cache miss without storing it. Returns null
     * for a null resource, a missing file path or a failed build.
     */
    public Typeface getTypeface(ResourceData res) {
        if (res == null) {
            return null;
        }
        File file = PubResManager.getFontFile(res);
        if (file != null) {
            Typeface typeface = typefaceCache.get(file);
            if (typeface == null && file.exists()) {
                try {
                    typeface = Typeface.createFromFile(file);
                } catch (Exception e) {
                    CrashReport.postCatchedException(e);
                }
            }
            return typeface;
        }
        return null;
    }

    /**
     * Reports the flag last set through setArtistMode, which is false until that is first called.
     */
    public boolean needsDownload() {
        return paused;
    }

    public void setArtistMode(boolean paused) {
        this.paused = paused;
    }

    /**
     * Returns false for status codes of 300 and above. The body goes to "<name>.tmp" and is
     * renamed to the final name only after the copy returns, so an interrupted copy leaves no file
     * under that name.
     */
    private boolean downloadFile(String url, String fileName, int timeoutSecond) throws IOException {
        HttpURLConnection conn = NetworkUtils.openConnection(url, timeoutSecond);
		if (conn.getResponseCode() >= 300) {
			return false;
        }
        File file = new File(workingFolder, fileName);
        File tempFile = new File(workingFolder, fileName + ".tmp");
        FileUtils.copy(conn.getInputStream(), new FileOutputStream(tempFile));
        return tempFile.renameTo(file);
	}
	
	/**
	 * 预加载图片
	 *
	 * @param limit 超时(seconds) 超时自动取消
	 * @return false = 当前执行成功执行完成了, true=当前执行成功被中断
	 */
	public boolean preloadPageImages(Document doc, int limit) {
        // One start time covers the whole document, so for a paged document the limit bounds all
        // pages together rather than each page. Pages are visited in order, and the first page
        // that runs out of time ends the walk.
        if (doc == null) {
            return false;
        }
        long startTime = System.currentTimeMillis();
        if (doc instanceof PagingProjectData) {
            PagingProjectData data = (PagingProjectData) doc;
            int size = data.getPageCount();
            for (int i = 0; i < size; i++) {
                if (preloadElements(limit, startTime, data.getPage(i))) {
                    return true;
                }
            }
        } else {
            return preloadElements(limit, startTime, doc.getPage());
		}
		return false;
	}

    /**
     * Elapsed time is checked only before each element; for example, limit 5 stops once more than
     * 5000 ms have passed. A single download can still take up to limit seconds, because limit is
     * also its timeout. Download failures are logged and skipped.
     */
    protected boolean preloadElements(int limit, long startTime, PageData2 page) {
        List<Element2> elements = page.getChildren();

        for (int j = 0, size2 = elements.size(); j < size2; j++) {
            if ((System.currentTimeMillis() - startTime) > limit * 1000) {
                return true;
            }
            Element2 element = elements.get(j);
            String type = element.getType();
            if ("img".equals(type)) {
                String picId = element.getAttributes().getString("picId");
                File file = getLocalFile(picId);
                // Downloads only when the image resolves to a local file that is missing; an empty
                // picId resolves to null and is skipped.
                if (file != null && !file.exists()) {
                    try {
                        downloadFile(getRemoteUrl(picId), getFileName(picId), limit);
                    } catch (Exception e) {
                        LogHelper.Logger.info(TAG, "downloadImages failed:" + picId, e);
                    }
                }

            } else if ("paster".equals(type)) {
                String picId = element.getAttributes().getString("picId");

                // Stickers are fetched through PubResManager as a "stick" resource rather than
                // into the working folder.
                ResourceData res = new ResourceData();
                res.setSource(new String[]{picId});
                res.setType("stick");
                try {
                    PubResManager.downloadSources(res, limit);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Brush pictures are fetched the same way as "brush" resources. Brushes without paths are
        // skipped, and this loop does not check the time limit.
        int size = page.getBrushCount();
        for (int i = 0; i < size; i++) {
            BrushElement element = page.getBrushes().get(i);
            String[] paths = element.getPicPaths();
            if (paths == null || paths.length == 0) {
                continue;
            }
            ResourceData res = new ResourceData();
            res.setSource(paths);
            res.setType("brush");
            try {
                PubResManager.downloadSources(res, limit);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

	/**
	 * AsyncTask that is also a RequestHandle, so downloadImage can return it for cancelling.
	 * execute receives the url and then the file name; start sets width and height before calling
	 * execute.
	 */
	class ImageDownloadTask extends AsyncTask<String, Object, Bitmap> implements HttpService.RequestHandle {
        boolean finished;
		int width;
		int height;

		@Override
		protected Bitmap doInBackground(String... params) {
            return downloadAndDecode(params);
		}
        @Override
        protected void onPostExecute(Bitmap result) {
            onDownloaded(result);
        }
		protected Bitmap downloadAndDecode(String... params) {
			Bitmap bitmap = null;
			try {
                String url = params[0];
                LogHelper.Logger.verbose(TAG, "ImageDownloadTask: url=" + url);
                // Saves the download under the file name in the working folder with a 60 second
                // timeout. It then decodes by passing the url to getLocalFile, which finds the
                // file only if the url's last path segment matches that name.
                boolean ok = ProjectFileStore.this.downloadFile(url, params[1], 60);
                if (!ok) {
                    return null;
                }
				bitmap = getLocalImage(url, width,height);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return bitmap;
		}

        public void start(String fileName,String url,int width,int height) {
			this.height = height;
            this.width = width;
            // An AsyncTask can be executed only once, so start must be called at most once per
            // task.
            execute(new String[]{url, fileName});
        }

        /**
         * Sets finished. cancel(true) makes AsyncTask skip onPostExecute, so a cancelled task
         * never sets the flag or calls back.
         */
        protected void onDownloaded(Bitmap bitmap){
            finished = true;
        }
        @Override
        public void setDelegate(HttpService.RequestHandle delegate) {

        }

        @Override
        public void cancel() {
            cancel(true);
        }

        @Override
        public String getKey() {
            return null;
        }

        @Override
        public boolean isFinished() {
            return finished;
        }
    }
}
