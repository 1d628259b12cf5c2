/*
 * Shows the fonts the user has bought in a three-column grid loaded through a FontListRequest for
 * the "buyed" list, with pull-to-refresh, paging and an edit mode for deleting fonts. initView
 * builds the grid and posts the first refresh. Results arrive in onRefresh2 and onLoadMore, which
 * keep the resources list and the adapter in step. In edit mode a click toggles selection and
 * updateToolbar shows the count, and the delete button removes the chosen fonts from PurchaseCache
 * on an IO thread and then from both lists. Outside edit mode a click opens FontDetailActivity
 * with the current list.
 */
package com.obdedex.com.store.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.obdedex.com.R;
import com.obdedex.com.api.loader.PagedListLoader;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.common.dialog.LoadingDialog;
import com.obdedex.com.common.fragment.BaseFragment;
import com.obdedex.com.common.widget.XSwipeRefreshLayout;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.myevents.GridSpacingDecoration;
import com.obdedex.com.store.adapter.SelectableFontAdapter;
import com.obdedex.com.store.loader.FontListRequest;
import com.obdedex.com.store.loader.PurchaseCache;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class PurchasedFontFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, PagedListLoader.PageCallback<ResourceData>, PagedListLoader.NextPageCallback<ResourceData>, BaseRecyclerAdapter.OnItemClickListener<ResourceData>, BaseRecyclerAdapter.OnLoadMoreListener {
    private XSwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private View emptyView;

    private FontListRequest dataSource;
    /**
     * Page length used to decide whether another page may follow: a page holding exactly this many
     * items keeps loading enabled, and a shorter one ends it.
     */
    private int pageSize = 20;
    private SelectableFontAdapter adapter;
    private ItemTouchHelper itemTouchHelper;
    private LoadingDialog loadingDialog;

    private boolean dataChanged; // 数据是否有改动（删除后置为 true）
    private boolean editMode; //是否编辑模式

    @BindView(R.id.delete_btn)
    TextView mDeleteButton;
    @BindView(R.id.tip_view)
    View mTipView;
    @BindView(R.id.bottom_tool_bar)
    View mToolbarLayout;
    @BindView(R.id.res_unselect)
    View mUnselectButton;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_purchased_font, container, false);
    }

    @Override
    protected void initView() {
        loadingDialog = new LoadingDialog(getContext());
        //页面埋点
        StatUtil.trackEvent(getContext(), "EVENT_CLIKE_ME_PURCHASED_FONT");
        emptyView = findView(R.id.template_empty_view);
        recyclerView = (RecyclerView) findView(R.id.purchased_font_recylerview);
        swipeRefreshLayout = (XSwipeRefreshLayout) findView(R.id.purchased_font_swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        int horizontalSpacing = DensityUtil.dpToPx(12);
        int verticalSpacing = DensityUtil.dpToPx(15);
        // Three columns share the width left after padding and the two gaps between them. Example:
        // 1080 px screen, no padding, 12 dp = 36 px gives (1080 - 72) / 3 = 336 px wide and 336 *
        // 40 / 107 = 125 px high.
        int itemWidth = (screenWidth - recyclerView.getPaddingLeft()
                - recyclerView.getPaddingRight() - 2 * horizontalSpacing) / 3;
        int itemHeight = (int) (itemWidth * 40f / 107);
        adapter = new SelectableFontAdapter(getContext(), itemWidth, itemHeight);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingDecoration(horizontalSpacing / 2, verticalSpacing / 2, 0, 0));
        dataSource = new FontListRequest(null, "buyed");
        dataSource.setPage(-1);
        adapter.setOnItemClickListener(this);
        adapter.setNoMoreData(true);//隐藏加载更多
        recyclerView.setAdapter(adapter);
        // Posting defers the spinner and the first load until the layout is attached, so
        // setRefreshing(true) acts on a laid-out view.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                refresh();
            }
        });

        // setEditMode may run before initView, while the adapter and views are still null; these
        // lines apply the stored flag once they exist.
        if (editMode){
            adapter.setMaxSelect(Integer.MAX_VALUE);
        }
        mToolbarLayout.setVisibility(editMode?View.VISIBLE:View.GONE);
        if (mTipView!=null){
            mTipView.setVisibility(editMode?View.VISIBLE:View.GONE);
        }
        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelected();
            }
        });
    }

    /**
     * Deletes the selected fonts off the main thread while the loading dialog is shown; cancelling
     * the dialog unsubscribes, so no result reaches the UI. On true the items leave the adapter
     * and resources, the selection is cleared and the toolbar is updated; false or an exception
     * shows an error toast.
     */
    private void deleteSelected() {
        if(adapter == null) {
            return;
        }
        // The same list is passed to PurchaseCache and later to removeData and removeAll, so the
        // UI drops exactly the items that were deleted.
        final List<ResourceData> selectedItems = adapter.getSelectedItems();
        loadingDialog.show();
        final Subscription subscription = Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {

                try {
                    boolean result = PurchaseCache.deleteBoughtFonts(selectedItems);
                    subscriber.onNext(result);
                }catch (Exception e){
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        loadingDialog.dismiss();
                        loadingDialog.setOnCancelListener(null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingDialog.dismiss();
                        loadingDialog.setOnCancelListener(null);
                        ToastUtil.showErrorText(null, "删除失败:"+e.getLocalizedMessage());
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean){
                            adapter.removeData(selectedItems);
                            resources.removeAll(selectedItems);
                            adapter.clearSelected();
                            dataChanged = true;
                            ToastUtil.showTextRes(null, R.string.msg_delete_success);
                            updateToolbar();
                        }else {
                            ToastUtil.showErrorText(null,"删除失败");
                        }
                    }
                });
        // Set after subscribing because it needs the Subscription; onCompleted and onError remove
        // it so the shared dialog does not keep a handle to a finished job.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                subscription.unsubscribe();
            }
        });
    }

    public static PurchasedFontFragment newInstance() {
        return new PurchasedFontFragment();
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    /**
     * Does nothing before initView has created the data source, after detaching, or while a
     * request is still running, so a pull during a load starts no second request.
     */
    @Override
    public void refresh() {
        super.refresh();
        if(dataSource == null || isDetached()) {
            return;
        }
        if(dataSource.isLoading()) {
            return;
        }
        dataSource.refresh(this);
    }

    @Override
    public void onDestroy() {
        if(dataSource != null) {
            dataSource.cancel();
        }
        super.onDestroy();
    }

    /**
     * Cancelling as the view goes stops pending requests from calling back into views that no
     * longer exist.
     */
    @Override
    public void onDestroyView() {
        if(dataSource != null) {
            dataSource.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void onRefresh2(List<ResourceData> data) {
        if(isDetached()) {
            return;
        }
        swipeRefreshLayout.setRefreshing(false);
        if(data == null) {
            ToastUtil.showErrorRes(getContext(), R.string.msg_data_load_failed, Toast.LENGTH_SHORT);
            return;
        }
        if(data.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.GONE);
        }else {
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            if(resources != null) {
                resources.clear();
            } else {
                resources = new ArrayList<ResourceData>();
            }
            resources.addAll(data);
            if(adapter != null) {
                // Starts loading the next page when the user is half a page from the end, e.g. 10
                // items for a page size of 20.
                adapter.setPreloadOffset(dataSource.getPageSize() / 2);
                adapter.setData(data);
                // 20 items out of a page size of 20 leave paging on; 13 items mean the list is
                // complete.
                if(data.size() != pageSize) {
                    adapter.setNoMoreData(true);
                }else {
                    adapter.setNoMoreData(false);
                }
            }
        }
    }

    @Override
    public void onRefreshError(String message, int errorCode) {
        if(isDetached() || getContext() == null) {
            return;
        }
        swipeRefreshLayout.setRefreshing(false);
        ToastUtil.showText(getContext(), message, errorCode);
    }

    /**
     * Mirror of the adapter's data that is handed to FontDetailActivity; null until the first
     * non-empty page arrives.
     */
    private List<ResourceData> resources; //最新的数据

    @Override
    public void onItemClick2(ResourceData model, int position) {
        if (isEditMode()){
            if (adapter.isSelected(model)){
                adapter.deselectItem(model);
            }else {
                adapter.selectItem(model);
            }
            updateToolbar();
        }else {
            Activity activity = (Activity) getContext();
            // setFontList runs on this same main-thread pass, before the activity that start
            // launches is created.
            FontDetailActivity.start(activity, position, -1, "buyed");
            FontDetailActivity.setFontList(resources);
        }
    }

    /**
     * Shows the delete button with the selected count only when something is selected, and the
     * unselect view only when nothing is.
     */
    protected void updateToolbar(){
        final int selectedCount = adapter.getSelectedCount();
        mDeleteButton.setText(getContext().getString(R.string.text_delete_num, selectedCount));
        mDeleteButton.setVisibility(selectedCount>0?View.VISIBLE : View.GONE);
        mUnselectButton.setVisibility(selectedCount==0?View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoadMore(List<ResourceData> data) {
        if(data != null) {
            resources.addAll(data);
            adapter.appendData(data);
            if (data.size() < pageSize){
                adapter.setNoMoreData(true);
            }else {
                adapter.setNoMoreData(false);
            }
        }
    }

    @Override
    public void onLoadMoreError(String message, int errorCode) {
        if(isDetached()) {
            return;
        }
        adapter.showLoadingFooter();
        ToastUtil.showText(getContext(), message, errorCode);
    }

    @Override
    public void onLoadMore(BaseRecyclerAdapter adapter) {
        if(dataSource == null || isDetached()) {
            return;
        }
        if(dataSource.isLoading()) {
            return;
        }
        dataSource.loadNextPage(this);
    }


    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Safe to call before initView because every view and the adapter are null-checked. A max
     * selection of 0 turns selection off outside edit mode, and pull-to-refresh is disabled while
     * editing so a reload cannot replace the list during selection.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (adapter!=null){
            adapter.setMaxSelect(editMode ? Integer.MAX_VALUE : 0);
            adapter.notifyDataSetChanged();

        }
        if (mToolbarLayout!=null){
            mToolbarLayout.setVisibility(editMode?View.VISIBLE:View.GONE);
        }
        if (mTipView!=null){
            mTipView.setVisibility(editMode?View.VISIBLE:View.GONE);
        }

        if (swipeRefreshLayout!=null){
            swipeRefreshLayout.setEnabled(!editMode);
        }
    }
}
