/*
 * Splits one tall project page into slices of fixed height and shows one snapshot image per slice
 * in a RecyclerView. A slice is the page width times 1.7786666 in page units, and the slice count
 * is the page height divided by that, rounded up. Each slice's path is the name from
 * ProjectService.getSnapshotName, joined to the project folder. Displayed heights are scaled to
 * the display width, and the last slice is cut to the remaining height. onBindViewHolder applies
 * these heights and loads each file through AppState's image cache with caching off.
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
import com.obdedex.com.util.image.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProjectPageAdapter extends BaseRecyclerAdapter<String> {

    private ProjectModel project;
    private int pageDisplayWidth;
    private int pageWidth;
    private int pageHeight;
    private int[] itemHeights;
    private int itemSpacing;
    private ImageLoader.LoadOptions imageOptions;

    public ProjectPageAdapter(Context context, ProjectModel project, int pageW) {
        super(context);
        this.project = project;
        this.project.getLocalCoverImage();
        pageDisplayWidth = pageW;
        this.pageHeight = project.getPageHeight();
        this.pageWidth = project.getPageWidth();
        // Converts page units to pixels; for example a display width of 540 over a page width of
        // 1080 gives 0.5.
        float contentScale = 1.0f * this.pageDisplayWidth / this.pageWidth;
        final float pageScale = 1.7786666f;
        int perPageHeight = (int) (pageWidth * pageScale);
        // With page width 1080, perPageHeight is (int)1920.96 = 1920. A page height of 5000 gives
        // 5000/1920 = 2.6, which rounds up to 3 slices.
        int realPageCount = (int) Math.ceil(pageHeight * 1f /perPageHeight);
        String[] pageFileNames = new String[realPageCount];
        List<String> resources = new ArrayList<>();
        File projectFolder = ProjectService.getProjectDir(this.project);
        for(int i =0; i < pageFileNames.length; i++) {
            pageFileNames[i]= ProjectService.getSnapshotName(this.project, i);
            // When the project folder is null, no paths are added, so the list and itemHeights are
            // empty.
            if(projectFolder != null) {
                String tmp_cover_img = projectFolder.getAbsolutePath() +"/" + pageFileNames[i];
                resources.add(tmp_cover_img);
            }
        }
        setData(resources);

        // 最后一页只显示剩余的高度
        itemHeights = new int[resources.size()];
        int top = 0;
        for(int i = 0; i < resources.size(); i++) {
            top += perPageHeight;
            // top is the bottom edge of slice i. With heights 1920 and page 5000, top runs 1920,
            // 3840, 5760, and the last slice is 1920-(5760-5000) = 1160. At scale 0.5 the heights
            // are 960, 960 and 580.
            int height = top > pageHeight?perPageHeight-(top-pageHeight):perPageHeight;
            itemHeights[i] = (int)(height * contentScale);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        ImageView view = (ImageView) layoutInflater.inflate(R.layout.image_view, parent, false);
        // FIT_XY stretches each slice image to the exact height computed for it.
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.topMargin = 0;
        params.leftMargin = 0;
        params.bottomMargin = 0;
        params.rightMargin = 0;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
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
        // The base bind runs first; a null path or a foreign holder type ends the bind early.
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
        // Position 0 gets no top margin and later items get itemSpacing, so any gap sits only
        // between slices.
        params.topMargin = position == 0?0:itemSpacing;

        ImageView imageView = previewHolder.imageView;
        int height = itemHeights[position];
        imageView.getLayoutParams().width = pageDisplayWidth;
        // Uses the precomputed scaled height, so the last, shorter slice is drawn at its true
        // proportion.
        imageView.getLayoutParams().height = height;
        // The options are created once and reused; noCache is set on each bind, so images are read
        // without the cache.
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
