/*
 * Splits a project page into horizontal strips and shows each strip as a full-width image row in a
 * RecyclerView. When the adapter is attached, it reads the page size, cuts the page height into
 * strips of getStripHeight() (half the page width unless a subclass overrides it) and stores each
 * strip's top offset as the adapter data. Binding scales each row by screen width over page width.
 * Subclasses draw the strip content in bindImage.
 */
package com.obdedex.com.common.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obdedex.com.R;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.util.Logger;

import java.util.ArrayList;

public abstract class AbsPreviewAdapter extends BaseRecyclerAdapter<Integer> {

    protected int pageWidth;
    protected int pageHeight;
    protected int itemHeight;
    private int itemCount;
    protected Rect itemRect;
    protected ProjectModel project;
    /**
     * Set only by lock(). Once set, every later bind uses a white background.
     */
    private boolean locked;

    public AbsPreviewAdapter(Context context, ProjectModel project) {
        super(context);
        this.project = project;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        initStrips();
    }

    /**
     * Does nothing until the page has a positive size. It also stops when getStripHeight() yields a
     * strip height of 0.
     */
    protected void initStrips() {
        pageWidth = project.getPageWidth();
        pageHeight = project.getPageHeight();
        // If the page has no size yet, no data is set and the adapter keeps whatever it held
        // before.
        if (pageWidth <= 0 || pageHeight <= 0) {
            return;
        }
        itemHeight = getStripHeight();
        if (itemHeight == 0) return;
        itemRect = new Rect();
        // Example: a 1000×1700 page gives a strip height of 500 and ceil(3.4) = 4 strips with
        // offsets 0, 500, 1000 and 1500.
        itemCount = (int) Math.ceil(pageHeight / (float) itemHeight);
        Logger.log("AbsPreviewAdapter", "init: width=" + pageWidth + ",height=" + pageHeight + ",itemHeight=" + itemHeight + ", count=" + itemCount);
        ArrayList<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < itemCount; i++) {
            offsets.add(itemHeight * i);
        }
        setData(offsets);
    }

    public int getStripHeight() {
        return pageWidth / 2;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        ImageView imageView = (ImageView) LayoutInflater.from(parent.getContext()).inflate(R.layout.image_view, parent, false);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
        // Margins are zeroed so the rows stack without gaps and the strips join into one
        // continuous page.
        lp.topMargin = lp.rightMargin = lp.leftMargin = lp.bottomMargin = 0;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        return new PreviewViewHolder(imageView);
    }

    @Override
    protected void bindItem(Integer item, RecyclerView.ViewHolder holder, int position) {
        ImageView imageView = ((PreviewViewHolder) holder).imageView;

        int itemHeight = getItemHeight(position);
        imageView.getLayoutParams().width = screenWidth;
        // Example: screenWidth 1080 and pageWidth 1000 give rate 1.08, so a 500-high strip is
        // shown 540 pixels tall.
        float rate = (float) imageView.getLayoutParams().width / pageWidth;
        imageView.getLayoutParams().height = (int) (rate * itemHeight);
        Logger.log("Preview", "height:" + position + "--" + itemHeight);

        // The background is white once lock() has been called, or when the view was bound
        // before and already carries a content description. Only a first bind is transparent.
        imageView.setBackgroundColor(locked || imageView.getContentDescription() != null ? 0xFFFFFFFF : 0);
        // This marks the view as bound, which the background check above relies on when the view
        // is reused.
        imageView.setContentDescription("" + position);
        bindImage(imageView, item, position);
    }

    public void lock() {
        locked = true;
    }


    /**
     * item is the strip's top offset within the page, in page units.
     */
    protected abstract void bindImage(ImageView imgView, int item, int position);

    protected int getItemHeight(int position) {
        // Trims the last strip to what remains of the page. In the 1700-high example, offset 1500
        // yields a height of 200 instead of 500.
        if (getItem(position) + itemHeight > pageHeight) {
            return pageHeight - getItem(position);
        }
        return itemHeight;
    }

    public static class PreviewViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public PreviewViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView;
        }
    }
}
