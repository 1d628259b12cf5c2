/*
 * setAdapter wraps any adapter in a private FooterAdapter, which appends the views in footers
 * after the wrapped items, and hands the wrapper to GridView. The wrapper forwards calls for
 * positions below the wrapped count and answers for footer positions itself. It observes the
 * wrapped adapter, so changes there refresh the grid. addFooterView works before or after
 * setAdapter, because the wrapper reads the shared footer list on every call.
 */
package com.obdedex.com.artist.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView that can show footer views after its items: each footer takes one cell at the end of
 * the grid, is not clickable as an item, and getItemAtPosition gives null for it.
 */
public class MoriGridView extends GridView {

    /**
     * Shared with the current wrapper; positions past the item count index into it in insertion
     * order.
     */
    private final List<View> footers = new ArrayList<>();
    private FooterAdapter footerAdapter;

    public MoriGridView(Context context) {
        super(context);
    }

    public MoriGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addFooterView(View footer) {
        footers.add(footer);
        // Before any adapter is set there is nothing to refresh; the footer shows once setAdapter
        // wraps one.
        if (footerAdapter != null) {
            footerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering the old wrapper's observer stops an earlier adapter from still refreshing
        // this grid.
        if (footerAdapter != null) {
            footerAdapter.release();
        }
        // A null adapter clears the grid without building a wrapper.
        footerAdapter = adapter == null ? null : new FooterAdapter(adapter);
        super.setAdapter(footerAdapter);
    }

    private class FooterAdapter extends BaseAdapter {
        private final ListAdapter items;
        /**
         * Relays the wrapped adapter's change signals to the grid, which observes only the
         * wrapper.
         */
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        FooterAdapter(ListAdapter items) {
            this.items = items;
            items.registerDataSetObserver(observer);
        }

        void release() {
            items.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            // Example: 7 items and 2 footers give 9 cells, and positions 7 and 8 are footers.
            return items.getCount() + footers.size();
        }

        @Override
        public Object getItem(int position) {
            return position < items.getCount() ? items.getItem(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position < items.getCount() ? items.getItemId(position) : -1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returning false makes the list ask isEnabled for each position, which is how footer
            // cells become unclickable.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return position < items.getCount() && items.isEnabled(position);
        }

        @Override
        public int getViewTypeCount() {
            return items.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // IGNORE_ITEM_VIEW_TYPE keeps footer views out of view recycling, so a footer is never
            // handed to the wrapped adapter as convertView.
            return position < items.getCount() ? items.getItemViewType(position) : IGNORE_ITEM_VIEW_TYPE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < items.getCount()) {
                return items.getView(position, convertView, parent);
            }
            // Continuing the example: position 8 with 7 items returns footers.get(1), the same
            // view object every time.
            return footers.get(position - items.getCount());
        }
    }
}
