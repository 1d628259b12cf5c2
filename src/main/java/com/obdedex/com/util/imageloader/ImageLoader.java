/*
 * Loads images by URL into ImageViews or listener callbacks through a Picasso instance backed by
 * ImageDownloader's disk cache and an LRU memory cache. The abstract class fixes the API, and both
 * factories return the nested Picasso implementation. Params carries per-request options such as
 * target size, pixel format, blur, corner radius, error image and memory-cache bypass. Each
 * request is tagged with its URL, so cancel(url) stops every pending load of that URL. If no cache
 * directory was given, or after close, every load and cancel does nothing.
 */
package com.obdedex.com.util.imageloader;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obdedex.com.util.BitmapUtils;
import com.obdedex.com.util.IOUtils;
import com.obdedex.com.util.log.Lg;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class ImageLoader {
    /**
     * One shared instance with only disableMemCache set, so any change to its fields affects every
     * caller that passes it.
     */
    public static final Params NO_CACHE_CONFIG;
    static {
        NO_CACHE_CONFIG = new Params();
        NO_CACHE_CONFIG.disableMemCache = true;
    }

    private Context mContext;

    public ImageLoader(Context context, File cacheDir) {
        mContext = context.getApplicationContext();
    }

    public static ImageLoader newInstance(Context context, File cacheDir) {
        // A cache size of -1 makes the loader derive its disk cache size from the directory's
        // filesystem.
        return new PicassoImageLoader(cacheDir, context, -1);

    }

    public static ImageLoader newInstance(Context context, File cacheDir, long cacheSize) {
        return new PicassoImageLoader(cacheDir, context, cacheSize);
    }

    abstract public void loadImage(String url, ImageView imageView, Params config);

    abstract public void loadImage(String url, ImageView imageView, int width, int maxHeight);

    abstract public void loadImageClipHeight(String url, ImageView imageView, int width, int maxHeight);

    abstract public void loadImage(String url, int maxWidth, int maxHeight, OnImageLoadedListener onImageLoadedListener);

    public void loadImage(String url, ImageView imageView) {
        // Negative layout sizes such as MATCH_PARENT or WRAP_CONTENT fall back to the measured
        // size, which is 0 before the first measure pass. With no layout params nothing is loaded,
        // and 0 in both dimensions means no resize.
        ViewGroup.LayoutParams lps = imageView.getLayoutParams();
        if(lps != null) {
            int w = lps.width < 0 ? imageView.getMeasuredWidth() : lps.width;
            int h = lps.height < 0 ? imageView.getMeasuredHeight() : lps.height;
            loadImage(url, imageView, w, h);
        }
    }

    abstract public void cancel(String key);

    abstract public void close();

    public static interface OnImageLoadedListener {
        public void onImageLoaded(Bitmap bitmap);
    }

    private static class PicassoImageLoader extends ImageLoader {

        private Picasso mPicasso;

        private boolean mNetworkOffline;

        /**
         * Holds strong references to listener targets until they complete, because Picasso keeps
         * targets only weakly and an unreferenced target could be collected before its callback
         * runs.
         */
        private final Set<Target> mTargets = new HashSet<Target>();

        PicassoImageLoader(File cacheDir, Context context, long cacheSize) {
            super(context, cacheDir);
            if(cacheDir != null) {
                IOUtils.createNoMediaFile(cacheDir);

                // A size of 0 or less, such as the -1 from newInstance, becomes 1/50 of the
                // directory's filesystem, clamped to 10–100 MB.
                if(cacheSize <= 0) {
                    cacheSize = calculateDiskCacheSize(cacheDir);
                }
                Downloader downloader = new ImageDownloader(cacheDir, cacheSize);
                // These defaults apply to every request unless the request overrides them, and
                // failed loads are logged as warnings with their URI.
                mPicasso = new Picasso.Builder(context)
                        .downloader(downloader)
                        .defaultBitmapConfig(Bitmap.Config.RGB_565)
                        .loggingEnabled(false)
                        .memoryCache(new LruCache(calculateMemoryCacheSize(context)))
                        .listener(new Picasso.Listener() {
                            @Override
                            public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {
                                Lg.w("PicassoImageLoader", "failed:" + uri, e);
                            }
                        })
                        .build();
            }
        }

        @Override
        public void loadImage(String url, ImageView imageView, int maxWidth, int maxHeight) {
            if(mPicasso != null) {
                Params config = new Params();
                config.maxHeight = maxHeight;
                config.maxWidth = maxWidth;
                loadImage(url, imageView, config);
            }
        }

        @Override
        public void loadImage(String url, ImageView imageView, Params config) {
            Lg.d("ImageLoader", "loadImage:url=" + url);
            if(mPicasso != null) {
                // An empty or null URL cancels any request pending for this view and clears its
                // image instead of loading.
                if(TextUtils.isEmpty(url)) {
                    mPicasso.cancelRequest(imageView);
                    imageView.setImageResource(0);
                } else {
                    // Pixel format is chosen in this order: the caller's explicit config first,
                    // then ARGB_8888 for URLs ending in .png so transparency is kept, and
                    // otherwise RGB_565 at half the memory per pixel.
                    Bitmap.Config pixelConfig;
                    if(config != null && config.pixelConfig != null) {
                        pixelConfig = config.pixelConfig;
                    } else if(url.endsWith(".png")){
                        pixelConfig = Bitmap.Config.ARGB_8888;
                    } else {
                        pixelConfig =  Bitmap.Config.RGB_565;
                    }
                    RequestCreator creator = mPicasso.load(url).tag(url).config(pixelConfig);
                    int width = 0, height = 0;
                    if(config != null) {
                        if(config.noFade) {
                            creator.noFade();
                        }
                        width = config.maxWidth;
                        height = config.maxHeight;
                        if(config.disableMemCache) {
                            creator.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
                        }

                        // Blur is added before rounding, so the corners are cut from the blurred
                        // bitmap; an empty list adds no transformation.
                        List<Transformation> transformations = new ArrayList<Transformation>();

                        if(config.blurRadius > 0) {
                            BlurTransform blurTransform = new BlurTransform(imageView.getContext(), url, config.blurRadius);
                            transformations.add(blurTransform);
                        }

                        if(config.cornerRadius != 0) {
                            Transformation transformation = new com.obdedex.com.util.image.RoundCornerTransformation(config.cornerRadius, config.cornerRadius);
                            transformations.add(transformation);
                        }

                        creator.transform(transformations);
                        if(config.defaultRes != 0) {
                            creator.error(config.defaultRes);
                        }
                    }
                    // Resizing happens only when a size was given, and Picasso keeps the aspect
                    // ratio when one side is 0. The crop mode follows the view's scale type, and
                    // any other scale type gets neither crop nor fit.
                    if(height > 0 || width > 0) {
                        creator.resize(width, height);
                        ImageView.ScaleType scaleType = imageView.getScaleType();
                        switch (scaleType) {
                            case CENTER_CROP:
                                creator.centerCrop();
                                break;
                            case CENTER_INSIDE:
                                creator.centerInside();
                                break;
                        }
                    }
                    creator.into(imageView);
                }
            }
        }

        public void loadImageClipHeight(String url, ImageView imageView, int width, int maxHeight) {
            if(mPicasso != null) {
                // A null or empty url cancels here instead of being passed to Picasso.
                if(TextUtils.isEmpty(url)) {
                    mPicasso.cancelRequest(imageView);
                    imageView.setImageResource(0);
                } else {
                    // Width is fixed and height 0 keeps the aspect ratio. onlyScaleDown leaves
                    // narrower images at their own size, and the result bypasses the memory cache
                    // in both directions.
                    RequestCreator requestCreator = mPicasso.load(url)
                            .resize(width, 0)
                            .tag(url)
                            .config(Bitmap.Config.RGB_565)
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                            .onlyScaleDown()
                            .transform(new ClipHeightTransform(url, width, maxHeight))
                            ;
                    requestCreator.into(imageView);
                }
            }
        }

        @Override
        public void loadImage(String url, int maxWidth, int maxHeight, OnImageLoadedListener onImageLoadedListener) {
            if(!TextUtils.isEmpty(url) && mPicasso != null) {
                Bitmap.Config pixelConfig = Bitmap.Config.RGB_565;
                Lg.d("ImageLoader", "loadImage:url=" + url + ", w=" + maxWidth + ", h=" + maxHeight);
                if(url.endsWith(".png")) {
                    pixelConfig = Bitmap.Config.ARGB_8888;
                }
                // NO_STORE still reads the memory cache but does not put this result into it;
                // resize is applied only when a size is given.
                RequestCreator requestCreator = mPicasso.load(url)
                        .memoryPolicy(MemoryPolicy.NO_STORE)
                        .tag(url).config(pixelConfig);
                if(maxHeight > 0 || maxWidth > 0) {
                    requestCreator.resize(maxWidth, maxHeight);
                }
                // On failure the listener receives null, and it may also receive null from
                // onPrepareLoad before the final bitmap or failure arrives.
                Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // Dropping the finished target lets it be collected.
                        mTargets.remove(this);
                        onImageLoadedListener.onImageLoaded(bitmap);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        mTargets.remove(this);
                        onImageLoadedListener.onImageLoaded(null);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        onImageLoadedListener.onImageLoaded(null);
                    }
                };
                mTargets.add(target);
                requestCreator.into(target);
            }
        }

        @Override
        public void cancel(String key) {
            if(mPicasso != null) {
                mPicasso.cancelTag(key);
            }
        }

        @Override
        public void close() {
            // Shutting down stops this Picasso instance's work and releases pending targets; later
            // calls do nothing because mPicasso becomes null.
            if(mPicasso != null) {
                mPicasso.shutdown();
                mTargets.clear();
                Lg.i("PicassoImageLoader", "close");
            }
            mPicasso = null;
        }

        private static class ClipHeightTransform implements Transformation {
            private String mKey;
            private int mWidth, maxHeight;
            public ClipHeightTransform(String key, int width, int maxH) {
                mKey = key;
                this.maxHeight = maxH;
                mWidth = width;
            }

            @Override
            public Bitmap transform(Bitmap source) {
                // Clips only when a positive maxHeight is below the bitmap height. s maps the
                // requested width to the actual bitmap width, so the kept strip has the shape of
                // width × maxHeight. For example, a 360×900 bitmap for width 720 gives s = 0.5,
                // and with maxHeight 500 the top 250 rows are kept.
                if(maxHeight > 0 && maxHeight < source.getHeight()) {
                    float s = (float)source.getWidth() / mWidth;
                    int h0 = (int)(maxHeight * s);
                    Bitmap bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), h0);
                    // Picasso's Transformation contract requires recycling the input when a
                    // different bitmap is returned, while createBitmap may hand back the source
                    // itself, which must stay alive.
                    if(bitmap != source) {
                        source.recycle();
                    }
                    return bitmap;
                } else {
                    return source;
                }
            }

            @Override
            public String key() {
                // Picasso folds this key into the cache key of the transformed image; here the key
                // is the image URL.
                return mKey;
            }
        }

        private static class BlurTransform implements Transformation {
            private Context mContext;
            private String mKey;
            private float mRadius;
            public BlurTransform(Context context, String key, float radius) {
                mContext = context;
                mKey = key;
                mRadius = radius;
            }

            @Override
            public Bitmap transform(Bitmap source) {
                return BitmapUtils.blur(mContext, source, mRadius, 1f);
            }

            @Override
            public String key() {
                return mKey;
            }
        }
    }

    /**
     * Options for loadImage(url, view, Params); zero, false or null fields leave the loader's or
     * Picasso's default behaviour in place.
     */
    public static class Params {
        /**
         * 是否无过度动画
         */
        public boolean noFade;
        /**
         * 图片大小
         */
        public int maxWidth, maxHeight;
        /**
         * 圆角大小
         */
        public int cornerRadius;

        public Rect cropRect;

        public Bitmap.Config pixelConfig;

        public float blurRadius;

        public int defaultRes;
        public boolean disableMemCache;
        public boolean fromCache;
    }

    static long calculateDiskCacheSize(File dir) {
        long size = DEFAULT_MIN_DISK_CACHE_SIZE;
        try {
            StatFs statFs = new StatFs(dir.getAbsolutePath());
            // Takes the filesystem's total size, multiplied in long to avoid int overflow, divided
            // by 50. For example, 1 GiB gives 21,474,836 bytes, inside the 10–100 MB range, while
            // 16 GiB gives 343,597,383 and is capped at 104,857,600.
            long available = ((long) statFs.getBlockCount() * statFs.getBlockSize()) / 50;
            size = available;
        } catch (IllegalArgumentException e) {
        }
        // If StatFs rejects the path, size stays at the 10 MB floor.
        return Math.max(Math.min(size, DEFAULT_MAX_DISK_CACHE_SIZE), DEFAULT_MIN_DISK_CACHE_SIZE);
    }

    static int calculateMemoryCacheSize(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean largeHeap = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
        // getMemoryClass is in megabytes. For example, 192 gives 1,048,576 × 192 / 15 = 13,421,772
        // bytes after int division, and the int product stays in range for classes below 2048.
        int memoryClass = am.getMemoryClass();
        // With largeHeap set, half of the large memory class is used instead; getLargeMemoryClass
        // exists only from Honeycomb on.
        if (largeHeap && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            memoryClass = am.getLargeMemoryClass() / 2;
        }
        // Use about 1/15 of the memory class.
        return 1024 * 1024 * memoryClass / 15;
    }

    private static final int DEFAULT_MIN_DISK_CACHE_SIZE = 10 * 1024 * 1024; // 10MB
    private static final int DEFAULT_MAX_DISK_CACHE_SIZE = 100 * 1024 * 1024; // 100MB
}
