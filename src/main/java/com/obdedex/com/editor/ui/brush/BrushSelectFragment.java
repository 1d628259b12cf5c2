/*
 * Configures the shared resource picker for brush resources: it supplies the resource type key,
 * the two-column layout, page titles and the analytics event ids. onCreate computes the spacing
 * and tile size once. The page adapters, list padding and mini-mode height all read those values,
 * so pages must not be built before it runs. In mini mode a floating tip is attached to the left
 * button. Clicking that button switches the editor into brush edit mode, but only when the current
 * page already holds brushes.
 */
package com.obdedex.com.editor.ui.brush;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.common.widget.FloatTipView;
import com.obdedex.com.editor.Editor;
import com.obdedex.com.editor.IEditorView;
import com.obdedex.com.editor.data.PageData;
import com.obdedex.com.editor.resource.model.Category;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.editor.ui.PublicResSelectFragment;
import com.obdedex.com.editor.util.ValueUtil;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;

/**
 * 铅笔选择fragment
 */

public class BrushSelectFragment extends PublicResSelectFragment {

    private String mTitle;
    private FloatTipView mTipView;

    @Override
    public String getTitle() {
        // The title is resolved from the application context on first call and cached for later
        // calls.
        if (mTitle == null) {
            AppState.getInstance();
            mTitle = AppState.getContext().getString(R.string.text_brush);
        }
        return mTitle;
    }

    @Override
    protected String getResClickStatEventId() {
        return "EVENT_CLICK_CREATE_EDITOR_PENCIL";
    }

    @Override
    protected BaseRecyclerAdapter<ResourceData> newPageItemAdapter(RecyclerView recyclerView, int position) {
        final int spacing = mSpacing;
        final int width = mImageWidth;
        final int height = mImageHeight;
        Category category = getCategory(position);
        // A category whose subtype is "color" makes the adapter use its color mode; the tile size
        // comes from the fields set in onCreate.
        BrushListAdapter adapter = new BrushListAdapter(getContext(), width, height, "color".equals(category.getSubType()));
        adapter.setItemSpacing(spacing);
        return adapter;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppState.getInstance();
        Context context = AppState.getContext();
        final int columnCount = 2;
        mSpacing = ValueUtil.dip2px(context, 10);
        // Screen width minus one spacing on each side and between columns, split over two columns.
        // Example: 1080px wide at density 3 gives a spacing of 30, so (1080 - 90) / 2 = 495.
        mImageWidth = (context.getResources().getDisplayMetrics().widthPixels - mSpacing * (columnCount + 1)) / columnCount;
        // Keeps a 342:70 tile ratio; multiplying first avoids integer truncation. Example: 70 *
        // 495 / 342 = 101.
        mImageHeight = 70 * mImageWidth / 342;
    }

    @Override
    protected void initPageItemAdapter(BaseRecyclerAdapter<ResourceData> adapter, RecyclerView rv) {
        super.initPageItemAdapter(adapter, rv);
        // Half a spacing on the left and right edges of the list.
        int p = mSpacing / 2;
        rv.setPadding(p, 0, p, 0);

    }

    /**
     * These fields stay zero until onCreate runs.
     */
    private int mSpacing;
    private int mImageWidth;
    private int mImageHeight;

    @Override
    protected boolean showLeftBtn() {
        return true;
    }

    @NonNull
    @Override
    protected String getType() {
        return "brush";
    }

    @Override
    protected int getFullColumnCount() {
        return 2;
    }

    @Override
    protected int getMiniColumnCount() {
        return 2;
    }

    @Override
    protected CharSequence getFullPagerTitle(int position) {
        return getPageTitle(position);
    }

    @Override
    protected int getMiniContentHeight() {
        // Falls back to a fixed 165dp while the mini title bar does not exist yet.
        if (mMiniTitleBar == null) {
            return ValueUtil.dip2px(getContext(), 165);
        }
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mMiniTitleBar.getLayoutParams();
        // Title bar height with its margins, plus two tile rows and four spacings. Example: 101 +
        // 101 + 4 * 30 = 322 pixels plus the bar.
        return layoutParams.height + layoutParams.bottomMargin + layoutParams.topMargin +
                mImageHeight + mImageHeight + mSpacing * 4;
    }

    @Override
    protected void pageSelected(int position) {
        super.pageSelected(position);
        // Logs the category title, view mode and page index as strings.
        StatUtil.onEvent(getContext(), "EVENT_CLICK_CREATE_EDITOR_PENCIL_CATEGORY", "cate", "" + getPageTitle(position), "source", getViewMode(), "index", "" + position);

    }

    @Override
    protected void onShown() {
        super.onShown();
        // The tip is created only while collapsed and only once, because mTipView is never reset
        // to null.
        if (!isFullExpanded() && mTipView == null) {
            mTipView = new FloatTipView(getContext());
            mTipView.setName("editor_brush_edit_tip");
            mTipView.setTipDirection(0);
            mTipView.setText(R.string.msg_editor_brush_editor_tip);
            mTipView.setIndicatorPosition(0.1f);
            mTipView.show(mMiniLeftBtn, 0, 0);
        }
    }

    @Override
    protected void onMiniPageStart() {
        super.onMiniPageStart();
        // Each begin call pairs with the onEventEnd in the matching end callback, so the time
        // spent on each page is recorded.
        StatUtil.onEventBegin("EVENT_ACTIVE_CREATE_EDITOR_PENCIL_MINI");
    }

    @Override
    protected void onMiniPageEnd() {
        super.onMiniPageEnd();
        // Hides the tip when the mini page ends.
        if (mTipView != null) {
            mTipView.hide();
        }
        StatUtil.onEventEnd("EVENT_ACTIVE_CREATE_EDITOR_PENCIL_MINI");
    }

    @Override
    protected void onFullPageEnd() {
        super.onFullPageEnd();
        StatUtil.onEventEnd("EVENT_ACTIVE_CREATE_EDITOR_PENCIL_FULL");
    }

    @Override
    protected void onFullPageSatrt() {
        super.onFullPageSatrt();
        StatUtil.onEventBegin("EVENT_ACTIVE_CREATE_EDITOR_PENCIL_FULL");
    }

    @Override
    protected void onLeftBtnClick(View view) {
        Editor controller = getController();
        if (mTipView != null) {
            mTipView.dismiss();
        }
        if (controller != null) {
            PageData pageData = controller.getPageData();
            // With no page data or no brushes there is nothing to edit, so a toast is shown and
            // the mode stays unchanged.
            if (pageData == null || pageData.getBrushCount() == 0) {
                ToastUtil.toast(null, R.string.toast_edit_brush);
                return;
            }
            IEditorView editorView = controller.getEditorView();
            if (editorView != null) {
                // Edit mode is toggled only when an editor view exists, and only after the view
                // has been asked to go back.
                editorView.requestBack();
                controller.toggleBrushEditMode(true);
            }
        }
    }
}
