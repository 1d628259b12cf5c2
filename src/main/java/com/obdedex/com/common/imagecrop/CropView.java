package com.obdedex.com.common.imagecrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Crops a picture: a frame of a given width/height ratio sits in the middle of the view (inside
 * its padding), the picture under it is moved with one finger and zoomed with two, and always
 * covers the frame. Outside the frame is dimmed; an optional mask marks a region inside the frame
 * (with a hint text). getCroppedBitmap returns what the frame holds, at the picture's resolution.
 */
public class CropView extends View {
    private Bitmap bitmap;
    private int rotation;
    private final Matrix imageMatrix = new Matrix();
    private final Matrix bitmapToPicture = new Matrix();
    private final RectF cropRect = new RectF();
    private float cropRatio;
    private boolean cropRectSet;
    private boolean fixedCropRect;

    private Path maskPath;
    private String maskText;
    private int maskTextY;
    private boolean needDrawBottom;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint overlayPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private float lastX, lastY;

    // The editor's image screens: a frame picture over the crop frame (frame), a shape that the
    // output is cut to (shape), a mask painted in view coordinates that the output keeps (cutout).
    private Bitmap frameBitmap;
    private boolean shapeMode;
    private boolean cutoutMode;
    private Matrix pendingDisplayMatrix;
    private Matrix pendingCropInverse;

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        overlayPaint.setColor(0x99000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        maskPaint.setColor(0x55FFFFFF);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                imageMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                keepFrameCovered();
                invalidate();
                return true;
            }
        });
    }

    /**
     * Shows bitmap, which stands for loadRect of the original picture, turned clockwise by
     * orientation degrees.
     */
    public void setImage(Bitmap bitmap, RectF loadRect, int orientation) {
        this.bitmap = bitmap;
        this.rotation = orientation;
        bitmapToPicture.reset();
        if (bitmap != null && loadRect != null && !loadRect.isEmpty()) {
            bitmapToPicture.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    loadRect, Matrix.ScaleToFit.FILL);
        }
        fitImage();
    }

    public void applyCrop(Bitmap bitmap, RectF loadRect, int orientation) {
        setImage(bitmap, loadRect, orientation);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Width / height of the frame; 0 gives a square frame. */
    public void setCropRatio(float ratio) {
        cropRatio = ratio;
        updateCropRect();
        fitImage();
    }

    /** Places the frame at the given view coordinates; an empty rectangle goes back to the ratio. */
    public void setCropRect(float left, float top, float right, float bottom) {
        cropRect.set(left, top, right, bottom);
        cropRectSet = !cropRect.isEmpty();
        updateCropRect();
        invalidate();
    }

    /** A fixed frame keeps the picture still: touches do not move or zoom it. */
    public void setFixedCropRect(boolean fixed) {
        fixedCropRect = fixed;
    }

    public void setMaskPath(Path path) {
        maskPath = path;
        if (shapeMode && path != null) {
            // the frame takes the shape's width/height ratio
            RectF b = new RectF();
            path.computeBounds(b, true);
            if (b.width() > 0 && b.height() > 0) {
                setCropRatio(b.width() / b.height());
            }
        }
        invalidate();
    }

    public Path getMaskPath() {
        return maskPath;
    }

    /** A hint drawn in the mask, y pixels below the frame's top. */
    public void setMaskText(String text, int y) {
        maskText = text;
        maskTextY = y;
        invalidate();
    }

    /** Also marks the mask's height at the bottom of the frame. */
    public void setNeedDrawBottom(boolean draw) {
        needDrawBottom = draw;
        invalidate();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        updateCropRect();
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateCropRect();
        fitImage();
    }

    private void updateCropRect() {
        if (cropRectSet) {
            return;
        }
        if (cutoutMode) {
            // cutout: the rectangle is only what the painted mask covers (setCropRect)
            cropRect.setEmpty();
            return;
        }
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            cropRect.setEmpty();
            return;
        }
        float ratio = cropRatio > 0 ? cropRatio : 1;
        float cw = Math.min(w, h * ratio);
        float ch = cw / ratio;
        float left = getPaddingLeft() + (w - cw) / 2;
        float top = getPaddingTop() + (h - ch) / 2;
        cropRect.set(left, top, left + cw, top + ch);
    }

    /** Turns the picture and scales it to just cover the frame, centred on it. */
    private void fitImage() {
        imageMatrix.reset();
        if (cutoutMode && bitmap != null) {
            fitInsideView();
        } else if (bitmap != null && !cropRect.isEmpty() && (pendingCropInverse != null || pendingDisplayMatrix != null)) {
            applyPendingMatrix();
        } else if (bitmap != null && !cropRect.isEmpty()) {
            imageMatrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
            imageMatrix.postRotate(rotation);
            RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Matrix turned = new Matrix(imageMatrix);
            turned.mapRect(bounds);
            float scale = Math.max(cropRect.width() / bounds.width(), cropRect.height() / bounds.height());
            imageMatrix.postScale(scale, scale);
            imageMatrix.postTranslate(cropRect.centerX(), cropRect.centerY());
        }
        invalidate();
    }

    /** Cutout: the turned picture fits inside the view's content area, centred. */
    private void fitInsideView() {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        imageMatrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        imageMatrix.postRotate(rotation);
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        new Matrix(imageMatrix).mapRect(bounds);
        float scale = Math.min(w / bounds.width(), h / bounds.height());
        imageMatrix.postScale(scale, scale);
        imageMatrix.postTranslate(getPaddingLeft() + w / 2, getPaddingTop() + h / 2);
    }

    /** Restores a crop given back by getImageCropInverse (or else getDisplayImageMatrix), once. */
    private void applyPendingMatrix() {
        if (pendingCropInverse != null) {
            Matrix toImage = new Matrix();
            if (pendingCropInverse.invert(toImage)) {
                imageMatrix.set(toImage);
                imageMatrix.preConcat(bitmapToPicture);
                imageMatrix.postScale(cropRect.width(), cropRect.height());
                imageMatrix.postTranslate(cropRect.left, cropRect.top);
            }
        } else {
            imageMatrix.set(pendingDisplayMatrix);
        }
        pendingCropInverse = null;
        pendingDisplayMatrix = null;
        keepFrameCovered();
    }

    private RectF imageBounds() {
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        imageMatrix.mapRect(bounds);
        return bounds;
    }

    /** Zooms up and moves the picture back where it leaves part of the frame empty. */
    private void keepFrameCovered() {
        RectF bounds = imageBounds();
        float scale = Math.max(cropRect.width() / bounds.width(), cropRect.height() / bounds.height());
        if (scale > 1) {
            imageMatrix.postScale(scale, scale, cropRect.centerX(), cropRect.centerY());
            bounds = imageBounds();
        }
        float dx = bounds.left > cropRect.left ? cropRect.left - bounds.left
                : bounds.right < cropRect.right ? cropRect.right - bounds.right : 0;
        float dy = bounds.top > cropRect.top ? cropRect.top - bounds.top
                : bounds.bottom < cropRect.bottom ? cropRect.bottom - bounds.bottom : 0;
        imageMatrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || fixedCropRect || cutoutMode) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    imageMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepFrameCovered();
                    invalidate();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                lastX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
                lastY = event.getY(event.getActionIndex() == 0 ? 1 : 0);
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, imageMatrix, bitmapPaint);
        }
        if (cutoutMode) {
            // what the painted mask leaves out is dimmed
            if (maskPath != null && !maskPath.isEmpty()) {
                Path outside = new Path(maskPath);
                outside.setFillType(Path.FillType.INVERSE_WINDING);
                canvas.drawPath(outside, overlayPaint);
            }
            return;
        }
        if (cropRect.isEmpty()) {
            return;
        }
        if (shapeMode && maskPath != null) {
            Path outside = shapeInCrop(cropRect.width(), cropRect.height());
            outside.offset(cropRect.left, cropRect.top);
            outside.setFillType(Path.FillType.INVERSE_WINDING);
            canvas.drawPath(outside, overlayPaint);
            return;
        }
        if (frameBitmap != null) {
            canvas.drawBitmap(frameBitmap, null, cropRect, bitmapPaint);
        }
        canvas.drawRect(0, 0, getWidth(), cropRect.top, overlayPaint);
        canvas.drawRect(0, cropRect.bottom, getWidth(), getHeight(), overlayPaint);
        canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, overlayPaint);
        canvas.drawRect(cropRect.right, cropRect.top, getWidth(), cropRect.bottom, overlayPaint);
        if (maskPath != null) {
            canvas.save();
            canvas.clipRect(cropRect);
            canvas.translate(cropRect.left, cropRect.top);
            canvas.drawPath(maskPath, maskPaint);
            if (needDrawBottom) {
                RectF maskBounds = new RectF();
                maskPath.computeBounds(maskBounds, true);
                canvas.translate(0, cropRect.height() - maskBounds.height());
                canvas.drawPath(maskPath, maskPaint);
            }
            canvas.restore();
            if (maskText != null) {
                canvas.drawText(maskText, cropRect.centerX(), cropRect.top + maskTextY, textPaint);
            }
        }
        canvas.drawRect(cropRect, borderPaint);
    }

    public Bitmap getCroppedBitmap(int maxSize) {
        return getCroppedBitmap(maxSize, true);
    }

    /**
     * What the frame holds, at the picture's own resolution (its longer side at most maxSize
     * pixels; 0: no limit); null without a picture or a frame.
     */
    public Bitmap getCroppedBitmap(int maxSize, boolean filter) {
        if (bitmap == null || cropRect.isEmpty()) {
            return null;
        }
        // on screen the picture is shown at displayScale; the crop undoes it
        float displayScale = imageBounds().width() / (rotation % 180 == 0 ? bitmap.getWidth() : bitmap.getHeight());
        float outScale = 1 / displayScale;
        int w = Math.max(1, Math.round(cropRect.width() * outScale));
        int h = Math.max(1, Math.round(cropRect.height() * outScale));
        if (maxSize > 0 && Math.max(w, h) > maxSize) {
            float fit = (float) maxSize / Math.max(w, h);
            outScale *= fit;
            w = Math.max(1, Math.round(w * fit));
            h = Math.max(1, Math.round(h * fit));
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Matrix m = new Matrix(imageMatrix);
        m.postTranslate(-cropRect.left, -cropRect.top);
        m.postScale(outScale, outScale);
        Canvas canvas = new Canvas(out);
        if (cutoutMode && maskPath != null && !maskPath.isEmpty()) {
            Path clip = new Path(maskPath);
            Matrix pm = new Matrix();
            pm.setTranslate(-cropRect.left, -cropRect.top);
            pm.postScale(outScale, outScale);
            clip.transform(pm);
            canvas.clipPath(clip);
        }
        canvas.drawBitmap(bitmap, m, filter ? bitmapPaint : null);
        return out;
    }

    public void setOverlayShadowColor(int color) {
        overlayPaint.setColor(color);
        invalidate();
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    /**
     * Cutout: the picture fits inside the view and stays still; the mask (getMaskPath, in view
     * coordinates) is what getCroppedBitmap keeps of the crop rectangle.
     */
    public void setImageBitmap(Bitmap bitmap, RectF loadRect, int orientation) {
        cutoutMode = true;
        updateCropRect();
        if (maskPath == null) {
            maskPath = new Path();
        }
        setImage(bitmap, loadRect, orientation);
    }

    /** Shape: the output is cut to the mask (setMaskPath), which is stretched over the frame. */
    public void setSourceBitmap(Bitmap bitmap, RectF loadRect, int orientation) {
        shapeMode = true;
        setImage(bitmap, loadRect, orientation);
    }

    /** A picture drawn over the crop frame; the frame takes its width/height ratio. null: none. */
    public void setFrameImage(Bitmap frame) {
        frameBitmap = frame;
        if (frame != null && frame.getHeight() > 0) {
            setCropRatio((float) frame.getWidth() / frame.getHeight());
        } else {
            invalidate();
        }
    }

    /**
     * The result of the frame and shape screens: the cropped picture (its longer side at most
     * maxSize, 0: no limit) with the frame drawn over it, or cut to the shape.
     */
    public Bitmap getBitmap(int maxSize) {
        Bitmap cropped = getCroppedBitmap(maxSize);
        if (cropped == null) {
            return null;
        }
        if (shapeMode && maskPath != null) {
            Bitmap out = Bitmap.createBitmap(cropped.getWidth(), cropped.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(out);
            canvas.clipPath(shapeInCrop(cropped.getWidth(), cropped.getHeight()));
            canvas.drawBitmap(cropped, 0, 0, bitmapPaint);
            return out;
        }
        if (frameBitmap != null) {
            new Canvas(cropped).drawBitmap(frameBitmap, null,
                    new RectF(0, 0, cropped.getWidth(), cropped.getHeight()), bitmapPaint);
        }
        return cropped;
    }

    /** The shape as a white picture of the crop's size; null without a picture or a shape. */
    public Bitmap getOutMaskImage() {
        if (maskPath == null || bitmap == null || cropRect.isEmpty()) {
            return null;
        }
        Bitmap cropped = getCroppedBitmap(0);
        Bitmap out = Bitmap.createBitmap(cropped.getWidth(), cropped.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        new Canvas(out).drawPath(shapeInCrop(out.getWidth(), out.getHeight()), paint);
        cropped.recycle();
        return out;
    }

    /** The mask stretched from its bounds over a w x h rectangle at the origin. */
    private Path shapeInCrop(float w, float h) {
        RectF b = new RectF();
        maskPath.computeBounds(b, true);
        Path p = new Path(maskPath);
        Matrix m = new Matrix();
        m.setRectToRect(b, new RectF(0, 0, w, h), Matrix.ScaleToFit.FILL);
        p.transform(m);
        return p;
    }

    /** Picture to view coordinates. */
    public Matrix getDisplayImageMatrix() {
        return new Matrix(imageMatrix);
    }

    /** The crop frame as a unit square to picture coordinates. */
    public Matrix getImageCropInverse() {
        Matrix toCrop = new Matrix(imageMatrix);
        toCrop.postTranslate(-cropRect.left, -cropRect.top);
        if (cropRect.width() > 0 && cropRect.height() > 0) {
            toCrop.postScale(1 / cropRect.width(), 1 / cropRect.height());
        }
        Matrix inverse = new Matrix();
        toCrop.invert(inverse);
        inverse.postConcat(bitmapToPicture);
        return inverse;
    }

    public void setDisplayImageMatrix(float[] values) {
        pendingDisplayMatrix = new Matrix();
        pendingDisplayMatrix.setValues(values);
        fitImage();
    }

    public void setImageCropInverse(float[] values) {
        pendingCropInverse = new Matrix();
        pendingCropInverse.setValues(values);
        fitImage();
    }
}
