/*
 * Shows a paged three-column grid of templates of one type, taken from the ArtistHomeModel passed
 * to start(), with titles for types 2, 1 and 0. A StoreDetailListPresenter delivers the first page
 * to onRefresh2 and later pages to onLoadMore(List). Later pages are requested by the adapter's
 * load-more callback; pull-to-refresh and an OK result for REQUEST_CODE_REFRESH reload from page
 * one. cacheList keeps homeModel's list equal to the adapter's contents, so StoreDetailActivity
 * gets the same items at the same positions. The presenter is cancelled in onDestroy.
 */
package com.obdedex.com.artist.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obdedex.com.R;
import com.obdedex.com.api.loader.PagedListLoader;
import com.obdedex.com.artist.model.ArtistHomeModel;
import com.obdedex.com.artist.workflow.StoreDetailListPresenter;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.common.widget.XSwipeRefreshLayout;
import com.obdedex.com.store.adapter.StoreTemplateAdapter;
import com.obdedex.com.store.model.StoreDetailModel;
import com.obdedex.com.store.ui.StoreDetailActivity;
import com.obdedex.com.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class MoreTemplateActivity extends BaseActivity2 implements SwipeRefreshLayout.OnRefreshListener,PagedListLoader.PageCallback<StoreDetailModel>,
        PagedListLoader.NextPageCallback ,BaseRecyclerAdapter.OnItemClickListener<StoreDetailModel>,BaseRecyclerAdapter.OnLoadMoreListener{
    private RecyclerView recyclerView;
    private XSwipeRefreshLayout refreshLayout;

    private static final int PAGE_SIZE = 20;
    private StoreTemplateAdapter adapter;
    public static final String EXTRA_HOME_MODEL = "artist_home_model";
    private int templateType;//模板类型
    /**
     * Used both when start() launches this screen and in onActivityResult, where an OK result for
     * this code reloads the list.
     */
    public static final int REQUEST_CODE_REFRESH = 1;

    private ArtistHomeModel homeModel;
    private TextView titleView;
    private StoreDetailListPresenter loader;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a model there is no type to load, so the screen closes before any layout is set.
        homeModel = getIntent().getParcelableExtra(EXTRA_HOME_MODEL);

        if (homeModel == null) {
            finish();
            return;
        }
        templateType = homeModel.getType();
        showLoading();
    }

    private void showLoading() {
        setContentView(R.layout.activity_more_template);
        titleView = (TextView) findViewById(R.id.text_title);
        recyclerView = (RecyclerView) findViewById(R.id.more_template_recylerview);
        refreshLayout = (XSwipeRefreshLayout) findViewById(R.id.stroe_swipeRefreshLayout);
        //下拉刷新
        refreshLayout.setOnRefreshListener(this);


        GridLayoutManager layoutManager = new GridLayoutManager(this, 3,GridLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new StoreTemplateAdapter(this,homeModel);

        adapter.setOnItemClickListener(this);
        //点击加载更多
        adapter.setLoadMoreListener(this);
        recyclerView.setAdapter(adapter);
        // Any other type value leaves the layout's own title text.
        if (templateType == 2) {
            titleView.setText("在售模版");
        }
        if (templateType == 1) {
            titleView.setText("审核中模版");
        }
        if (templateType == 0) {
            titleView.setText("草稿箱模版");
        }

        // Loads with uid 0 and the "all" tag; the same tag goes to StoreDetailActivity on item
        // click.
        loader = new StoreDetailListPresenter(null,templateType, 0, "all");
        loader.refresh(this);
        //预加载数据
        adapter.setPreloadOffset(loader.getPageSize() / 2);
    }

    public static void start(Activity activity,ArtistHomeModel model) {
        Intent intent = new Intent(activity,MoreTemplateActivity.class);
        intent.putExtra(EXTRA_HOME_MODEL,model);
        activity.startActivityForResult(intent, REQUEST_CODE_REFRESH);
    }

    @Override
    public void onRefresh2(List<StoreDetailModel> list) {
        // A null first page counts as a failure: a toast is shown, the spinner stops, and the
        // existing grid is kept.
        if (null == list) {
            ToastUtil.showToast(this, R.string.msg_data_load_failed,Toast.LENGTH_SHORT);
            refreshLayout.setRefreshing(false);
            return;
        }
        if (adapter != null) {
            adapter.setData(list);
            // Only an empty first page marks the end; a non-empty short page leaves load-more
            // active.
            adapter.setNoMoreData(list.size() == 0);
            cacheList(list);
        }
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onRefreshError(String message, int code) {
        ToastUtil.showErrorToast(this, message, code);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        if (loader != null) {
            // When the grid is empty, any items the presenter already holds are shown first, and
            // the spinner is posted to the view's queue rather than set directly.
            if (adapter.getDataCount() == 0) {
                adapter.setData(loader.getItems());
            }
            if (refreshLayout != null && adapter.getDataCount() == 0) {
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(true);
                    }
                });
            }
            loader.refresh(this);
        }
    }

    @Override
    public void onLoadMore(List list) {
        if (adapter == null) {
            return;
        }
        // A null page is treated as the end of the list.
        if (list == null) {
            adapter.setNoMoreData(true);
            return;
        }
        // The merged list is built from a copy of the adapter data plus the new page and cached
        // before appending, so homeModel holds every loaded item in adapter order.
        List<StoreDetailModel> models = new ArrayList<>(adapter.getData());
        models.addAll(list);
        cacheList(models);

        adapter.appendData(list);
        adapter.setNoMoreData(list.size() == 0);
    }

    /**
     * Replaces the contents of homeModel's list in place, creating the list if it is missing; a
     * null argument leaves it unchanged.
     */
    protected void cacheList(List<StoreDetailModel> list) {
        List<StoreDetailModel> modelList = this.homeModel.getList();
        if (modelList == null) {
            modelList = new ArrayList<>();
            this.homeModel.setList(modelList);
        }
        if (list != null) {
            modelList.clear();
            modelList.addAll(list);
        }
    }

    @Override
    public void onLoadMoreError(String message, int code) {
        if (adapter == null) {
            return;
        }
        // On a page error the footer goes back to its loading state instead of showing a message.
        adapter.showLoadingFooter();
    }

    @Override
    public void onItemClick2(StoreDetailModel templateModel, int position) {
        StoreDetailActivity.startArtistDetail(this,position, homeModel, "artist-homepage", "all");
    }

    public void onBackButtonClicked(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        if (loader != null) {
            loader.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_REFRESH&&resultCode == RESULT_OK) {
            refreshLayout.setRefreshing(true);
            loader.refresh(this);
        }
    }

    @Override
    public void onLoadMore(BaseRecyclerAdapter adapter) {
        if (loader!=null) {
            loader.loadNextPage(this);
        }
    }
}
