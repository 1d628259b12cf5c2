/*
 * Lists purchased templates on the left and the pages of the selected one in a three-column grid,
 * and applies a tapped page. The shared TemplateSelectManager loads the purchases and calls back
 * onPurchaseTemplatesLoaded, which replaces parentList and picks the parent whose resId matches
 * selectedResId, else the first. selectedParentIndex drives both the row highlight and which model
 * a page tap uses. showChildPages fills childPageList from that parent, adding an "empty"
 * placeholder at the front only for the first parent and only while the manager's refresh flag is
 * off, and the click handler undoes that shift.
 */
package com.obdedex.com.chargeTemplate;

import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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
 * 页设置页面中：显示已购买的页
 */

public class PurchasedPagesFragment extends BaseFragment implements TemplateSelectManager.PurchaseTemplateCallback {

    @BindView(R.id.parent_rv)
    RecyclerView mParentRv;
    @BindView(R.id.child_gridview)
    RecyclerView mChildRv;
    @BindView(R.id.refreshlayout)
    XSwipeRefreshLayout mSwipeRefreshLayout;


    /**
     * Rows of the left list; its adapter holds this list, so it is only changed in place.
     */
    private List<StoreDetailModel> parentList = new ArrayList<>();
    private List<String> childPageList = new ArrayList<>();
    /**
     * Index into parentList of the highlighted row; starts at 0 so the first parent counts as
     * selected before any load.
     */
    private int selectedParentIndex = 0;
    private CommonAdapter<StoreDetailModel> parentAdapter;
    private CommonAdapter<String> childAdapter;
    /**
     * Remembered across reloads so onPurchaseTemplatesLoaded can reselect the same parent; null
     * means no preference.
     */
    private String selectedResId;

    private TemplateSelectManager presenter;
    private FragmentActivity activity;

    public static PurchasedPagesFragment newInstance() {
        return new PurchasedPagesFragment();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_purchased, container, false);
    }

    /**
     * Selects the parent with this resId if it is already loaded; otherwise keeps resId and asks
     * for a reload whose result selects it.
     */
    public void selectByResId(String resId) {
        Log.i("SelectPage", "开始refresh: " + resId);
        // Switched off again by showChildPages on a hit, or by the load callback on a miss.
        mSwipeRefreshLayout.setRefreshing(true);
        selectedResId = resId;
        if (selectedResId != null) {
            for (int i = 0; i < parentList.size(); i++) {
                StoreDetailModel item = parentList.get(i);
                if (item.getResId().equals(selectedResId)) {
                    setSelectedParent(i);
                    showChildPages(i, item.getImagesUrl());
                    Log.i("SelectPage", "select: " + resId);
                    return;
                }
            }
        }
        //没有找到需要刷新
        Log.i("SelectPage", "重新刷新: " + selectedResId);
        // A null resId also ends here, and the reload then selects the first parent if there is
        // one.
        presenter.setPendingRefresh(true);
        presenter.loadPurchaseTemplates();
    }

    @Override
    protected void initView() {
        // Captured before setupAdapters, which passes it as the page adapter's context.
        activity = getActivity();
        presenter = TemplateSelectManager.getInstance();
        presenter.setPurchaseListener(this);

        mParentRv.setLayoutManager(new LinearLayoutManager(activity));
        GridLayoutManager m = new GridLayoutManager(getContext(), 3, OrientationHelper.VERTICAL, false);
        mChildRv.setLayoutManager(m);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mSwipeRefreshLayout.setRefreshing(true);
                presenter.loadPurchaseTemplates();
            }
        });

        setupAdapters();
        mParentRv.setAdapter(parentAdapter);
        mChildRv.setAdapter(childAdapter);

        mSwipeRefreshLayout.setRefreshing(true);
        presenter.loadPurchaseTemplates();
    }

    private void setupAdapters() {
        parentAdapter = new CommonAdapter<StoreDetailModel>(getContext(), R.layout.store_parent_item_layout, parentList) {
            @Override
            protected void convert(ViewHolder holder, StoreDetailModel storeTypeModel, int position) {
                TextView tv = (TextView) holder.getView(R.id.textView);
                tv.setText(storeTypeModel.getName());
                // Each selection change calls notifyDataSetChanged, rebinding every row so only
                // the selected one keeps the highlight colour.
                if (selectedParentIndex == position) {
                    tv.setBackgroundColor(mContext.getResources().getColor(R.color.store_select_type));
                } else {
                    tv.setBackgroundColor(mContext.getResources().getColor(R.color.store_type_bg));
                }
            }
        };
        parentAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                selectedParentIndex = position;
                showChildPages(position, parentList.get(position).getImagesUrl());
                parentAdapter.notifyDataSetChanged();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        childAdapter = new CommonAdapter<String>(activity, R.layout.view_page_item, childPageList) {
            @Override
            protected void convert(ViewHolder holder, String url, int position) {
                ImageView page = (ImageView) holder.getView(R.id.page_id);
                // The placeholder gets a background drawable; other items first clear the image a
                // recycled holder may still show, and both then go through the loader.
                if ("empty".equals(url)) {
                    page.setBackgroundResource(R.drawable.bg_empty_template);
                }else {
                    page.setImageResource(0);
                }
                ImageLoaderFactory.get(mContext).display(ImageUrlUtil.buildImageUrl(url, DensityUtil.dpToPx(73.0F), DensityUtil.dpToPx(130.0F), DensityUtil.dpToPx(73.0F)), page);
            }
        };
        childAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                //应用购买模版
                PageTemplateManager templateHelper = PageTemplateManager.getInstance();
                final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                progressDialog.setTitle("正在操作");
                // Closes the dialog and finishes the activity once the manager reports the page
                // update.
                templateHelper.setListener(new PageTemplateManager.PageUpdateListener() {
                    @Override
                    public void onUpdated() {
                        progressDialog.dismiss();
                        getActivity().finish();
                    }
                });
                // The position-to-image mapping mirrors how showChildPages built the list: with
                // the refresh flag on, or for any parent but the first, there is no placeholder
                // and position is the image index; for the first parent, position 0 applies the
                // template with no page and later positions drop by one, e.g. 2 gives image 1.
                boolean isFromRefresh = presenter.refreshTemplateFlag();
                System.out.println("####@@ PurchasedTemplateFragment size:"+ parentList.get(selectedParentIndex).getImagesUrl().size()+" ,position:"+position);
                if (isFromRefresh){
                    templateHelper.applyTemplate("purchased",parentList.get(selectedParentIndex),position);
                }else {
                    if (selectedParentIndex == 0){
                        if (position == 0){
                            templateHelper.applyTemplate("purchased");
                        }else {
                            templateHelper.applyTemplate("purchased",parentList.get(selectedParentIndex),position -1);
                        }
                    }else {
                        templateHelper.applyTemplate("purchased",parentList.get(selectedParentIndex),position);
                    }

                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }


    @Override
    public void onPurchaseTemplatesLoaded(List<StoreDetailModel> pages) {
        Log.i("templateSelect", "showPurchaseTemplates  ");
        mSwipeRefreshLayout.setRefreshing(false);
        // A null result only stops the spinner and keeps the lists already shown.
        if (pages == null) {
            Log.i("templateSelect", "showPurchaseTemplates: null ");
            return;
        }
        parentList.clear();
        parentList.addAll(pages);
        parentAdapter.notifyDataSetChanged();

        Log.i("SelectPage", "重新显示: " + selectedResId);
        Log.i("templateSelect", "mParentData size: " + parentList.size());

        // Matched against the new list so a resId requested before the load finished is still
        // honoured.
        if (selectedResId != null) {
            for (int i = 0; i < pages.size(); i++) {
                StoreDetailModel item = pages.get(i);
                if (item.getResId().equals(selectedResId)) {
                    setSelectedParent(i);
                    showChildPages(i, item.getImagesUrl());
                    Log.i("SelectPage", "刷新后 重新显示: " + selectedResId);
                    return;
                }
            }
        }
        // With no match the first parent is selected; an empty list leaves the selection as it
        // was.
        if (parentList.size() > 0) {
            setSelectedParent(0);
            showChildPages(0, parentList.get(0).getImagesUrl());
        }
    }

    /**
     * Rebinds the whole left list so the highlight follows position.
     */
    public void setSelectedParent(int position) {
        selectedParentIndex = position;
        parentAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPurchaseTemplatesChanged(List<StoreDetailModel> pages) {
        mSwipeRefreshLayout.setRefreshing(false);
        // Appends without clearing, leaving the selection and the page grid unchanged.
        parentList.addAll(pages);
        parentAdapter.notifyDataSetChanged();

    }

    public void showChildPages(int parentIndex, List<String> data) {
        // Stopped here because selectByResId may have started it.
        mSwipeRefreshLayout.setRefreshing(false);
        childPageList.clear();
        // Null data leaves the grid empty. parentIndex only decides the placeholder, e.g. index 0
        // with the refresh flag off turns [a, b] into [empty, a, b].
        if (data != null) {
            childPageList.addAll(data);
            if (!presenter.refreshTemplateFlag()){
                if (parentIndex == 0){
                    childPageList.add(0, "empty");
                }
            }
        }
        childAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean isViewVisible() {
        return isAdded();
    }

    @Override
    public void onVisibilityChanged(boolean isVisibleToUser) {
        // Can run before initView has set presenter, in which case it is ignored; afterwards the
        // purchases are reloaded each time the fragment becomes visible.
        if (presenter == null)return;
        Log.i("templateSelect", "onPageSelected: " + isVisibleToUser);
        if (isVisibleToUser) presenter.loadPurchaseTemplates();
    }
}
