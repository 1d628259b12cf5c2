/*
 * Shows one image row sized by the item, where item.size sets the width and item.height the
 * height, then loads item.imageUrl into it.
 */
package com.obdedex.com.comment.adapter.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obdedex.com.R;
import com.obdedex.com.comment.adapter.CommentItem;
import com.obdedex.com.util.image.ImageLoaderFactory;

public class ImageViewHolder extends BaseViewHolder {

    private ImageView imageView;

    public ImageViewHolder(View itemView) {
        super(itemView);
        imageView = (ImageView) findView(R.id.imageView);
    }

    @Override
    public void bind(CommentItem item, Context context) {
        super.bind(item, context);
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        // Params are created only when the view has none. Their width and height are then replaced
        // by the item's values in both cases.
        if(lp == null){
            lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(lp);
        }
        lp.width = item.size;
        lp.height = item.height;
        ImageLoaderFactory.get(context).display(item.imageUrl, imageView);
    }
}
