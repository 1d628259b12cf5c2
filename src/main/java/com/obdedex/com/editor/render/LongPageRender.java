/*
 * Adds print guides on top of a long page. After the children draw, and only in print mode outside
 * snapshots and off-thread drawing, it paints border strips along the left, right and top edges, a
 * bottom strip when the page ends near a page break, and at each page-height step a band with
 * icons at both sides and a centred label on a bar. Page height is the view width times a fixed
 * ratio. Turning print mode on creates a floating tip the first time, and that tip is dismissed on
 * detach.
 */
package com.obdedex.com.editor.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.obdedex.com.R;
import com.obdedex.com.common.widget.FloatTipView;
import com.obdedex.com.editor.EditorConfig;

/**
 * 长页渲染器
 */

public class LongPageRender extends PageRender {
    // 距边一定距离画框线
    private float sideMargin;

    private Drawable printLineDrawable; // 打印小图标
    private float textWidth;
    private float textHeight;


    private float textBaseline;

    private FloatTipView tipView;
    private Paint borderPaint;

    private final Paint paint;
    private final Paint dividerPaint;
    private String printLineText;
    private float textRightMargin;
    private float dividerOverhang;

    public LongPageRender(Context context) {
        super(context);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        borderPaint = new Paint();
        borderPaint.setColor(0x1a000000);




        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStrokeWidth(0.5f + metrics.density);
        dividerPaint.setColor(0xb2ffffff);


        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(12 * metrics.density);
        paint.setColor(0xff775e5e);



        printLineText = getContext().getString(R.string.text_print_line);
        textWidth = paint.measureText(printLineText);

        Paint.FontMetrics metrics1 = paint.getFontMetrics();
        textHeight = metrics1.descent - metrics1.ascent;
        // Offset from the line y to the baseline that centres the text on y: with ascent -12 and
        // descent 4 it is 12 - 8 = 4, so the glyphs span y - 8 to y + 8.
        textBaseline = -metrics1.ascent + -(metrics1.descent - metrics1.ascent)/ 2;
        textRightMargin = 13 * metrics.density;

        dividerOverhang = 3.5f * metrics.density;

        // Width of the side and top border strips, and half the height of each page-break band.
        sideMargin = 30 * EditorConfig.scale;

        printLineDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.dw_editor_print_line, null);
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Guides are left out of snapshots and out of drawing done off the UI thread.
        if (isSnapshotRunning()) {
            return;
        }

        if (!isOffUiThread()) {
            drawPrintLines(canvas);
        }
    }

    private void drawPrintLines(Canvas canvas) {
        // With width 750 the page height is about 1334, so a 3000-pixel page has floor(3000 /
        // 1334) = 2 breaks, at 1334 and 2668.
        float height = getWidth() * 1.7786666f;
        int count = (int) Math.floor(getHeight() / height);

        if (isPrintMode()) {
            canvas.drawRect(sideMargin, 0, getWidth() - sideMargin, sideMargin, borderPaint);

            float mod = getHeight() % height;
            // The bottom strip appears only when the page ends within a quarter page of a break:
            // 3000 % 1334 = 332 is below 333.5, so it is drawn.
            if (mod < height/4 || mod>3*height/4) {
                canvas.drawRect(sideMargin, getHeight() - sideMargin, getWidth() - sideMargin, getHeight(), borderPaint);
            }

            canvas.drawRect(0, 0, sideMargin, getHeight(), borderPaint);
            canvas.drawRect(getWidth() - sideMargin, 0, getWidth(), getHeight(), borderPaint);

            // The icon runs from the left edge to textRightMargin short of the label's left side,
            // so each copy stops before the label.
            printLineDrawable.setBounds(0, 0, (int) ((getWidth() - textWidth)/2 - textRightMargin), printLineDrawable.getIntrinsicHeight());

            float y = height;
            for (int i=0; i<count; i++) {
                // 画打印标识


                canvas.drawRect(sideMargin, y - sideMargin, getWidth() - sideMargin, y + sideMargin, borderPaint);


                drawLineIcons(canvas, (int) y);
                float left = (getWidth() - textWidth) / 2;
                // The bar spans the label width plus dividerOverhang on each side, and the text
                // height centred on y.
                canvas.drawRect(left - dividerOverhang, y - textHeight/2, left + textWidth + dividerOverhang, y + textHeight / 2, dividerPaint);

                canvas.drawText(printLineText, left, y + textBaseline, paint);
                y += height;
            }
        }
    }

    /**
     * Draws the icon at the left with its top at y, then shifted by the width minus the icon width
     * so a second copy ends at the right edge, and undoes both translations so the canvas is left
     * as it was.
     */
    private void drawLineIcons(Canvas canvas, int y) {


        canvas.translate(0, y);
        Rect padding = printLineDrawable.getBounds();
        printLineDrawable.draw(canvas);

        int offset = getWidth() - padding.width();
        canvas.translate(offset, 0);
        printLineDrawable.draw(canvas);

        canvas.translate(-offset, -y);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Same bounds as in drawPrintLines, kept in step with the new width.
        printLineDrawable.setBounds(0, 0, (int) ((w - textWidth)/2 - textRightMargin), printLineDrawable.getIntrinsicHeight());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (tipView != null) {
            // The tip is dismissed before the view leaves the window.
            tipView.dismissTip();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void setPrintMode(boolean printMode) {
        super.setPrintMode(printMode);
        if (printMode) {
            showPrintBorderTip();
        }
    }

    private void showPrintBorderTip() {
        // The tip is created only once: if canShow() is false the view is still kept, so later
        // calls show nothing.
        if (this.tipView == null) {
            this.tipView = new FloatTipView(getContext());
            this.tipView.setName("editor_long_page_print_border_tip");

            if (!this.tipView.canShow()) {
                return;
            }

            this.tipView.setShowCount(1);
            this.tipView.setTipDirection(3);
            this.tipView.setText("文字、照片请不要超过四周黑色区域");
            ViewGroup rootView = (ViewGroup) getRootView();
            if (rootView != null) {
                // The tip is anchored sideMargin from the left and 60% down the root view's
                // measured height.
                this.tipView.showAtPosition(rootView, (int) sideMargin, (int) (rootView.getMeasuredHeight() * .6d));
            }
        }
    }

}
