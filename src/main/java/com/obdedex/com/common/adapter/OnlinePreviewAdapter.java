/*
 * Shows each preview page as a crop of the project's single image. bindImage builds a processing
 * URL from the page's vertical offset and size, caches it by position, and passes it to the app's
 * default image loader.
 */
package com.obdedex.com.common.adapter;

import android.content.Context;
import android.os.Build;
import android.util.SparseArray;
import android.widget.ImageView;

import com.obdedex.com.AppState;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.util.imageloader.ImageLoader;

import java.util.Locale;

/**
 * 在线预览
 */

public class OnlinePreviewAdapter extends AbsPreviewAdapter {
    /**
     * Output format written into every processing URL: "webp" above API 17, otherwise "src".
     */
    private static final String FORMAT = Build.VERSION.SDK_INT > 17 ? "webp" : "src";
    private SparseArray<String> mUrls = new SparseArray<>();

    public OnlinePreviewAdapter(Context context, ProjectModel projectModel) {
        super(context, projectModel);
    }

    @Override
    protected void bindImage(ImageView imageView, int y, int position) {
        // The URL is cached by adapter position, so the y and height seen on the first bind are
        // reused on every later bind of that position.
        String url = mUrls.get(position);
        if (url == null) {
            // Crops a strip from offset y at page width and item height, then resizes it to at
            // most 1080 wide; for example, pageWidth 1242 gives w_1080 and pageWidth 720 keeps
            // w_720.
            url = String.format(Locale.ENGLISH,
                    "%s?x-oss-process=image/crop,x_0,y_%d,w_%d,h_%d/resize,w_%d/quality,Q_80/format,%s",
                    project.getImageUrl(), y, pageWidth, getItemHeight(position), Math.min(1080, pageWidth), FORMAT);
            mUrls.put(position, url);
        }
        ImageLoader.Params config = new ImageLoader.Params();
        AppState.getInstance().getDefaultImageLoader().loadImage(url, imageView, config);
    }
}
