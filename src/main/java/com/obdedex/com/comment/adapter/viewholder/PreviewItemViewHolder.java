/*
 * Shows a preview image sized by the bound data. setupData writes data.width and data.height into
 * the image view's layout params, then loads data.image into it.
 */
package com.obdedex.com.comment.adapter.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obdedex.com.R;
import com.obdedex.com.comment.adapter.CommentItemData;
import com.obdedex.com.util.imageloader.ImageLoaderManager;

public class PreviewItemViewHolder extends ItemViewHolder {

    private ImageView mImageView;

    public PreviewItemViewHolder(View itemView) {
        super(itemView);
        mImageView = (ImageView) findViewById(R.id.imageView);
    }

    @Override
    public void setupData(CommentItemData data, Context context) {
        super.setupData(data, context);
        ViewGroup.LayoutParams lp = mImageView.getLayoutParams();
        // When the view has no params yet, match-parent/wrap-content ones are created and attached
        // first, so the size writes below go to params the view holds.
        if (lp == null) {
            lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mImageView.setLayoutParams(lp);
        }
        // 设置预览图宽高
        lp.width= data.width;
        lp.height = data.height;
        ImageLoaderManager.getImageLoader(context).loadImage(data.image, mImageView);
    }
}
