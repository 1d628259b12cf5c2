/*
 * Lists templates in a three-column grid. When purpose is "templatecenter" it lists editor
 * templates headed by a blank "empty template" tile; otherwise it lists bought ones.
 * TemplateListRequest pages the data through refresh and loadNextPage and answers in onRefresh2
 * and onLoadMore, which fill the adapter and the models list in the same order. In edit mode,
 * clicks select items, selected items can be deleted through PurchaseCache off the main thread,
 * and items can be dragged into a new order. dataChanged records these edits so that setEditMode
 * saves the adapter order on leaving edit mode. Outside edit mode, clicks open the editor through
 * ProjectCreator or the store detail screen.
 */
package com.obdedex.com.store.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.obdedex.com.R;
import com.obdedex.com.api.loader.PagedListLoader;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.artist.model.ArtistHomeModel;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.common.fragment.BaseFragment;
import com.obdedex.com.common.utils.ProjectCreator;
import com.obdedex.com.common.widget.XSwipeRefreshLayout;
import com.obdedex.com.editor.EditorActivity;
import com.obdedex.com.editor.EditorDateUtil;
import com.obdedex.com.store.adapter.ItemMoveCallback;
import com.obdedex.com.store.adapter.OnItemMoveListener;
import com.obdedex.com.store.adapter.StoreTemplateAdapter;
import com.obdedex.com.store.loader.PurchaseCache;
import com.obdedex.com.store.loader.TemplateListRequest;
import com.obdedex.com.store.model.StoreDetailModel;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.schedulers.Schedulers;
import rx.Subscriber;
import rx.Subscription;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PurchaseTemplateFragment extends BaseFragment implements PagedListLoader.PageCallback<StoreDetailModel>,
        PagedListLoader.NextPageCallback<StoreDetailModel>,
        BaseRecyclerAdapter.OnItemClickListener<StoreDetailModel>,
        BaseRecyclerAdapter.OnLoadMoreListener,
        ProjectCreator.Callback,
        OnItemMoveListener {

    /**
     * Argument key under which newInstance stores purpose and onCreate reads it back.
     */
    public static final String KEY_PURCHASE_FORE = "PRUCHASE_FORE";
    /**
     * Purpose value that switches to the editor list with a leading blank tile. Other methods
     * compare against the same literal, so both must stay equal.
     */
    public static final String TYPE_TEMPLATE_CENTER = "templatecenter";
    /**
     * Source value that makes openEditor record a creation event.
     */
    public static final String SOURCE_TABBAR = "create_from_TABBAR";
    private RecyclerView recyclerView;
    private StoreTemplateAdapter adapter;
    private TemplateListRequest request;
    private View emptyView;
    @BindView(R.id.delete_btn)
    TextView mDeleteButton;
    @BindView(R.id.tip_view)
    View mTipView;
    @BindView(R.id.bottom_tool_bar)
    View mToolbarLayout;
    @BindView(R.id.res_unselect)
    View mUnselectButton;
    private XSwipeRefreshLayout swipeRefreshLayout;
    private String purpose;
    private String subType;
    private String source;
    private ProjectCreator projectCreator;
    private ProgressDialog loadingDialog;
    private DateProvider dateProvider;
    /**
     * When true, clicks toggle selection, drag reordering is enabled and pull-to-refresh is
     * disabled.
     */
    private boolean editMode;
    private int pageIndex = -1;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_purchased_template, container, false);
    }

    @Override
    protected void initView() {
        StatUtil.trackEvent(getContext(), "EVENT_CLIKE_ME_PURCHASED_TEMPLATE");
        emptyView = findView(R.id.template_empty_view);
        recyclerView = (RecyclerView) findView(R.id.purchased_template_recylerview);
        swipeRefreshLayout = (XSwipeRefreshLayout) findView(R.id.purchased_template_swipeRefreshLayout);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The request type is "EDITOR" for the template center and "buyed" otherwise.
        String type = TextUtils.equals(purpose, TYPE_TEMPLATE_CENTER) ? "EDITOR" : "buyed";
        request = new TemplateListRequest(null, type, subType);
        request.setPageIndex(pageIndex);
        adapter = new StoreTemplateAdapter(getContext(), new ArtistHomeModel());
        adapter.setOnItemClickListener(this);
        //适配精选数据
        if ("EDITOR".equals(type)) {
            // The featured editor list is requested starting from page index -1.
            request.setPageIndex(-1);
            request.setFeatured(true);
        }
        // Preload offset is half a page, e.g. 10 for a page size of 20.
        adapter.setPreloadOffset(request.getPageSize() / 2);
        recyclerView.setAdapter(adapter);
        // Posted to the view's queue so the spinner and the first load start after initView has
        // returned.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                refresh();
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        projectCreator = ProjectCreator.obtain(getContext());
        loadingDialog = new ProgressDialog(getContext());

        // setEditMode may have run before the views existed, so edit mode is applied again here.
        if (editMode) {
            adapter.setMaxSelect(Integer.MAX_VALUE);
        }
        mToolbarLayout.setVisibility(editMode ? View.VISIBLE : View.GONE);
        mTipView.setVisibility(editMode ? View.VISIBLE : View.GONE);
        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelected();
            }
        });
        setupItemTouchHelper();
    }

    /**
     * The selected items are captured once and reused in the result handler. That way the items
     * removed from the adapter are the ones passed to PurchaseCache.deleteBoughtTemplates.
     */
    private void deleteSelected() {
        // Nothing can be selected before initView creates the adapter.
        if (adapter == null) {
            return;
        }
        final List<StoreDetailModel> selectedItems = adapter.getSelectedItems();
        loadingDialog.show();
        // PurchaseCache runs on an io thread, and the results are handled on the main thread.
        final Subscription task = Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    boolean result = PurchaseCache.deleteBoughtTemplates(selectedItems);
                    subscriber.onNext(result);
                } catch (Exception e) {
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
                        ToastUtil.showError(null, "删除失败:" + e.getLocalizedMessage());
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // On success, the items go from both the adapter and models so positions
                        // stay aligned. dataChanged is set so leaving edit mode saves the new
                        // list.
                        if (aBoolean) {
                            adapter.removeData(selectedItems);
                            models.removeAll(selectedItems);
                            adapter.clearSelected();
                            dataChanged = true;
                            updateToolbar();
                            ToastUtil.showToast(null, R.string.msg_delete_success);
                        } else {
                            ToastUtil.showError(null, "删除失败");
                        }
                    }
                });
        // Cancelling the progress dialog unsubscribes, so a late result is not applied to the
        // list.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                task.unsubscribe();
            }
        });
    }

    @Override
    public void refresh() {
        super.refresh();
        if (isDetached() || request == null) {
            return;
        }
        if (request.isLoading()) {
            return;
        }
        request.refresh(this);
    }

    public static PurchaseTemplateFragment newInstance(String purpose, String subType, String source) {
        PurchaseTemplateFragment fragment = new PurchaseTemplateFragment();
        Bundle args = new Bundle();
        args.putString(KEY_PURCHASE_FORE, purpose);
        args.putString("sub_type", subType);
        args.putString("source", source);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Without a source argument, source stays null and openEditor records no event.
     */
    public static PurchaseTemplateFragment newInstance(String purpose, String subType) {
        PurchaseTemplateFragment fragment = new PurchaseTemplateFragment();
        Bundle args = new Bundle();
        args.putString(KEY_PURCHASE_FORE, purpose);
        args.putString("sub_type", subType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onRefresh2(List<StoreDetailModel> list) {
        if (isDetached()) {
            return;
        }
        swipeRefreshLayout.setRefreshing(false);
        if (list == null) {
            ToastUtil.showError(getContext(), R.string.msg_data_load_failed, 0);
            return;
        }
        if (models == null) {
            models = new ArrayList<>();
        } else {
            models.clear();
        }
        if (list.size() == 0) {
            if (!TextUtils.equals("templatecenter", purpose)) {
                emptyView.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setVisibility(View.GONE);
            } else {
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                if (adapter != null) {
                    // The list and models each get their own blank model at position 0, so models
                    // positions match the adapter's.
                    list.add(0, createEmptyModel());
                    models.add(0, createEmptyModel());
                    adapter.setPreloadOffset(request.getPageSize() / 2);
                    adapter.setData(list);
                    adapter.setNoMoreData(true);
                }
            }
        } else {
            models.addAll(list);
            if (adapter != null) {
                if (TextUtils.equals("templatecenter", purpose)) {
                    list.add(0, createEmptyModel());
                    models.add(0, createEmptyModel());
                    // The template center is treated as a single page, so no more data is
                    // requested.
                    adapter.setNoMoreData(true);
                } else {
                    // Paging ends when the page is short (for example 13 items with a page size of
                    // 20) or when the page size is negative.
                    adapter.setNoMoreData(list.size() < request.getPageSize() || request.getPageSize() < 0);
                }
                adapter.setPreloadOffset(request.getPageSize() / 2);
                adapter.setData(list);
            }

        }
    }

    private List<StoreDetailModel> models;

    @Override
    public void onRefreshError(String errMessage, int errCode) {
        if (isDetached() || getContext() == null) {
            return;
        }
        swipeRefreshLayout.setRefreshing(false);
        ToastUtil.showToast(getContext(), errMessage, errCode);
    }

    @Override
    public void onLoadMore(List<StoreDetailModel> list) {
        if (list != null) {
            // Depends on models having been created by an earlier refresh. A null list is ignored.
            // A batch of fewer than 20 items, for example 7, marks the end.
            models.addAll(list);
            adapter.appendData(list);
            if (list.size() < 20) {
                adapter.setNoMoreData(true);
            } else {
                adapter.setNoMoreData(false);
            }
        }
    }

    @Override
    public void onLoadMoreError(String errMessage, int errCode) {
        if (isDetached()) {
            return;
        }
        adapter.showLoadingFooter();
        ToastUtil.showToast(getContext(), errMessage, errCode);
    }

    @Override
    public void onItemClick2(StoreDetailModel model, int position) {
        // In edit mode a click only toggles selection and updates the toolbar; it never navigates.
        if (editMode) {
            if (adapter.isSelected(model)) {
                adapter.deselectItem(model);
            } else {
                adapter.selectItem(model);
            }
            updateToolbar();
            return;
        }
        // Position 0 in the template center is the blank tile, so the editor starts with no
        // project model.
        if (position == 0 && TextUtils.equals("templatecenter", purpose)) {
            openEditor(null);// 创建新的模版
        } else {
            if (TextUtils.equals("templatecenter", purpose)) {
                openEditor(model);
            } else {
                // models mirrors the adapter order, so position indexes the same item in the
                // cached list the detail screen receives.
                StoreDetailActivity.startDetail(getActivity(), position, -1, "me-purchased", (String) null);
                StoreDetailActivity.cacheModels(models);
            }
        }
    }

    /**
     * Needs an attached context for the label. The delete button shows the count only when at
     * least one item is selected; the unselect view shows only when none is.
     */
    protected void updateToolbar() {
        int selectedCount = adapter.getSelectedCount();
        mDeleteButton.setText(getContext().getString(R.string.text_delete_num, selectedCount));
        mDeleteButton.setVisibility(selectedCount > 0 ? View.VISIBLE : View.GONE);
        mUnselectButton.setVisibility(selectedCount == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * A null model starts a blank project. When the host provides a DateProvider, its calendar
     * sets the mark time. This fragment is registered as the callback, so onLoadingChanged and
     * onSuccess receive the progress and result.
     */
    private void openEditor(StoreDetailModel model) {
        //添加统计
        if (!TextUtils.isEmpty(source) && source.equals(SOURCE_TABBAR)) {
            StatUtil.trackEvent(null, "EVENT_ACTIVE_CREATE_EDITOR", "source", SOURCE_TABBAR);
        }

        if (model != null) {
            ProjectModel projectModel = ProjectCreator.fromStoreDetail(model);
            projectCreator.setProject(projectModel);
        } else {
            projectCreator.setProject((ProjectModel) null);
        }
        projectCreator.setCallback(this);
        if (dateProvider != null) {
            Calendar calendar = dateProvider.getCalendar();
            projectCreator.setMarkTime(EditorDateUtil.formatTime(calendar.getTimeInMillis()));
        }
        projectCreator.start();
    }

    /**
     * Builds the blank tile. Its name is set only while a context is attached, and its JSON is an
     * empty object.
     */
    private StoreDetailModel createEmptyModel() {
        StoreDetailModel model = new StoreDetailModel();
        if (getContext() != null) {
            model.setName(getContext().getString(R.string.text_empty_template));
        }
        model.setJsonUrl("{}");
        return model;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            purpose = bundle.getString(KEY_PURCHASE_FORE);
            subType = bundle.getString("sub_type");
            source = bundle.getString("source");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof DateProvider) {
            // dateProvider is set only when the host activity implements DateProvider.
            dateProvider = (DateProvider) context;
        }
    }

    @Override
    public void onSuccess(ProjectModel projectModel) {
        if (getContext() == null) {
            return;
        }
        // A host that implements the callback takes over. Otherwise EditorActivity is started with
        // request code 88 and the host activity finishes.
        if (getContext() instanceof ProjectCreator.Callback) {
            ((ProjectCreator.Callback) getContext()).onSuccess(projectModel);
        } else {
            Intent intent = EditorActivity.createIntent(getActivity(), projectModel);
            intent.putExtra("source", "create_from_purchase");
            startActivityForResult(intent, 88);
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        if (isLoading) {
            loadingDialog.show();
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the dialog cancels project creation as well.
                    projectCreator.cancel();
                }
            });
        } else {
            loadingDialog.dismiss();
            loadingDialog.setOnCancelListener(null);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (request != null) {
            request.cancel();
        }
    }

    @Override
    public void onLoadMore(BaseRecyclerAdapter adapter) {
        if (request == null || isDetached()) {
            return;
        }
        if (request.isLoading()) {
            return;
        }
        request.loadNextPage(this);
    }

    /**
     * Set by deletes and moves, and cleared only after a successful save in setEditMode.
     */
    private boolean dataChanged;

    public void setEditMode(boolean editMode) {
        // A save happens only when leaving edit mode with unsaved changes. If the save fails, it
        // returns before any state changes, so the fragment stays in edit mode.
        if (!editMode && editMode != this.editMode && dataChanged && adapter != null) {
            // 退出编辑模式,且数据有变化则保存数据
            List<StoreDetailModel> models = adapter.getData();
            if (!PurchaseCache.saveTemplates(models)) {
                ToastUtil.showError(null, "保存失败！");
                return;
            } else {
                dataChanged = false;
            }
        }
        this.editMode = editMode;
        if (adapter != null) {
            // Outside edit mode the max selection is 0. The null checks allow calls before the
            // views exist.
            adapter.setMaxSelect(this.editMode ? Integer.MAX_VALUE : 0);
            adapter.notifyDataSetChanged();
        }
        if (mToolbarLayout != null) {
            mToolbarLayout.setVisibility(this.editMode ? View.VISIBLE : View.GONE);
        }
        if (mTipView != null) {
            mTipView.setVisibility(editMode ? View.VISIBLE : View.GONE);
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(!editMode);
        }
    }

    private ItemTouchHelper itemTouchHelper;

    private void setupItemTouchHelper() {
        if (itemTouchHelper != null) {
            return;
        }
        ItemMoveCallback callback = new ItemMoveCallback(this) {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // No drag outside edit mode, and none for an in-range position whose item is null.
                // Other positions fall back to the default flags.
                if (!editMode) {
                    return makeFlag(0, 0);
                }
                int position = viewHolder.getAdapterPosition();
                if (position >= 0 && position < adapter.getDataCount()) {
                    if (adapter.getItem(position) == null) {
                        return makeFlag(0, 0);
                    }
                }
                return super.getMovementFlags(recyclerView, viewHolder);
            }
        };
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Negative positions are not applied; the list is just redrawn.
        if (fromPosition < 0 || toPosition < 0) {
            adapter.notifyDataSetChanged();
            return;
        }
        List<StoreDetailModel> dataList = adapter.getData();
        if (dataList != null && adapter.getItem(toPosition) != null && adapter.getItem(fromPosition) != null) {
            adapter.notifyItemMoved(fromPosition, toPosition);
            //在 dataList 中也 move 处理，记录排序信息
            StoreDetailModel remove = dataList.remove(fromPosition);
            dataList.add(toPosition, remove);
            models.add(toPosition, models.remove(fromPosition));
            dataChanged = true;
        }
    }

    public boolean isEditMode() {
        return editMode;
    }
}
