/*
 * Sticker picker: each category is a four-column grid page in a pager, with loading and paging
 * handled by ResourceSelectFragment. A long press enters collect mode for one sticker and marks it
 * selected. Tapping that same sticker again toggles its collected state through ResourceCollector
 * while a progress dialog is shown, and a tap on any other item leaves collect mode. On success,
 * the flag is updated on every page. The sticker is also added to or removed from the collected
 * category, id -1, which is inserted at page 0 or dropped when empty. Collect mode then clears
 * itself after three seconds.
 */
package com.obdedex.com.editor.ui.paster;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.account.setting.SettingRedDots;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.common.widget.FloatTipView;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.editor.resource.PubResManager;
import com.obdedex.com.editor.resource.collect.ResourceCollector;
import com.obdedex.com.editor.resource.model.Category;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.editor.ui.ResourceSelectFragment;
import com.obdedex.com.util.LogHelper;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;

import rx.Subscriber;
import rx.Subscription;

import java.util.List;

/**
 * 贴纸选择器
 */
public class PasterSelectFragment extends ResourceSelectFragment implements View.OnLongClickListener {

    private static final String logTag = "PasterSelectFragment";

    private ProgressDialog progressDialog;
    private FloatTipView collectTip;
    /**
     * Reset to false when the collected category is first created.
     */
    private boolean tipShown;
    private ResourceCollector resourceCollector;
    /**
     * Collect mode is described by these three fields together, and clearCollectMode resets all
     * three at once.
     */
    private boolean collecting;
    private ResourceData collectingData;
    private PasterListAdapter collectAdapter;
    private String title;
    private int itemSpace;
    /**
     * The collected-stickers category with id -1: either found among loaded categories by
     * filterCategories or built by createStickCategory; null until then.
     */
    private Category stickCategory;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppState.getInstance();
        // Gap between grid items in pixels, used for item size, page padding and adapter spacing.
        itemSpace = AppState.getAppContext().getResources().getDimensionPixelOffset(R.dimen.dialog_grid_item_space);
        resourceCollector = new ResourceCollector();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        collectTip = new FloatTipView(context);
        collectTip.setName("editor_paster_collect_tip");
    }

    private int getItemSize() {
        // Four columns share the width with five gaps; e.g. width 1080 and gap 20 give (1080 -
        // 100) / 4 = 245 pixels per item.
        return (screenWidth - itemSpace * 5) / 4;
    }

    @Override
    protected int getMiniHeight() {

        // With a title bar, the mini height fits the bar with its margins plus one item row and
        // two gaps, so exactly one row shows; otherwise a fixed 150dp is used.
        if (miniTitleBar != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)miniTitleBar.getLayoutParams();
            int titleHeight = params.height + params.bottomMargin + params.topMargin;
            LogHelper.D(logTag, "getMiniContentHeight: tb height=" + titleHeight);
            LogHelper.D(logTag, "getMiniContentHeight: item height=" + getItemSize());
            LogHelper.D(logTag, "getMiniContentHeight: sp height=" + itemSpace);
            return titleHeight + getItemSize() + itemSpace * 2;
        }

        return DensityUtil.dp2px(getContext(), 150.0f);
    }

    @Override
    protected BaseRecyclerAdapter<ResourceData> createAdapter(RecyclerView view, int position) {
        PasterListAdapter adapter = new PasterListAdapter(getContext(), getItemSize());
        adapter.setCategory(categories.get(position));
        adapter.setOnItemLongClickListener(this);
        return adapter;
    }

    @Override
    protected void onPageViewAttached(BaseRecyclerAdapter<ResourceData> adapter, RecyclerView view) {
        final int spacing = itemSpace;
        super.onPageViewAttached(adapter, view);
        // Half a gap of padding on each edge of the page, while the adapter gets the full gap.
        view.setPadding(spacing / 2, spacing / 2, spacing / 2, spacing / 2);
        if (adapter instanceof PasterListAdapter) {
            ((PasterListAdapter) adapter).setSpacing(spacing);
        }
    }

    @Override
    public String getPageName() {
        // The page name is read from resources once and cached.
        if (title == null) {
            AppState.getInstance();
            title = AppState.getAppContext().getString(R.string.text_paster);
        }
        return title;
    }

    @Override
    protected void applyPageLayout(int position) {
        super.applyPageLayout(position);

        StatUtil.trackEvent(getContext(), "EVENT_CLICK_CREATE_EDITOR_STICKERS_CATEGORY","cate", "" + getPageTitle2(position), "source", getModeName(), "index", String.valueOf(position));
        // Changing page ends collect mode, except while categories are still loading.
        if (!isLoadingCategories()) {
            clearCollectMode();
        }
    }

    @Override
    protected void notifyCallback(Object object, int index) {
        super.notifyCallback(object, index);
    }

    @Override
    protected void trackMiniPageStart() {
        super.trackMiniPageStart();
        StatUtil.startEvent("EVENT_ACTIVE_CREATE_EDITOR_STICKERS_MINI");
    }

    @Override
    protected void trackMiniPageEnd() {
        super.trackMiniPageEnd();
        StatUtil.endEvent("EVENT_ACTIVE_CREATE_EDITOR_STICKERS_MINI");
    }

    @Override
    protected void trackFullPageEnd() {
        super.trackFullPageEnd();
        StatUtil.endEvent("EVENT_ACTIVE_CREATE_EDITOR_STICKERS_FULL");
    }

    @Override
    protected void trackFullPageStart() {
        super.trackFullPageStart();
        StatUtil.startEvent("EVENT_ACTIVE_CREATE_EDITOR_STICKERS_FULL");
    }

    @Override
    public boolean onLongClick(View v) {
        // Only views tagged with a ResourceData start collect mode; returning true consumes the
        // long press in every case.
        Object tag = v.getTag();
        if (tag instanceof ResourceData) {
            StatUtil.trackEvent(null, "EVENT_ACTIVE_COLLECT_MATERIAL");
            if (collectTip != null) {
                collectTip.dismissTip();
            }
            // Clears any earlier selection and pending auto-clear before the new sticker is
            // selected.
            clearCollectMode();
            collecting = true;
            ResourceData data = (ResourceData) tag;
            SettingRedDots.clearEditorPasterCollectRed(getContext());
            collectingData = data;
            // The current page's adapter is kept so clearCollectMode can later remove the
            // selection mark from it.
            collectAdapter = (PasterListAdapter) getAdapter(getCurrentPage());
            if (collectAdapter != null) {
                collectAdapter.setSelectedData(data);
                collectAdapter.notifyDataSetChanged();
            }
        }

        return true;
    }

    @Override
    public void onItemClick2(Object data, int position) {
        if (collecting) {
            // Object identity: tapping the selected sticker toggles it, e.g. an already collected
            // one is sent with collect = false; any other tap only leaves collect mode.
            if (collectingData == data) {
                collectResource(collectingData, !collectingData.isCollected());
            } else {
                clearCollectMode();
            }
        } else {
            super.onItemClick2(data, position);
        }
    }

    private void clearCollectMode() {
        // Cancels a pending auto-clear so it cannot fire after collect mode was reset by hand.
        viewPager.removeCallbacks(clearTask);
        if(collectingData != null){
            collectingData = null;
        }

        if (collectAdapter != null) {
            collectAdapter.setSelectedData((ResourceData) null);
            collectAdapter = null;
        }

        collecting = false;
    }

    @Override
    protected void onHideFinished() {
        clearCollectMode();
        super.onHideFinished();
    }

    private void collectResource(final ResourceData data, final boolean collect) {

        // The dialog is created on first use and reused for later requests.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getContext());
        }

        progressDialog.show();
        // Collect mode must stay active while the request runs, so the pending auto-clear is
        // removed.
        viewPager.removeCallbacks(clearTask);
        final Subscription subscription = resourceCollector.requestCollect(data, collect)
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        LogHelper.E(logTag, "collectRes Error" ,throwable);
                        progressDialog.dismiss();
                        if (collect) {
                            ToastUtil.show(null, R.string.toast_res_collect_failed);
                        } else {
                            ToastUtil.show(null, R.string.toast_res_collect_cancel_falied);
                        }
                    }

                    @Override
                    public void onNext(Boolean res) {
                        // A false result means the server refused; the toast depends on whether
                        // the sticker was being collected or uncollected, as in onError.
                        if (res) {
                            try {
                                onCollectResult(collect, data);
                            }catch (Exception e){
                                LogHelper.E(logTag, "onCollectResult", e);
                            }
                        } else {
                            if (collect) {
                                ToastUtil.show(null, R.string.toast_res_collect_failed);
                            } else {
                                ToastUtil.show(null, R.string.toast_res_collect_cancel_falied);
                            }
                        }
                    }
                });
        // Cancelling the dialog unsubscribes, so later results from the request are dropped.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (subscription != null) {
                    subscription.unsubscribe();
                }
            }
        });
    }

    /**
     * Updates the flag on the data and on every page, then syncs the collected category. If that
     * category is absent, it is created and shown. The auto-clear of collect mode is scheduled
     * three seconds later.
     */
    protected void onCollectResult(boolean collect, ResourceData data) {
        if (collect) {
            StatUtil.trackEvent(null,"EVENT_CLICK_COLLECT_MATERIAL_SUCCESS");
            ToastUtil.show(null, R.string.toast_res_collect_success);
        } else {
            ToastUtil.show(null, R.string.toast_res_collect_cancel_failed);
        }
        data.setCollected(collect);
        updateCollectedState(data, collect);
        if (stickCategory != null) {
            // Current page index, shifted below as the collected category at index 0 is removed or
            // inserted so the same category stays visible.
            int current = viewPager.getCurrentItem();
            BaseRecyclerAdapter<ResourceData> adapter = getAdapterByCateId(stickCategory.getCateId());
            int page = categories.indexOf(stickCategory);
            if (page >= 0) {
                // Drops the cached view of the collected category's page before its contents
                // change.
                pageViews.remove(page);
            }
            if (adapter != null) {
                int oldSize = adapter.getDataCount();

                if (!data.isCollected()) {
                    adapter.removeItem(data);
                } else {
                    List<ResourceData> list = adapter.getData();
                    // The contains check keeps a sticker from appearing twice in the collected
                    // list.
                    if (list != null && !list.contains(data)) {
                        adapter.addItem(data);
                    }
                }

                // An empty collected list removes its page, e.g. current 3 becomes 2; a non-empty
                // list whose page is missing goes back in at index 0, e.g. current 3 becomes 4.
                if (adapter.getDataCount() == 0) {
                    if (categories.remove(stickCategory)) {
                        current--;
                    }
                    PubResManager.clearCategories("stick");
                    notifyPagerDataChanged();
                } else if (!categories.contains(stickCategory)) {
                    categories.add(0, stickCategory);
                    PubResManager.clearCategories("stick");
                    notifyPagerDataChanged();
                    current++;
                }

                viewPager.setCurrentItem(current);
            }
        } else {
            showStickCategory();
        }

        viewPager.postDelayed(clearTask, 3000L);
    }

    /**
     * Posted on the pager three seconds after a successful toggle; removed whenever collect mode
     * restarts, a request starts, or the view is destroyed.
     */
    private final Runnable clearTask = new Runnable() {
        @Override
        public void run() {
            clearCollectMode();
        }
    };

    @Override
    public void onDestroyView() {
        // Removes the pending auto-clear so it does not run against a destroyed view.
        if (viewPager != null) {
            viewPager.removeCallbacks(clearTask);
        }
        super.onDestroyView();
    }

    /**
     * Every page is updated, since the same sticker can appear in several categories, including
     * the collected one.
     */
    protected void updateCollectedState(ResourceData data, boolean collected) {
        int count = getPageCount();
        for (int i = 0; i < count; i++) {
            BaseRecyclerAdapter<ResourceData> adapter = getAdapter(i);
            if (adapter != null) {
                updateAdapterItem(data, collected, adapter);
            }
        }
    }

    private void updateAdapterItem(ResourceData data, boolean collected, BaseRecyclerAdapter<ResourceData> adapter) {
        // Stickers not found by indexOf in this adapter are left alone.
        int index = adapter.indexOf(data);
        if (index < 0) {
            return;
        }
        ResourceData item = adapter.getItem(index);
        if (item != null) {
            item.setCollected(collected);
            adapter.notifyDataSetChanged();
        }
    }

    private void showStickCategory() {
        if (stickCategory == null) {
            createStickCategory();
            tipShown = false;
            PubResManager.clearCategories("stick");
            // Inserting the new category at index 0 shifts every page up by one, so the pager
            // jumps without animation to chk + 1 to stay on the same category.
            int chk = viewPager.getCurrentItem();

            categories.add(0, stickCategory);
            notifyPagerDataChanged();
            viewPager.setCurrentItem(chk + 1, false);
            PubResManager.clearCategoryResources(stickCategory.getType(), String.valueOf(stickCategory.getCateId()));

        } else {
            PubResManager.clearCategoryResources(stickCategory.getType(), String.valueOf(stickCategory.getCateId()));
            loadCategoryPage(0, 0);
        }
    }

    private void createStickCategory() {
        stickCategory = new Category();
        stickCategory.setCateId(-1);
        stickCategory.setType("stick");
        stickCategory.setSubType("");
        stickCategory.setName("收藏");
    }

    @Override
    protected List<Category> filterCategories(List<Category> categories) {

        if (categories != null) {
            // Remembers the category with id -1 so collect results update it; if several match,
            // the last one wins.
            for (int i = 0; i < categories.size(); i++) {
                Category category = categories.get(i);
                // -1 is the id of the collected-stickers category
                if (-1 == category.getCateId()) {
                    stickCategory = category;
                }
            }
        }

        return super.filterCategories(categories);
    }

    private void showCollectTip(View target) {

        // The tip is shown only in mini mode and only while the fragment is attached.
        if (isFullMode() || !isAdded()) {
            return;
        }

        collectTip.setTipDirection(0);
        collectTip.setText("试试长按后点击收藏");
        collectTip.setIndicatorPosition(0.5f);
        collectTip.showAnchored(target, 0 ,0);
    }

    @Override
    protected void fillAdapter(List<ResourceData> list, BaseRecyclerAdapter<ResourceData> adapter, int page, int type) {
        super.fillAdapter(list, adapter, page, type);
        // Runs when type is 0 and the tip may still be shown, waiting 500 ms for the first page to
        // lay out its children.
        if (type == 0 && collectTip != null && collectTip.canShow()) {
            View child = pageViews.get(0);
            if (child instanceof RecyclerView) {
                child.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RecyclerView recyclerView = (RecyclerView) child;
                        int count = recyclerView.getChildCount();
                        if (count == 0) {
                            return;
                        }

                        // Anchors on the third visible item, or on the first when fewer than three
                        // exist; with no items the tip is skipped.
                        View view = recyclerView.getChildCount() < 3 ? recyclerView.getChildAt(0)
                                : recyclerView.getChildAt(2);

                        showCollectTip(view);
                    }
                }, 500);
            }
        }
    }

    @Override
    protected boolean showMultiSelect() {
        return true;
    }

    @Override
    protected int getItemPosition2(PagerAdapter adapter, Object object) {
        // POSITION_NONE makes the pager rebuild every page on each data change, which the
        // collected category's insertion and removal at index 0 rely on.
        return PagerAdapter.POSITION_NONE;
    }

    @NonNull
    @Override
    protected String getResourceType() {
        return "stick";
    }

    @Override
    protected String getSourceName() {
        return "EVENT_CLICK_CREATE_EDITOR_STICKERS";
    }
}
