/*
 * Shows one long image as a vertical stack of ImageViews. On the first bind it requests the
 * image's info by adding a processing query to the URL. On success it adds one view per slice to
 * the container, and each view loads a cropped piece of the image. The requesting and loaded flags
 * make the request run once per holder; an error clears requesting, so a later bind tries again.
 */
package com.obdedex.com.sharepreview.comment.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.editor.EditorDateUtil;
import com.obdedex.com.sharepreview.comment.CommentItem;
import com.obdedex.com.sharepreview.model.ImageExifInfo;
import com.obdedex.com.util.image.ImageLoaderFactory;

public class ArticleContentHolder extends BaseHolder {

    private String imageUrl;
    private ImageExifInfo imageInfo;
    private LinearLayout container;
    private boolean loaded;
    private boolean requesting;

    public ArticleContentHolder(View itemView) {
        super(itemView);

        container = (LinearLayout) itemView.findViewById(R.id.ll_artical_container);
    }

    @Override
    public void bind(final Context context, int position, CommentItem comment) {
        super.bind(context, position, comment);
        // Always the first image of the first trend. It is read before the early return, so
        // imageUrl follows the latest bind.
        imageUrl = articalDetail.getTrends().get(0).getImages().get(0);
        // Skips while a request is pending or after the slices were added, so a rebind does not
        // add a second set of views.
        if (loaded || requesting) {
            return;
        }
        requesting = true;
        String imageInfoUrl = imageUrl + "?x-oss-process=image/info";
        ApiManager.getDefaultRequest().requestObject(ImageExifInfo.class, imageInfoUrl, null, null, new HttpService.ResponseCallback<ImageExifInfo>() {
            @Override
            public HttpService.RequestHandle onSuccess(ImageExifInfo result) {
                requesting = false;
                imageInfo = result;
                loadImageSlices(context);
                loaded = true;
                return null;
            }

            @Override
            public HttpService.RequestHandle onError(String message, int code) {
                requesting = false;
                return null;
            }
        });
    }

    // 按 4096 像素高度分段裁剪加载长图
    private void loadImageSlices(Context context) {
        // The reported height is already in image pixels and is used as is.
        int eventHeight = imageInfo.getImageHeight().getValue();
        final int slice = 4096;
        // Integer division plus one covers the remainder: a height of 9000 gives 9000 / 4096 = 2,
        // so 3 slices.
        int sliceCount = eventHeight / slice + 1;
        for (int i = 0; i < sliceCount; i++) {
            ImageView imageView = createImageView(context);
            container.addView(imageView);
            int offset = slice * i;
            // The last slice takes what remains. For 9000 the offsets are 0, 4096 and 8192, with
            // heights 4096, 4096 and 808.
            int height = eventHeight - offset;
            if (height > slice) {
                height = slice;
            }
            // Each slice URL asks for a crop at x 0 and y equal to the offset, with width 1080 and
            // the computed height.
            ImageLoaderFactory.get(context).display(imageUrl + "?x-oss-process=image/crop,x_0,y_" + offset + ",w_1080,h_" + height, imageView);
        }
    }

    private ImageView createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(layoutParams);
        // FIT_XY scales each slice to fill its view's bounds.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

}
