/*
 * Shows project covers as square thumbnails in a RecyclerView, each one a third of the screen
 * width. Each holder computes that size once from the display metrics. On bind it loads the local
 * cover file if it exists, otherwise a remote image URL built for that square size.
 */
package com.obdedex.com.myevents.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.util.FileUtils;
import com.obdedex.com.util.ImageUrlUtil;
import com.obdedex.com.util.LogHelper.Logger;

public class MinPicAdapter extends BaseRecyclerAdapter<ProjectModel> {
    Context mContext;
    public MinPicAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        // Inflated with the parent but not attached, so the item gets the parent's layout params.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_min_pic_item, parent, false);
        return new MinPicViewHolder(view);
    }

    @Override
    protected void bindItem(ProjectModel data, RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MinPicViewHolder) {
            ((MinPicViewHolder) holder).bind(data);
        }
    }

    static class MinPicViewHolder extends RecyclerView.ViewHolder{
            ImageView image;
            private int imageSize;
            public MinPicViewHolder(View itemView) {
                super(itemView);
                image=itemView.findViewById(R.id.img_head);
                // Screen width divided by three, so 1080 pixels gives 360. Integer division
                // truncates, so three squares can end up a pixel or two short of the full width.
                imageSize = itemView.getResources().getDisplayMetrics().widthPixels / 3;
            }

            public void bind(ProjectModel projectModel){
                String local=projectModel.getLocalCoverImage();
                // The local file is used only when the path is set and the file still exists.
                if (local!=null&& FileUtils.fileExists(local)){
                    Logger.debug("ProjectBookPagerAdapter","bindData local="+local);
                    projectModel.setLocalCoverImage(local);
                    image.setContentDescription(local);
                    AppState.getInstance().getImageCache().displayThumbnail(local,image,imageSize,imageSize);
                }else {
                    String albumUrl=projectModel.getImageUrl();
                    // imageSize is passed for the width, the height and the page-width argument
                    // alike, whereas the other adapters pass the project's own page width.
                    String url= ImageUrlUtil.buildImageUrl(albumUrl, imageSize, imageSize, imageSize);
                    Logger.debug("ProjectBookPagerAdapter","bindData url="+url);
                    image.setContentDescription(url);
                    AppState.getInstance().getImageCache().display(url,image,imageSize,imageSize);

                }

            }
    }
}
