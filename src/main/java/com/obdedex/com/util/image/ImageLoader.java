/*
 * Wraps Picasso behind an abstract image-loading API: static factories build a PicassoImageLoader
 * whose disk cache goes through OkHttpDownloader and whose memory cache is sized from the heap,
 * while with() hands out the factory's shared default loader wrapped in ImageLoadOptions. Callers
 * pass a URL, a view or callback, and either a size or LoadOptions. display turns these into a
 * Picasso request with bitmap config, caching policy, transformations, resize and crop mode. Each
 * PicassoImageLoader operation returns early when its Picasso instance is null, which happens when
 * no cache directory was given or after clear().
 */
package com.obdedex.com.util.image;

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

import com.squareup.picasso.LruCache;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import com.obdedex.com.util.BitmapUtils;
import com.obdedex.com.util.FileUtils;
import com.obdedex.com.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class ImageLoader {

    private Context context;

    /**
     * Shared options with noCache set, so requests made with them neither read from nor write to
     * the memory cache.
     */
    public static final LoadOptions DEFAULT_OPTIONS;

    public static class LoadOptions {
        /**
         * Single-bit flags; the unions below work out to NO_CACHE_OR_STORE_FLAG 0x03,
         * OFFLINE_OR_MEMORY_FLAG 0x0C and ALL_FLAGS 0x0F.
         */
        public static final int NO_CACHE_FLAG       = 0x01;
        public static final int NO_STORE_FLAG       = 0x02;
        public static final int OFFLINE_FLAG        = 0x04;
        public static final int MEMORY_FLAG         = 0x08;

        public static final int NO_CACHE_OR_STORE_FLAG  = NO_CACHE_FLAG | NO_STORE_FLAG;
        public static final int OFFLINE_OR_MEMORY_FLAG  = OFFLINE_FLAG  | MEMORY_FLAG;
        public static final int ALL_FLAGS          = NO_CACHE_FLAG | NO_STORE_FLAG | OFFLINE_FLAG | MEMORY_FLAG;

        /**
         * Sizes in pixels; a positive value in either one makes display call resize, and a 0 in
         * the other lets Picasso keep the aspect ratio for that side.
         */
        public int width;
        public int height;
        /**
         * Zero means square corners; a negative value is passed through to
         * RoundCornerTransformation, which turns it into half the bitmap's width or height.
         */
        public int cornerRadius;
        /**
         * Bit mask of corners to round; the default 15 sets all four bits, and the bit order
         * follows RoundCornerTransformation.
         */
        public int cornerMask = 15;
        /**
         * Any value above zero adds a BlurTransformation before corner rounding.
         */
        public float blurRadius;
        public int rotation;
        /**
         * When null, display picks RGB_565, or ARGB_8888 for URLs ending in ".png" so their
         * transparency is kept.
         */
        public Bitmap.Config config;
        /**
         * Makes display use NO_CACHE and NO_STORE, skipping both lookup in and storage to
         * Picasso's memory cache.
         */
        public boolean noCache;
        public boolean deferred;
        public boolean noFade;
        public Rect padding;
    }

    /**
     * fetchBitmap calls this with null before a load starts and on failure, so implementations
     * must accept a null bitmap.
     */
    public static interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }

    static {
        DEFAULT_OPTIONS = new LoadOptions();
        DEFAULT_OPTIONS.noCache = true;
    }

    /** The app's default loader, bound for display calls. */
    public static ImageLoadOptions with(Context context) {
        return new ImageLoadOptions(ImageLoaderFactory.get(context, ImageLoaderFactory.DEFAULT_NAME));
    }

    public static ImageLoadOptions getInstance(Context context) {
        return with(context);
    }

    public ImageLoader(Context context, File cacheDir) {
        this.context = context.getApplicationContext();
    }

    public abstract void cancel(String tag);

    public abstract void clear();

    public abstract void fetchBitmap(String url, int width, int height, BitmapCallback bitmapCallback);

    public abstract void display(String url, ImageView view, int width, int height);

    public abstract void display(String url, ImageView view, LoadOptions options);

    /** The name some callers use for display(url, view). */
    public void loadImage(String url, ImageView view) {
        display(url, view);
    }

    /** The name some callers use for display(url, view, width, height). */
    public void loadImage(String url, ImageView view, int width, int height) {
        display(url, view, width, height);
    }

    /**
     * A fixed layout size is used as is; negative values stand for MATCH_PARENT or WRAP_CONTENT,
     * so the measured size is used instead, which is 0 before the first layout pass and then leads
     * to no resize. A view without layout params is left untouched.
     */
    public void display(String url, ImageView view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            return;
        }

        int w = (lp.width < 0) ? view.getMeasuredWidth() : lp.width;
        int h = (lp.height < 0) ? view.getMeasuredHeight() : lp.height;
        display(url, view, w, h);
    }

    public abstract void displayThumbnail(String url, ImageView view, int width, int height);

    /**
     * A diskCacheSize of zero or less makes the loader compute its own size with
     * computeDiskCacheSize.
     */
    public static ImageLoader create(Context context, File cacheDir, long diskCacheSize) {
        return new PicassoImageLoader(cacheDir, context, diskCacheSize);
    }

    public static ImageLoader create(Context context, File cacheDir) {
        return new PicassoImageLoader(cacheDir, context, -1L);
    }

    /**
     * Sizes the disk cache at 2% of the volume's total bytes, clamped to 10 to 100 MB, and stays
     * at 10 MB when StatFs rejects the path. Example: a 4096 MB volume gives about 82 MB; a 256 MB
     * volume gives about 5 MB, raised to 10 MB.
     */
    static long computeDiskCacheSize(File cacheDir) {
        long size = 10 * 1024 * 1024;
        try {
            StatFs statFs = new StatFs(cacheDir.getAbsolutePath());
            // The block count is widened to long before multiplying so volumes above 2 GB do not
            // overflow int.
            long available = ((long) statFs.getBlockCount()) * statFs.getBlockSize();
            // Target 2% of the total space.
            size = available / 50;
        } catch (IllegalArgumentException ignored) {
        }
        // Bound inside min/max size for disk cache.
        return Math.max(Math.min(size, 100 * 1024 * 1024), 10 * 1024 * 1024);
    }

    /**
     * Returns one fifteenth of the app's memory class in bytes. Example: a class of 64 gives
     * 67108864 / 15 = 4473924 bytes; with the large-heap flag set, a large memory class of 512 is
     * halved to 256 and gives 17895697 bytes.
     */
    static int computeMemoryCacheSize(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean largeHeap = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
        int memoryClass = am.getMemoryClass();
        if (largeHeap && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            memoryClass = am.getLargeMemoryClass() / 2;
        }
        // Target 1/15 of the available heap.
        return 1024 * 1024 * memoryClass / 15;
    }

    /**
     * Owns one Picasso instance set up with OkHttpDownloader on the cache directory, RGB_565 as
     * default config, an LruCache sized by computeMemoryCacheSize and a listener that logs failed
     * loads.
     */
    private static class PicassoImageLoader extends ImageLoader {

        private Picasso picasso;
        private boolean enabled;
        /**
         * Picasso holds Target objects only weakly, so fetchBitmap keeps each one here until it
         * reports success or failure; without this an anonymous target could be collected before
         * its callback runs.
         */
        private final List<Target> pendingTargets = new ArrayList<Target>();

        PicassoImageLoader(File cacheDir, Context context, long cacheSize) {
            super(context, cacheDir);

            // Without a cache directory picasso stays null and every method below returns early.
            if (cacheDir != null) {
                FileUtils.ensureNoMediaDir(cacheDir);

                long size;
                // Example: create(context, dir) passes -1, so the size is computed here; the
                // factory's editor loader passes a value it computed itself, which is used as
                // given.
                if (cacheSize > 0) {
                    size = cacheSize;
                } else {
                    size = computeDiskCacheSize(cacheDir);
                }

                OkHttpDownloader downloader = new OkHttpDownloader(cacheDir, size);
                picasso = new Picasso.Builder(context)
                        .downloader(downloader)
                        .defaultBitmapConfig(Bitmap.Config.RGB_565)
                        .loggingEnabled(false)
                        .memoryCache(new LruCache(computeMemoryCacheSize(context)))
                        .listener(new Picasso.Listener() {
                            @Override
                            public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {
                                Logger.warn("PicassoImageLoader", "failed:" + uri, e);
                            }
                        }).build();
            }
        }

        @Override
        public void display(String url,
                            ImageView view,
                            int widthRequired,
                            int heightRequired) {
            if (picasso == null) {
                return;
            }
            // Only the size is set; all other fields keep their LoadOptions defaults, including
            // cornerMask 15 and noCache false.
            LoadOptions options = new LoadOptions();
            options.height = heightRequired;
            options.width = widthRequired;
            display(url, view, options);
        }

        @Override
        public void display(String url,
                            ImageView view,
                            LoadOptions options) {
            Logger.debug("ImageLoader", "loadImage:url=" + url);

            if (picasso == null) {
                return;
            }
            // An empty or null URL cancels any pending request for the view and clears its image
            // instead of loading.
            if (TextUtils.isEmpty(url)) {
                picasso.cancelRequest(view);
                view.setImageResource(0);

                return;
            }

            Bitmap.Config config = Bitmap.Config.RGB_565;
            if (options != null && options.config != null) {
                config = options.config;
            } else {
                if (url.endsWith(".png")) {
                    config = Bitmap.Config.ARGB_8888;
                }
            }

            // Tagging with the URL lets cancel(url) stop every request for that URL, whichever
            // view or callback it targets.
            RequestCreator requestCreator = picasso.load(url).tag(url).config(config);
            int heightRequested = 0;
            int widthRequested = 0;

            // Only the DisplayOptions subclass carries a placeholder resource; plain LoadOptions
            // never set one.
            if (options instanceof ImageLoadOptions.DisplayOptions
                    && ((ImageLoadOptions.DisplayOptions) options).placeholderResId > 0) {
                requestCreator.placeholder(((ImageLoadOptions.DisplayOptions) options).placeholderResId);
            }
            if (options != null) {
                if (options.noFade) {
                    requestCreator.noFade();
                }
                heightRequested = options.height;
                widthRequested = options.width;
                if (options.noCache) {
                    requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
                }
                // Blur is added before corner rounding, so the corners are cut from the already
                // blurred image.
                List<Transformation> transformations = new ArrayList<Transformation>();
                if (options.blurRadius > 0) {
                    transformations.add(new BlurTransformation(view.getContext(), url, options.blurRadius));
                }
                // cornerRadius is used for both the x and the y radius.
                if (options.cornerRadius != 0) {
                    transformations.add(new RoundCornerTransformation(options.cornerRadius, options.cornerRadius, options.cornerMask));
                }
                requestCreator.transform(transformations);

                if (options.rotation != 0) {
                    requestCreator.rotate(options.rotation);
                }
            }
            // Resizing happens only with a positive width or height, and the crop mode follows the
            // view's scale type: CENTER_CROP and CENTER_INSIDE map to Picasso's methods, while any
            // other type just resizes.
            if (heightRequested > 0 || widthRequested > 0) {
                requestCreator.resize(widthRequested, heightRequested);

                ImageView.ScaleType scaleType = view.getScaleType();
                switch (scaleType) {
                    case CENTER_CROP:
                        requestCreator.centerCrop();
                        break;

                    case CENTER_INSIDE:
                        requestCreator.centerInside();
                        break;
                }
            }
            requestCreator.into(view);
        }

        @Override
        public void displayThumbnail(String url, ImageView view, int radius, int height) {
            if (picasso == null) {
                return;
            }
            if (url == null) {
                picasso.cancelRequest(view);
                view.setImageResource(0);
                return;
            }
            picasso.load(url).resize(radius, 0).tag(url)
                    .config(Bitmap.Config.RGB_565)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .onlyScaleDown().transform(new CropTransformation(url, radius, height)).into(view);
        }

        @Override
        public void fetchBitmap(String url, int requiredWidth, int requiredHeight, final BitmapCallback callback) {
            if (TextUtils.isEmpty(url)) {
                return;
            }

            if (picasso == null) {
                return;
            }

            Bitmap.Config config = Bitmap.Config.RGB_565;

            Logger.debug("ImageLoader", "loadImage:url=" + url + ", w=" + requiredWidth + ", h=" + requiredHeight);

            if (url.endsWith(".png")) {
                config = Bitmap.Config.ARGB_8888;
            }

            RequestCreator requestCreator = picasso.load(url)
                    .memoryPolicy(MemoryPolicy.NO_STORE)
                    .tag(url)
                    .config(config);

            if (requiredHeight > 0 || requiredWidth > 0) {
                requestCreator.resize(requiredWidth, requiredHeight);
            }

            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    pendingTargets.remove(this);
                    callback.onBitmapLoaded(bitmap);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    pendingTargets.remove(this);
                    callback.onBitmapLoaded(null);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    callback.onBitmapLoaded(null);
                }
            };
            pendingTargets.add(target);
            requestCreator.into(target);
        }

        @Override
        public void cancel(String tag) {
            if (picasso != null) {
                picasso.cancelTag(tag);
            }
        }

        @Override
        public void clear() {
            if (picasso != null) {
                picasso.shutdown();
                Logger.error("PicassoImageLoader", "close");
            }
            picasso = null;
            pendingTargets.clear();
        }

        /**
         * key() returns the URL it was built with, which Picasso folds into the cache key of the
         * transformed result.
         */
        private static class BlurTransformation implements Transformation {

            private Context context;
            private String key;
            private float radius;

            public BlurTransformation(Context context, String key, float radius) {
                this.context = context;
                this.key = key;
                this.radius = radius;
            }

            @Override
            public Bitmap transform(Bitmap source) {
                return BitmapUtils.renderScriptBlur(context, source, radius, 1.0F);
            }

            @Override
            public String key() {
                return key;
            }
        }

        /**
         * 裁剪图片到固定高度
         */
        private static class CropTransformation implements Transformation {

            private String key;
            private int height;
            private int width;

            public CropTransformation(String key, int width, int height) {
                this.key = key;
                this.height = height;
                this.width = width;
            }

            /**
             * Keeps the top part of source so its shape matches width by height. Example: width
             * 200, height 100 and a 200x400 source give scale 1.0 and a 200x100 result; a 100x300
             * source left unscaled gives scale 0.5 and 100x50. A height of zero, or one at least
             * the source height, returns the bitmap unchanged.
             */
            @Override
            public Bitmap transform(Bitmap source) {
                if (height <= 0) {
                    return source;
                }

                if (height >= source.getHeight()) {
                    return source;
                }

                float scale = ((float)source.getWidth()) / width;
                Bitmap result = Bitmap.createBitmap(source, 0, 0, source.getWidth(), (int)(height * scale));
                // createBitmap can return the source itself when the region covers it whole, so
                // only a distinct result allows recycling the source without invalidating the
                // returned bitmap.
                if (result != source) {
                    source.recycle();
                }
                return result;
            }

            @Override
            public String key() {
                return key;
            }
        }
    }
}
