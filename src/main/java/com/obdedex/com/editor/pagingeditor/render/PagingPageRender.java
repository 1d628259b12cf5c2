/*
 * Page render for the paging editor. It adds a one-based number label and reserves indexPadding of
 * bottom padding on the inner view. setHeight grows the view by that strip, and getBGHeight
 * subtracts it, so the background and mask cover only the page. A mask rectangle is drawn with the
 * current maskAlpha, plus a border band in print mode.
 */
package com.obdedex.com.editor.pagingeditor.render;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.editor.EditorConfig;

/**
 * 分页编辑中每页画布的展示容器
 */
public class PagingPageRender extends com.obdedex.com.editor.render.PageRender {

    public static final String TAG5 = "PagingPageRender";
    public static final int MASK_ALPHA = 77;
    private float borderWidth;
    private Paint borderPaint;


    private Paint maskPaint;
    private int maskAlpha;
    ValueAnimator fadeAnimator;
    private final TextView indexView;

    private final int indexPadding;

    /**
     * Reads an Integer animated value each frame and stores it as the mask alpha, whose invalidate
     * redraws the mask.
     */
    private final ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            int alpha = (Integer) animation.getAnimatedValue();
            
            Log.d("PageRender", "onAnimationUpdate:alpha="+alpha+", index="+getIndex());
            setMaskAlpha(alpha);
        }
    };

    public PagingPageRender(Context context) {
        super(context);

        // 23 dp rounded to whole pixels, e.g. density 2.0 gives 46.5, truncated to 46.
        indexPadding = (int) (23 * context.getResources().getDisplayMetrics().density + 0.5f);
        
        
        maskPaint = new Paint();
        // Only the alpha is changed later, in drawMask.
        maskPaint.setColor(0);
        setActivated(false);
        getInnerView().setPadding(0, 0, 0, indexPadding);

        indexView = createIndexView();
        addView(indexView);
        

        borderWidth = 30 * EditorConfig.scale;
        borderPaint = new Paint();
        borderPaint.setColor(0x1A000000);
    }

    /** 不向子View分发激活状态 */
    @Override
    public void dispatchSetActivated(boolean activated) {
    }

    private TextView createIndexView() {
        return (TextView) LayoutInflater.from(getContext()).inflate(R.layout.view_editor_page_index, this, false);
    }

    @Override
    public void setActivated(boolean activated) {
        super.setActivated(activated);
    }

    @Override
    public void setHeight(int height) {
        // Adds the label strip, e.g. a 1000 px page becomes 1046 px tall at density 2.0.
        super.setHeight(height + indexPadding);
    }

    @Override
    protected int getBGHeight() {
        return super.getHeight() - indexPadding;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // While a snapshot runs, neither children, mask nor border are drawn.
        if (!isSnapshotRunning()) {
            super.dispatchDraw(canvas);
            drawMask(canvas);

            if (isPrintMode()) {
                drawBorder(canvas);
            }
        }
    }

    private void drawBorder(Canvas canvas) {
        // Top and bottom bars run between the side bars, which span the full height, so no area is
        // painted twice.
        canvas.drawRect(borderWidth, 0, getPageWidth() - borderWidth, borderWidth, borderPaint); // T
        canvas.drawRect(borderWidth, getPageHeight() - borderWidth, getPageWidth() - borderWidth, getPageHeight(), borderPaint); // B

        canvas.drawRect(0, 0, borderWidth, getPageHeight(), borderPaint); //L
        canvas.drawRect(getPageWidth() - borderWidth, 0, getPageWidth(), getPageHeight(), borderPaint); // R
    }

    /**
     * 使用一个mask盖在上面模拟透明
     */
    private void drawMask(Canvas canvas) {
        // Alpha 0 skips the draw entirely.
        if (maskAlpha > 0) {
            maskPaint.setAlpha(maskAlpha);

            canvas.drawRect(0, 0, getBGWidth(), getBGHeight(), maskPaint);
        }
    }

    private void setMaskAlpha(int alpha) {
        this.maskAlpha = alpha;
        invalidate();
    }

    @Override
    public void setIndex(int index) {
        super.setIndex(index);
        // The label is one-based, e.g. index 0 shows "1".
        indexView.setText(String.valueOf(index + 1));
    }

    private void drawOverlay(Canvas canvas) {
    }

}
