/*
 * Keeps the image resources of one project: a local folder resolved from the project, database
 * records that track each file's upload state per event, and loading from disk or network. Images
 * enter the folder either by moving or copying a file or by compressing a bitmap. Each successful
 * add marks the project's resources as not uploaded, saves the project, and starts an upload when
 * Wi-Fi is connected. Loading looks for the local copy by bare file name first and otherwise
 * builds a remote URL with image-processing parameters.
 */
package com.obdedex.com.editor.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.model.ColumnsValue;
import com.obdedex.com.AppState;
import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.model.ProjectModel.UserFile;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.api.network.HttpClientManager;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.api.service.UploadService;
import com.obdedex.com.common.imagecrop.CropFileUtils;
import com.obdedex.com.common.imagecrop.ImageLoader;
import com.obdedex.com.editor.EditorConfig;
import com.obdedex.com.editor.util.ValueUtil;
import com.obdedex.com.util.IOUtils;
import com.obdedex.com.util.WebUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/**
 * 负责一个工作目录下的资源文件
 */
public class ProjectFiles {

    private Context mContext;
    public static final String TAG = "ProjectFiles";
    /**
     * Screen size captured once at construction and passed to the HTTP client as the image bounds
     * in loadRemoteImage.
     */
    private int mScreenWidth;
    private int mScreenHeight;

    private ProjectModel mProjectModel;
    /**
     * Every resource name is resolved against this folder; it is fixed for the life of the object.
     */
    private final File mImageFolder;

    /**
     * Throws NullPointerException when the project has no directory, and IOException when the
     * folder cannot be created or is not writable; mkdir creates only the last path level.
     */
    public ProjectFiles(Context context, ProjectModel project) throws IOException {
        this.mContext = context;
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;

        this.mProjectModel = project;

        mImageFolder = ProjectService.getProjectDir(project);
        if(mImageFolder == null) {
            throw new NullPointerException("没有设置工作目录");
        }
        if(!mImageFolder.exists()) {
            mImageFolder.mkdir();
        }
        if(!mImageFolder.exists() || !mImageFolder.canWrite()) {
            throw new IOException("Create resource folder failed:" + mImageFolder.getAbsolutePath());
        }
        IOUtils.createNoMediaFile(mImageFolder);
    }

    /**
     * A record is saved only when the file already exists in the folder and no record uses the
     * file name as its id, so repeated calls for one name never add a duplicate.
     */
    public void addRecord(String fileName, String eventId) {
        // 先确认是否存在记录
        if(IOUtils.fileExists(getImageAbsPath(fileName))) {
            UserFile userFile = Api.getDatabase().queryById(fileName, UserFile.class);
            // 如果没有，添加记录
            if(userFile == null) {
                userFile = new UserFile(fileName, eventId);
                Api.getDatabase().save(userFile);
            }
        }
    }

    public static void deleteRecord(String fileName) {
        // Deletes every record with this file name, whatever its event.
        Api.getDatabase().delete(new WhereBuilder(UserFile.class).where("filename=?", fileName));
    }

    /**
     * 将记录标记为已上传
     */
    public static void markRecordUpdated(String fileName) {
        Api.getDatabase().update(new WhereBuilder(UserFile.class).where("filename=?", fileName),
                new ColumnsValue(new String[]{UserFile.UPLOAED}, new Object[]{true}), null);
    }

    /**
     * Returns this event's records whose uploaded column is still false, that is, the files still
     * waiting to be uploaded.
     */
    public static List<UserFile> getUserFiles(String eventId) {
        return Api.getDatabase().query(new QueryBuilder(UserFile.class)
                .whereEquals("eventId", eventId)
                .whereAppendAnd()
                .whereEquals(UserFile.UPLOAED, false));
    }

    /**
     * 添加资源图片, 和addImage（Bitmap）不同的是，如果扩展名相同则直接移动或拷贝文件，不做任何压缩，
     * 如果要修改图片大小之类的事情中请使用{@link #addImage(String, Bitmap, Bitmap.CompressFormat)}
     */
    public boolean addImage(String name, Uri image) {
        boolean r = false; // 标记是否成功
        File file = new File(mImageFolder, name);
        File src = new File(image.getPath());

        String srcName = src.getName();

        // The extension is the text after the last dot; with no dot, lastIndexOf gives -1 and the
        // whole name is used, so "photo" never equals "jpg".
        String srcEx = srcName.substring(srcName.lastIndexOf('.')+1);
        String dstEx = name.substring(name.lastIndexOf(".")+1);
        // 扩展名相同直接把文件拷贝过去
        if(TextUtils.equals(srcEx, dstEx)) {
            // Either way the source is consumed: renameTo moves it, and the copy fallback deletes
            // it afterward.
            r = src.renameTo(file);
            if(!r) {
                try {
                    // 如果改名后失败
                    IOUtils.copy(src, file);
                    r = true;
                    src.delete();
                } catch (IOException e) {
                    r = false;
                    e.printStackTrace();
                }
            }
        } else { // 扩展名不同需要读出来之后做格式装换
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(src.getAbsolutePath());
                // This path returns directly because the bitmap overload already saves, triggers
                // the upload and saves the project; a bitmap that fails to decode gives null, so
                // the result is false.
                return addImage(name, bitmap, CropFileUtils.convertExtensionToCompressFormat(dstEx)) != null;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if(r) {
            addToList(name);
            onImageAdded(name, file);
        }

        // Reached after the same-extension branch whether it succeeded or failed, and after a
        // decode that threw.
        mProjectModel.setResourceUploaded(false);
        Api.getProjectService().save(mProjectModel);

        return r;
    }

    private void addToList(String name){
    }

    private void removeFromList(String name){
    }

    /**
     * 以75的质量保存图片，成功后触发上传并保存项目
     * @return 保存失败或图片为空时返回null
     */
    public File addImage(String name, Bitmap image, Bitmap.CompressFormat format){
        // A null bitmap returns null without touching the project; an empty name throws instead.
        if(image == null) return null;
        if(TextUtils.isEmpty(name)) {
            throw new NullPointerException("addImage : name is null!");
        }

        File file = saveImage(name, image, format, 75);
        if (file != null) {
            addToList(name);
            onImageAdded(name, file);

            mProjectModel.setResourceUploaded(false);
            Api.getProjectService().save(mProjectModel);
        }

        return file;
    }

    private void onImageAdded(String name, File file) {
        // Uploads start only on Wi-Fi; the remote key is the project's resource path followed by
        // the name.
        if(WebUtil.isWifiConnected(AppState.getInstance().getContext())) {
            UploadService.getInstance().uploadAsync(mProjectModel.getResPath() + name, file, new UploadService.OnUploadListener() {
                @Override
                public void onProgress(String key, float percent) {
                    Log.d(TAG, "addImage$upload progress:" + percent + " , " + key);
                }

                @Override
                public void onUploadSuccess(String key) {
                    // On success the project is saved again; errors are only logged.
                    removeFromList(name);
                    Api.getProjectService().save(mProjectModel);
                    Log.d(TAG, "addImage$upload success: " + key);
                }

                @Override
                public void onUploadError(String key, String errorMsg, Object err) {
                    Log.d(TAG, "addImage$upload failed: " + key + ",msg" + errorMsg);
                }
            });
        }
    }

    @Nullable
    public File saveImage(String name, Bitmap image, Bitmap.CompressFormat format) {
        // Same as the overload below at full quality 100, without the upload or project save that
        // addImage adds.
        return saveImage(name, image, format, 100);
    }

    @Nullable
    public File saveImage(String name, Bitmap image, Bitmap.CompressFormat format, int quality) {
        File file = new File(mImageFolder, name);

        if(file.exists()) {
            // 覆盖同名文件
            file.delete();
        }

        // Returns null when the stream cannot be opened or compress reports failure; the stream is
        // closed in every case.
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file);
            boolean success = image.compress(format, quality, os);
            return success ? file : null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            IOUtils.close(os);
        }
    }

    /**
     * 移除图片
     */
    public void removeImage(String name) {
        // 从快速加载列表中删除
        removeFromList(name);
        // The file itself stays in the folder; only the project's uploaded flag is cleared.
        mProjectModel.setResourceUploaded(false);
    }

    /**
     * 替换
     * @param oldId 旧的资源名称
     * @return 替换成功返回新的图片名称否则返回null
     */
    public String replaceImage(@NonNull String oldId, Uri image) {
        // The new name is a fresh uuid with the old extension, mapped by getNewExtension; exi > 0
        // means a name such as ".png" that starts with its only dot gets no extension.
        int exi = oldId.lastIndexOf(".");
        String newId = ValueUtil.uuid() + (exi > 0 ? getNewExtension(oldId) : "");
        // If webp is enabled, "a.png" yields a ".webp" name, so a png source no longer matches and
        // addImage decodes and re-saves it through the bitmap path.
        boolean b = addImage(newId, image);
        if(b) {
            removeFromList(oldId);

            mProjectModel.setResourceUploaded(false);
        }else {
            newId = null;
        }
        return newId;
    }

    /**
     * 保留旧资源的id，提供新资源的bitmap
     * @return 替换成功返回新的图片名称否则返回null
     */
    public String replaceImage(String oldId, Bitmap image) {
        int exi = oldId.lastIndexOf(".");
        // The extension is computed when any dot exists but appended only when the dot is past the
        // first character.
        String extension = exi >= 0 ? getNewExtension(oldId) : "";
        String newId = ValueUtil.uuid() + (exi > 0 ? extension : "");

        // Examples: ".jpg" gives JPEG, ".png" with webp enabled becomes ".webp" and gives WEBP,
        // and any other extension, ".jpeg" included, is saved as PNG.
        CompressFormat format = CompressFormat.PNG;

        // 扩展名带有前导的点
        if (".jpg".equals(extension)) {
            format = CompressFormat.JPEG;
        } else if (".webp".equals(extension)) {
            format = CompressFormat.WEBP;
        }

        // The bitmap overload compresses at quality 75 and handles the upload and project save.
        boolean b = addImage(newId, image, format) != null;

        if(b) {
            removeFromList(oldId);

            mProjectModel.setResourceUploaded(false);
        } else {
            newId = null;
        }
        return newId;
    }

    /**
     * 获取新文件的扩展名
     */
    private String getNewExtension(String id) {
        int exi = id.lastIndexOf(".");
        // The result keeps the leading dot, e.g. "a.png" gives ".png"; callers check for a dot
        // first, since exi of -1 would make substring throw.
        String extension = id.substring(exi);

        if (EditorConfig.useWebp && ".png".equals(extension)) {
            extension = ".webp";
        }
        return extension;
    }

    /**
     * 读取图片的顺序是
     * 1. 判断本地是否存在，存在则读取本地图片
     * 2. 本地文件缺失时从远程加载
     */
    public HttpClient.Task loadImage(final String id, int width, Rect crop, @NonNull final ResourceCallback<Bitmap> callback) {
        // Strips any path, so "user/1/event/2/abc.png" is looked up locally as "abc.png".
        int pos = id.lastIndexOf('/');
        String nameId;
        if (pos < 0) {
            nameId = id;
        } else {
            nameId = id.substring(pos + 1);
        }

        // 是否已经缓存到本地直接读取本地图片
        File file = hasImage(nameId);
        if(file.exists()) {
            // A local hit is decoded synchronously and reports through the callback, and the
            // method then returns null instead of a task.
            loadLocalImage(file, callback);
        } else {
            String exName = id.substring(id.lastIndexOf(".")+1);

            // Requested widths above 640 are capped, so 1000 becomes 640.
            if(width > 640) {
                width = 640;
            }
            String resize = "?x-oss-process=image";
            if(crop != null && !crop.isEmpty()) {
                int x = crop.left;
                int y = crop.top;
                int w = crop.width();
                int h = crop.height();
                // For example, crop (10,20,110,70) with width 300 gives
                // id + "?x-oss-process=image/crop,x_10,y_20,w_100,h_50/resize,w_300".
                if(w*h > 0) {
                    resize += "/crop,x_" + x +",y_" + y +",w_" + w +",h_" + h;
                }
            }
            String url = id;
            if(width > 0) {
                resize += "/resize,w_" + width;
            }
            // Png resources are requested as webp. Example: "a.png" with width 1000 and no crop
            // becomes "a.png?x-oss-process=image/resize,w_640/format,webp".
            if("png".equals(exName)) {
                resize += "/format,webp";
            }
            // When nothing was appended, the bare id is used; "x.jpg" with width 0 and no crop
            // stays "x.jpg".
            if(!"?x-oss-process=image".equals(resize)) {
                url = id + resize;
            }
            return loadRemoteImage(url, callback);
        }

        return null;
    }

    public HttpClient.Task loadRemoteImage(String resId1, @NonNull final ResourceCallback<Bitmap> callback) {
        String resId = resId1;
        if(!resId.contains("/")) {
            // 1. 只有资源名字，没有前缀
            resId = mProjectModel.getResPath() + resId;
        } else {
            if (!resId.matches("http[s]?://.+")) {
                // 2. 资源完整路径是不带http头的，添加资源host
                if (resId.matches(".*user/.+/event/.+")) {
                    int index = resId.indexOf("user/");
                    // Example: "cdn/user/5/event/9/a.png" becomes the resource host followed by
                    // "user/5/event/9/a.png".
                    resId = ApiUrl.getResHost() + resId.substring(index);
                }
            }
            // 3. 资源完整路径带http头的，直接加载
        }

        HttpClient httpClient = HttpClientManager.getInstance().getHttpClient("editor");
        return httpClient.getImage(resId, mScreenWidth, mScreenHeight, new HttpClient.Callback<Bitmap>() {
            @Override
            public HttpClient.Task onResponse(Bitmap bitmap) {
                callback.onComplete(bitmap);
                return null;
            }

            @Override
            public HttpClient.Task onError(String err, int code) {
                // Errors reach the caller as onComplete(null), not onError, so callers must check
                // for a null bitmap.
                callback.onComplete(null);
                return null;
            }
        });
    }

    public void loadLocalImage(final File file, final ResourceCallback<Bitmap> callback) {
        Callable<Object> runnable = Executors.callable(new Runnable() {
            @Override
            public void run() {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // RGB_565 uses two bytes per pixel instead of four, halving memory but dropping
                // alpha.
                options.inPreferredConfig = Bitmap.Config.RGB_565;

                try {
                    Bitmap bitmap = ImageLoader.loadBitmap(mContext, Uri.fromFile(file), options);
                    if(bitmap != null) {
                        callback.onComplete(bitmap);
                    } else {
                        // A null bitmap is reported with an empty message and code 0, while
                        // exceptions use code -1.
                        callback.onError("", 0);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    callback.onError(e.getLocalizedMessage(), -1);
                }
            }
        });

        try {
            // 在当前线程同步执行
            runnable.call();
        } catch (Exception e) {
            // Exceptions inside run are already caught there, so this only covers failures raised
            // outside run.
            callback.onError(e.getLocalizedMessage(), -1);
            e.printStackTrace();
        }
    }

    /* 释放资源相关 */
    public void release() {
        // Only the project reference is cleared; the folder and its files stay, and methods that
        // read the project model need it set.
        mProjectModel = null;
    }

    /**
     * 获取此图片对应的本地文件
     */
    public File hasImage(String id) {
        // Always returns a File whether or not it exists; callers such as loadImage check
        // exists().
        return new File(mImageFolder, id);
    }

    public String getImageAbsPath(String id) {
        // Joined with "/" directly, so an id that contains slashes points into subfolders.
        return mImageFolder.getAbsolutePath() + "/" + id;
    }

    /**
     * 获取某个图片的远程路径
     */
    public String getRemotePath(String id) {
        // Produces "user/<uid>/event/<eventId>/<id>", the shape loadRemoteImage recognizes when it
        // prefixes the resource host.
        return "user/" + mProjectModel.getUid() + "/event/" + mProjectModel.getEventId() + "/" + id;
    }
}
