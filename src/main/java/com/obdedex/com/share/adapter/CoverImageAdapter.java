/*
 * Feeds a RecyclerView with one full-width ImageView per project page. Each page uses its local
 * snapshot file when the project has a local cover and the file exists, and the project's remote
 * image URL otherwise. The constructor builds this string list, passes it to setData and
 * precomputes item heights. onBindViewHolder sizes each view and loads its image through the image
 * cache from AppState with caching turned off. createViewHolder clears all margins, so spacing
 * comes only from the top margin set at bind time.
 */
package com.obdedex.com.share.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.common.adapter.AbsPreviewAdapter;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.util.FileUtils;
import com.obdedex.com.util.image.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CoverImageAdapter extends BaseRecyclerAdapter<String> {

    private ProjectModel project;
    private int pageDisplayWidth;
    private int pageWidth;
    private int pageHeight;
    private int[] itemHeights;
    private int itemSpacing;
    private ImageLoader.LoadOptions imageOptions;

    public CoverImageAdapter(Context context, ProjectModel project, int pageW) {
        super(context);
        this.project = project;
        // The cover is used only as a gate: local snapshot files are checked only when it is
        // non-null.
        String cover = this.project.getLocalCoverImage();
        pageDisplayWidth = pageW;
        this.pageHeight = project.getPageHeight();
        this.pageWidth = project.getPageWidth();
        String[] pageFileNames =  ProjectService.getPageFileNames(project);
        // The URLs are rebuilt before they are read. The loop indexes them with the same i as
        // pageFileNames, so imageUrls needs at least as many entries.
        this.project.rebuildImageUrls();
        String[] imageUrls = this.project.getImageUrls();
        List<String> resources = new ArrayList<>();
        File projectFolder = ProjectService.getProjectDir(this.project);
        // 本地有快照文件时使用本地文件,否则使用网络地址
        for(int i =0; i < pageFileNames.length; i++) {
            if(projectFolder != null && cover != null) {
                String tmp_cover_img = projectFolder.getAbsolutePath() +"/" + pageFileNames[i];
                if(FileUtils.fileExists(tmp_cover_img)) {
                    resources.add("file://" +tmp_cover_img);
                    continue;
                }
            }
            resources.add(imageUrls[i]);
        }
        setData(resources);

        itemHeights = new int[resources.size()];
        for(int i = 0; i < resources.size(); i++) {
            // Every item gets the same height, the page height scaled to the display width; for
            // example a 1000x2000 page at width 540 gives 2000*540/1000 = 1080.
            int height = (int)(pageHeight * 1f * pageDisplayWidth /pageWidth);
            itemHeights[i] = height;
        }

        // Ten density-independent pixels are converted to screen pixels and used as the gap above
        // every item after the first.
        itemSpacing = DensityUtil.dpToPx(10);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        ImageView view = (ImageView) layoutInflater.inflate(R.layout.image_view, parent, false);
        // FIT_XY stretches the image to the exact view bounds that are set in onBindViewHolder.
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.topMargin = 0;
        params.leftMargin = 0;
        params.bottomMargin = 0;
        params.rightMargin = 0;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Reuses the preview holder type from AbsPreviewAdapter, which exposes imageView for
        // binding.
        return new AbsPreviewAdapter.PreviewViewHolder(view);
    }

    private int heightAt(int position) {
        return pageHeight;
    }

    @Override
    protected void bindItem(String item, RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base bind runs first; the method then returns early for a null item or for a holder
        // of another type.
        super.onBindViewHolder(holder, position);
        String img = getItem(position);
        if(img == null){
            return;
        }
        if(!(holder instanceof AbsPreviewAdapter.PreviewViewHolder)) {
            return;
        }
        AbsPreviewAdapter.PreviewViewHolder previewHolder = (AbsPreviewAdapter.PreviewViewHolder) holder;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) previewHolder.itemView.getLayoutParams();
        // The first item has no top margin and each later one has itemSpacing, so gaps appear only
        // between items.
        params.topMargin = position == 0?0:itemSpacing;

        ImageView imageView = previewHolder.imageView;
        int height = itemHeights[position];
        imageView.getLayoutParams().width = pageDisplayWidth;
        // The height is the display width times the fixed factor 1.7786666; for example width 540
        // gives (int)960.48 = 960.
        imageView.getLayoutParams().height = (int) (pageDisplayWidth * 1.7786666f);
        // The options object is created on the first bind and reused afterwards; noCache is set
        // again on every bind.
        if(imageOptions ==null) {
            imageOptions = new ImageLoader.LoadOptions();

        }
        imageOptions.noCache = true ;
        AppState
                .getInstance()
                .getImageCache()
                .display(img,imageView,imageOptions);
    }
}
