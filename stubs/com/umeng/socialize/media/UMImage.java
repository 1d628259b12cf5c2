package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/**
 * Stand-in for the Umeng social SDK (not served): an image to share, held as the file, URL, bitmap
 * or drawable resource it was made from.
 */
public class UMImage {
    public enum CompressStyle { SCALE, QUALITY }

    public CompressStyle compressStyle = CompressStyle.SCALE;
    public final File file;
    public final String url;
    public final Bitmap bitmap;
    public final int resId;
    public UMImage thumb;

    public UMImage(Context context, File file) {
        this(file, null, null, 0);
    }

    /** A web URL, or a local file path where that file exists. */
    public UMImage(Context context, String url) {
        this(url != null && !url.startsWith("http") && new File(url).exists() ? new File(url) : null,
                url, null, 0);
    }

    public UMImage(Context context, Bitmap bitmap) {
        this(null, null, bitmap, 0);
    }

    public UMImage(Context context, int resId) {
        this(null, null, null, resId);
    }

    private UMImage(File file, String url, Bitmap bitmap, int resId) {
        this.file = file;
        this.url = url;
        this.bitmap = bitmap;
        this.resId = resId;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }
}
