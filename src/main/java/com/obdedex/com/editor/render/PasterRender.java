/*
 * Draws a sticker element as a bitmap scaled to the view's width, using the full image once it is
 * loaded and a preview bitmap until then. Setting "picId" starts a one-time preview load and an
 * async full-image load through PublicResource. mSrc, mData and mTask carry the current load
 * between the attribute setter, attach, screen and transform callbacks, which restart it when the
 * image is missing. Off-screen elements drop the image under low memory and reload it on re-entry.
 * Flip and opacity are applied through the shared Matrix and Paint at draw time.
 */
package com.obdedex.com.editor.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import com.obdedex.com.AppState;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.editor.EditorConfig;
import com.obdedex.com.editor.data.DataAttrs;
import com.obdedex.com.editor.data.ElementData;
import com.obdedex.com.editor.resource.PublicResource;
import com.obdedex.com.editor.resource.ResourceCallback;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.util.imageloader.ImageLoader;
import com.obdedex.com.util.imageloader.ImageLoaderManager;
import com.obdedex.com.util.log.Lg;

public class PasterRender extends ElementRender<ElementData> {
    private Bitmap mPreview;
    private Matrix mMatrix;
    private Paint mPaint;
    private Rect mDst;
    private Bitmap mImage;
    private String mSrc;
    /**
     * Set on every scale step and cleared by endTransform, so a gesture causes one reload at its
     * end rather than one per step.
     */
    private boolean mImageInValidate;
    private ResourceData mData;
    /**
     * The pending paster load; it is cancelled before a newer load starts and on detach, and set
     * to null when it completes or fails.
     */
    private HttpClient.Task mTask;

    public PasterRender(Context context) {
        super(context);
        mPaint = new Paint();
    }

    @Override
    protected View onCreateView(Context context) {
        return null;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        super.drawContent(canvas);
        // A zero width or height leaves nothing to scale into, so nothing is drawn.
        if (getWidth() * getHeight() == 0) {
            return;
        }
        boolean inSubThread = isSubThread();
        // Only a sub-thread draw fetches the image synchronously; the UI thread waits for the
        // async load started in loadImage.
        if (mImage == null && !TextUtils.isEmpty(mSrc) && mData != null && inSubThread) {
            mImage = PublicResource.getImage(mData);
            Lg.i(TAG, "drawContent:load stick");
        }
        if (mDst == null) {
            mDst = new Rect();
        }
        int dh;
        if (mImage != null && !mImage.isRecycled() && mImage.getWidth() * mImage.getHeight() > 0) {
            // Only the width sets the scale: a 600x400 image in a 300-wide view gives scale 0.5
            // and a 300x200 destination, whatever the view height is.
            float scale = (float) getWidth() / mImage.getWidth();
            dh = (int) (mImage.getHeight() * scale);
            mDst.set(0, 0, getWidth(), dh);
            if (mFlipHorizontal) {
                if (mMatrix == null) {
                    mMatrix = new Matrix();
                }
                mMatrix.reset();
                // Mirroring about x=0 maps the image onto -300..0 for a 300-wide view, and the
                // translate by the width moves it back onto 0..300.
                mMatrix.postScale(-scale, scale, 0, 0);
                mMatrix.postTranslate(getWidth(), 0);
                canvas.drawBitmap(mImage, mMatrix, mPaint);
            } else {
                canvas.drawBitmap(mImage, null, mDst, mPaint);
            }
        } else if (mPreview != null && !mPreview.isRecycled() && !inSubThread) {
            float scale = (float) getWidth() / mPreview.getWidth();
            dh = (int) (mPreview.getHeight() * scale);
            mDst.set(0, 0, getWidth(), dh);
            canvas.drawBitmap(mPreview, null, mDst, null);
        }
        // After a sub-thread draw of an off-screen element in low memory the bitmap reference is
        // dropped; re-entering the screen or attaching reloads it from mSrc.
        if (inSubThread && isOutScreen() && AppState.isLowMemory()) {
            mImage = null;
            System.gc();
        }
    }

    @Override
    protected void setupAttribute(String key, DataAttrs attrs) {
        switch (key) {
            case "picId":
                loadPreview(attrs);
                loadImage(attrs.getStr(key));
                break;
            case "style.flip":
                setFlipHorizontal(attrs.getBool(key, false));
                break;
            default:
                super.setupAttribute(key, attrs);
                break;
        }
    }

    private void loadPreview(final DataAttrs attrs) {
        // The preview URL is removed after its first use, so later picId changes do not show it
        // again.
        String preview = getData().getEditorData().getString("preview");
        if (preview != null) {
            getData().getEditorData().remove("preview");
            ImageLoaderManager.getImageLoader(getContext(), "editor").loadImage(preview, attrs.getInt("style.width"), 0, new ImageLoader.OnImageLoadedListener() {
                @Override
                public void onImageLoaded(Bitmap image) {
                    if (image != null) {
                        mPreview = image;
                        try {
                            int vw = getWidth();
                            int vh = getHeight();
                            int iw = image.getWidth();
                            int ih = image.getHeight();
                            // Height is recomputed only when the view aspect exceeds the image
                            // aspect: a 300x100 view with a 200x200 image gives h = 200*300/200 =
                            // 300. Any Throwable, such as integer division by zero when iw is 0,
                            // is swallowed and the preview is still drawn.
                            if ((float) vw / vh - (float) iw / ih > 0.001f) {
                                int h = ih * vw / iw;
                                attrs.set("style.height", h);
                                setHeight(h);
                            }
                        } catch (Throwable e) {
                        }
                        postInvalidate();
                    }

                }
            });
        } else {
            mPreview = null;
        }
    }

    @Override
    protected void onScaleChange(float scale) {
        super.onScaleChange(scale);
        mImageInValidate = true;
    }

    @Override
    public void endTransform() {
        super.endTransform();
        if (mImageInValidate) {
            reloadImage();
            mImageInValidate = false;
        }
    }

    private final Runnable mReloadImageAction = new Runnable() {
        @Override
        public void run() {
            reloadImage();
        }
    };

    private void reloadImage() {
        ElementData data = getData();
        if (data != null) {
            loadImage(data.getAttrs().getStr("picId"));
        }
    }

    private void loadImage(final String src) {
        mSrc = src;
        // Cancelling the unfinished task keeps an older source's callback from overwriting the
        // newer one.
        if (mTask != null && !mTask.isFinish()) {
            mTask.cancel();
        }
        if (mData == null) {
            mData = new ResourceData();
        }
        mData.setSource(new String[]{src});
        mData.setType("stick");
        // Without a window token only mSrc is recorded; onAttachedToWindow starts the load later.
        if (getWindowToken() != null) {
            notifyResLoadStart(src);
            // The requested width shrinks with scale but never exceeds the layout width: width 400
            // at scaleX 0.5 asks for 200, at scaleX 2 for 400.
            mTask = PublicResource.loadPaster(mData, (int) Math.min(getWidth(), getWidth() * getScaleX()), new ResourceCallback<Bitmap>() {
                @Override
                public void onComplete(Bitmap res) {
                    PasterRender.this.notifyResLoadSuccess(src);
                    // With no data the result is discarded, although success has already been
                    // reported.
                    if (getData() != null) {
                        mTask = null;
                        // One-shot sizing: the width is kept, or taken from the image if the view
                        // is unmeasured, and the height follows the aspect, so 300 wide with a
                        // 600x400 image gives 200. The flag is then cleared.
                        if (getData().getAttrs().getBool("autoSize", false)) {
                            float rw = res.getWidth();
                            float rh = res.getHeight();
                            float mw = getWidth();
                            if (mw <= 0) {
                                mw = rw;
                            }
                            getData().setAttribute("style.width", mw);
                            getData().setAttribute("style.height", mw * rh / rw);
                            getData().getAttrs().set("autoSize", null);

                        }
                        setImage(res);
                        // Clears the red background the debug error path may have set.
                        setBackgroundColor(0);
                    }
                }

                @Override
                public void onError(String msg, int errorCode) {
                    mTask = null;
                    if (EditorConfig.debug) {
                        setBackgroundColor(0xffff0000);
                    }
                    // A 404 is reported as "not_found"; every other code as "network".
                    notifyResLoadError(src, errorCode == 404 ? "not_found" : "network");
                }
            });
        }
    }

    public void setImage(Bitmap image) {

        mImage = image;
        postInvalidate();
    }

    public Bitmap getImage() {
        return mImage;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reloads when the image was dropped or recycled while detached, but only for a visible
        // element with a known source.
        if ((mImage == null || mImage.isRecycled()) && !TextUtils.isEmpty(mSrc) && getVisibility() == VISIBLE) {
            loadImage(mSrc);

        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mTask != null) {
            mTask.cancel();
            // A cancelled load is reported as an error so listeners see the load end.
            notifyResLoadError(mSrc, "cancel");
            mTask = null;
        }
    }

    /**
     * Runs 200 ms after leaving the screen and checks again, so a brief scroll past the edge keeps
     * the image.
     */
    private Runnable mOutScreenAction = new Runnable() {
        @Override
        public void run() {
            if (isOutScreen()) {
                mImage = null;
                System.gc();
            }
        }
    };

    @Override
    protected void onOutScreenChange(boolean outScreen) {
        super.setOutScreen(outScreen);

        // Removing the pending action first means re-entering within 200 ms cancels the drop.
        removeCallbacks(mOutScreenAction);
        if (outScreen) {
            if (mImage != null && AppState.isLowMemory()) {
                postDelayed(mOutScreenAction, 200);
            }
        } else {//进入屏幕
            if (mImage == null && !TextUtils.isEmpty(mSrc)) {
                loadImage(mSrc);
            }
        }
    }

    @Override
    public boolean isSensitiveOutScreen() {
        return true;
    }

    private boolean mFlipHorizontal;

    public boolean isFlipHorizontal() {
        return mFlipHorizontal;
    }

    public void setFlipHorizontal(boolean flipHorizontal) {
        mFlipHorizontal = flipHorizontal;
        postInvalidate();
    }

    @Override
    public void onOpacityChanged(int value) {
        // Only the full image uses mPaint; the preview is drawn with a null paint, so opacity does
        // not apply to it.
        mPaint.setAlpha(value);
    }
}
