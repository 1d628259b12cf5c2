/*
 * Shows the pages of the template in use as a three-column grid and applies the tapped page.
 * initView registers this fragment as the current-template callback of the shared
 * TemplateSelectManager and asks it for data. onCurrentTemplateLoaded then rebuilds pageList,
 * which starts with an "empty" placeholder ahead of the model's image URLs. A tap hands the choice
 * to the shared PageTemplateManager and shows a progress dialog, which is dismissed, and the
 * activity finished, once the manager reports the update.
 */
package com.obdedex.com.chargeTemplate;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;

import com.obdedex.com.R;
import com.obdedex.com.chargeTemplate.selectTemplate.PageTemplateManager;
import com.obdedex.com.chargeTemplate.selectTemplate.TemplateSelectManager;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.common.fragment.BaseFragment;
import com.obdedex.com.common.widget.XSwipeRefreshLayout;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.store.model.StoreDetailModel;
import com.obdedex.com.util.ImageUrlUtil;
import com.obdedex.com.util.image.ImageLoaderFactory;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用的页
 */

public class CurrentTemplateFragment extends BaseFragment implements TemplateSelectManager.CurrentTemplateCallback {

    @BindView(R.id.child_gridview)
    RecyclerView mPageRv;
    @BindView(R.id.refreshlayout)
    XSwipeRefreshLayout mRefreshLayout;
    private TemplateSelectManager presenter;
    /**
     * Backs pageAdapter, which holds this exact list, so it is only cleared and refilled, each
     * time followed by notifyDataSetChanged.
     */
    private List<String> pageList = new ArrayList<>();
    private CommonAdapter<String> pageAdapter;
    private static String logTag = "SelectPage";
    /**
     * Last non-null model delivered by the loader; the click handler reads it to map grid
     * positions to image indexes.
     */
    private StoreDetailModel detailModel;
    private PageTemplateManager templateHelper;

    public static CurrentTemplateFragment newInstance() {
        CurrentTemplateFragment fragment = new CurrentTemplateFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_current_template, container, false);
    }

    @Override
    protected void initView() {
        presenter = TemplateSelectManager.getInstance();
        presenter.setCurrentListener(this);
        templateHelper = PageTemplateManager.getInstance();
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mRefreshLayout.setRefreshing(true);
                presenter.requestCurrentTemplate();
            }
        });
        // One dialog per view setup, shared by every tap and closed from the update listener.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("正在操作");

        GridLayoutManager manager = new GridLayoutManager(getActivity(),3, OrientationHelper.VERTICAL,false);
        mPageRv.setLayoutManager(manager);
        pageAdapter = new CommonAdapter<String>(getActivity(), R.layout.view_current_page_item, pageList) {
            @Override
            protected void convert(ViewHolder holder, String url, int position) {
                ImageView page = (ImageView) holder.getView(R.id.page_id);
                // The placeholder gets a background drawable; any other item first clears the
                // image a recycled holder may still show. Both then go through the image loader
                // below.
                if ("empty".equals(url)) {
                    page.setBackgroundResource(R.drawable.bg_empty_template);
                }else {
                    page.setImageResource(0);
                }
                ImageLoaderFactory.get(getActivity()).display(ImageUrlUtil.buildImageUrl(url, DensityUtil.dpToPx(105.0F), DensityUtil.dpToPx(186.0F), DensityUtil.dpToPx(105.0F)), page);
            }
        };
        pageAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Set before the template is applied, so the update for this tap dismisses this
                // fragment's dialog.
                templateHelper.setListener(new PageTemplateManager.PageUpdateListener() {
                    @Override
                    public void onUpdated() {
                        progressDialog.dismiss();
                        getActivity().finish();
                    }
                });
                //使用当前模版
                System.out.println("####@@ currentTemplateFragment size:"+ detailModel.getImagesUrl().size()+" ,position:"+position);
                // Position 0 is the placeholder and applies the template with no page; other
                // positions shift down by one to index the image list, e.g. position 3 gives image
                // 2.
                if (position == 0){
                    templateHelper.applyTemplate("current");
                }else{
                    templateHelper.applyTemplate("current",detailModel,position -1);
                }
                progressDialog.show();

            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        mPageRv.setAdapter(pageAdapter);
        // Spinner for the first load; onCurrentTemplateLoaded turns it off.
        mRefreshLayout.setRefreshing(true);
        presenter.requestCurrentTemplate();
    }

    @Override
    public void onCurrentTemplateLoaded(StoreDetailModel detailModel) {
        mRefreshLayout.setRefreshing(false);
        pageList.clear();
        // A null model leaves the grid empty with the spinner off.
        if (detailModel == null) {
            pageAdapter.notifyDataSetChanged();
            return;
        }
        this.detailModel = detailModel;
        // With no image list, pageList stays empty, so not even the placeholder is shown.
        if (detailModel.getImagesUrl() != null) {
            pageList.add(0, "empty");
            pageList.addAll(detailModel.getImagesUrl());
        }
        pageAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean isViewVisible() {
        return isAdded();
    }
}
