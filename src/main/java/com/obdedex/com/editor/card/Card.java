/*
 * Base for cards drawn from a downloaded resource, which is either a directory or an archive file,
 * plus a content string that subclasses parse. A caller sets the resource, content and
 * ImageCallback, then calls load(). load() either fetches the resource through PubResManager with
 * this card as the LoadCallback, or builds at once if the resource is already there. Building runs
 * the subclass's loadConfig and renderBitmap on a single-thread executor and delivers the bitmap
 * or an error code on the Android main thread. Subclasses read files from the resource through
 * decodeBitmap and readText, which both go through one path-checking stream opener.
 */
package com.obdedex.com.editor.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.editor.resource.LoadCallback;
import com.obdedex.com.editor.resource.PubResManager;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.util.FileUtils;
import com.obdedex.com.util.ZipUtils;
import com.obdedex.com.util.Logger;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 卡片
 * <p>
 * 卡片。
 */

public abstract class Card implements LoadCallback<File> {
    // Error codes passed to ImageCallback
    public static final int ERROR_BUILD_FAILED = 1;
    /**
     * Reported when the resource is present but building the bitmap throws OutOfMemoryError.
     */
    public static final int ERROR_OUT_OF_MEMORY = 2;
    /**
     * Reported when the resource download or lookup fails, before any build is attempted.
     */
    public static final int ERROR_RESOURCE_FAILED = 3;

    protected static final String TAG = "Card";

    /**
     * Receives a bitmap with code 0 on success. Otherwise it receives null with one of the error
     * codes; a build that throws anything other than OutOfMemoryError also reports code 0 with a
     * null bitmap.
     */
    public interface ImageCallback {
        void onImageBuilt(Bitmap bitmap, int errorCode);
    }

    protected final int cardWidth;
    protected ResourceData resource;
    private Context context;
    private int width;
    private int height;
    private String content;
    private ImageCallback imageCallback;
    private LoadCallback<File> resourceListener;
    /**
     * The loaded resource, either a directory of files or an archive that openStream reads entries
     * from.
     */
    private File resourceFile;
    private boolean resourceLoaded;
    /**
     * Set once loadConfig succeeds, so that later builds skip it. It is cleared whenever the
     * resource changes.
     */
    private boolean configLoaded;
    private ExecutorService executor;
    private HttpService.RequestHandle resourceTask;
    private Subscription buildTask;
    /**
     * Set by release() and never cleared; after that, buildImage and openStream return
     * immediately.
     */
    private boolean released;

    private Typeface typeface;

    public Card(Context context, int cardWidth) {
        this.context = context;
        this.cardWidth = cardWidth;
    }

    public Context getContext() {
        return context;
    }

    /**
     * An equal resource is ignored so a loaded card is not reset. Null still clears the flags, so
     * load() then returns false.
     */
    public void setResource(ResourceData resData) {
        if (resData == null) {
            this.resource = null;
            onResourceChanged(null);
            return;
        }
        if (resData.equals(this.resource)) {
            return;
        }
        this.resource = resData;
        onResourceChanged(this.resource);
    }

    /**
     * Clearing both flags makes the next load() fetch the new resource and the next build reread
     * its config. Subclasses that override this must call super.
     */
    protected void onResourceChanged(ResourceData resData) {
        resourceLoaded = false;
        configLoaded = false;
    }

    /**
     * TextUtils.equals treats two nulls as equal, so repeated identical content is parsed once.
     * This does not start a build; load() or a finished resource fetch does.
     */
    public void setContent(String content) {
        if (TextUtils.equals(content, this.content)) {
            return;
        }
        this.content = content;
        parseContent(content);
    }

    protected abstract void parseContent(String content);

    public boolean hasResource() {
        return resource != null;
    }

    /**
     * Returns false only when no resource is set. true means work has started; the image arrives
     * later through ImageCallback, and a resource failure reports ERROR_RESOURCE_FAILED.
     */
    public boolean load() {
        Logger.i(TAG, "load:released=" + released);
        if (!hasResource()) {
            Logger.w(TAG, "load failed: not prepared");
            return false;
        }

        if (!resourceLoaded || resourceFile == null) {
            Logger.d(TAG, "load: start load card resource");
            startResourceLoad();
        } else {
            Logger.d(TAG, "load: resource already loaded");
            buildImage();
        }
        return true;
    }

    /**
     * Any pending request is cancelled before a new one starts with this card as the callback, so
     * onSuccess or onError follows.
     */
    private void startResourceLoad() {
        if (resourceTask != null) {
            resourceTask.cancel();
        }
        resourceTask = PubResManager.loadCardArchive(resource, this);
    }

    /**
     * Fetches the resource without building: the file and loaded flag are recorded and both
     * outcomes go to resourceListener, not to ImageCallback. A later load() then builds straight
     * away.
     */
    public void requestResource() {
        if (resourceTask != null) {
            resourceTask.cancel();
        }

        if (resource == null) {
            return;
        }

        resourceTask = PubResManager.loadCardArchive(resource, new LoadCallback<File>() {
            @Override
            public void onSuccess(File resp) {
                resourceTask = null;
                resourceFile = resp;
                resourceLoaded = true;
                if (resourceListener != null) {
                    resourceListener.onSuccess(resp);
                }
            }

            @Override
            public void onError(String message, int errorCode) {
                if (resourceListener != null) {
                    resourceListener.onError(message, errorCode);
                }
            }
        });
    }

    @Override
    public final void onSuccess(File resp) {
        resourceTask = null;
        resourceFile = resp;
        resourceLoaded = true;
        if (content != null) {
            buildImage();
        }
    }

    /**
     * Unsubscribing the previous build means only the newest build's result reaches the callback.
     * The single-thread executor runs loadConfig and renderBitmap one at a time, off the main
     * thread.
     */
    protected synchronized void buildImage() {
        Logger.i(TAG, "performBuildImage:released=" + released);
        if (released) {
            return;
        }
        if (buildTask != null) {
            buildTask.unsubscribe();
        }

        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }

        // Runs on the executor and is observed on the main thread, so the callback methods below
        // run on the UI thread. A failed loadConfig emits null, which onNext turns into
        // ERROR_BUILD_FAILED.
        buildTask = Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(Subscriber<? super Bitmap> subscriber) {
                if (!configLoaded) {
                    Logger.d(TAG, "performBuildImage:loadConfig");
                    boolean result = loadConfig();
                    configLoaded = result;
                    if (!configLoaded) {
                        Logger.e(TAG, "performBuildImage:loadConfig failed");
                        subscriber.onNext((Bitmap) null);
                        subscriber.onCompleted();
                        return;
                    }
                } else {
                    Logger.d(TAG, "performBuildImage:loadConfig already loaded");
                }
                Bitmap bitmap = renderBitmap();
                if (bitmap == null) {
                    Logger.d(TAG, "performBuildImage:buildImage failed");
                }
                subscriber.onNext(bitmap);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.from(executor))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Bitmap>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.d(TAG, "performBuildImage:subscribe:onError", e);
                        buildTask = null;
                        // Only OutOfMemoryError gets its own code; any other throwable is passed
                        // on as 0 with a null bitmap.
                        int rs = 0;
                        if (e instanceof OutOfMemoryError) {
                            rs = ERROR_OUT_OF_MEMORY;
                        }
                        if (imageCallback != null) {
                            imageCallback.onImageBuilt(null, rs);
                        }
                    }

                    @Override
                    public void onNext(Bitmap bitmap) {
                        // A null bitmap from renderBitmap, or from a failed config load, maps to
                        // ERROR_BUILD_FAILED; any bitmap maps to 0.
                        int code = (bitmap == null ? ERROR_BUILD_FAILED : 0);
                        if (imageCallback != null) {
                            imageCallback.onImageBuilt(bitmap, code);
                        }
                        buildTask = null;
                    }
                });
    }

    @Override
    public final void onError(String message, int errorCode) {
        Logger.w(TAG, "onError: card resource load failed:msg=" + message + ",code=" + errorCode);
        if (imageCallback != null) {
            imageCallback.onImageBuilt(null, ERROR_RESOURCE_FAILED);
        }
    }

    /**
     * Returns null after release, before the resource is loaded, or for a null path. Relative
     * segments are stripped first, for example "../img/a.png" becomes "img/a.png". For a
     * directory, the canonical file must also lie inside the resource directory. For an archive,
     * the path names an entry read through ZipUtils.
     */
    private InputStream openStream(String path) throws Exception {
        if (released) return null;
        if (resourceFile == null || path == null) {
            return null;
        }
        InputStream stream;
        // 简单处理一下不合法的路径
        path = path.replace("../", "").replace("./", "");

        if (resourceFile.isDirectory()) {
            File file = new File(resolvePath(path)).getCanonicalFile();
            String basePath = resourceFile.getCanonicalPath();
            // A trailing separator is appended before comparing, so a base of "/res/card" does not
            // accept "/res/card2/x.png".
            if (!file.getPath().startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
                Logger.w(TAG, "openStream: path outside resource dir:" + path);
                return null;
            }
            stream = new FileInputStream(file);
        } else if (resourceFile.isFile()) {
            stream = ZipUtils.openZipEntry(resourceFile.getAbsolutePath(), path);
        } else {
            stream = null;
        }
        return stream;
    }

    @NonNull
    protected String resolvePath(String path) {
        return resourceFile.getAbsolutePath() + "/" + path;
    }

    public abstract boolean loadConfig();

    public abstract void measure();

    protected abstract Bitmap renderBitmap();

    public abstract void draw(Canvas canvas);

    /**
     * Makes two passes: the first decodes only the bounds, then the consumed stream is reopened to
     * decode the pixels. inSampleSize is the integer ratio of image width to card width; for
     * example, 1080 / 400 gives 2. Any throwable, including OutOfMemoryError, is logged and yields
     * null.
     */
    protected Bitmap decodeBitmap(String path) {
        if (path == null) {
            return null;
        }
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            is = openStream(path);
            if (is == null) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);

            FileUtils.closeQuietly(is);
            is = openStream(path);
            if (is == null) {
                return null;
            }

            if (options.outWidth > cardWidth && cardWidth > 0) {
                options.inSampleSize = options.outWidth / cardWidth;
            }
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeStream(is, null, options);
        } catch (Throwable e) {
            Logger.d(TAG, "loadImage:" + path, e);
        } finally {
            FileUtils.closeQuietly(is);
        }
        return bitmap;
    }

    /**
     * Reads the whole file or entry as a string. It returns null when the path cannot be opened or
     * reading fails.
     */
    protected String readText(String path) {
        InputStream stream = null;
        String result = null;
        try {
            stream = openStream(path);
            if (stream == null) {
                return null;
            }
            result = FileUtils.readStream(stream);

        } catch (Throwable e) {
            Logger.d(TAG, "getContent:" + path, e);
        } finally {
            FileUtils.closeQuietly(stream);
        }
        return result;
    }

    /**
     * After this call the card cannot build again, because released blocks buildImage and the
     * executor is shut down. getContext() returns null and no callback is invoked.
     */
    public void release() {
        released = true;
        if (resourceTask != null) {
            resourceTask.cancel();
        }
        context = null;
        imageCallback = null;
        if (buildTask != null && !buildTask.isUnsubscribed()) {
            buildTask.unsubscribe();
            buildTask = null;
        }
        if (executor != null) {
            executor.shutdown();
        }
        executor = null;
    }

    public void setImageCallback(ImageCallback imageCallback) {
        this.imageCallback = imageCallback;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Subclasses set the size during loadConfig and measure; renderBitmap uses it for the bitmap
     * size.
     */
    protected void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    protected void setHeight(int height) {
        this.height = height;
    }

    public void setResourceListener(LoadCallback<File> listener) {
        this.resourceListener = listener;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public String getContent() {
        return content;
    }
}
