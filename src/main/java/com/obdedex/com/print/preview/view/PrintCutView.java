/*
 * Draws a translucent white band along all four edges, with a dashed red line on the inner edge of
 * each band, marking where the page is cut. The band width is first set from a global editor
 * scale. After any size change it becomes 30/750 of the view's width.
 */
package com.obdedex.com.print.preview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.obdedex.com.editor.EditorConfig;
import com.obdedex.com.editor.util.DensityUtil;

public class PrintCutView extends View {

    private Paint maskPaint;
    private Paint linePaint;

    private float borderWidth;
    private float inset;


    public PrintCutView(Context context) {
        this(context, null);
    }

    public PrintCutView(@NonNull Context context, @Nullable AttributeSet
            attrs) {
        this(context, attrs, 0);
    }

    public PrintCutView(@NonNull Context context, @Nullable AttributeSet
            attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        borderWidth = 30 * EditorConfig.scale;
        inset = 10 * EditorConfig.scale;

        maskPaint = new Paint();
        // In this ARGB color the alpha byte is 0xB3, 179 of 255, about 70% opaque white.
        maskPaint.setColor(0xB3FFFFFF);

        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(0xFFF31817);
        // The dash lengths and the 1dp stroke are converted with dpToPx, so they keep the same
        // physical size on every screen.
        linePaint.setStrokeWidth(DensityUtil.dpToPx(1f));

        int on = DensityUtil.dpToPx(4f);
        int off = DensityUtil.dpToPx(6f);

        // The dash pattern is 4dp drawn, then 6dp gap, starting at phase 0.
        DashPathEffect effect = new DashPathEffect(new float[]{on, off}, 0);
        linePaint.setPathEffect(effect);
        linePaint.setAntiAlias(true);
        // Rendering goes through a software layer rather than hardware acceleration.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The band grows with the view's width; a 750px-wide view gets 30px, and a 1500px one gets
        // 60px.
        this.borderWidth = w * 30 / 750f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The left and right bands span the full height, while the top and bottom bands run only
        // between them, so the corners are painted once. The four lines meet at the inner corners,
        // forming a rectangle inset by borderWidth.
        super.onDraw(canvas);
        //draw left rect
        canvas.drawRect(0, 0, borderWidth, getHeight(), maskPaint);
        //draw left line
        canvas.drawLine(borderWidth, borderWidth, borderWidth, getHeight() - borderWidth, linePaint);
        //draw top rect
        canvas.drawRect(borderWidth, 0, getWidth() - borderWidth, borderWidth, maskPaint);
        //draw top line
        canvas.drawLine(borderWidth, borderWidth, getWidth() - borderWidth, borderWidth, linePaint);
        //draw right rect
        canvas.drawRect(getWidth() - borderWidth, 0, getWidth(), getHeight(), maskPaint);
        //draw right line
        canvas.drawLine(getWidth() - borderWidth, borderWidth, getWidth() - borderWidth, getHeight() - borderWidth, linePaint);
        //draw bottom rect

        canvas.drawRect(borderWidth, getHeight() - borderWidth, getWidth() - borderWidth, getHeight(), maskPaint);
        //draw bottom line
        canvas.drawLine(borderWidth, getHeight() - borderWidth, getWidth() - borderWidth, getHeight() - borderWidth, linePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
