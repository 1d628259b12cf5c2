/*
 * Keeps one ImageLoader per key in a static map, building it on first request and keeping it until
 * close is called for that key. Loaders fetched by a non-empty name cache in a subdirectory of
 * that name under the app's default cache directory. Loaders fetched for an Activity are keyed by
 * its hash code and all share the "default" subdirectory.
 */
package com.obdedex.com.util.imageloader;

import android.app.Activity;
import android.content.Context;
import android.os.StatFs;
import android.text.TextUtils;

import com.obdedex.com.AppState;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ImageLoaderManager {
    public static final String DIR_DEFAULT = "default";
    public static final String NAME_EDITOR = "editor";

    static long calculateDiskCacheSize(File dir) {
        long size = DEFAULT_MIN_DISK_CACHE_SIZE;
        try {
            StatFs statFs = new StatFs(dir.getAbsolutePath());
            // Uses one tenth of the filesystem's total size, clamped between 20 MB (twice the
            // constant) and 100 MB. For example, 150 MiB total gives 15,728,640 and is raised to
            // 20,971,520, while 1 GiB gives 107,374,182 and is capped at 104,857,600.
            long available = ((long) statFs.getBlockCount() * statFs.getBlockSize()) / 10;
            size = available;
        } catch (IllegalArgumentException e) {
        }
        return Math.max(Math.min(size, DEFAULT_MAX_DISK_CACHE_SIZE), DEFAULT_MIN_DISK_CACHE_SIZE * 2);
    }

    private static Map<String, ImageLoader> sImageLoaderMap = new HashMap<String, ImageLoader>();

    public static ImageLoader getImageLoader(Context context, String name) {
        ImageLoader imageLoader = sImageLoaderMap.get(name);
        if(imageLoader == null) {

            File cacheDir = AppState.getInstance().getDefaultCacheDir();
            if(!TextUtils.isEmpty(name)) {
                cacheDir = new File(cacheDir, name);
                cacheDir.mkdirs();
            }
            long cacheSize = -1;
            // Only the editor loader gets this 20–100 MB budget; other names pass -1, so the
            // loader computes its own 10–100 MB size.
            if(NAME_EDITOR.equals(name)) {
                cacheSize = calculateDiskCacheSize(cacheDir);
            }
            imageLoader = ImageLoader.newInstance(context, cacheDir, cacheSize);
            sImageLoaderMap.put(name, imageLoader);
        }
        return imageLoader;
    }

    public static ImageLoader getImageLoader(Context context) {
        if(!(context instanceof Activity)) {
            throw new IllegalArgumentException("context must be a Activity");
        }
        // close(context) rebuilds this same hash-code key to find the loader.
        String name = "" + context.hashCode();
        ImageLoader imageLoader = sImageLoaderMap.get(name);
        if(imageLoader == null) {
            File cacheDir = AppState.getInstance().getDefaultCacheDir();
            cacheDir = new File(cacheDir, DIR_DEFAULT);
            long cacheSize = calculateDiskCacheSize(cacheDir);
            imageLoader = ImageLoader.newInstance(context, cacheDir, cacheSize);
            sImageLoaderMap.put(name, imageLoader);
        }
        return imageLoader;
    }

    public static void close(String name) {
        ImageLoader imageLoader = sImageLoaderMap.get(name);
        // The loader is removed before closing, so the next request for this name builds a new
        // one.
        sImageLoaderMap.remove(name);
        if(imageLoader != null) {
            imageLoader.close();
        }
    }

    public static void close(Context context) {
        close("" + context.hashCode());
    }

    private static final int DEFAULT_MIN_DISK_CACHE_SIZE = 10 * 1024 * 1024; // 10MB
    private static final int DEFAULT_MAX_DISK_CACHE_SIZE = 100 * 1024 * 1024; // 100MB
}
