package com.obdedex.com.editor.ui.text;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The text shadow's colour picker: the text colours, after a first, transparent swatch that means
 * no shadow.
 */
public class ShadowPickerView extends ColorPickerView {

    public ShadowPickerView(Context context) {
        super(context);
    }

    public ShadowPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int[] getColors() {
        int[] colors = super.getColors();
        int[] withNone = new int[colors.length + 1];
        System.arraycopy(colors, 0, withNone, 1, colors.length);
        return withNone;
    }
}
