/*
 * Lets the user choose which book tabs are shown and in what order. Two drag-sort lists hold the
 * visible and hidden tabs. Tapping a tab's button moves it across through toggleTab, and dragging
 * reorders the visible list. The activity keeps references to the lists returned by each adapter's
 * getItems, fills them in loadTabs, and changes them in place before notifying the adapters. Every
 * exit goes through finish, which saves both lists.
 */
package com.obdedex.com.myevents.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.obdedex.com.R;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.myevents.builder.BookTabs;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.Logger;

import java.util.List;

public class FeatureManagerActivity extends BaseActivity2 {

    private View invisibleLayout;
    private DragSortListView invisibleListView;
    private DragSortListView visibleListView;
    private TextView tipView;

    private TabItemAdapter invisibleAdapter;
    private TabItemAdapter visibleAdapter;

    /**
     * Filled in loadTabs from visibleAdapter.getItems, so the adapters must already exist when
     * loadTabs runs.
     */
    private List<BookTabs.BookTab> enabledItems;
    private List<BookTabs.BookTab> disabledItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feature_manager);

        invisibleLayout = findViewById(R.id.linearLayout_invisible);
        invisibleListView = (DragSortListView) findViewById(R.id.listView_invisible);
        visibleListView = (DragSortListView) findViewById(R.id.listView_visible);
        tipView = (TextView) findViewById(R.id.text_tip);

        // Only the visible list gets a drop listener, so only shown tabs can be reordered.
        visibleListView.setDropListener(dropListener);

        invisibleAdapter = new TabItemAdapter(this);
        visibleAdapter = new TabItemAdapter(this);

        visibleAdapter.setSelectionListener(deleteListener);
        invisibleAdapter.setSelectionListener(deleteListener);


        loadTabs();
        visibleListView.setAdapter(visibleAdapter);
        invisibleListView.setAdapter(invisibleAdapter);

        updateTipVisibility();
    }

    /**
     * Removing the tab from both lists first is harmless when it is absent, and it prevents
     * duplicates. A newly shown tab goes to the end of the visible list, and a newly hidden tab
     * goes to the top of the hidden list.
     */
    private void toggleTab(BookTabs.BookTab tab) {
        tab.visible = !tab.visible;
        disabledItems.remove(tab);
        enabledItems.remove(tab);
        if (tab.visible) {
            enabledItems.add(tab);
        } else {
            disabledItems.add(0, tab);
        }

        invisibleAdapter.notifyDataSetInvalidated();
        visibleAdapter.notifyDataSetChanged();
        updateTipVisibility();
    }

    private final TabItemAdapter.OnDeleteClickListener deleteListener = new TabItemAdapter.OnDeleteClickListener() {
        @Override
        public void onDeleteClick(TabItemAdapter.TabItemViewHolder holder, boolean clicked) {
            Logger.log("FeatureManagerActivityNew:model===",holder.toString());
            final BookTabs.BookTab tab = holder.item;
            // The "planner" tab can never be hidden; the tap only shows a toast and logs an event.
            if(TextUtils.equals(tab.tabId, "planner")){
                ToastUtil.show(null,getString(R.string.text_can_not_remove));
                StatUtil.trackEvent(FeatureManagerActivity.this, "EVENT_CLIKE_ME_FEATURESETTING_REMOVEJOURNAL");
                return;
            }

            // Both branches toggle the tab and differ only in the tracked event. Any tab other
            // than "calendar" is logged under the plan event.
            if (tab.visible) {
                if(TextUtils.equals(tab.tabId, "calendar")){
                    StatUtil.trackEvent(FeatureManagerActivity.this, "EVENT_CLIKE_ME_FEATURESETTING_REMOVECALENDER");
                }else {
                    StatUtil.trackEvent(FeatureManagerActivity.this, "EVENT_CLIKE_ME_FEATURESETTING_REMOVEPLAN");
                }
                toggleTab(tab);
            } else {
                if(TextUtils.equals(tab.tabId, "calendar")){
                    StatUtil.trackEvent(FeatureManagerActivity.this, "EVENT_CLIKE_ME_FEATURESETTING_ADDCALENDER");
                }else {
                    StatUtil.trackEvent(FeatureManagerActivity.this, "EVENT_CLIKE_ME_FEATURESETTING_ADDPLAN");
                }
                toggleTab(tab);
            }

        }
    };

    public void onBackButtonClicked(View v) {
        finish();
    }

    public void onSaveClick(View v) {
        finish();
    }

    /**
     * Saving here, before super.finish, covers the back button, the save button and any other
     * finish call alike.
     */
    @Override
    public void finish() {
        BookTabs.saveTabs(this, enabledItems, disabledItems);
        super.finish();
    }

    /**
     * The visible flag is reset from whichever source list each tab came from, so toggleTab can
     * rely on it.
     */
    private void loadTabs() {
        enabledItems = visibleAdapter.getItems();
        disabledItems = invisibleAdapter.getItems();

        enabledItems.addAll(BookTabs.getTabs());
        disabledItems.addAll(BookTabs.getHiddenTabs());

        for (BookTabs.BookTab e : enabledItems) {
            e.visible = true;
        }

        for (BookTabs.BookTab e : disabledItems) {
            e.visible = false;
        }
    }

    /**
     * The hidden section appears only when there are hidden tabs. The tip appears only with at
     * least two visible tabs, because reordering needs two.
     */
    private void updateTipVisibility() {
        if (disabledItems.size() > 0) {
            invisibleLayout.setVisibility(View.VISIBLE);
        } else {
            invisibleLayout.setVisibility(View.GONE);
        }

        if (enabledItems.size() > 1) {
            tipView.setVisibility(View.VISIBLE);
        } else {
            tipView.setVisibility(View.GONE);
        }
    }

    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // The tab is removed and then inserted at the target position. For example, with
            // [A,B,C], drop(0,2) gives [B,C] and then [B,C,A].
            BookTabs.BookTab item = visibleAdapter.getItem(from);
            List<BookTabs.BookTab> items = visibleAdapter.getItems();
            items.remove(item);
            items.add(to, item);
            visibleAdapter.notifyDataSetChanged();
        }
    };

}
