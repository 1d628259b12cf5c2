/*
 * Binds each font item into a grid cell. Selection comes from the base adapter's selected data,
 * matched by resId or by first source. Download state comes from the item's status and from
 * TypefaceManager's failure record. Lists are copied on set; appended batches go to the base
 * adapter's addData and are followed by a refresh.
 */
package com.obdedex.com.editor.ui.text;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obdedex.com.R;
import com.obdedex.com.common.adapter.ImageListAdapter;
import com.obdedex.com.editor.resource.TypefaceManager;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.util.image.ImageLoaderFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The text panel's font grid: each font's preview, a check on the chosen font, and its download
 * state (a download icon before, a spinner during, an error icon after a failure).
 */
public class FontGridAdapter extends ImageListAdapter<ResourceData> {

    public FontGridAdapter(Context context, int itemWidth, int itemHeight) {
        super(context, itemWidth, itemHeight);
    }

    public void setItems(List<ResourceData> items) {
        // Copies the list, so later changes to the caller's list do not reach the grid; null
        // passes through as null.
        setData(items == null ? null : new ArrayList<>(items));
    }

    public void addItems(List<ResourceData> items) {
        // An empty grid takes the first batch through setItems, so that batch is copied like a
        // full replacement.
        if (getCount() == 0) {
            setItems(items);
            return;
        }
        addData(items);
        notifyDataSetChanged();
    }

    public void setSelectedFont(ResourceData font) {
        setSelectedData(font);
    }

    @Override
    protected View newView(ViewGroup parent) {
        return LayoutInflater.from(getContext()).inflate(R.layout.view_font_list_item, parent, false);
    }

    /** With nothing chosen the "normal" (built-in) font counts as chosen. */
    @Override
    protected boolean isSelected(ResourceData data) {
        // Matching order: with no selection, only the font named "normal" (in any case) matches. A
        // selection with a resId matches by resId. A selection without one matches by the first
        // source.
        ResourceData selected = getSelectedData();
        if (selected == null) {
            return "normal".equalsIgnoreCase(data.getFontName());
        }
        if (!TextUtils.isEmpty(selected.getResId())) {
            return TextUtils.equals(selected.getResId(), data.getResId());
        }
        return TextUtils.equals(selected.getSourceAt(0), data.getSourceAt(0));
    }

    @Override
    protected boolean bindItem(View v, ResourceData data) {
        // The normal font is never failed or loading and always counts as loaded. A failure hides
        // the spinner even while the status says downloading.
        boolean normal = "normal".equalsIgnoreCase(data.getFontName());
        boolean failed = !normal && TypefaceManager.getInstance().isFailed(data);
        boolean loading = !normal && !failed && data.getDownloadStatus() == ResourceData.STATUS_DOWNLOADING;
        boolean loaded = normal || data.getDownloadStatus() == ResourceData.STATUS_DOWNLOADED;
        v.findViewById(R.id.iconErr).setVisibility(failed ? View.VISIBLE : View.GONE);
        v.findViewById(R.id.progress).setVisibility(loading ? View.VISIBLE : View.GONE);
        // The download icon shows only when none of the other states apply. For example, a failed
        // font whose status is downloaded shows only the error icon.
        v.findViewById(R.id.iconDownload).setVisibility(!failed && !loading && !loaded ? View.VISIBLE : View.GONE);
        v.findViewById(R.id.iconPicked).setVisibility(isSelected(data) ? View.VISIBLE : View.GONE);
        ImageView image = (ImageView) v.findViewById(R.id.image);
        // Each cell's image is forced to the adapter's item size, so the loader and the layout use
        // the same dimensions.
        image.getLayoutParams().width = mImageWidth;
        image.getLayoutParams().height = mImageHeight;
        image.setContentDescription(data.getFontName());
        if (!TextUtils.isEmpty(data.getPreview())) {
            ImageLoaderFactory.get(getContext(), "editor").display(data.getPreview(), image, mImageWidth, mImageHeight);
        } else {
            // A font with no preview has its image cleared, so a recycled cell does not keep
            // another font's preview.
            image.setImageDrawable(null);
        }
        return true;
    }
}
