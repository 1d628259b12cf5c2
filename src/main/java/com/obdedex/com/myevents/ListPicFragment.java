/*
 * Shows the event's projects in a list with sticky section headers, inside a pull-to-refresh
 * container, and adds a share-message header above the rows when a book is present. initView
 * connects pull-to-refresh to showProgress and load-more to hideProgress, and installs click
 * handlers and an empty adapter. loadProjects then replaces the rows and sets the loading status,
 * empty view and header padding, while onProjectsLoaded appends a further page. The views are
 * bound and cleared by ListPicFragment_ViewBinding, so both callbacks check mHeaderList for null
 * before touching any view.
 */
package com.obdedex.com.myevents;

import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import butterknife.BindView;

import com.obdedex.com.R;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.service.ProjectDownloadService;
import com.obdedex.com.common.widget.swiperefresh.SwipeRefreshView;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.myevents.adapter.ListPicAdapter;
import com.obdedex.com.myevents.eventbase.EventBaseFragment;
import com.obdedex.com.myevents.view.ShareMessageHeaderView;
import com.obdedex.com.util.Logger;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ListPicFragment extends EventBaseFragment{


    private static final String TAG = "ListPicFragment";


    /**
     * Filled in by the view binding and set back to null on unbind, which is why the load
     * callbacks test it first.
     */
    @BindView(R.id.headerList)
    StickyListHeadersListView mHeaderList;

    /**
     * Created only when hasBook() is true; otherwise it stays null, so getEventView may return
     * null and the padding code in loadProjects checks it.
     */
    ShareMessageHeaderView headerHelper;

    @BindView(R.id.book_empty_view)
    View mBookEmptyView;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshView mSwipeRefreshView;
    private boolean isLoaded;
    private ListPicAdapter adapter;


    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_list_pic,container,false);
    }

    @Override
    protected void initView() {
        // Starts in the refreshing state so the spinner shows until the first loadProjects call
        // turns it off.
        mSwipeRefreshView.setRefreshing(true);
        mSwipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                showProgress();
            }
        });
        mSwipeRefreshView.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onLoadMore() {
                hideProgress();
            }
        });

        // The header is added here and the adapter is only set at the end of initView, the order
        // ListView requires on platform versions before API 19.
        if(hasBook()){
            headerHelper = new ShareMessageHeaderView(getContext(),mHeaderList.getWrappedList());
            headerHelper.setBook(book);
            mHeaderList.addHeaderView(headerHelper.getContainer());
        }


        // setImportantForAutofill and its constant exist only from API 26, so older devices skip
        // the call.
        if (Build.VERSION.SDK_INT >= 26) {
            mHeaderList.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }

        // A negative offset pulls the sticky header up by 7dp, for example about -21px at density
        // 3.
        mHeaderList.setStickyHeaderTopOffset(-DensityUtil.dp2px(7.0f));
        mHeaderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions come from the parent's adapter, which counts the header row, and the
                // instanceof test skips any header row or non-project item, including null.
                Object o = parent.getAdapter().getItem(position);
                if(o instanceof ProjectModel){
                    ProjectModel project = (ProjectModel) o;
                    openShareDialog(project,position);
                }
            }
        });

        mHeaderList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Object o = parent.getAdapter().getItem(position);
                if(o instanceof ProjectModel){
                    ProjectModel project = (ProjectModel) o;
                    // The returned value tells the list whether the long press was consumed; when
                    // the item is not a project it returns false so the press falls through.
                    return shareOwnedModel(project,"EVENT_ACTIVE_JOURNAL_LIST");
                }
                return false;
            }
        });

        // Starts with an empty list so the view has an adapter before any data arrives;
        // loadProjects fills it.
        adapter = new ListPicAdapter(getContext(), new ArrayList<ProjectModel>());
        mHeaderList.setAdapter(adapter);

    }


    /**
     * A null list is ignored, which keeps the rows already shown.
     */
    private void updateListData(List<ProjectModel> models) {
        if (models == null) {
            return;
        }
        adapter.setModels(models);
    }

    @Override
    public ShareMessageHeaderView getEventView() {
        return headerHelper;
    }

    @Override
    public void loadProjects(List<ProjectModel> projectModels, boolean noMoreData) {
        if (mHeaderList == null) {
            Logger.log(TAG, "onDataLoaded header list is null");
            return;
        }
        // Both spinners are cleared before the null check below, so even a null result stops them.
        mSwipeRefreshView.setRefreshing(false);
        mSwipeRefreshView.setLoading(false);
        // Load-more stays enabled only for a non-empty result; an empty or null list disables it.
        mSwipeRefreshView.setLoadingEnabled(projectModels!=null && projectModels.size()>0);

        if(projectModels == null){
            return;
        }
        // Example: noMoreData with 5 items gives status 1, while noMoreData with 0 items, or any
        // result with noMoreData false, gives status 2.
        if(noMoreData && projectModels != null && projectModels.size() > 0){
            mSwipeRefreshView.setLoadingStatus(1);
        }else{
            mSwipeRefreshView.setLoadingStatus(2);
        }


        if(projectModels == null){
            mSwipeRefreshView.setLoadingStatus(-1);
            mBookEmptyView.setVisibility(View.GONE);
        }else{
            if(projectModels.size() == 0){
                // An empty result shows the empty view only when
                // ProjectDownloadService.isFinished() returns true; until then the view stays
                // hidden.
                mBookEmptyView.setVisibility(ProjectDownloadService.isFinished() ? View.VISIBLE : View.GONE);
            }else if(projectModels.size() > 0){
                mBookEmptyView.setVisibility(View.GONE);
            }
        }
        updateListData(projectModels);
        // The header's bottom padding follows the empty view: 10dp while the empty view is
        // visible, 3dp otherwise. The left, top and right padding are kept.
        if(headerHelper != null && mBookEmptyView.getVisibility() == View.VISIBLE){
            View headerView = headerHelper.getHeaderView();
            headerView.setPadding(headerView.getPaddingLeft(),headerView.getPaddingTop(),headerView.getPaddingRight(), DensityUtil.dp2px(10.0f));
        }else if(headerHelper != null){
            View headerView = headerHelper.getHeaderView();
            headerView.setPadding(headerView.getPaddingLeft(),headerView.getPaddingTop(),headerView.getPaddingRight(), DensityUtil.dp2px(3.0f));
        }
    }

    /**
     * Appends a further page. A null page sets status -1, a non-empty page sets status 2 and is
     * added to the adapter, and an empty page sets status 1.
     */
    @Override
    public void onProjectsLoaded(List<ProjectModel> projectModels) {
        if (mHeaderList == null) {
            return;
        }
        mSwipeRefreshView.setRefreshing(false);
        mSwipeRefreshView.setLoading(false);

        // The adapter is null until initView has run, so no page can be appended before then.
        if (adapter == null) {
            return;
        }

        if (projectModels == null) {
            mSwipeRefreshView.setLoadingStatus(-1);
        } else if (projectModels.size() > 0) {
            mSwipeRefreshView.setLoadingStatus(2);
            adapter.addModels(projectModels);
        } else {
            mSwipeRefreshView.setLoadingStatus(1);
        }
    }

    @Override
    public void onDataReady() {
        // After the base class has handled the event, the spinner is turned back on unless it is
        // already showing; a null view, before binding or after unbind, skips this.
        super.onDataReady();
        if (mSwipeRefreshView == null) {
            return;
        }
        if (!mSwipeRefreshView.isRefreshing()) {
            mSwipeRefreshView.setRefreshing(true);
        }
    }
}
