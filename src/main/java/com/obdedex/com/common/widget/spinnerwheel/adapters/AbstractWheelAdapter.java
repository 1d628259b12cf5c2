/*
 * Supplies rows for AbstractWheel: subclasses give the item count and getItemText, and this class
 * makes or reuses a row view and writes the text into the first TextView found depth-first. Wheels
 * register a DataSetObserver here, and notifyDataChanged calls each one so the wheels clamp their
 * index and rebuild.
 */
package com.obdedex.com.common.widget.spinnerwheel.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel adapter whose rows show getItemText(index): in a view inflated from itemResource (its
 * first TextView), or in a plain centred TextView when itemResource is 0.
 */
public abstract class AbstractWheelAdapter implements WheelViewAdapter {

    protected final Context context;
    /**
     * A change affects only views made afterwards; rows already shown keep their layout until the
     * wheel rebuilds.
     */
    protected int itemResource;
    private final List<DataSetObserver> observers = new ArrayList<>();

    protected AbstractWheelAdapter(Context context, int itemResource) {
        this.context = context;
        this.itemResource = itemResource;
    }

    protected abstract CharSequence getItemText(int index);

    /** The layout of a row (its first TextView shows the text); 0 for a plain TextView. */
    public void setItemResource(int itemResource) {
        this.itemResource = itemResource;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // Out-of-range indexes give null, which AbstractWheel skips.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        // AbstractWheel passes null, so it gets a fresh view each time.
        View view = convertView != null ? convertView : newItemView(parent);
        TextView text = findText(view);
        if (text != null) {
            text.setText(getItemText(index));
        }
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        // Padding rows use the same layout with the text cleared, so they keep the row's size.
        View view = convertView != null ? convertView : newItemView(parent);
        TextView text = findText(view);
        if (text != null) {
            text.setText(null);
        }
        return view;
    }

    private View newItemView(ViewGroup parent) {
        if (itemResource != 0) {
            // The parent only supplies layout params here; the wheel adds the row itself.
            return LayoutInflater.from(context).inflate(itemResource, parent, false);
        }
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        // These are raw pixels, not density-scaled.
        view.setPadding(0, 12, 0, 12);
        return view;
    }

    /**
     * Returns the view itself when it is a TextView, else searches children in order; a layout
     * with no TextView shows no text.
     */
    private static TextView findText(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView t = findText(group.getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }

    /** Tells the wheels showing this adapter that the items changed. */
    public void notifyDataChanged() {
        // Walks a copy so an observer that registers or unregisters during its callback does not
        // break the loop.
        for (DataSetObserver o : new ArrayList<>(observers)) {
            o.onChanged();
        }
    }
}
