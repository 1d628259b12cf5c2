/*
 * A FrameLayout row that shows a category's title and coloured dot, with a thin rounded border
 * drawn over its children. setCategory fills in the title and passes the category colour to
 * setColor, which tints the dot and requests a redraw. dispatchDraw then strokes the border inside
 * the padding, in that colour when the view is selected and in DEFAULT_STROKE_COLOR otherwise.
 */
package com.obdedex.com.schedule;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.editor.util.DensityUtil;

public class CategoryItemView extends FrameLayout {

    private RectF bounds = new RectF();
    /**
     * Defaults to 0, which is fully transparent, until a category is set. A selected view with no
     * category therefore draws no visible border.
     */
    private int color;

    private static final int DEFAULT_STROKE_COLOR = 0xffc9d1e0;
    private Paint strokePaint;
    private TextView titleView;
    private ImageView dotView;
    private SchCategory category;

    public CategoryItemView(@NonNull Context context) {
        this(context, null);
    }

    public CategoryItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategoryItemView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    private void init(AttributeSet attrs, int defStyleAttr) {
        // attachToRoot is true, so the inflated children are added directly to this view and the
        // findViewById calls below can find the text and the dot.
        LayoutInflater.from(getContext()).inflate(R.layout.view_sch_category_item,this,true);
        setBackgroundResource(R.drawable.bg_schedule_category);

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(DensityUtil.dpToPx(getContext(),0.5f));
        strokePaint.setAntiAlias(true);

        titleView = (TextView) findViewById(R.id.text);
        dotView = (ImageView) findViewById(R.id.dot);

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // The border is drawn after super.dispatchDraw so that it sits on top of the children. The
        // 2 dp corner radius is converted to pixels on every draw.
        final int radius = DensityUtil.dpToPx(getContext(),2);
        // 画边框
        int color = DEFAULT_STROKE_COLOR;
        if (isSelected()) {
            strokePaint.setColor(this.color);
        } else {
            strokePaint.setColor(color);
        }
        bounds.set(getPaddingLeft(), getPaddingTop(), getWidth()-getPaddingRight(), getHeight()-getPaddingBottom());
        canvas.drawRoundRect(bounds,radius,radius,strokePaint);
    }

    private void setColor(int color) {
        this.color = color;
        invalidate();
        // SRC_ATOP paints the colour only over the dot's non-transparent pixels.
        dotView.setColorFilter(this.color, PorterDuff.Mode.SRC_ATOP);
    }

    public SchCategory getCategory() {
        return category;
    }

    public void setCategory(SchCategory category) {
        this.category = category;
        // A null category is stored, but the previous title and colour stay in place.
        if (this.category != null) {
            titleView.setText(this.category.getTitle());
            setColor(this.category.getColorInt());
        }
    }
}
