/*
 * Draws grid lines over a RecyclerView of equal-height rows. getItemOffsets reserves 1 px under
 * each item. onDrawOver runs after the children are drawn: it draws a vertical line through the
 * centre of the padded content area and a horizontal line between each pair of rows. The row
 * height is taken from the first child.
 */
package com.obdedex.com.account.adapter;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obdedex.com.editor.util.DensityUtil;

public class GridDividerDecoration extends RecyclerView.ItemDecoration {

    private int columns;
    private Paint paint;
    private RectF bounds;

    public GridDividerDecoration(int columns) {
        this.columns = columns;
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        bounds = new RectF();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, 1);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        if (childCount == 0) {
            return;
        }
        // rows of a two-column grid
        int rows = (int) Math.ceil(parent.getChildCount() / 2.0F);
        View firstChild = parent.getChildAt(0);
        int height = firstChild.getMeasuredHeight();
        int paddingLeft = parent.getPaddingLeft();
        int paddingTop = parent.getPaddingTop();
        int paddingRight = parent.getPaddingRight();
        int width = parent.getWidth() - paddingRight;
        // Only the centre x of these bounds is used below. For example, 5 children give ceil(2.5)
        // = 3 rows, so with 200 px rows the bottom edge is 600 + paddingTop.
        bounds.set(paddingLeft, paddingTop, width, height * rows + paddingTop);

        // Each draw sets a grey stroke 1 dp wide.
        paint.setColor(0xFFCDD0D6);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DensityUtil.dip2px(parent.getContext(), 1.0F));

        // The vertical line runs from the top padding to the full measured height of the parent.
        c.drawLine(bounds.centerX(), paddingTop, bounds.centerX(), parent.getMeasuredHeight(), paint);

        int y = height;
        // Lines are drawn at multiples of the row height, with none above the first row or below
        // the last. For 3 rows of 200 px they fall at y = 200 and y = 400.
        for (int i = 1; i < rows; i++) {
            c.drawLine(paddingLeft, y, width, y, paint);
            y+=height;
        }

    }

}
