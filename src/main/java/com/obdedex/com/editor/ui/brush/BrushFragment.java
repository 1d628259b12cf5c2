/*
 * Serves as the brush page of the resource picker, with two columns per category, each shown by a
 * BrushAdapter sized once in onCreate from the screen width. A category whose subType is "color"
 * gets an adapter in swatch mode. In mini mode it shows a tip beside the brush edit button once
 * per fragment instance. The edit button closes the picker and turns on brush editing when the
 * page has brushes. It also reports category clicks and the start and end of mini and full pages.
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
import com.obdedex.com.editor.EditorView;
import com.obdedex.com.editor.core.PageData2;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.editor.resource.model.Category;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.editor.EditorHost;
import com.obdedex.com.editor.ui.ResourceSelectFragment;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;

public class BrushFragment extends ResourceSelectFragment {
    private int itemWidth;
    private int itemHeight;
    private int spacing;
    private String title;
    private FloatTipView tipView;

    @Override
    public String getPageName() {
        // The title is read from the app context once and cached.
        if (title == null) {
            title = AppState.getInstance().getAppContext().getString(R.string.text_brush);
        }
        return title;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = AppState.getInstance().getAppContext();
        // Two items and three gaps fill the screen width; a width of 1080 and spacing of 30 give
        // (1080-90)/2 = 495 px wide and 495*70/342 = 101 px high after integer division.
        spacing = DensityUtil.dpToPx(context, 10);
        itemWidth = (context.getResources().getDisplayMetrics().widthPixels - spacing * 3) / 2;
        itemHeight = itemWidth * 70 / 342;
    }


    @Override
    protected BaseRecyclerAdapter<ResourceData> createAdapter(RecyclerView recyclerView, int pageIndex) {

        final int spacing = this.spacing;
        final int itemWidth = this.itemWidth;
        final int height = this.itemHeight;

        Category category = getCategory(pageIndex);
        String subType = category.getSubType();
        // A category whose subType is "color" switches the adapter to swatch mode.
        // getCategory must return a category here.
        BrushAdapter adapter = new BrushAdapter(getContext(), itemWidth, height, "color".equals(subType));
        // Passes the same spacing the fragment uses for list padding.
        adapter.setSpacing(spacing);
        return adapter;
    }

    @Override
    protected void onPageViewAttached(BaseRecyclerAdapter<ResourceData> adapter, RecyclerView recyclerView) {
        super.onPageViewAttached(adapter, recyclerView);
        // Half the spacing on each side of the list; a spacing of 30 gives 15 px.
        int padding = spacing / 2;
        recyclerView.setPadding(padding, 0, padding, 0);
    }

    @Override
    protected CharSequence getFullPageTitle(int i) {
        return getPageTitle2(i);
    }

    @Override
    protected int getMiniHeight() {
        if (miniTitleBar != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) miniTitleBar.getLayoutParams();
            // Title bar height and vertical margins, plus two rows of items and four spacings; a
            // 120 px bar without margins, 101 px rows and 30 px spacing give 120+202+120 = 442.
            return layoutParams.height + layoutParams.bottomMargin + layoutParams.topMargin
                    + itemHeight + itemHeight + spacing * 4;
        }
        // Falls back to 165 dp while the title bar does not exist yet.
        return DensityUtil.dpToPx(getContext(), 165);
    }

    @Override
    protected void applyPageLayout(int index) {
        super.applyPageLayout(index);
        // Logs the category title, mode name and index each time a page is applied.
        StatUtil.trackEvent(getContext(), "EVENT_CLICK_CREATE_EDITOR_PENCIL_CATEGORY", "cate", "" + getPageTitle2(index), "source", getModeName(), "index", "" + index);
    }

    @Override
    protected void onShown() {

        super.onShown();

        // Only in mini mode and only once per fragment, because the tip stays in tipView and is
        // not created again.
        if(!isFullMode() && tipView == null){
            Context context = getContext();
            if(context == null){
                // Without a context the tip is skipped, and since tipView stays null it is tried
                // again on the next show.
                return;
            }

            tipView = new FloatTipView(context);
            tipView.setName("editor_brush_edit_tip");
            tipView.setTipDirection(0);
            tipView.setText(R.string.msg_editor_brush_editor_tip);
            tipView.setIndicatorPosition(0.1f);
            tipView.showAnchored(brushEditButton, 0, 0);
        }
    }

    @Override
    protected void trackMiniPageStart() {
        super.trackMiniPageStart();
        StatUtil.startEvent("EVENT_ACTIVE_CREATE_EDITOR_PENCIL_MINI");
    }

    @Override
    protected void trackMiniPageEnd() {
        super.trackMiniPageEnd();
        // The tip is force-dismissed when the mini page ends so that it does not outlive the page.
        if (tipView != null) {
            tipView.forceDismiss();
        }
        StatUtil.endEvent("EVENT_ACTIVE_CREATE_EDITOR_PENCIL_MINI");
    }

    @Override
    protected void trackFullPageEnd() {
        super.trackFullPageEnd();
        StatUtil.endEvent("EVENT_ACTIVE_CREATE_EDITOR_PENCIL_FULL");
    }

    @Override
    protected void trackFullPageStart() {
        super.trackFullPageStart();
        StatUtil.startEvent("EVENT_ACTIVE_CREATE_EDITOR_PENCIL_FULL");
    }


    @NonNull
    @Override
    protected String getResourceType() {
        return "brush";
    }

    @Override
    protected int getFullSpanCount() {
        return 2;
    }

    @Override
    protected int getSpanCount() {
        return 2;
    }

    @Override
    protected boolean showBrushEdit() {
        return true;
    }

    @Override
    protected void onBrushEditClick(View v) {
        EditorView editor = getEditor();
        if (tipView != null) {
            // Any click dismisses the tip, even when editing is then refused.
            tipView.dismissTip();
        }
        if (editor != null) {
            PageData2 currPage = editor.getPage();
            // brush为0时，不支持编辑笔刷了
            if (currPage == null || currPage.getBrushCount() == 0) {
                ToastUtil.show(null, R.string.toast_edit_brush);
                return;
            }

            EditorHost host = editor.getHost();
            if (host == null) {
                return;
            }

            // Goes back first, then turns on editing.
            host.onBackPressed2();
            editor.setEditable(true);
        }
    }

    @Override
    protected String getSourceName() {
        return "EVENT_CLICK_CREATE_EDITOR_PENCIL";
    }
}
