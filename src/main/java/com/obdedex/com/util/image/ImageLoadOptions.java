/*
 * Wraps an ImageLoader for display calls. Every overload forwards to the loader. Only display with
 * options adds a step: DisplayOptions marked resizeToView and with no size set get their target
 * size from the view's layout params or measured size before loading.
 */
package com.obdedex.com.util.image;

import android.widget.ImageView;

/**
 * A loader bound for display calls ({@link ImageLoader#with}), and the display options screens
 * hand it.
 */
public class ImageLoadOptions {

    /** Load options plus a placeholder (-1 or 0: none) and sizing to the view. */
    public static class DisplayOptions extends ImageLoader.LoadOptions {
        /**
         * -1 or 0 means no placeholder.
         */
        public int placeholderResId;
        /** Resize to the view's laid-out size. */
        public boolean resizeToView;
    }

    private final ImageLoader loader;

    public ImageLoadOptions(ImageLoader loader) {
        this.loader = loader;
    }

    public void load(String url, ImageView view) { loader.display(url, view); }

    public void load(String url, ImageView view, ImageLoader.LoadOptions options) { display(url, view, options); }

    public void loadWithSize(String url, ImageView view, int width, int height) { loader.display(url, view, width, height); }

    public void display(String url, ImageView view) { loader.display(url, view); }

    public void display(String url, ImageView view, int width, int height) { loader.display(url, view, width, height); }

    public void display(String url, ImageView view, ImageLoader.LoadOptions options) {
        // Only runs when both sizes are unset (0 or below) and the view has layout params; any
        // explicit width or height is kept.
        if (options instanceof DisplayOptions && ((DisplayOptions) options).resizeToView
                && options.width <= 0 && options.height <= 0 && view.getLayoutParams() != null) {
            // A negative layout size is MATCH_PARENT or WRAP_CONTENT, so the measured size is
            // used; for example, MATCH_PARENT measured at 720 gives 720, and a fixed 200 stays
            // 200.
            int w = view.getLayoutParams().width < 0 ? view.getMeasuredWidth() : view.getLayoutParams().width;
            int h = view.getLayoutParams().height < 0 ? view.getMeasuredHeight() : view.getLayoutParams().height;
            // Written into the caller's options object, so a reused object keeps this size; before
            // layout the measured size is 0 and stays 0.
            options.width = Math.max(w, 0);
            options.height = Math.max(h, 0);
        }
        loader.display(url, view, options);
    }

    public void displayImage(String url, ImageView view) { display(url, view); }

    public void displayImage(String url, ImageView view, ImageLoader.LoadOptions options) { display(url, view, options); }
}
