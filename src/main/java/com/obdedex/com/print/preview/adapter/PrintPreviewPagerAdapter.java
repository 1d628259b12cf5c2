/*
 * Feeds a ViewPager with a run of fixed views followed by a run of extra pages. The extra pages
 * are built from either a list of image sources (titles) or an array of colors. They are drawn on
 * four LeftShadowView instances that are reused in turn. The last extra page gets an expanded
 * shadow and all other extra pages get a shrunk one.
 */
package com.obdedex.com.print.preview.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.obdedex.com.print.preview.view.LeftShadowView;
import com.obdedex.com.util.image.ImageLoader;
import com.obdedex.com.util.image.ImageLoaderFactory;

import java.util.List;

public class PrintPreviewPagerAdapter extends PagerAdapter {

    private Context context;
    private List<View> views;
    private int[] colors;
    private final ImageLoader imageLoader;
    private List<String> titles;

    public PrintPreviewPagerAdapter(Context context,List<View> views,List<String> titles) {
        this.views = views;
        this.titles = titles;
        this.context = context;

        // Both constructors create the same four reusable shadow views, and each extra page maps
        // onto one of them by its index modulo four.
        pageViews[0] = new LeftShadowView(this.context);
        pageViews[1] = new LeftShadowView(this.context);
        pageViews[2] = new LeftShadowView(this.context);
        pageViews[3] = new LeftShadowView(this.context);

        imageLoader = ImageLoaderFactory.get(this.context);
    }

    public PrintPreviewPagerAdapter(Context context,List<View> views,int[] colors) {
        this.views = views;
        this.context = context;
        this.colors = colors;

        pageViews[0] = new LeftShadowView(this.context);
        pageViews[1] = new LeftShadowView(this.context);
        pageViews[2] = new LeftShadowView(this.context);
        pageViews[3] = new LeftShadowView(this.context);

        imageLoader = ImageLoaderFactory.get(this.context);
    }

    @Override
    public int getCount() {
        // The count adds the fixed views to the number of titles and the number of colors.
        int count = 0;
        if(views != null) {
            count += views.size();
        }
        if(titles != null) {
            count += titles.size();
        }
        if(colors != null) {
            count += colors.length;
        }
        return count;
    }

    // 四个页面视图循环复用
    private LeftShadowView[] pageViews = new LeftShadowView[4];

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Positions below views.size() return the fixed view itself; later positions are shifted
        // down by that size to index titles or colors.
        if(position < views.size()) {
            container.addView(views.get(position));
            return views.get(position);
        } else {
            View view = null;
            if(titles != null) {
                position -= views.size();
                // For example, with 2 fixed views, position 7 becomes index 5 and uses
                // pageViews[1], the same instance as index 1.
                view = pageViews[position % 4];
                // A reused instance may still be attached to the container from an earlier
                // position, so it is detached before being added again.
                if(view.getParent() == container) {
                    container.removeView(view);
                }
                imageLoader.display(titles.get(position), ((LeftShadowView) view).getContentImageView());
                // With 6 titles, only index 5 expands its shadow.
                if(position == titles.size() -1) {
                    ((LeftShadowView) view).expandShadow();
                } else {
                    ((LeftShadowView) view).shrinkShadow();
                }
                container.addView(view);
            } else {
                position -= views.size();
                view = pageViews[position % 4];
                if(view.getParent() == container) {
                    container.removeView(view);
                }
                ((LeftShadowView) view).getContentImageView().setBackgroundColor(colors[position]);
                if(position == colors.length -1) {
                    ((LeftShadowView) view).expandShadow();
                } else {
                    ((LeftShadowView) view).shrinkShadow();
                }
                container.addView(view);
            }
            return view;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        if(position < views.size()) {
            container.removeView(views.get(position));
        } else {
            position -= views.size();
            // Removal goes by the same slot formula, so it detaches whichever page currently
            // occupies that shared instance.
            View view = pageViews[position % 4];
            container.removeView(view);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==object;
    }
}
