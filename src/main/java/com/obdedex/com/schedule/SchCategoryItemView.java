/*
 * Shows one schedule category as a tile: it inflates a layout holding a text label and a dot
 * image, then draws a thin rounded border over those children. setCategory puts the category's
 * title in the label and its color on both the dot tint and the border. The border uses that color
 * only while the view is selected, and a fixed grey-blue otherwise.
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
import com.obdedex.com.editor.util.ValueUtil;

public class SchCategoryItemView extends FrameLayout {

    private static final int DEF_BORDER_COLOR = 0xFFC9D1E0;
    private SchCategory mCategory;
    private Paint mPaint;
    private ImageView mDotView;
    private TextView mTextView;
    private int mColor;
    /**
     * Reused on every draw so no rectangle is allocated per frame.
     */
    private RectF mRectF = new RectF();

    public SchCategoryItemView(@NonNull Context context) {
        this(context, null);
    }

    public SchCategoryItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SchCategoryItemView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    private void init(AttributeSet attrs, int defStyleAttr) {
        // Inflating with attachToRoot true makes the layout's views children of this FrameLayout,
        // so the findViewById calls below depend on this running first.
        LayoutInflater.from(getContext()).inflate(R.layout.view_sch_category_item, this, true);
        setBackgroundResource(R.drawable.bg_schedule_category);
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        // The 0.5 dp stroke is converted to pixels for the current screen density.
        mPaint.setStrokeWidth(ValueUtil.dip2px(getContext(), 0.5f));
        mPaint.setAntiAlias(true);
        mTextView = (TextView) findViewById(R.id.text);
        mDotView = (ImageView) findViewById(R.id.dot);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after super.dispatchDraw puts the border on top of the children rather than
        // under them.
        super.dispatchDraw(canvas);

        final int radius = ValueUtil.dip2px(getContext(), 2f);
        // mColor stays 0 until a non-null category is set, and 0 is fully transparent, so a
        // selected view with no category shows no border.
        if (isSelected()) {
            mPaint.setColor(mColor);
        } else {
            mPaint.setColor(DEF_BORDER_COLOR);
        }
        // The rectangle covers the area inside the padding; the stroke is centred on its edges, so
        // half the line width falls into the padding.
        mRectF.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        canvas.drawRoundRect(mRectF, radius, radius, mPaint);
    }

    private void setColor(int color) {
        mColor = color;
        // invalidate repaints the border, whose color is read again in the next dispatchDraw.
        invalidate();
        mDotView.setColorFilter(mColor, PorterDuff.Mode.SRC_ATOP);
    }

    public SchCategory getCategory() {
        return mCategory;
    }

    public void setCategory(SchCategory category) {
        mCategory = category;
        // A null category only clears the field; the label text and colors from the previous
        // category stay on screen.
        if (mCategory != null) {
            mTextView.setText(mCategory.getTitle());
            setColor(mCategory.getColorInt());
        }
    }
}
