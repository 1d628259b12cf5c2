/*
 * Feeds a RecyclerView with the slice images of one tall project page, stacked vertically at a
 * fixed view width. The constructor cuts the page height into slices whose height is proportional
 * to the page width, builds each slice's file path in the project directory, and precomputes each
 * row's on-screen height. onBindViewHolder then sizes each ImageView from that table and passes
 * the path to the app image loader. The data list and rowHeights must stay the same length,
 * because binding uses the position to index both.
 */
package com.obdedex.com.share.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obdedex.com.AppComponents;
import com.obdedex.com.R;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.service.ProjectFileHelper;
import com.obdedex.com.common.adapter.AbsPreviewAdapter;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.util.image.ImageLoadOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LongPageImageAdapter extends BaseRecyclerAdapter<String> {

    private ProjectModel project;
    private ImageLoadOptions.DisplayOptions imageOptions;
    private int itemSpacing;
    private int viewWidth;
    private int pageWidth;
    private int pageHeight;
    private int[] rowHeights;

    public LongPageImageAdapter(Context context, ProjectModel project, int viewWidth) {
        super(context);
        this.project = project;
        this.project.getLocalCoverImage();
        this.viewWidth = viewWidth;
        this.pageHeight = project.getPageHeight();
        this.pageWidth = project.getPageWidth();
        // Converts page units to view pixels; for example, a 1080 px view and a 750-unit page give
        // 1.44.
        float scale = this.viewWidth * 1f / this.pageWidth;

        // height of one image slice of the page, in page units
        int h = (int) (this.pageWidth * 1.7786666f);
        // The row count rounds up so that a partial last slice still gets a row. With a 750-unit
        // width, h is 1333, so a page height of 3000 gives 3 rows.
        int rows = (int) Math.ceil(this.pageHeight * 1f / h);
        String[] filenames = new String[rows];
        List<String> path = new ArrayList<>();
        File directory = ProjectFileHelper.getProjectDir(this.project);
        for (int i = 0; i < rows; i++) {
            filenames[i] = ProjectFileHelper.getPageImageName(project, i);
            // If the project directory is null, no path is added, so both the data list and
            // rowHeights stay empty and no rows are shown.
            if (directory != null) {
                path.add(directory.getAbsolutePath() + "/" + filenames[i]);
            }
        }
        setData(path);
        rowHeights = new int[path.size()];
        int total = 0;
        for (int i = 0; i < path.size(); i++) {
            total += h;
            // Every row is a full slice except the last, which is cut to the height that remains.
            // Continuing the example, the running totals are 1333, 2666 and 3999, so the third row
            // is 1333 - 999 = 334 page units, times scale.
            rowHeights[i] = (int) ((total > pageHeight ? h - (total - pageHeight) : h) * scale);
        }
    }

    private int pageHeightAt(int position) {
        return pageHeight;
    }

    /**
     * Left empty; the onBindViewHolder override below does the binding after calling super.
     */
    @Override
    protected void bindItem(String itemData, RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        String imagePath = getItem(position);
        if (imagePath == null) {
            return;
        }
        if (!(holder instanceof AbsPreviewAdapter.ImageViewHolder)) {
            return;
        }
        AbsPreviewAdapter.ImageViewHolder imageViewHolder = (AbsPreviewAdapter.ImageViewHolder) holder;
        ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).topMargin = position == 0 ? 0 : itemSpacing;

        ImageView imageView = imageViewHolder.imageView;
        int vh = rowHeights[position];
        imageView.getLayoutParams().width = viewWidth;
        imageView.getLayoutParams().height = vh;

        // A single options object is created on first bind and reused for every row.
        if (imageOptions == null) {
            imageOptions = new ImageLoadOptions.DisplayOptions();
        }
        imageOptions.resizeToView = true;
        AppComponents.getInstance().getImageLoader().displayImage(imagePath, imageView, imageOptions);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        ImageView imageView = (ImageView) LayoutInflater.from(parent.getContext()).inflate(R.layout.image_view, parent, false);
        // FIT_XY stretches the slice to exactly the precomputed row size, which is the slice's own
        // proportions scaled to viewWidth.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
        lp.topMargin = 0;
        lp.rightMargin = 0;
        lp.leftMargin = 0;
        lp.bottomMargin = 0;
        // MATCH_PARENT is only the starting width; each bind overwrites it with viewWidth.
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        return new AbsPreviewAdapter.ImageViewHolder(imageView);
    }
}
