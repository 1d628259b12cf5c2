/*
 * Renders an image element: the "picId" attribute names a picture fetched through the project
 * files at a width scaled by the view's scale, and the outcome drives a small state machine of
 * empty, loading, loaded and error. drawBefore clips to an optional mask path, paints the bitmap
 * stretched or mirrored into the view bounds, overlays an optional frame and paints a placeholder
 * in the error state. Mask and frame are loaded only after a failed load and are cleared by the
 * next successful bitmap. The bitmap is recycled on detach and, under low memory, after the
 * element leaves the screen, and loads again when it returns or when a failed image is clicked.
 */
package com.obdedex.com.editor.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;

import com.obdedex.com.AppState;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.editor.EditorConfig;
import com.obdedex.com.editor.core.Element2;
import com.obdedex.com.editor.core.PropertyStore;
import com.obdedex.com.editor.resource.LoadCallback;
import com.obdedex.com.editor.resource.PubResManager;
import com.obdedex.com.editor.util.ColorUtil;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.Logger;

/**
 * 图片
 */
public class ImageRender extends ElementRender<Element2> {


    private static final boolean DEBUG2 = EditorConfig.debugMode;

    public static final String TAG4 = "ImageRender";

    private Bitmap frame;
    private Path mask;
    private boolean maskDirty;
    private final RectF maskBounds = new RectF();
    private HttpService.RequestHandle downloadTask;


    private Matrix flipMatrix;

    private final Runnable reloadRunnable = new Runnable() {
        @Override
        public void run() {
            reloadImage();
        }
    };

    /**
     * Load states: EMPTY before any load or after a release, LOADING while a request is out,
     * LOADED once a bitmap is set, ERROR after a failed request.
     */
    public static final int STATE_EMPTY = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_LOADED = 2;
    public static final int STATE_ERROR = 3;

    private Paint bitmapPaint;
    /**
     * Destination rectangle for the bitmap and frame, kept equal to the view size by
     * onSizeChanged.
     */
    private RectF drawBounds = new RectF();
    private int state = STATE_EMPTY;
    private Paint errorPaint;
    /**
     * Set when the scale changes; the reload at the new requested width waits for the next
     * markVisible.
     */
    private boolean pendingReload;
    private boolean flipHorizontal;
    private String src;

    public ImageRender(Context context) {
        super(context);
        bitmapPaint = new Paint();
    }

    @Override
    protected View createInnerView(Context context) {
        return null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        drawBounds.set(0, 0, w, h);
        // The mask has to be rescaled to the new size on the next draw.
        maskDirty = true;
    }

    @Override
    protected void onAttrChanged(String key, PropertyStore attrs) {
        switch (key) {
            case "picId":
                setSrc(attrs.getString(key));
                break;
            // Mask and frame attributes are ignored here; loadDecorations reads them directly
            // after a failed image load.
            case "maskId":
            case "frame.url":
                break;
            case "style.flip":
                setFlipHorizontal(attrs.optBoolean(key, false));
                break;
            default:
                super.onAttrChanged(key, attrs);
                break;
        }
    }

    @Deprecated
    private void loadFrame(String frameUrl) {
        // An empty url removes any frame; a failure only logs and shows a toast, leaving the
        // previous frame in place.
        if (TextUtils.isEmpty(frameUrl)) {
            setFrame(null);
            return;
        }
        Logger.info(TAG4, "loadFrame:" + frameUrl);

        PubResManager.loadImage(frameUrl, new LoadCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                setFrame(bitmap);
            }

            @Override
            public void onError(String errorMsg, int code) {
                Logger.error(TAG4, "加载相框失败:" + errorMsg + "(" + code + ")");
                ToastUtil.show(getContext(), "加载相框失败:" + errorMsg + "(" + code + ")");
            }
        });
    }

    @Deprecated
    private void loadMask(String maskId) {
        if (TextUtils.isEmpty(maskId)) {
            setMask(null);
            return;
        }
        // A copy is stored, so the offset and scaling applied later leave the returned path
        // untouched; a null result keeps the current mask.
        Path srcMask = PubResManager.getMaskPath(getContext(), maskId);
        Logger.info(TAG4, "loadMask:" + maskId + "=" + srcMask);
        if (srcMask != null) {
            setMask(new Path(srcMask));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Cancelling the download and recycling the bitmap puts the state back to EMPTY, so
        // onAttachedToWindow loads the image again.
        if (downloadTask != null) {
            downloadTask.cancel();
            downloadTask = null;
        }

        releaseImage();
    }

    @Override
    protected void onScaleChanged(float scale) {
        super.onScaleChanged(scale);
        pendingReload = true;
    }

    @Override
    public void markVisible() {
        super.markVisible();
        if (pendingReload) {
            reloadImage();
        }
        pendingReload = false;
    }

    /**
     * Reads picId from the bound data rather than from the src field.
     */
    private void reloadImage() {
        Element2 data = getData();
        if (data != null) {
            String src = data.getAttributes().getString("picId");
            loadImage(src);
        }
    }

    private void loadImage(final String src) {
        // Without project files or data, or with a null src, nothing is requested and the state is
        // left as it was.
        if (getProjectFiles() == null || getData() == null) {
            Logger.error(TAG4, "loadImage:image manage is null");
            return;
        }

        if (src == null) {
            Logger.error(TAG4, "loadImage:src is null");
            return;
        }

        state = STATE_LOADING;

        // Any earlier request is cancelled before the new one is started.
        if (downloadTask != null ) {
            downloadTask.cancel();
        }

        notifyLoadStart(src);
        float scale = getScaleX();
        // Requested width follows the view's scale: style.width 300 at scaleX 1.5 asks for 450
        // pixels.
        float width = getData().getAttributes().getFloat("style.width") * scale;
        downloadTask = getProjectFiles().loadImage(src, (int) width, null, new LoadCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                downloadTask = null;
                // A null bitmap is treated like an error: the cached copy is deleted, state
                // becomes ERROR, mask and frame are loaded, and listeners get an empty reason.
                if (bitmap == null) {
                    Logger.error(TAG4, "download failed:" + src);
                    getProjectFiles().deleteImage(src);
                    loadDecorations();
                    invalidate();
                    notifyLoadFailed(src, "");
                    return;
                }
                state = STATE_LOADED;
                setImageBitmap(bitmap);
                notifyLoadSuccess(src);
            }

            @Override
            public void onError(String errorMsg, int errorCode) {
                downloadTask = null;
                Logger.error(TAG4, "==========Bitmap load failed:" + src);
                getProjectFiles().deleteImage(src);
                loadDecorations();
                invalidate();
                // The reason is "not_found" for code 404 and "network" for any other code.
                notifyLoadFailed(src, errorCode == 404 ? "not_found" : "network");
            }
        });
    }

    /**
     * Sets ERROR so drawBefore paints the placeholder, which the mask clips and the frame covers
     * once they arrive.
     */
    private void loadDecorations() {
        state = STATE_ERROR;
        loadFrame(getData().getAttributes().getString("frame.url"));
        loadMask(getData().getAttributes().getString("maskId"));
    }

    public void setImageBitmap(Bitmap bitmap) {
        // A new bitmap drops any mask and frame left over from an earlier failure.
        this.mask = null;
        this.frame = null;

        this.bitmap = bitmap;
        this.state = STATE_LOADED;

        // drawBefore calls this while isOffUiThread() is true and then draws the bitmap in the
        // same pass, so no invalidate is posted in that case.
        if (!isOffUiThread()) {
            postInvalidate();
        }
    }

    public void setSrc(String src) {
        this.src = src;
        // Before attachment only src is stored; onAttachedToWindow starts the load.
        if (getWindowToken() == null) {
            return;
        }
        loadImage(src);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only the EMPTY state triggers a load, so an image that is loading, loaded or failed is
        // not fetched again here.
        if (!TextUtils.isEmpty(src) && this.state == STATE_EMPTY) {
            loadImage(src);
        }
    }

    private boolean isBitmapEmpty() {
        return bitmap == null || bitmap.isRecycled();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void drawBefore(Canvas canvas) {
        super.drawBefore(canvas);


        // When drawing off the UI thread with no bitmap, the local copy is decoded synchronously
        // at no more than the view size: a 400-pixel-wide view at scale 0.5 asks for 200, at scale
        // 2 still for 400. Exceptions are only printed.
        if (isBitmapEmpty() && isOffUiThread() && !TextUtils.isEmpty(this.src)) {
            try {
                float width = Math.min(getWidth(), getWidth() * getScaleX());
                float height = Math.min(getHeight(), getHeight() * getScaleY());
                Bitmap bitmap = getProjectFiles().getLocalImage(this.src, (int) width, (int) height);
                if (bitmap != null) {
                    setImageBitmap(bitmap);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        int count;

        // With a mask, a layer is saved so the clip confines everything drawn up to
        // restoreToCount; the mask is rescaled on the first draw after it became dirty.
        if (mask != null) {
            count = canvas.saveLayer(null, null);
            if (maskDirty) {
                maskDirty = false;
                transformMask();
            }
            canvas.clipPath(mask);
        } else {
            count = canvas.save();
        }

        if (state == STATE_ERROR) {
            if (errorPaint == null) {
                errorPaint = new Paint();
                errorPaint.setColor(ColorUtil.getPlaceholderColor());
            }
            canvas.drawRect(0, 0, getWidth(), getHeight(), errorPaint);
            if (DEBUG2) {
                errorPaint.setTextSize(DensityUtil.dpToPx(12));
                errorPaint.setColor(Color.WHITE);

                String tips = "Error!";
                canvas.drawText(tips, 0, 18, errorPaint);
            }
        } else if (bitmap != null && !bitmap.isRecycled()) {
            if (flipHorizontal) {
                if (flipMatrix == null) {
                    flipMatrix = new Matrix();
                }
                flipMatrix.reset();
                // Mirroring scales by s around x = 0 and then shifts right by the view width: a
                // 200-pixel bitmap in a 400-pixel view gives s = 2, so x = 0 lands at 400 and x =
                // 200 at 0. Height is scaled by the same s, whereas the unflipped path stretches
                // to drawBounds.
                float s = drawBounds.width() / bitmap.getWidth();
                flipMatrix.postScale(-s, s,0,0);
                flipMatrix.postTranslate(drawBounds.width(), 0);
                canvas.drawBitmap(bitmap, flipMatrix, bitmapPaint);
            } else {
                canvas.drawBitmap(bitmap, null, drawBounds, bitmapPaint);
            }
        }

        // The frame is painted over the image inside the same save, so the mask clips it too.
        if (frame != null && !frame.isRecycled()) {
            canvas.drawBitmap(frame, null, drawBounds, bitmapPaint);
        }

        canvas.restoreToCount(count);

        // After an off-thread draw of an off-screen element under low memory, the bitmap is
        // recycled at once and the state returns to EMPTY.
        if (isOffUiThread() && isOutScreen() && AppState.isLowMemory() && bitmap != null) {
            releaseImage();
        }
    }

    @Override
    public boolean performClick() {
        // Clicking a failed image retries the load with the current picId.
        if (state == STATE_ERROR) {
            // 重新加载图片
            loadImage(getData().getAttributes().getString("picId"));
        }
        return super.performClick();
    }

    /**
     * Scales the mask from its current bounds to the view size, e.g. bounds 100×50 in a 300×300
     * view scale by 3 and 6, then stores the new bounds so the next resize scales relative to
     * them. setMask has moved the path to the origin, so scaling keeps it at the top-left.
     */
    private void transformMask() {
        if (mask == null) {
            return;
        }
        Matrix maskMatrix = new Matrix();
        maskMatrix.setScale(getWidth() / maskBounds.width(), getHeight() / maskBounds.height());
        mask.transform(maskMatrix);
        mask.computeBounds(maskBounds, false);
    }

    /**
     * A null mask removes clipping; a path with empty bounds is dropped without a redraw;
     * otherwise the path is shifted so its bounds start at 0,0 and is marked for rescaling.
     */
    public void setMask(Path mask) {
        this.mask = mask;
        if (this.mask == null) {
            invalidate();
            return;
        }
        this.mask.computeBounds(maskBounds, false);
        if (maskBounds.isEmpty()) {
            this.mask = null;
            return;
        }
        this.mask.offset(-maskBounds.left, -maskBounds.top);
        maskDirty = true;
        postInvalidate();
    }

    public Bitmap getFrame() {
        return frame;
    }

    public void setFrame(Bitmap frame) {
        this.frame = frame;
        postInvalidate();
    }

    @Override
    public void onOpacityChanged(int opacity) {
        // Opacity reaches the bitmap and the frame through bitmapPaint; the error placeholder uses
        // its own paint and is unaffected.
        bitmapPaint.setAlpha(opacity);
    }

    private Runnable releaseRunnable = new Runnable() {
        @Override
        public void run() {
            // Checked again because the element may have come back on screen during the delay.
            if (!isOutScreen()) {
                return;
            }
            releaseImage();
        }
    };

    @Override
    protected void onOutScreenChanged(boolean outScreen) {
        Logger.info(TAG4, "outScreen=" + outScreen);
        // Any pending delayed release is dropped on every change.
        removeCallbacks(releaseRunnable);
        if (!outScreen) {
            // Back on screen, an empty element with a source starts loading again.
            if (state == STATE_EMPTY && !TextUtils.isEmpty(this.src) && bitmap == null) {
                loadImage(this.src);
            }
        } else {
            // Off screen under low memory, the release waits 2000 ms and is cancelled if the
            // element returns first.
            if (bitmap != null && AppState.isLowMemory()) {
                postDelayed(releaseRunnable, 2000);
            }
        }
    }

    protected Bitmap bitmap;

    public void releaseImage() {
        // The field is cleared before recycling so later draws see no bitmap; the EMPTY state lets
        // attaching or returning on screen load it again.
        Bitmap temp = this.bitmap;
        this.bitmap = null;
        if (temp != null && !temp.isRecycled()) {
            temp.recycle();
        }
        System.gc();
        state = STATE_EMPTY;
        Logger.info(TAG4, "releaseImage");
    }

    public void setFlipHorizontal(boolean b) {
        this.flipHorizontal = b;
        postInvalidate();
    }

    @Override
    public boolean hasPrintBorder() {
        // Image elements report a print border; the base render returns false.
        return true;
    }
}
