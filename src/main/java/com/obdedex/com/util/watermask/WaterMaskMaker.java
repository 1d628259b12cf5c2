/*
 * Base class for watermark generators. Callers fill the parameter bundle and set the output scale,
 * then call getWaterMask, which runs the subclass's make() only when no live bitmap is cached.
 * Changing the scale or parameters does not invalidate the cache, so clearCache, which also
 * recycles the old bitmap, must be called for new settings to take effect.
 */
package com.obdedex.com.util.watermask;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import java.io.InputStream;
import java.util.List;

public abstract class WaterMaskMaker {

    protected Context mContext;
    protected Paint mPaint;
    protected Bundle mParams;
    protected float mOutScale = 1f;

    private Bitmap mBitmap;

    WaterMaskMaker(Context context) {
        mPaint = new Paint();
        mContext = context;
        mParams = new Bundle();
    }

    public Bundle getParams() {
        return mParams;
    }

    @Nullable
    public Bitmap getWaterMask() {
        if(mBitmap == null || mBitmap.isRecycled()){
            mBitmap = make();
        }
        return mBitmap;
    }

    public void clearCache(){
        if(mBitmap != null && !mBitmap.isRecycled()){
            mBitmap.recycle();
        }
        mBitmap = null;
    }

    public void clearParams(){
        mParams.clear();
    }

    @Nullable
    protected abstract Bitmap make();



    protected InputStream getInputStream(String bg) throws Exception {
        InputStream input = null;
        Uri uri = Uri.parse(bg);
        String scheme = uri.getScheme();
        String auth = uri.getHost();
        if ("assets".equals(scheme)) {
            String path = uri.toString().substring(scheme.length() + 3);
            input = mContext.getAssets().open(path);

        } else if ("res".equals(scheme)) {

            List<String> paths = uri.getPathSegments();

            // res://default/drawable/water_mask_bg
            String packageName = auth;
            if ("default".equals(packageName)) {
                packageName = mContext.getPackageName();
            }
            Resources resources = mContext.getResources();
            int id = resources.getIdentifier(paths.get(1), paths.get(0), packageName);
            if (id != 0) {
                input = resources.openRawResource(id);
            }
        }
        return input;
    }

    public void setOutScale(float scale) {
        mOutScale = scale;
    }


    /**
     * Returns the static variant, built on the application context.
     */
    public static WaterMaskMaker newInstance(Context context) {
        return new StaticWaterMaskMaker(context.getApplicationContext());
    }

}
