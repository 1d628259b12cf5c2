/*
 * Base for watermark producers. Callers fill the shared Bundle with keys, optionally call
 * setScale, and then call getBitmap, which builds the image through the subclass's createBitmap
 * and caches it. Later Bundle or scale changes take effect only after recycle() or once the cached
 * bitmap is recycled elsewhere. openStream resolves the asset and resource URLs that subclasses
 * read.
 */
package com.obdedex.com.util.watermark;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import java.io.InputStream;
import java.util.List;

public abstract class WatermarkMaker {
    protected float scale = 1.f;
    protected Context context;
    protected Paint paint;
    protected Bundle bundle;
    private Bitmap bitmap;

    WatermarkMaker(Context context) {
        paint = new Paint();
        this.context = context;
        bundle = new Bundle();
    }

    public Bundle getBundle() {
        return bundle;
    }

    @Nullable
    public Bitmap getBitmap() {
        // A null result from createBitmap is stored, so every later call retries the build.
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = createBitmap();
        }
        return bitmap;
    }

    public void recycle() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        // The reference is dropped even when the bitmap was already recycled, so the next
        // getBitmap rebuilds.
        bitmap = null;
    }

    public void clearBundle() {
        bundle.clear();
    }

    @Nullable
    protected abstract Bitmap createBitmap();

    // Opens "assets://path" from the assets or "res://package/type/name" from resources ("default" = this app).
    protected InputStream openStream(String url) throws Exception {
        InputStream is = null;
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if ("assets".equals(scheme)) {
            is = context.getAssets().open(uri.toString().substring(scheme.length() + 3));
        } else if ("res".equals(scheme)) {
            List<String> pathSegments = uri.getPathSegments();
            String packageName;
            if ("default".equals(host)) {
                packageName = context.getPackageName();
            } else {
                packageName = host;
            }
            Resources res = context.getResources();
            int resId = res.getIdentifier(pathSegments.get(1), pathSegments.get(0), packageName);
            if (resId == 0) {
                return null;
            }
            is = res.openRawResource(resId);
        }
        return is;
    }

    public void setScale(float scale) {

        this.scale = scale;
    }

    public static WatermarkMaker create(Context context) {
        // The maker keeps the application context rather than the caller's context.
        return new TextWatermarkMaker(context.getApplicationContext());
    }
}
