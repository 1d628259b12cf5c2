/*
 * Builds one horizontal row of round swatches from getColors in the constructor. A tap rings the
 * tapped swatch through setSelectedColor and then reports its colour to the listener. The selected
 * colour is not stored in a field; each swatch keeps its colour in its tag, and setSelectedColor
 * reads the tags back to redraw every ring.
 */
package com.obdedex.com.editor.ui.text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.obdedex.com.R;

/**
 * A row of colour swatches. A tap selects a swatch (it gets a dark ring) and reports its colour.
 */
public class ColorPickerView extends HorizontalScrollView {

    public interface OnSelectColorListener {
        void onSelectColor(int color);
    }

    private final LinearLayout row;
    private OnSelectColorListener listener;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // The row is the scroll view's only direct child, as HorizontalScrollView allows just one,
        // and every swatch goes into it.
        addView(row);
        // getColors is called from the constructor, so an override must not depend on fields of
        // its own subclass.
        for (int color : getColors()) {
            addSwatch(color);
        }
    }

    /** The colours offered, in order. */
    protected int[] getColors() {
        return getResources().getIntArray(R.array.editor_text_colors);
    }

    private void addSwatch(final int color) {
        float density = getResources().getDisplayMetrics().density;
        // Sizes come from dp, so at density 2 a swatch is 64 by 64 pixels with 12 pixels of margin
        // on each side.
        int size = (int) (32 * density);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        lp.leftMargin = lp.rightMargin = (int) (6 * density);
        View swatch = new View(getContext());
        // setSelectedColor casts this tag back to Integer, so every child of the row must carry
        // one.
        swatch.setTag(color);
        swatch.setBackground(swatchDrawable(color, false));
        swatch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ring moves before the listener is called, so the listener already sees the
                // new selection.
                setSelectedColor(color);
                if (listener != null) {
                    listener.onSelectColor(color);
                }
            }
        });
        row.addView(swatch, lp);
    }

    private GradientDrawable swatchDrawable(int color, boolean selected) {
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        d.setColor(color);
        // A selected swatch gets a 3dp dark grey ring; every other swatch gets a 1dp light grey
        // one.
        d.setStroke((int) ((selected ? 3 : 1) * density), selected ? Color.DKGRAY : Color.LTGRAY);
        return d;
    }

    public void setOnSelectColorListener(OnSelectColorListener listener) {
        this.listener = listener;
    }

    /** Rings the swatch of that colour (none when it is not offered). */
    public void setSelectedColor(int color) {
        // Every swatch gets a new background on each call. If a colour is offered twice, both
        // swatches are ringed; if it is not offered, every swatch keeps the thin ring.
        for (int i = 0; i < row.getChildCount(); i++) {
            View swatch = row.getChildAt(i);
            int c = (Integer) swatch.getTag();
            swatch.setSelected(c == color);
            swatch.setBackground(swatchDrawable(c, c == color));
        }
    }
}
