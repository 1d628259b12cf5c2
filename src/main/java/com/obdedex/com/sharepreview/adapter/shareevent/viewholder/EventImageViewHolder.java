/*
 * Shows one image whose URL is the row's content, and sets the row height from the image's width
 * and height so the space is reserved before the image loads. The constructor measures once at
 * screen width so that bind can read a measured width.
 */
package com.obdedex.com.sharepreview.adapter.shareevent.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.obdedex.com.R;
import com.obdedex.com.sharepreview.adapter.shareevent.ShareEventData;
import com.obdedex.com.util.image.ImageLoader;

public class EventImageViewHolder extends ShareEventItemViewHolder {
    private ImageView imageView;

    public EventImageViewHolder(@NonNull View view) {
        super(view);
        imageView = view.findViewById(R.id.image);
        // 先根据屏幕宽设定布局尺寸
        int maxW = view.getResources().getDisplayMetrics().widthPixels;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(maxW, View.MeasureSpec.EXACTLY);
        // A height spec of 0 is UNSPECIFIED, so only the width is fixed; this gives the image view
        // a measured width before the first layout pass.
        view.measure(widthSpec, 0);
    }

    @Override
    public void bind(Context context, int position, ShareEventData shareEventData) {
        super.bind(context, position, shareEventData);
        String url = (String) shareEventData.content;
        int maxW = imageView.getMeasuredWidth();
        if (shareEventData.width > 0) {
            //设置图片显示高度
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            // Keeps the aspect ratio: an 800×600 image on a 1080-pixel-wide view gives
            // 600×1080/800 = 810.
            params.height = (int) ((float) (shareEventData.height * maxW) / shareEventData.width);
            itemView.requestLayout();
        }
            ImageLoader.with(context).display(url, imageView, maxW, 0);


    }
}
