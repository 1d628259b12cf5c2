/*
 * A FrameLayout that clips its children to a rounded rectangle with a separate radius for each
 * corner, can outline that shape with a stroke, and can fade while pressed. Radii and stroke come
 * from styled attributes or setters. Each change to a radius, the size or the padding rebuilds the
 * clip path, which dispatchDraw then uses to clip and outline.
 */
package com.obdedex.com.common.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.obdedex.com.R;

/**
 * 扩展的FrameLayout
 */
public class XFrameLayout extends FrameLayout{

    private int strokeColor;
    private int strokeWidth;

    private Path clipPath;
    private int leftTopRadius;
    private int leftBottomRadius;
    private int rightTopRadius;
    private int rightBottomRadius;

    private Paint strokePaint;
    private int touchFeedback;

    public XFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public XFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs,
                        @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(attrs, defStyleAttr, 0);
    }

    @TargetApi(21)
    public XFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs,
                        @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        loadAttributes(attrs, defStyleAttr, defStyleRes);
    }

    private void loadAttributes(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        if(attrs == null){
            return;
        }
        TypedArray t = getContext().obtainStyledAttributes(
                attrs, R.styleable.XFrameLayout, defStyleAttr, defStyleRes);
        // The value at index 6 is the default for each of the four corner radii at indices 2 to 5.
        // Index 0 is the stroke colour and index 1 is its width.
        int rad = t.getDimensionPixelOffset(6, 0);

        leftTopRadius = t.getDimensionPixelOffset(2, rad);
        leftBottomRadius = t.getDimensionPixelOffset(3, rad);
        rightTopRadius = t.getDimensionPixelOffset(4, rad);
        rightBottomRadius = t.getDimensionPixelOffset(5, rad);

        strokeColor = t.getColor(0, 0);
        strokeWidth = t.getDimensionPixelOffset(1, 0);

        t.recycle();
        // On API 16 to 19 the view is drawn in software, so the canvas clipPath call in
        // dispatchDraw goes through the software renderer.
        if(Build.VERSION.SDK_INT <= 19 && Build.VERSION.SDK_INT >= 16){
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        int count = canvas.save();
        // Only the children are clipped. The save and restoreToCount pair undoes the clip before
        // the stroke is drawn.
        if(clipPath != null && !clipPath.isEmpty()) {
            canvas.clipPath(clipPath);
        }
        super.dispatchDraw(canvas);
        canvas.restoreToCount(count);

        // 绘制边框
        if(strokeColor != 0 && strokeWidth > 0 && clipPath != null){
            if(strokePaint == null){
                strokePaint = new Paint();
            }
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(strokeColor);
            strokePaint.setStrokeWidth(strokeWidth);
            canvas.drawPath(clipPath, strokePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(touchFeedback > 0 || isClickable()){
            int action = event.getActionMasked();
            switch (action){
                case MotionEvent.ACTION_DOWN:
                    dimAlpha();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    restoreAlpha();
                    break;
            }

        }
        // Returning true while touchFeedback is positive keeps the gesture on this view, so it
        // still gets the UP or CANCEL event that restores the alpha, even when it is not
        // clickable.
        return super.onTouchEvent(event) || touchFeedback > 0;
    }

    protected void restoreAlpha() {
        animate().alpha(1.0f).setDuration(150).start();
    }

    protected void dimAlpha() {
        animate().alpha(0.6f).setDuration(150).start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateClipPath();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        updateClipPath();
    }

    public int getRightBottomRadius() {
        return rightBottomRadius;
    }

    public void setRightBottomRadius(int radius) {
        this.rightBottomRadius = radius;
        updateClipPath();
    }

    public int getLeftTopRadius() {
        return leftTopRadius;
    }

    public void setLeftTopRadius(int radius) {
        this.leftTopRadius = radius;
        updateClipPath();
    }

    public int getLeftBottomRadius() {
        return leftBottomRadius;
    }

    public void setLeftBottomRadius(int radius) {
        this.leftBottomRadius = radius;
        updateClipPath();
    }

    public int getRightTopRadius() {
        return rightTopRadius;
    }

    public void setRightTopRadius(int radius) {
        this.rightTopRadius = radius;
        updateClipPath();
    }

    public void setCorderRadius(int radius){
        this.leftBottomRadius =
                this.leftTopRadius =
                        this.rightTopRadius =
                                this.rightBottomRadius = radius;
        updateClipPath();
    }

    private void updateClipPath() {
        // 根据圆角生成裁剪路径
        int w = getWidth() - getPaddingLeft() - getPaddingRight() - strokeWidth;
        int h = getHeight() - getPaddingBottom() - getPaddingTop() - strokeWidth;
        // A zero width or height leaves the previous path unchanged.
        if(w * h == 0){
            return;
        }
        // Each radius is capped at the shorter inner side. For example, w = 96 and h = 40 cap a
        // radius of 60 to 40.
        int maxRadius = Math.min(w, h);
        int rb = Math.min(rightBottomRadius, maxRadius);
        int lt = Math.min(leftTopRadius, maxRadius);
        int lb = Math.min(maxRadius, leftBottomRadius);
        int rt = Math.min(maxRadius, rightTopRadius);

        if(rb <= 0 && lt <= 0 && lb <= 0 && rt <= 0){
            clipPath = null;
            invalidate();
            return;
        }
        if(clipPath == null){
            clipPath = new Path();
        }
        clipPath.reset();

        RectF rect = new RectF();
        clipPath.moveTo(0, lt);

        // 左上角
        if(lt > 0){
            // The corner arc fits in an lt by lt square at the corner.
            rect.set(0, 0, lt, lt);
            clipPath.arcTo(rect, 180, 90);
        }else {
            // A radius that is zero or negative is stored back as 0 in the field.
            leftTopRadius = 0;
        }

        // 右上角
        clipPath.lineTo(w - rt, 0);
        if(rt > 0) {
            rect.set(w - rt, 0,
                    w, rt);
            clipPath.arcTo(rect, -90, 90);
        }else{
            rightTopRadius = 0;
        }

        // 右下角
        clipPath.lineTo(w, h - rb);
        if(rb > 0){
            rect.set(
                    w - rb,
                    h - rb,
                    w,
                    h
            );
            clipPath.arcTo(rect, 0, 90);
        }else{
            rightBottomRadius = 0;
        }

        // 左下角
        clipPath.lineTo(lb, h);
        if(lb > 0){
            rect.set(
                    0,
                    h - lb,
                    lb,
                    h
            );
            clipPath.arcTo(rect, 90, 90);
        }else{
            leftBottomRadius = 0;
        }
        clipPath.lineTo(0, lt);
        // The path is built from (0, 0), then shifted by the padding plus half the stroke. For
        // example, a 100 px wide view with no padding and a 4 px stroke gives w = 96 and a path
        // running from 2 to 98, so the centred stroke stays inside the view.
        clipPath.offset(
                getPaddingLeft() + strokeWidth / 2f,
                getPaddingTop() + strokeWidth / 2f);
        invalidate();
    }

    public int getTouchFeedback() {
        return touchFeedback;
    }

    public void setTouchFeedback(int touchFeedback) {
        this.touchFeedback = touchFeedback;
    }
}
