/*
 * Shows the event's projects in a three-column RecyclerView grid inside a SwipeRefreshLayout.
 * initView sets padding, spacing and click handlers. When a book exists it wraps the adapter in a
 * HeaderAndFooterWrapper holding the share-message header and adds the large top-line decoration;
 * otherwise it uses the plain adapter with the small decoration. setVisible later swaps those two
 * decorations. loadProjects replaces the data and onProjectsLoaded appends a page, and both post
 * notifyDataSetChanged to whichever adapter the RecyclerView holds, so the wrapper is refreshed
 * too.
 */
package com.obdedex.com.myevents;

import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.obdedex.com.R;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.service.ProjectDownloadService;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.common.decoration.TopLineDecoration;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.myevents.adapter.MinPicAdapter;
import com.obdedex.com.myevents.eventbase.EventBaseFragment;
import com.obdedex.com.myevents.view.ShareMessageHeaderView;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;

import java.util.HashMap;
import java.util.List;

public class MinPicFragment extends EventBaseFragment{

    @BindView(R.id.recycle_list)
    RecyclerView mRecycleList;
    @BindView(R.id.book_empty_view)
    View mBookEmptyView;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    private int spacing;
    private MinPicAdapter adapter;
    /**
     * Both decorations are kept as fields so setVisible can remove the same instance that was
     * added.
     */
    private TopLineDecoration smallDecoration;
    private TopLineDecoration largeDecoration;


    /**
     * Null unless hasBook() was true in initView.
     */
    private ShareMessageHeaderView headerHelper;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_cardpic,container,false);
    }

    @Override
    protected void initView() {
        mSwipeRefreshLayout.setRefreshing(true);
        mRecycleList.setLayoutManager(new GridLayoutManager(getContext(),3));
        HashMap<String, Integer> map = new HashMap<>();
        // Example at density 2: spacing is 15px and side is 15/2 + 15 = 22px after integer
        // division, so the list gets 22px on each side and 30px on top.
        int spacing = DensityUtil.dip2px(getContext(), 7.5f);
        int side = spacing/2 + spacing;

        mRecycleList.setPadding(side, spacing *2, side, mRecycleList.getPaddingBottom());
        // Each item gets spacing on top and half of spacing on its left and right, passed by name
        // in the map.
        map.put("top_decoration", spacing);
        map.put("left_decoration", spacing/2);
        map.put("right_decoration", spacing/2);
        mRecycleList.addItemDecoration(new GridSpacingDecoration(map));
        adapter = new MinPicAdapter(getContext());
        adapter.setFooterEnabled(false);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<ProjectModel>() {
            @Override
            public void onItemClick2(ProjectModel item, int position) {
                openShareDialog(item,position);
            }
        });
        adapter.setOnItemLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
               // The model is cast from the clicked view's tag; a null tag passes null on, and a
               // tag of another type throws ClassCastException.
               final ProjectModel model = (ProjectModel) v.getTag();
                return shareOwnedModel(model,"EVENT_ACTIVE_JOURNAL_THUMBNAIL");

            }
        });
        adapter.setLoadMoreListener(new BaseRecyclerAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore(BaseRecyclerAdapter adapter) {
                hideProgress();
            }
        });

        // Both lines use the same color and are shifted back by -spacing; the large one is 47dp
        // high and the small one 7dp.
        largeDecoration = new TopLineDecoration(DensityUtil.dp2px(47.0f));
        largeDecoration.setColor(0xFFF6F5F5);
        largeDecoration.setOffset(-spacing);
        smallDecoration = new TopLineDecoration(DensityUtil.dp2px(7.0f));
        smallDecoration.setColor(0xFFF6F5F5);
        smallDecoration.setOffset(-spacing);
        if(hasBook()){
            // The wrapper puts the header in front of the grid items, so its positions are one
            // more than the inner adapter's.
            HeaderAndFooterWrapper wrapperAdapter = new HeaderAndFooterWrapper<ProjectModel>(adapter);
            headerHelper = new ShareMessageHeaderView(getContext(),mRecycleList);
            headerHelper.setBook(book);
            View headerView = headerHelper.getHeaderView();
            headerView.setPadding(0,0,0,DensityUtil.dp2px(10.0f));
            // This cast requires the header view to already have non-null MarginLayoutParams.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) headerView.getLayoutParams();
            lp.bottomMargin = DensityUtil.dp2px(10.0f);
            wrapperAdapter.addHeaderView(headerHelper.getContainer());
            mRecycleList.addItemDecoration(largeDecoration);
            // The top padding of 2 * spacing set above is set to zero so the header sits at the
            // top edge.
            mRecycleList.setPadding(mRecycleList.getPaddingLeft(), 0, mRecycleList.getPaddingRight(), mRecycleList.getPaddingBottom());
            mRecycleList.setAdapter(wrapperAdapter);
        }else{
            mRecycleList.addItemDecoration(smallDecoration);
            mRecycleList.setAdapter(adapter);
        }

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                showProgress();
            }
        });

    }


    @Override
    public void setVisible(boolean isVisible) {
        super.setVisible(isVisible);
        // Before initView, or after the views are cleared, there is nothing to change.
        if(mRecycleList == null || smallDecoration == null || largeDecoration == null){
            return;
        }
        // add and remove throw IllegalStateException while RecyclerView is in layout or scroll;
        // the catch prints the error and skips the swap.
        try{
            if(isVisible){
                mRecycleList.removeItemDecoration(smallDecoration);
                mRecycleList.addItemDecoration(largeDecoration);
            }else{
                mRecycleList.removeItemDecoration(largeDecoration);
                mRecycleList.addItemDecoration(smallDecoration);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public ShareMessageHeaderView getEventView() {
        return headerHelper;
    }

    @Override
    public void loadProjects(List<ProjectModel> projectModels, boolean noMoreData) {
        if(mRecycleList == null){
            return;
        }
        mSwipeRefreshLayout.setRefreshing(false);

        // A null list returns early with the rows unchanged, after the spinner has already been
        // stopped; an empty list clears the adapter through setData(null).
        if(projectModels != null){
            if(projectModels.size()>0){
                adapter.setData(projectModels);
            }else{
                adapter.setData(null);
            }
        }else{
            return;
        }


        if(mBookEmptyView != null){
            // The empty view is hidden when there are items or while
            // ProjectDownloadService.isFinished() is false.
            mBookEmptyView.setVisibility(projectModels.size() > 0 || !ProjectDownloadService.isFinished() ? View.GONE : View.VISIBLE);
        }

        adapter.setNoMoreData(noMoreData);

        // The notification is posted and goes to the RecyclerView's current adapter, which is the
        // wrapper when a header exists. mRecycleList is read again when the Runnable runs because
        // it may have been set to null by then.
        mRecycleList.post(new Runnable() {
            @Override
            public void run() {
                RecyclerView recyclerView = mRecycleList;
                if(recyclerView == null){
                    return;
                }
                RecyclerView.Adapter adapter  = recyclerView.getAdapter();
                if(adapter == null) return;
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * A null page shows the loading footer, an empty page marks the end of the data, and a
     * non-empty page is appended with more data still allowed.
     */
    @Override
    public void onProjectsLoaded(List<ProjectModel> projectModels ) {
        if(mRecycleList == null){
            return;
        }
        mSwipeRefreshLayout.setRefreshing(false);
        if(projectModels == null){
            adapter.showLoadingFooter();
        }else{
            if(projectModels.size() == 0){
                adapter.setNoMoreData(true);
            }else{
                adapter.appendData(projectModels);
                adapter.setNoMoreData(false);
            }
        }
        mRecycleList.post(new Runnable() {
            @Override
            public void run() {
                RecyclerView recyclerView = mRecycleList;
                if(recyclerView == null){
                    return;
                }
                RecyclerView.Adapter adapter  = recyclerView.getAdapter();
                if(adapter == null) return;
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDataReady() {
        // After the base class has handled the event, the spinner is turned back on unless it is
        // already showing; a null layout, before binding or after unbind, skips this.
        super.onDataReady();
        if(mSwipeRefreshLayout == null){
            return;
        }
        if(!mSwipeRefreshLayout.isRefreshing()){
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }
}
