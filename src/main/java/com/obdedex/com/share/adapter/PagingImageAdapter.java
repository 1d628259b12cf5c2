package com.obdedex.com.share.adapter;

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
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.common.adapter.AbsPreviewAdapter;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.editor.util.ValueUtil;
import com.obdedex.com.util.IOUtils;
import com.obdedex.com.util.imageloader.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 作品预览图
 */
public class PagingImageAdapter extends BaseRecyclerAdapter<String> {

    private ProjectModel mProjectModel;
    private int mScreenWidth;
    private ImageLoader.Params mImageLoaderConfig;
    /**
     * Page size in the project's own units; mImageHeights scales it to the screen width.
     */
    private int mPageHeight;
    private int mPageWidth;
    private int[] mImageHeights;

    public PagingImageAdapter(Context context, ProjectModel projectModel, int screenWidth) {
        super(context);
        mProjectModel = projectModel;
        String coverUrl = mProjectModel.getLocalCoverImage();
        mScreenWidth = screenWidth;
        mPageHeight = projectModel.getPageHeight();
        mPageWidth = projectModel.getPageWidth();
        String[] localPageImages = ProjectService.getLocalPageImages(projectModel);
        // Rebuilding before getImageUrls means the remote URL array is read fresh; it is indexed
        // in step with localPageImages, so it must be at least as long.
        mProjectModel.rebuildImageUrls();
        String[] pageImages = mProjectModel.getImageUrls();
        List<String> pages = new ArrayList<>();

        File dir = ProjectService.getProjectDir(mProjectModel);
        for (int i = 0; i < localPageImages.length; i++) {
            String path = localPageImages[i];

            // Local files are used only when both the project directory and the local cover image
            // path are non-null; otherwise every page uses its remote URL.
            if (dir != null && coverUrl != null) {
                String f = dir.getAbsolutePath() + "/" + path;
                if (IOUtils.fileExists(f)) {
                    pages.add("file://" + f);
                    continue;
                }
            }
            pages.add(pageImages[i]);
        }

        setData(pages);
        mImageHeights = new int[pages.size()];
        for (int i = 0; i < pages.size(); i++) {
            // Page height scaled to screen width, e.g. page 750x1334 on a 1080-wide screen gives
            // (int)(1334 * 1080f / 750) = 1920; float division means a zero page width yields
            // Infinity rather than an exception.
            mImageHeights[i] = (int) (mPageHeight * (float)mScreenWidth / mPageWidth);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup) {
        // The inflated layout's root must itself be an ImageView with margin layout params, or
        // these casts throw.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.image_view, viewGroup, false);
        ImageView imageView = (ImageView)view;
        // FIT_XY stretches the bitmap to fill the bounds set in onBindViewHolder, ignoring its
        // aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.topMargin = 0;
        lp.rightMargin = 0;
        lp.leftMargin = 0;
        lp.bottomMargin = 0;
        lp.width = RecyclerView.LayoutParams.MATCH_PARENT;
        return new AbsPreviewAdapter.ImageViewHolder(view);
    }

    private int getImageHeight(int position) {
        return mPageHeight;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        String data = getItem(position);
        if (data == null) {
            return;
        }

        if (holder instanceof AbsPreviewAdapter.ImageViewHolder) {
            AbsPreviewAdapter.ImageViewHolder vh = (AbsPreviewAdapter.ImageViewHolder) holder;
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) vh.itemView.getLayoutParams();
            // Every row except the first gets a 10dp gap above it.
            lp.topMargin = position == 0? 0 : ValueUtil.dip2px(10);

            ImageView imageView = vh.imageView;
            int imageHeight = mImageHeights[position];

            imageView.getLayoutParams().width = mScreenWidth;
            // The height is the screen width times a fixed factor, e.g. 1080 gives (int)1920.96 =
            // 1920, whatever the page's own size.
            imageView.getLayoutParams().height = (int)(mScreenWidth * 1.7786666f);

            // One Params object is created on first bind and shared by all later loads.
            if(mImageLoaderConfig == null){
                mImageLoaderConfig=new ImageLoader.Params();
            }
            mImageLoaderConfig.disableMemCache=true;

            AppState.getInstance().getDefaultImageLoader().loadImage(data, imageView,mImageLoaderConfig);
        }


    }

    @Override
    protected void onBindData(String model, RecyclerView.ViewHolder holder, int position) {

    }


}
