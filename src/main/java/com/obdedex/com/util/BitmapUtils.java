/*
 * Adds saveBitmap and otherwise gives the parent's bitmap helpers further names. Each pair, such
 * as computeSampleOptions and getDecodeOptions or copyFileToGallery and saveToGallery, reaches the
 * same parent method with its arguments unchanged. saveBitmap opens the file stream itself, writes
 * and flushes it, and hands it to IOUtils.close whether or not the write worked.
 */
package com.obdedex.com.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The bitmap helpers of {@link com.obdedex.com.editor.util.BitmapUtils} under the names the rest of the app uses. */
public class BitmapUtils extends com.obdedex.com.editor.util.BitmapUtils {

    /** Writes the bitmap to path; false when it can't be written. */
    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        // A null bitmap or path is reported as a failed write rather than thrown.
        if (bitmap == null || path == null) return false;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // compress gives false when the bitmap could not be encoded; that flag, not an
            // exception, is what the caller gets back.
            boolean ok = bitmap.compress(format, quality, out);
            out.flush();
            return ok;
        } catch (IOException e) {
            // An IOException from opening or flushing the file is logged with the path and turned
            // into false.
            Logger.error("BitmapUtils", "saveBitmap:" + path, e);
            return false;
        } finally {
            // Runs on success and on failure alike; out is still null here when opening the file
            // threw.
            IOUtils.close(out);
        }
    }

    public static BitmapFactory.Options computeSampleOptions(String path, int boundW, int boundH) {
        return getScaleBitmapOptions(path, boundW, boundH);
    }

    public static BitmapFactory.Options getDecodeOptions(String path, int boundW, int boundH) {
        return getScaleBitmapOptions(path, boundW, boundH);
    }

    public static void applyAlphaOffset(Bitmap bitmap, Bitmap maskBitmap, int alphaSub) {
        applyMask(bitmap, maskBitmap, alphaSub);
    }

    public static Bitmap loadBitmapFromResource(Context context, int resId) {
        return loadFromResource(context, resId);
    }

    public static Bitmap renderScriptBlur(Context context, Bitmap image, float radius, float scale) {
        return blur(context, image, radius, scale);
    }

    public static File copyFileToGallery(Context context, File image, String albumName, String destFileName) {
        return saveImageToGallery(context, image, albumName, destFileName);
    }

    public static File saveToGallery(Context context, File image, String albumName, String destFileName) {
        return saveImageToGallery(context, image, albumName, destFileName);
    }
}
