/*
 * A ScrollView that forwards every scroll-position change, with the new and old offsets, to one
 * optional listener.
 */
package com.obdedex.com.editor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** A ScrollView that reports each change of its scroll position to a listener. */
public class XScrollView extends ScrollView {

    public interface OnScrollChangedListener {
        void onScrollChanged(int scrollX, int scrollY, int oldX, int oldY);
    }

    private OnScrollChangedListener onScrollChangedListener;

    public XScrollView(Context context) {
        super(context);
    }

    public XScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Holds one listener at a time; a new one replaces the old, and null stops the callbacks.
     */
    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        onScrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The ScrollView's own handling runs before the listener, so the listener sees the
        // position already applied.
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedListener != null) {
            onScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
