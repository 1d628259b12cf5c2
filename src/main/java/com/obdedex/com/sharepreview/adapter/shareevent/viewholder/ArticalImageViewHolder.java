/*
 * Shows a very tall image as a column of stacked crops. bind reads the image URL from the first
 * trend and requests the image's size. On success, addImageSlices adds one ImageView per
 * 4096-pixel band, and each view loads its own crop. The loaded and requesting flags allow at most
 * one request in flight and none after a success.
 */
package com.obdedex.com.sharepreview.adapter.shareevent.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.obdedex.com.R;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.api.AccountManager;
import com.obdedex.com.api.callback.ApiCallbacks;
import com.obdedex.com.sharepreview.adapter.shareevent.ShareEventData;
import com.obdedex.com.sharepreview.model.ArticalDetailModel;
import com.obdedex.com.sharepreview.model.ImageInfo;
import com.obdedex.com.util.image.ImageLoader;

public class ArticalImageViewHolder extends ShareEventItemViewHolder {
    private LinearLayout container;
    private ImageInfo imageInfo;
    private boolean loaded;
    private boolean requesting;
    private String baseUrl;

    public ArticalImageViewHolder(@NonNull View itemView) {
        super(itemView);
        container = itemView.findViewById(R.id.ll_artical_container);
    }


    // splits the long image into crops of at most 4096px height
    private void addImageSlices(Context context) {
        // The height comes from the info response and is truncated to int.
        int height = (int) imageInfo.getSize().getHeight();
        int needHeight = 0;
        int divisor = 4096;
        // Crops are requested 1080 pixels wide, whatever the image's real width.
        int width = 1080;
        int totalHeight = height;


        // Integer division plus one: a 9000-pixel image gives 9000/4096 + 1 = 3 slices.
        int count = totalHeight / divisor + 1;
        for (int i = 0; i < count; i++) {
            ImageView imageView = createImageView(context);
            // Views are added in loop order, so the crops stack from top to bottom.
            container.addView(imageView);
            needHeight = i * divisor;
            // The height left below this slice's top, capped at 4096 on the next line; for 9000
            // the slices are 4096, 4096 and 808 high at y 0, 4096 and 8192.
            int sliceHeight = totalHeight - needHeight;
            sliceHeight = sliceHeight > divisor ? divisor : sliceHeight;
            // The query parameters ask the image server for the crop rectangle starting at x 0, y
            // needHeight.
            String url = baseUrl + "?x-oss-process=image/crop,x_0,y_" + needHeight + ",w_" + width + ",h_" + sliceHeight;
            ImageLoader.with(context).display(url, imageView);
        }
    }

    @Override
    public void bind(Context context, int position, ShareEventData shareEventData) {
        super.bind(context, position, shareEventData);
        // detailModel must hold a trend with an image URL, or get(0) throws.
        baseUrl = ((ArticalDetailModel.TrendBean) detailModel.getTrends().get(0)).getImageUrls().get(0);
        // Skips a new request while one is pending or after the slices were added; a failure
        // clears requesting, so a later bind tries again.
        if (loaded || requesting) {
            return;
        }
        requesting = true;
        String url = baseUrl + "?x-oss-process=image/info";
        AccountManager.getInstance().request(ImageInfo.class, url, null, null, new ApiCallbacks.ResponseCallback<ImageInfo>() {
            @Override
            public ApiCallbacks.ResponseResult onSuccess(ImageInfo imageInfo) {
                requesting = false;
                ArticalImageViewHolder.this.imageInfo = imageInfo;
                // Slices are added only once, because loaded is set right after this.
                addImageSlices(context);
                loaded = true;
                return null;
            }

            @Override
            public ApiCallbacks.ResponseResult onFailure(String msg, int errorCode) {
                requesting = false;
                return null;
            }
        });
    }

    private ImageView createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }
}
