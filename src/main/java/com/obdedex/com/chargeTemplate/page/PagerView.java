/*
 * Horizontal strip of page thumbnails with a loading indicator. init inflates pager_view into this
 * RelativeLayout and gives the list a horizontal LinearLayoutManager, setAdapter binds a list of
 * image URLs, and setLoading toggles the progress bar. Each constructor calls init, so the child
 * views exist whichever constructor the layout system uses.
 */
package com.obdedex.com.chargeTemplate.page;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.obdedex.com.R;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.util.ImageUrlUtil;
import com.obdedex.com.util.image.ImageLoaderFactory;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class PagerView extends RelativeLayout {
    private Context context;
    private View rootView;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;

    public PagerView(Context context) {
        super(context);
        init(context);
    }

    public PagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PagerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflated into this layout, so the progress bar and the list are its children.
     */
    private void init(Context context) {
        this.context = context;
        // With attachToRoot true, inflate returns this view itself, so the lookups below search
        // the newly added children.
        rootView = LayoutInflater.from(context).inflate(R.layout.pager_view, this, true);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);

        // false keeps items in left-to-right order rather than reversed.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(List<String> data) {
        // Each call builds a new adapter that replaces the previous one; the given list is used as
        // is.
        CommonAdapter<String> adapter = new CommonAdapter<String>(context, R.layout.view_page_item, data) {
            @Override
            protected void convert(ViewHolder holder, String template, int position) {
                ImageView pageImage = (ImageView) holder.getView(R.id.page_id);
                // The URL is passed to buildImageUrl with 73 dp, 130 dp and another 73 dp, each
                // converted to pixels for the current screen density.
                ImageLoaderFactory.get(context).display(ImageUrlUtil.buildImageUrl(template, DensityUtil.dpToPx(73.0F), DensityUtil.dpToPx(130.0F), DensityUtil.dpToPx(73.0F)), pageImage);
            }
        };
        recyclerView.setAdapter(adapter);
    }

    public void setLoading(boolean flag) {
        // GONE rather than INVISIBLE, so the hidden bar takes no layout space.
        progressBar.setVisibility(flag ? VISIBLE : GONE);
    }
}
