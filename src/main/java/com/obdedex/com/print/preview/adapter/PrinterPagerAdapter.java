/*
 * Feeds a ViewPager with a fixed list of prepared views followed by generated preview pages.
 * Depending on the constructor used, the preview pages show either images loaded from URLs or
 * plain background colours. Pages after the fixed views are drawn by cycling through four reused
 * PagePreviewView instances by page index, and the last generated page is marked differently. Only
 * one of imageUrls and colors is set, and instantiateItem uses imageUrls whenever it is non-null.
 */
package com.obdedex.com.print.preview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.obdedex.com.print.preview.view.PagePreviewView;
import com.obdedex.com.util.image.ImageLoadOptions;
import com.obdedex.com.util.image.ImageLoader;

import java.util.List;

public class PrinterPagerAdapter extends PagerAdapter {

    private final ImageLoadOptions imageLoader;
    private List<View> views;

    /**
     * Four views are enough to cycle through because the pager only keeps a few pages attached at
     * a time, so page i of the generated pages always uses view i % 4.
     */
    private PagePreviewView[] pageViews = new PagePreviewView[4];
    private Context context;
    private List<String> imageUrls;

    private int[] colors;

    public PrinterPagerAdapter(Context context, List<View> views, List<String> imageUrls) {
        this.views = views;
        this.imageUrls = imageUrls;
        this.context = context;

        pageViews[0] = new PagePreviewView(this.context);
        pageViews[1] = new PagePreviewView(this.context);
        pageViews[2] = new PagePreviewView(this.context);
        pageViews[3] = new PagePreviewView(this.context);
        imageLoader = ImageLoader.with(this.context);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page view itself as the key, so identity comparison is
        // enough here.
        return arg0 == arg1;
    }

    @Override
    public int getCount() {

        // The count is the fixed views plus whichever of the URL or colour lists is set. Null
        // lists count as zero here, but views must be non-null in instantiateItem and destroyItem,
        // which read its size directly.
        int len = this.views != null ? this.views.size() : 0;
        len += this.imageUrls != null ? this.imageUrls.size() : 0;

        len += this.colors != null ? this.colors.length : 0;

        return len;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (position < this.views.size()) {
            container.removeView(this.views.get(position));
        } else {

            // Positions after the fixed views are shifted to start at zero, so they index the same
            // recycled view that instantiateItem used for that page.
            position = position - this.views.size();
            container.removeView(pageViews[position % 4]);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view;
        // Fixed views are added and returned directly, without any rebinding.
        if (position < this.views.size()) {
            container.addView(this.views.get(position));
            return this.views.get(position);
        } else {
            if (imageUrls != null) {
                position = position - this.views.size();
                // For example, with 2 fixed views, position 7 becomes index 5, which loads
                // imageUrls.get(5) into pageViews[1].
                view = pageViews[position % 4];
                // A recycled view may still be attached for an earlier page, so it is removed
                // before being added again, because adding a view that already has a parent would
                // throw.
                if (view.getParent() == container) {
                    container.removeView(view);
                }
                imageLoader.load(imageUrls.get(position), ((PagePreviewView) view).getContentImageView());
                // Only the final URL page is marked as the last page, and every other page is
                // explicitly set back to normal because the views are reused.
                if (position == imageUrls.size() - 1) {
                    ((PagePreviewView) view).markAsLastPage();
                } else {
                    ((PagePreviewView) view).markAsNormalPage();
                }
                container.addView(view);
            } else {
                position = position - this.views.size();
                view = pageViews[position % 4];
                if (view.getParent() == container) {
                    container.removeView(view);
                }
                ((PagePreviewView) view).getContentImageView().setBackgroundColor(this.colors[position]);
                if (position == this.colors.length - 1) {
                    ((PagePreviewView) view).markAsLastPage();
                } else {
                    ((PagePreviewView) view).markAsNormalPage();
                }
                container.addView(view);
            }
        }

        return view;
    }

    /**
     * Sets up colour mode: imageUrls stays null, so instantiateItem takes the colour branch.
     */
    public PrinterPagerAdapter(Context context, List<View> views, int[] colors) {
        this.views = views;
        this.context = context;
        this.colors = colors;

        pageViews[0] = new PagePreviewView(this.context);
        pageViews[1] = new PagePreviewView(this.context);
        pageViews[2] = new PagePreviewView(this.context);
        pageViews[3] = new PagePreviewView(this.context);
        imageLoader = ImageLoader.with(this.context);
    }
}
