/*
 * Shows one article image at full width, with the row height set from the image's aspect ratio.
 */
package com.obdedex.com.sharepreview.comment.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.obdedex.com.R;
import com.obdedex.com.sharepreview.comment.CommentItem;
import com.obdedex.com.util.image.ImageLoaderFactory;

public class ImageHolder extends BaseHolder {

    private ImageView imageView;

    public ImageHolder(View itemView) {
        super(itemView);

        // Measures the row at exactly the screen width up front, so bind can read the image view's
        // measured width before any layout pass.
        itemView.measure(View.MeasureSpec.makeMeasureSpec(itemView.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY), 0);
        imageView = (ImageView) itemView.findViewById(R.id.image);
    }

    @Override
    public void bind(Context context, int position, CommentItem item) {
        super.bind(context, position, item);

        String url = (String) item.data;
        // 按图片宽高比设置条目高度
        int width = imageView.getMeasuredWidth();
        // A width of 0 would divide by zero, so rows without size data keep their layout height.
        // For example, 800 by 600 with a measured width of 1080 gives 600 * 1080 / 800 = 810.
        if (item.width > 0) {
            itemView.getLayoutParams().height = (int) ((float) (item.height * width) / item.width);
            itemView.requestLayout();
        }
        ImageLoaderFactory.get(context).display(url, imageView, width, 0);
    }
}
