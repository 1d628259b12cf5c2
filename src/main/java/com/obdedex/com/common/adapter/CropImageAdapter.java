/*
 * Builds, for each preview item, an image-processing URL that crops a strip of the project image
 * and hands it to the app-wide image cache. The strip starts at top, has the item's height and
 * spans pageWidth. It is then scaled to at most 1080 px wide and re-encoded at quality 80. Each
 * URL is built once per item index and reused from urlCache.
 */
package com.obdedex.com.common.adapter;

import android.content.Context;
import android.os.Build;
import android.util.SparseArray;
import android.widget.ImageView;

import com.obdedex.com.AppState;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.util.image.ImageLoader;

import java.util.Locale;

/**
 * 使用OSS裁剪参数分块加载远程图片
 */
public class CropImageAdapter extends AbsPreviewAdapter{
    /**
     * webp is requested only when SDK_INT is above 17; on older devices the string src is used
     * instead.
     */
    private static final String imageFormat = Build.VERSION.SDK_INT > 17 ? "webp" : "src";
    private SparseArray<String> urlCache = new SparseArray<String>();

    public CropImageAdapter(Context context, ProjectModel project) {
        super(context, project);
    }

    @Override
    protected void bindImage(final ImageView imageView, final int top, final int index) {
        // The cache key is the index alone, so a cached URL keeps the top, pageWidth and height it
        // was first built with. For example, pageWidth 1440 gives w_1440 for the crop and
        // resize,w_1080.
        String url = urlCache.get(index);
        if(url == null) {
            url = String.format(Locale.ENGLISH,
                            "%s?x-oss-process=image/crop,x_0,y_%d,w_%d,h_%d/resize,w_%d/quality,Q_80/format,%s",
                            project.getImageUrl(), top, pageWidth, getItemHeight(index), Math.min(1080, pageWidth),
                            imageFormat);
            urlCache.put(index, url);
        }
        AppState.getInstance().getImageCache().display(url, imageView, new ImageLoader.LoadOptions());
    }

}
