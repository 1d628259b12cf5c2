/*
 * Pager adapter that shows one full-width image per URL in a list. instantiateItem inflates a
 * page, starts loading its image scaled to the screen width and adds the page to the container;
 * destroyItem removes it again. The inflated page itself serves as the key object, which
 * isViewFromObject matches by identity.
 */
package com.obdedex.com.store.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obdedex.com.R;
import com.obdedex.com.util.ImageUrlUtil;
import com.obdedex.com.util.image.ImageLoaderFactory;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

    private int screenWidth;
    Context context;
    List<String> urls;
    public ImagePagerAdapter(Context context,List<String> urls) {
        super();
        this.context = context;
        this.urls = urls;
        // Read once at construction, and every image is requested at this width.
        this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String path =  urls.get(position);
        LinearLayout frameLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.img_browse, container, false);
        ImageView img = (ImageView) frameLayout.findViewById(R.id.full_image);

        // The path is stored on the image view as its tag.
        img.setTag(path);
        ImageLoaderFactory.get(context).display(ImageUrlUtil.buildImageUrl(path, screenWidth, 0, 0), img);
        // The page must be added here, because the inflate call above passes false for attaching.
        container.addView(frameLayout);
        return frameLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
