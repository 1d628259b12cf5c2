/*
 * Shows one store category as a three-column grid of templates fetched page by page through a
 * TemplateListRequest. initView reads the arguments written by newInstance, builds the grid and
 * calls onRefresh, which replaces the adapter data. onLoadMore, called by the adapter, appends
 * later pages. Taps open StoreDetailActivity according to purpose. While attached, the fragment
 * listens on the default EventBus for StoreDetailHolder events that update an item's purchase flag
 * or reload the list.
 */
package com.obdedex.com.store.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.obdedex.com.R;
import com.obdedex.com.api.loader.PagedListLoader;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.common.fragment.BaseFragment;
import com.obdedex.com.common.widget.XSwipeRefreshLayout;
import com.obdedex.com.editor.EditorDateUtil;
import com.obdedex.com.store.StoreDetailHolder;
import com.obdedex.com.store.adapter.StoreTemplateAdapter;
import com.obdedex.com.store.loader.TemplateListRequest;
import com.obdedex.com.store.model.StoreDetailModel;
import com.obdedex.com.store.model.StoreHomeTypeModel;
import com.obdedex.com.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class ChildFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        BaseRecyclerAdapter.OnItemClickListener<StoreDetailModel>,BaseRecyclerAdapter.OnLoadMoreListener{

    private static final String TAG = "ChildFragment";
    /**
     * A page with fewer items than this is taken as the last one, both in onRefresh and through
     * the literal 30 in onLoadMore.
     */
    private static final int PAGE_SIZE = 30;
    private StoreTemplateAdapter adapter;
    private String subType;
    private StoreHomeTypeModel typeModel;
    private int cateId;
    /**
     * Decides how a tap opens the detail screen: 1 starts it plainly, 2 starts it for a result,
     * and any other value opens nothing.
     */
    int purpose;
    @BindView(R.id.recycleView)
    RecyclerView mRcyclerlist;
    @BindView(R.id.refresh_layout)
    XSwipeRefreshLayout mSwipeRefreshView;
    TemplateListRequest loader;
    /**
     * List from the latest refresh callback, which onEvent searches. It is null before the first
     * refresh and after a failed one.
     */
    List<StoreDetailModel> models;
    private String cateName;

    /**
     * The category id is copied out of model here, so model must not be null.
     */
    public static ChildFragment newInstance(StoreHomeTypeModel model, String subType ,int purpose,String mCate) {
        Bundle args = new Bundle();
        args.putParcelable("model",model);
        args.putString("sub_type",subType);
        args.putInt("purpose",purpose);
        args.putInt("cateId",model.getCateId());
        args.putString("mCate",mCate);
        ChildFragment fragment = new ChildFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_child, container, false);
    }

    @Override
    protected void initView() {
        Bundle argume = getArguments();
        typeModel = (StoreHomeTypeModel) argume.get("model");
        subType = argume.getString("sub_type");
        purpose = argume.getInt("purpose");
        cateId = argume.getInt("cateId");
        cateName = argume.getString("mCate");
        int sceenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        int margin = EditorDateUtil.DensityUtil.toPx(15.0F);
        // The item width leaves room for four margins, one at each edge and two between the three
        // columns. On a 1080 px screen where the margin comes to 45 px, this gives (1080 - 180) /
        // 3 = 300 px.
        int w = (sceenWidth-margin*4)/3;
        adapter = new StoreTemplateAdapter(getContext(),w,margin);
        GridLayoutManager manager = new GridLayoutManager(getContext(),3, GridLayoutManager.VERTICAL,false);
        mRcyclerlist.setLayoutManager(manager);
        adapter.setLoadMoreListener(this);
        adapter.setOnItemClickListener(this);
        mRcyclerlist.setAdapter(adapter);
        adapter.setPreloadOffset(15);
        mSwipeRefreshView.setOnRefreshListener(this);
        onRefresh();
    }

    @Override
    public void onItemClick2(StoreDetailModel data, int position) {
        switch (purpose) {
            case 1:
                StoreDetailActivity.startDetail(getActivity(), position, cateId,cateName, null);
                break;
            case 2:
                StoreDetailActivity.startDetailForResult(getActivity(), position,cateId,cateName,null);
                break;

        }
        // Runs for every purpose value and caches a separate copy of the adapter's list, so later
        // appends to the adapter don't change the cached one.
        StoreDetailActivity.cacheModels(new ArrayList<StoreDetailModel>(adapter.getData()));
    }

    @Override
    public void onLoadMore(BaseRecyclerAdapter adapter1) {
        // No request is made before a refresh has created the loader, once the last page is known,
        // or while a refresh or page request is still running.
        if(null == loader){
            return;
        }
        if (adapter.isNoMoreData()) {
            return;
        }
        if (loader.isLoading() || loader.isLoadingMore()) {
            return;
        }
        loader.loadNextPage(new PagedListLoader.NextPageCallback<StoreDetailModel>() {
            @Override
            public void onLoadMore(List<StoreDetailModel> data) {
                Log.i(TAG, "onNeedLoadMore: data=" + data);
                if (adapter == null) {
                    return;
                }
                if (data == null) {
                    adapter.setNoMoreData(true);
                    return;
                }
                adapter.setPreloadOffset(15);
                adapter.appendData(data);
                adapter.notifyDataSetChanged();
                // A page of 18 gives 18 < 30, so load-more stops and the footer shows the
                // no-more-data text. A full page of 30 leaves loading enabled.
                boolean noMoreData = data.size() < 30;
                adapter.setNoMoreData(noMoreData);
                if(noMoreData){
                    View footView = adapter.getFooterView();
                    TextView text = (TextView) footView.findViewById(R.id.view_no_more_data_text);
                    text.setText(R.string.text_no_more_data);
                }
            }

            @Override
            public void onLoadMoreError(String errorMessage, int errorCode) {
                if (adapter == null) {
                    return;
                }
                // On failure nothing is appended and noMoreData is unchanged, so the footer
                // returns to loading and a later call can try again.
                adapter.showLoadingFooter();
            }
        });
    }

    @Override
    public void onRefresh() {
        // The loader is built once from the category id, the fixed "store" source and the
        // sub-type. Later refreshes cancel any running request before asking again.
        if (loader == null) {
            loader = new TemplateListRequest(String.valueOf(typeModel.getCateId()), "store", subType);
            loader.setPageIndex(PAGE_SIZE);
        } else {
            loader.cancel();
        }

        loader.refresh(new PagedListLoader.PageCallback<StoreDetailModel>() {
            @Override
            public void onRefresh2(List<StoreDetailModel> data) {
                // Because models is assigned before the null check, a failed load clears it, and
                // onEvent ignores updates until a refresh succeeds.
                models = data;
                if (data == null) {
                    ToastUtil.showResToast(getContext(), R.string.msg_data_load_failed, Toast.LENGTH_SHORT);
                    return;
                }
                adapter.clearData();
                adapter.setPreloadOffset(15);
                adapter.setData(data);
                adapter.setNoMoreData(data.size() < PAGE_SIZE);
            }

            @Override
            public void onRefreshError(String errorMessage, int errorCode) {
                if (adapter == null) {
                    return;
                }
                ToastUtil.showToast(getContext(), errorMessage, errorCode);
            }
        });
        // The spinner is hidden as soon as the request is issued, not when its callback arrives.
        mSwipeRefreshView.setRefreshing(false);
    }

    @Subscribe
    public void onEvent(StoreDetailHolder holder) {
        // A non-null detail has its purchase flag copied onto the loaded item that equals it, and
        // an item not in models is ignored. A null detail reloads everything.
        StoreDetailModel model = holder.detail;
        if (model != null) {
            int index = models == null ? -1 : models.indexOf(model);
            if (index < 0) {
                return;
            }
            models.get(index).setIsBuyed(model.isBuyed());
            adapter.notifyDataSetChanged();
        } else {
            refresh();
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
        if (loader != null) {
            loader.cancel();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        EventBus.getDefault().register(this);
    }

}
