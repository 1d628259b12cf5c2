/*
 * Shows a horizontally scrolling strip of page thumbnails with a progress bar over it, built from
 * the pager_view layout inflated into this RelativeLayout. Every constructor ends in initParam,
 * which inflates the layout and sets a horizontal layout manager on the list. setAdapter then
 * fills the strip from a list of image strings, and setLoading shows or hides the bar while data
 * loads.
 */
package com.obdedex.com.chargeTemplate.view;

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
import com.obdedex.com.editor.util.ValueUtil;
import com.obdedex.com.util.OssImageProcessUtil;
import com.obdedex.com.util.imageloader.ImageLoaderManager;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class PagerView extends RelativeLayout {

    private Context mContext;
    private RecyclerView mRv;
    private ProgressBar mProgressBar;
    private View mRootView;
    public PagerView(Context context) {
        super(context);
        initParam(context);
    }

    public PagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initParam(context);
    }

    public PagerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initParam(context);
    }

    private void initParam(Context context) {
        mContext = context;
        // With attachToRoot true, inflate returns this view itself, so the findViewById calls
        // below search the children just added here.
        mRootView = LayoutInflater.from(context).inflate(R.layout.pager_view, this, true);
        mRv = (RecyclerView)mRootView.findViewById(R.id.recyclerview);
        mProgressBar = (ProgressBar)mRootView.findViewById(R.id.progressbar);

        // RecyclerView
        // The list is horizontal and not reversed, so pages run left to right in list order.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false);
        mRv.setLayoutManager(layoutManager);
    }

    public void setAdapter(List<String> list) {
        // Each call builds a new adapter and replaces the old one, so the strip always shows
        // exactly the list last passed in.
        CommonAdapter<String> pagerAdapter = new CommonAdapter<String>(mContext,R.layout.view_page_item,list) {
            @Override
            protected void convert(ViewHolder holder, String data, int position) {
                ImageView image = holder.getView(R.id.page_id);
                // The three sizes are converted from dp to pixels first, so the requested
                // thumbnail scales with screen density.
                ImageLoaderManager.getImageLoader(mContext).loadImage(OssImageProcessUtil.getThumbUrl(data, ValueUtil.dip2px(73),ValueUtil.dip2px(130),ValueUtil.dip2px(73)), image);
            }
        };
        mRv.setAdapter(pagerAdapter);
    }

    public void setLoading(boolean isLoading) {
        // GONE is used rather than INVISIBLE, so a hidden bar takes no space in the layout.
        mProgressBar.setVisibility(isLoading ? VISIBLE : GONE);
    }
}
