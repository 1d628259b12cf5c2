/*
 * Loads images through Picasso, either straight into an ImageView or into a callback, with size,
 * pixel format, memory caching, blur and height clipping chosen per request. The factory always
 * returns the Picasso-backed subclass, whose constructor may install a process-wide Picasso
 * singleton with a disk-cached downloader. View loads turn a Config into a RequestCreator chain.
 * Callback loads keep their Target in a map until Picasso reports back. cancel(url) works because
 * every request is tagged with its url.
 */
package com.obdedex.com.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obdedex.com.editor.util.BitmapUtils;

import com.squareup.picasso.Cache;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class ImageLoader {

    /**
     * Shared preset that only turns off Picasso's memory cache; its other fields keep their zero
     * and null defaults, so it adds no resize, blur or forced pixel format.
     */
    public static final Config NO_CACHE_CONFIG = new Config();

    /**
     * Callers must accept a null bitmap, which signals both "not ready yet" and failure.
     */
    public static interface OnImageLoadedListener {
        public void onImageLoaded(Bitmap pBitmap);
    }


    private Context mContext;


    /**
     * Always builds the Picasso-backed loader, so every caller shares the same request, caching
     * and cancel behaviour.
     */
    public static ImageLoader newInstance(Context context, File cacheDir) {
        return new PicassoImageLoader(cacheDir, context);
    }

    static {
        NO_CACHE_CONFIG.disableMemCache = true;
    }

    /**
     * The cache directory is not used here; the subclass constructor consumes it.
     */
    public ImageLoader(Context context, File cacheDir) {
        this.mContext = context;
    }

    public abstract void close();

    /**
     * 异步加载
     *
     * @param url
     * @param maxWidth  最大宽度
     * @param maxHeight 最大高度
     * @param listener
     */
    public abstract void loadImage(String url, int maxWidth, int maxHeight, OnImageLoadedListener listener);


    /**
     * Negative layout sizes such as MATCH_PARENT or WRAP_CONTENT are replaced by the measured
     * size. For example, MATCH_PARENT on a view measured at 480 pixels gives 480, and an
     * unmeasured view gives 0, which means no resize. With null layout params nothing is loaded.
     */
    public void loadImage(String url, ImageView view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            int width = params.width;
            int height = params.height;
            if (width < 0) {
                width = view.getMeasuredWidth();
            }
            if (height < 0) {
                height = view.getMeasuredHeight();
            }
            loadImage(url, view, width, height);
        }
    }

    public abstract void loadImage(String url, ImageView view, int maxWidth, int maxHeight);

    public abstract void loadImage(String url, ImageView view, Config config);

    public abstract void loadImageClipHeight(String url, ImageView imageView, int width, int maxHeight);

    public abstract void cancel(String url);

    protected Context getContext() {
        return mContext;
    }

    public static class Config {
        public Bitmap.Config pixelConfig;
        public int maxWidth;
        public int maxHeight;
        public Rect cropRect;
        public boolean disableMemCache;
        /**
         * 高斯模糊,0表示不模糊
         */
        public float blurRadius;
    }

    /**
     * 使用picasso来加载图片
     */
    private static class PicassoImageLoader extends ImageLoader {

        // Picasso holds targets weakly; pending targets are kept here until they finish.
        private final Map<Target, String> mTargets = new HashMap<Target, String>();

        /**
         * Picasso accepts a singleton only while none exists yet. So a second loader built with a
         * directory, or one built after Picasso.with has already run, makes setSingletonInstance
         * throw.
         */
        public PicassoImageLoader(File cacheDir, Context context) {
            super(context, cacheDir);
            // 设置缓存目录
            if (cacheDir != null) {
                Picasso.Builder builder = new Picasso.Builder(context).downloader(new OkHttpDownloader(cacheDir));

                final Picasso picasso = builder.build();
                Picasso.setSingletonInstance(picasso);
            }
        }

        /**
         * The new Config leaves pixelConfig null, so the url suffix rule decides the pixel format.
         */
        @Override
        public void loadImage(String url, ImageView view, int maxWidth,
                              int maxHeight) {
            Config config = new Config();
            config.maxHeight = maxHeight;
            config.maxWidth = maxWidth;
            loadImage(url, view, config);
        }

        @Override
        public void loadImage(String url, ImageView view, Config config) {
            Log.i("ImageLoader", "loadImage:url=" + url);
            // An empty url cancels any pending request bound to this view and clears its image, so
            // a recycled view cannot later show a stale picture.
            if(TextUtils.isEmpty(url)) {
                Picasso.with(getContext()).cancelRequest(view);
                view.setImageResource(0);
                return;
            }
            // An explicit pixelConfig wins; otherwise only urls ending in ".png" get ARGB_8888 for
            // transparency. For example, "x.png?v=2" does not match the suffix and stays RGB_565,
            // at 2 bytes per pixel instead of 4.
            Bitmap.Config pixelConfig = Bitmap.Config.RGB_565;
            String suffix = ".png";
            if(config != null && config.pixelConfig != null) {
                pixelConfig = config.pixelConfig;
            }else if(url.endsWith(suffix)){
                pixelConfig = Bitmap.Config.ARGB_8888;
            }

			// Tagging with the url lets cancel(url) stop every request for that address at once.
			RequestCreator rc = Picasso.with(getContext())
					.load(url).tag(url).config(pixelConfig);

			int maxWidth = 0;
			int maxHeight = 0;
			if (config != null) {
				maxWidth = config.maxWidth;
				maxHeight = config.maxHeight;
				if(config.disableMemCache){
					rc.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
				}
				// 高斯模糊功能
				if(config.blurRadius > 0) {
					// 显示高斯模糊图片
					BlurTransform blurTransform = new BlurTransform(view.getContext(), url, config.blurRadius);
					rc.transform(blurTransform);
				}
			}
			// One dimension may be 0, and Picasso then keeps the aspect ratio. For example,
			// maxWidth 200 with maxHeight 0 scales to width 200.
			if(maxHeight > 0 || maxWidth > 0) {
				rc.resize(maxWidth, maxHeight);
			}
            // Picasso rejects centerCrop and centerInside without a resize, which is why both
            // cases check for a target size first.
            switch (view.getScaleType()) {
                case CENTER_CROP:
                    if(maxHeight > 0 || maxWidth > 0) rc.centerCrop();
                    break;
                case CENTER_INSIDE:
                    if(maxHeight > 0 || maxWidth > 0) rc.centerInside();
                    break;
                default:
                    break;
            }
            rc.into(view);
        }

        @Override
        public void loadImageClipHeight(final String url, ImageView view, int width, int maxHeight) {
            if (TextUtils.isEmpty(url)) {
                Picasso.with(getContext()).cancelRequest(view);
                view.setImageResource(0);
                return;
            }
            RequestCreator rc = Picasso.with(getContext()).load(url)
                    .resize(width, 0)
                    .tag(url)
                    .config(Bitmap.Config.RGB_565)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .onlyScaleDown()
                    .transform(new ClipHeightTransform(url, maxHeight))
            ;
            rc.into(view);
        }

        /**
         * 剪切高度,或返回原始图片
         */
        private static class ClipHeightTransform implements Transformation {
            private String mKey;
            private int maxHeight;

            public ClipHeightTransform(String key, int maxHeight) {
                mKey = key;
                this.maxHeight = maxHeight;
            }

            @Override
            public Bitmap transform(Bitmap source) {
                Bitmap bitmap = source;
                if (maxHeight > 0 && maxHeight < source.getHeight()) {
                    bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), maxHeight);
                    source.recycle();
                }
                return bitmap;
            }

            @Override
            public String key() {
                return mKey;
            }
        }

        /**
         * 高斯模糊的Transform
         */
        private static class BlurTransform implements Transformation {

            private float mRadius;
            private String mKey;
            private Context mContext;

            public BlurTransform(Context context, String key, float radius) {
                mContext = context;
                mKey = key;
                mRadius = radius;
            }

            @Override
            public Bitmap transform(Bitmap source) {
                // The radius and the factor 1f are passed unchanged to BitmapUtils.blur, whose
                // result is what Picasso displays.
                Bitmap result = BitmapUtils.blur(mContext, source, mRadius, 1f);
                return result;
            }

            @Override
            public String key() {
                return mKey;
            }
        }

        /**
         * 磁盘缓存
         */
        private static class DiskCache implements Cache {

            private File mCacheDir;
            private int mSize;

            public DiskCache(File cacheDir) {
                mCacheDir = cacheDir;
                size();
            }

            /**
             * Cache files are named by the MD5 of the key, giving one file per url under the cache
             * directory.
             */
            private String getFileName(String url) {
                return SecretUtil.md5(url);
            }


            @Override
            public Bitmap get(String key) {
                String fileName = getFileName(key);
                Bitmap bitmap = null;
                BitmapFactory.Options opts = new BitmapFactory.Options();
                try {
                    String path = mCacheDir.getAbsolutePath() + File.separator + fileName;
                    if (new File(path).exists()) {
                        // Any decoding error, including running out of memory, is logged and
                        // reported as a miss by returning null.
                        bitmap = BitmapFactory.decodeFile(path, opts);
                    }
                } catch (Throwable e) {
                    Log.e("PicassoImageLoader", "failed load image:" + fileName, e);
                }
                return bitmap;
            }

            @Override
            public void set(String key, Bitmap bitmap) {
                String fileName = getFileName(key);

                File outputFile = new File(mCacheDir, fileName);
                // An existing file is kept as is, so the first bitmap written for a key wins.
                if (outputFile.exists()) {
                    return;
                }
                FileOutputStream fileOutputStream = null;
                try {
                    if (!outputFile.getParentFile().exists()) {
                        outputFile.getParentFile().mkdirs();
                    }
                    fileOutputStream = new FileOutputStream(outputFile);
                    // Saved as JPEG at quality 100, so any alpha channel is dropped; the running
                    // size then grows by the written file's length.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);

                    mSize += outputFile.length();
                } catch (FileNotFoundException e) {
                    Log.e("PicassoImageLoader", "failed save image:" + fileName, e);
                } finally {
                    IOUtils.close(fileOutputStream);
                }
            }

            @Override
            public int size() {
                // The total is counted lazily by a filter that adds each entry's length and
                // rejects it, so listFiles serves only as an iterator. A total of 0, as in an
                // empty directory, triggers a recount on every call.
                if (mSize > 0) {
                    return mSize;
                }

                mCacheDir.listFiles(new FileFilter() {

                    @Override
                    public boolean accept(File pathname) {
                        mSize += pathname.length();
                        return false;
                    }
                });

                return mSize;
            }

            @Override
            public int maxSize() {
                // 20 MiB, which is 20,971,520 bytes.
                return 20 * 1024 * 1024;
            }

            @Override
            public void clear() {
                // Each entry is deleted from inside the filter, and the running size is then reset
                // to 0.
                mCacheDir.listFiles(new FileFilter() {

                    @Override
                    public boolean accept(File pathname) {
                        pathname.delete();
                        return false;
                    }
                });

                mSize = 0;
            }

            @Override
            public void clearKeyUri(String key) {
                // Deletes the file named by key and subtracts its length from the running size.
                File file = new File(mCacheDir, key);
                if (file.exists()) {
                    long length = file.length();
                    file.delete();
                    mSize -= length;
                }
            }
        }

        @Override
        public void loadImage(final String url, final int maxWidth,
                              final int maxHeight, final OnImageLoadedListener listener) {
            // An empty url returns without ever calling the listener.
            if(TextUtils.isEmpty(url)) {
                return;
            }
            Bitmap.Config pixelConfig = Bitmap.Config.RGB_565;
            Log.d("ImageLoader", "loadImage:url=" + url + ", w=" + maxWidth + ", h=" + maxHeight);
            String suffix = ".png";
            if (url.endsWith(suffix)) {
                pixelConfig = Bitmap.Config.ARGB_8888;
            }
            // NO_STORE still reads Picasso's memory cache but does not store this result in it.
            RequestCreator rc = Picasso.with(getContext()).load(url)
                    .memoryPolicy(MemoryPolicy.NO_STORE)
                    .tag(url)
                    .config(pixelConfig);
            if(maxHeight > 0 || maxWidth > 0) {
                rc.resize(maxWidth, maxHeight);
            }
            // The listener gets null from onPrepareLoad before the real result, and null again on
            // failure; both final callbacks drop the target from the map.
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                    mTargets.remove(this);
                    listener.onImageLoaded(bitmap);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    mTargets.remove(this);
                    listener.onImageLoaded(null);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    listener.onImageLoaded(null);
                }
            };
            // The strong reference in the map keeps the target alive until Picasso calls back.
            mTargets.put(target, url);
            rc.into(target);

        }

        @Override
        public void cancel(String url) {
            Picasso.with(getContext()).cancelTag(url);
            // Removing through the values view also drops the map entries, releasing every target
            // registered for this url.
            mTargets.values().removeAll(Collections.singleton(url));
        }

        /**
         * Does nothing; there is no per-loader state to release.
         */
        @Override
        public void close() {
        }
    }
}
