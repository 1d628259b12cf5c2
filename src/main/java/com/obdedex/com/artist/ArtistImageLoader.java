/*
 * Adapts the app's own image loader to the image picker library's ImageLoader interface, sizing
 * each request from the target view. The width falls back from the measured width, to the layout
 * width, to a third of the screen width.
 */
package com.obdedex.com.artist;

import android.content.Context;
import android.widget.ImageView;

import com.jaiky.imagespickers.ImageLoader;
import com.obdedex.com.R;

import com.obdedex.com.util.image.ImageLoaderFactory;

public class ArtistImageLoader implements ImageLoader {
    /**
     * Shared across all displayImage calls; each call overwrites its size fields.
     */
    private com.obdedex.com.util.image.ImageLoader.LoadOptions options;
    private static final long serialVersionUID = 1L;
    public ArtistImageLoader(){
        options = new com.obdedex.com.util.image.ImageLoader.LoadOptions();
    }

    @Override
    public void displayImage(Context context, String path,ImageView imageView){
        int imageWidth = imageView.getMeasuredWidth();
        if(imageWidth<=0 && imageView.getLayoutParams() != null){
            imageWidth = imageView.getLayoutParams().width;
        }
        if(imageWidth<=0){
            imageWidth = context.getResources().getDisplayMetrics().widthPixels/3;
        }
        // Example: on a 1080-pixel-wide screen with an unmeasured view, a width of 360 gives 240.
        // Both target dimensions then take this value.
        int imageHeight = 2*imageWidth/3;
        options.width=imageHeight;
        options.height=imageHeight;
        // The placeholder shows until the real image loads.
        imageView.setImageResource(R.drawable.global_img_default);
        ImageLoaderFactory.get(context).display(path, imageView, options);
    }
}
