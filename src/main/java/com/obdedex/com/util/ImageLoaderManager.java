/*
 * Hands out the app-wide default loader and closes loaders registered under a context's hash code.
 */
package com.obdedex.com.util;

import android.content.Context;

import com.obdedex.com.AppState;

import java.util.HashMap;
import java.util.Map;

public class ImageLoaderManager {
    static Map<Integer, ImageLoader> sImageLoaderMap = new HashMap<>();

    public static ImageLoader getImageLoader(Context context) {
        return AppState.getInstance().getDefaultImageLoader();
    }

    public static void close(Context context) {
        // The context's hashCode is the key, so the loader is removed, then closed.
        ImageLoader imageLoader = sImageLoaderMap.get(context.hashCode());
        sImageLoaderMap.remove(context.hashCode());
        if (imageLoader != null) {
            imageLoader.close();
        }
    }

}
