/*
 * Feeds a three-column list-view grid of image URLs. It sizes each cell from the screen width and
 * loads a server-resized image into it. Views are recycled through a holder stored in the view's
 * tag, and one LoadOptions object is shared by all cells.
 */
package com.obdedex.com.artist.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obdedex.com.R;
import com.obdedex.com.editor.EditorDateUtil.DensityUtil;
import com.obdedex.com.util.ImageUrlUtil;
import com.obdedex.com.util.image.ImageLoader;
import com.obdedex.com.util.image.ImageLoaderFactory;

import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter extends BaseAdapter {

    private static class ImageViewHolder {
        ImageView image;
    }

    /**
     * Replaced by the constructor argument, which may be null; getCount treats null as empty.
     */
    private List<String> urls = new ArrayList<>();
    private ImageLoader.LoadOptions options;
    protected LayoutInflater inflater;
    private Context context;
    private int itemWidth;
    private int itemHeight;

    public ImageGridAdapter(Context context,List<String> urls) {
        this.urls = urls;
        this.context = context;

        int spanCount = 3;
        // Two 11dp gaps between the three columns plus 20dp at each side, 62dp in total.
        int paddingX = DensityUtil.dpToPx(11 * (spanCount - 1) + 2 * 20);
        // Example: a 1080 px screen at density 3 gives 186 px of padding, a width of (1080-186)/3
        // = 298, and a height of 298*373.6/210 = 530.
        itemWidth = (context.getResources().getDisplayMetrics().widthPixels - paddingX) / spanCount;
        itemHeight = (int) (itemWidth * 373.6f / 210);

    }

    @Override
    public int getCount() {
        if (urls != null) {
            return urls.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(options == null){
            options = new ImageLoader.LoadOptions();
        }
        // RGB_565 uses two bytes per pixel instead of four, halving bitmap memory at the cost of
        // the alpha channel.
        options.config =  Bitmap.Config.RGB_565;
        inflater = LayoutInflater.from(context);
        ImageViewHolder holder = null;
        // New views get their size once; recycled views keep it and are found again through the
        // holder in their tag.
        if (convertView == null) {
            holder = new ImageViewHolder();
            convertView = inflater.inflate(R.layout.view_detail_grid_item, parent, false);
            holder.image = (ImageView) convertView.findViewById(R.id.imageView);
            holder.image.getLayoutParams().width = itemWidth;
            holder.image.getLayoutParams().height = itemHeight;
            convertView.setTag(holder);
        } else {
            holder = (ImageViewHolder) convertView.getTag();
        }
        //获取url 并加载
        String url = urls.get(position);
        options.noFade = true;
        // The last argument depends on whether the device runs API 18 or later.
        ImageLoaderFactory.get(context).display(ImageUrlUtil.buildImageUrl(url, itemWidth, -1, itemWidth, Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2), holder.image, options);
        return convertView;
    }


}
