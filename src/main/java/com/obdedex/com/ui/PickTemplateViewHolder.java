/*
 * Binds one template-list row: it caches the preview, title, badge and author views from the item
 * layout, and setupData fills them from a ProjectModel. It loads a resized thumbnail and picks the
 * badge and preview background from the event id and the recommend flag.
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
import com.obdedex.com.util.OssImageProcessUtil;
import com.obdedex.com.util.imageloader.ImageLoaderManager;

public class PickTemplateViewHolder extends RecyclerView.ViewHolder  {
    public ImageView previewView;
    public TextView titleView;
    public ImageView labelView;
    public TextView usernameView;

    public PickTemplateViewHolder(View itemView) {
        super(itemView);
        previewView = (ImageView) itemView.findViewById(R.id.thumbView);
        titleView = (TextView) itemView.findViewById(R.id.titleView);
        labelView = (ImageView) itemView.findViewById(R.id.label_view);
        usernameView = (TextView) itemView.findViewById(R.id.userNameView);
    }

    /**
     * The thumbnail is requested at the preview's declared layout width and height, not its
     * measured size, so it works before layout. If the layout uses match_parent or wrap_content,
     * those negative constants are passed through as they are.
     */
    public void setupData(ProjectModel info, Context context) {
        int w = previewView.getLayoutParams().width;
        int h = previewView.getLayoutParams().height;

        ImageLoaderManager.getImageLoader(context).loadImage(OssImageProcessUtil.getThumbUrl(
                info.getImageUrl(), w, h, info.getPageWidth()), previewView);

        titleView.setText(info.getTitle());
        usernameView.setText(String.format("%s %s",
                context.getResources().getString(R.string.text_label_designed_by),
                info.getUserName()
        ));

        // There are three cases. With no event id, the normal badge shows over the empty-template
        // background. With an event id marked recommend, the recommend badge shows. Any other
        // event id clears both, because 0 removes the resource.
        if(TextUtils.isEmpty(info.getEventId())) {
            labelView.setImageResource(R.drawable.ic_label_normal);
            previewView.setBackgroundResource(R.drawable.bg_empty_template);
        }else {
            if(info.isRecommend()){
                labelView.setImageResource(R.drawable.ic_label_recommend);
                previewView.setBackgroundResource(0);
            }else {
                previewView.setBackgroundResource(0);
                labelView.setImageResource(0);
            }
        }
    }
}
