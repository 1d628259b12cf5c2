package com.obdedex.com.myevents;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.Map;

/**
 * Gives every grid item the same offsets on each side (left, top, right, bottom, in px).
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;

    public GridSpacingDecoration(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Keys "left_decoration", "top_decoration", "right_decoration", "bottom_decoration"; a missing key is 0.
     */
    public GridSpacingDecoration(Map<String, Integer> spacing) {
        this(value(spacing, "left_decoration"), value(spacing, "top_decoration"),
                value(spacing, "right_decoration"), value(spacing, "bottom_decoration"));
    }

    private static int value(Map<String, Integer> spacing, String key) {
        Integer v = spacing.get(key);
        return v == null ? 0 : v;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(left, top, right, bottom);
    }
}
