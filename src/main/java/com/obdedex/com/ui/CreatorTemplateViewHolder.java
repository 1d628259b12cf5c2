/*
 * Holds one template row's thumbnail, title, label and author views and fills them from a project
 * model.
 */
package com.obdedex.com.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.util.ImageUrlUtil;
import com.obdedex.com.util.image.ImageLoaderFactory;

public class CreatorTemplateViewHolder extends RecyclerView.ViewHolder {
    public ImageView thumbImage;
    public TextView titleText;
    public ImageView labelImage;
    public TextView userNameText;

    public CreatorTemplateViewHolder(View itemView) {
        super(itemView);
        thumbImage = (ImageView) itemView.findViewById(R.id.thumbView);
        titleText = (TextView) itemView.findViewById(R.id.titleView);
        labelImage = (ImageView) itemView.findViewById(R.id.label_view);
        userNameText = (TextView) itemView.findViewById(R.id.userNameView);
    }

    public void bindProject(ProjectModel item, Context context) {

        // Sizes come from the layout params, not from measurement, so the layout must give the
        // thumbnail fixed pixel sizes. MATCH_PARENT or WRAP_CONTENT would pass a negative constant
        // to the URL builder.
        int width = thumbImage.getLayoutParams().width;
        int height = thumbImage.getLayoutParams().height;

        ImageLoaderFactory
                .get(context)
                .display(ImageUrlUtil.buildImageUrl(item.getImageUrl(),
                        width,
                        height,
                        item.getPageWidth()),
                        thumbImage);

        titleText.setText(item.getTitle());

        userNameText.setText(String.format("%s %s",
                context.getResources().getString(R.string.text_label_designed_by),
                item.getUserName()));


        // An empty event id gets the normal label and the empty-template background, a recommended
        // item gets the recommend label, and any other item has both cleared. Clearing with 0
        // matters because recycled holders would otherwise keep the previous row's images.
        if(TextUtils.isEmpty(item.getEventId())){
            labelImage.setImageResource(R.drawable.ic_label_normal);
            thumbImage.setBackgroundResource(R.drawable.bg_empty_template);
        }else if(item.isRecommend()){
            labelImage.setImageResource(R.drawable.ic_label_recommend);
            thumbImage.setBackgroundResource(0);
        }else{
            thumbImage.setBackgroundResource(0);
            labelImage.setImageResource(0);
        }
    }
}
