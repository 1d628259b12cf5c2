/*
 * Shows project cards in a two-column grid and keeps the grid in step with the project lists
 * delivered to it. Once the view exists the fragment registers with EventManager. loadProjects
 * then replaces the list and onProjectsLoaded appends a page, and both end by posting a full
 * refresh of whichever adapter the RecyclerView holds. When the base class reports a book, a
 * ShareMessageHeaderView is placed above the cards through a header wrapper. Only one of two
 * top-line decorations, 47dp or 7dp, is attached at a time, chosen first by whether there is a
 * book and later by visibility.
 */
package com.obdedex.com.myevents;

import android.os.Bundle;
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
import com.obdedex.com.myevents.adapter.CardListAdapter;
import com.obdedex.com.myevents.builder.EventManager;
import com.obdedex.com.myevents.eventbase.EventBaseFragment;
import com.obdedex.com.myevents.view.ShareMessageHeaderView;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;

import java.util.List;

/**
 * Description:主题图
 */

public class CardPicFragment extends EventBaseFragment{
    private CardListAdapter adapter;
    private GridLayoutManager layoutManager;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.recycle_list)
    RecyclerView mRecycleList;
    @BindView(R.id.book_empty_view)
    View mBookEmptyView;

    /**
     * Stays null when there was no book at initView; getEventView returns it as is.
     */
    private ShareMessageHeaderView cardView;
    /**
     * Only one of these is attached at a time; setVisible removes both before adding one back.
     */
    private TopLineDecoration wideDecoration;
    private TopLineDecoration narrowDecoration;
    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_cardpic,container,false);
    }




    @Override
    protected void initView() {

        // The spinner shows from the start and is turned off when a list arrives in loadProjects
        // or onProjectsLoaded.
        mSwipeRefreshLayout.setRefreshing(true);
        layoutManager = new GridLayoutManager(getContext(),2);
        mRecycleList.setLayoutManager(layoutManager);
        adapter = new CardListAdapter(getContext());
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<ProjectModel>() {
            @Override
            public void onItemClick2(ProjectModel data, int position) {
                openShareDialog(data, position);
            }
        });
        adapter.setFooterEnabled(false);
        adapter.setOnItemLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Expects the pressed view's tag to hold its ProjectModel; the cast fails on any
                // other tag.
                ProjectModel projectModel = (ProjectModel) v.getTag();
                return shareOwnedModel(projectModel,"EVENT_ACTIVE_JOURNAL_CARD");
            }
        });
        // Load-more and pull-to-refresh only call the base class progress methods; no request is
        // made from this class.
        adapter.setLoadMoreListener(new BaseRecyclerAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore(BaseRecyclerAdapter adapter) {
                hideProgress();
            }
        });

        narrowDecoration = new TopLineDecoration(DensityUtil.dp2px(7.0F));
        narrowDecoration.setColor(0xfff6f5f5);
        int topSpace = DensityUtil.dp2px(47.0F);
        wideDecoration = new TopLineDecoration(topSpace);
        wideDecoration.setColor(0xfff6f5f5);
        if (hasBook()) {
            HeaderAndFooterWrapper wadapter = new HeaderAndFooterWrapper<>(adapter);
            cardView = new ShareMessageHeaderView(getContext(),mRecycleList);
            cardView.setBook(book);
            View headerView = cardView.getHeaderView();
            // Halves the header's side padding, so 24px on the left becomes 12px, and sets a 10dp
            // bottom padding and bottom margin to separate it from the cards.
            headerView.setPadding(headerView.getPaddingLeft() / 2, headerView.getPaddingTop(), headerView.getPaddingRight() / 2, DensityUtil.dp2px(10.0F));
            ((ViewGroup.MarginLayoutParams)headerView.getLayoutParams()).bottomMargin = DensityUtil.dp2px(10.0F);
            // With a header, the RecyclerView's adapter is the wrapper, not the card adapter.
            wadapter.addHeaderView(cardView.getContainer());
            mRecycleList.addItemDecoration(wideDecoration);
            mRecycleList.setAdapter(wadapter);
        } else {
            mRecycleList.addItemDecoration(narrowDecoration);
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
    public ShareMessageHeaderView getEventView() {
        return cardView;
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);

        // setVisible can run before the view is bound; in that case only the base state changes.
        if (mRecycleList == null) {
            return;
        }
        try {
            // Both decorations are removed first because addItemDecoration would otherwise stack a
            // second copy. Visible uses the wide 47dp line with no top padding, and hidden uses
            // the 7dp line with 17dp top padding.
            mRecycleList.removeItemDecoration(wideDecoration);
            mRecycleList.removeItemDecoration(narrowDecoration);
            if (visible) {
                mRecycleList.addItemDecoration(wideDecoration);
                mRecycleList.setPadding(mRecycleList.getPaddingLeft(), 0, mRecycleList.getPaddingRight(), mRecycleList.getPaddingBottom());
            } else {
                mRecycleList.addItemDecoration(narrowDecoration);
                mRecycleList.setPadding(mRecycleList.getPaddingLeft(), DensityUtil.dp2px(17.0F), mRecycleList.getPaddingRight(), mRecycleList.getPaddingBottom());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration lasts for the view's lifetime: it starts here and is undone in
        // onDestroyView before the base teardown.
        EventManager.getInstance().register(this);
    }

    @Override
    public void onDestroyView() {
        EventManager.getInstance().unregister(this);
        if (adapter != null) {
            adapter = null;
        }
        super.onDestroyView();
    }

    @Override
    public void loadProjects(List<ProjectModel> projectModels, boolean noMoreData) {
        if (mRecycleList == null) {
            return;
        }
        mSwipeRefreshLayout.setRefreshing(false);
        // A null list stops the spinner but leaves the current cards unchanged.
        if (projectModels == null) {
            return;
        }
        if (projectModels.size() > 0) {
            adapter.setData(projectModels);
        } else {
            // An empty list clears the adapter by passing null rather than an empty list.
            adapter.setData((List<ProjectModel>) null);
        }
        if (mBookEmptyView != null) {
            // The empty view shows only when the list is empty and downloads are finished; 0
            // projects while downloads are still running keeps it hidden.
            mBookEmptyView.setVisibility(projectModels.size() > 0 || !ProjectDownloadService.isFinished() ? View.GONE : View.VISIBLE);
        }
        adapter.setNoMoreData(noMoreData);

        // Notifies the adapter the RecyclerView actually holds, which is the header wrapper when
        // one exists. The field is re-checked because the task runs later.
        mRecycleList.post(new Runnable() {
            @Override
            public void run() {
                RecyclerView rv = mRecycleList;
                if (rv == null) {
                    return;
                }
                RecyclerView.Adapter adapter = rv.getAdapter();
                if (adapter == null) {
                    return;
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onProjectsLoaded(List<ProjectModel> projectModels) {
        if (mRecycleList == null) {
            return;
        }
        mSwipeRefreshLayout.setRefreshing(false);
        // A null page shows the loading footer, an empty page marks the end of data, and a
        // non-empty page is appended with paging left open.
        if (projectModels == null) {
            adapter.showLoadingFooter();
        } else if (projectModels.size() == 0){
            adapter.setNoMoreData(true);
        } else {
            adapter.appendData(projectModels);
            adapter.setNoMoreData(false);
        }

        mRecycleList.post(new Runnable() {
            @Override
            public void run() {
                RecyclerView rv = mRecycleList;
                if (rv == null) {
                    return;
                }
                RecyclerView.Adapter adapter = rv.getAdapter();
                if (adapter == null) {
                    return;
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Adds nothing beyond the base class handling.
     */
    @Override
    public void onDataReady() {
        super.onDataReady();
        if (mSwipeRefreshLayout == null) {
            return;
        }
    }
}
