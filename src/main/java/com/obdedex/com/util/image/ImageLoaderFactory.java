/*
 * Keeps a static registry of ImageLoader instances, one per name, each created on first request
 * and reused until remove clears it. Named loaders use a subdirectory of the app's image cache
 * dir; per-Activity loaders are keyed by the Activity's hashCode but share the default
 * subdirectory. The editor and per-Activity loaders get disk sizes from this class's 10% rule,
 * while other named loaders pass -1 so ImageLoader's 2% rule applies.
 */
package com.obdedex.com.util.image;

import android.app.Activity;
import android.content.Context;
import android.os.StatFs;
import android.text.TextUtils;

import com.obdedex.com.AppState;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ImageLoaderFactory {
    private static Map<String, ImageLoader> loaders = new HashMap<String, ImageLoader>();

    public static final String EDITOR_NAME = "editor";
    public static final String DEFAULT_NAME = "default";

    /**
     * Sizes the disk cache at 10% of the volume's total bytes, clamped to 20 to 100 MB. Example: a
     * 500 MB volume gives 50 MB; an 8192 MB volume gives about 819 MB, cut to 100 MB.
     */
    static long computeDiskCacheSize(File cacheDir) {
        long size = 10 * 1024 * 1024;
        try {
            StatFs statFs = new StatFs(cacheDir.getAbsolutePath());
            long available = ((long) statFs.getBlockCount()) * statFs.getBlockSize();
            // Target 10% of the total space.
            size = available / 10;
        } catch (IllegalArgumentException ignored) {
        }
        // Bound inside min/max size for disk cache.
        return Math.max(Math.min(size, 100 * 1024 * 1024), 20 * 1024 * 1024);
    }

    public static ImageLoader get(Context context, String name) {
        ImageLoader loader = loaders.get(name);
        if (loader != null) {
            return loader;
        }

        File cacheDir = AppState.getInstance().getImageCacheDir();
        // An empty or null name keeps the root cache directory, and the loader is still stored
        // under that name.
        if (!TextUtils.isEmpty(name)) {
            cacheDir = new File(cacheDir, name);
            cacheDir.mkdirs();
        }

        long diskSize = -1;
        if (EDITOR_NAME.equals(name)) {
            diskSize = computeDiskCacheSize(cacheDir);
        }

        loader = ImageLoader.create(context, cacheDir, diskSize);
        loaders.put(name, loader);
        return loader;
    }

    /**
     * 基于Activity的ImageLoader
     */
    public static ImageLoader get(Context context) {
        // The key is the Activity's hashCode, so removeFor must be called with the same Activity
        // to shut this loader down.
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("context must be a Activity");
        }

        String name = "" + context.hashCode();
        ImageLoader loader = loaders.get(name);
        if (loader != null) {
            return loader;
        }

        File cacheDir = AppState.getInstance().getImageCacheDir();
        cacheDir = new File(cacheDir, DEFAULT_NAME);

        long diskSize = computeDiskCacheSize(cacheDir);

        loader = ImageLoader.create(context, cacheDir, diskSize);
        loaders.put(name, loader);

        return loader;
    }

    public static void remove(String name) {
        // The entry leaves the map before clear, so no later get returns a loader whose Picasso
        // instance is being shut down.
        ImageLoader loader = loaders.get(name);
        loaders.remove(name);
        if (loader != null) {
            loader.clear();
        }
    }

    public static void removeFor(Context context) {
        String name = "" + context.hashCode();
        remove(name);
    }
}
