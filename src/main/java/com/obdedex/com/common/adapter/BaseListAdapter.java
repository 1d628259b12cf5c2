/*
 * ListView adapter base that holds an ordered item list plus a separate selection set. Each method
 * that changes the item list calls notifyDataSetChanged. Selection changes refresh the view and
 * report to an optional SelectionListener. Selection is kept by item equality rather than
 * position, so selected items remain selected across setItems or clear until clearSelection is
 * called.
 */
package com.obdedex.com.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class BaseListAdapter<T> extends BaseAdapter {
	private Context context;
	protected LayoutInflater inflater;
	protected final List<T> items;
	/**
	 * A LinkedHashSet drops duplicates and keeps selection order, which getSelectedItems returns
	 * as a copied list.
	 */
	private Set<T> selectedItems;

	public BaseListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		items = new ArrayList<T>();
		selectedItems = new LinkedHashSet<T>();
	}

	public Context getContext2() {
		return this.context;
	}

	/** The name most subclasses use for getContext2. */
	public Context getContext() {
		return getContext2();
	}

	@Override
	public int getCount() {	
		return items.size();
	}

	public void setItems(Collection<? extends T> items) {
		this.items.clear();
		if (items != null) {
			this.items.addAll(items);
		}
		notifyDataSetChanged();
	}

	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}

	/**
	 * Unlike setItems, this method does not accept null; ArrayList.addAll throws
	 * NullPointerException.
	 */
	public void addAll(Collection<? extends T> items) {
		this.items.addAll(items);
		notifyDataSetChanged();
	}
	
	public void add(T item) {
		items.add(item);
		notifyDataSetChanged();
	}
	
	public void insert(T item, int index) {
		items.add(index, item);
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the live list, so changes made through it skip notifyDataSetChanged.
	 */
	public List<T> getItems() {
		return items;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id shifts after insert or clear.
		return position;
	}
	
	@Override
	public T getItem(int position) {
		// An out-of-range position returns null instead of throwing.
		if (position >= 0 && position < items.size()) {
			return items.get(position);
		} else {
			return null;
		}
	}

	public void select(T item) {
		
		// An item that is already selected causes neither a refresh nor a callback.
		if (selectedItems.contains(item)) {
			return;
		}
		selectedItems.add(item);
		notifyDataSetChanged();
		notifySelected(item);
	}
	private void notifySelected(T item) {
		if (selectionListener != null) {
			selectionListener.onSelectionChanged(item, true);
		}
	}

	public void selectAll(Collection<? extends T> items) {
		if (items == null || items.size() <= 0) {
			return;
		}
		// Unlike select, this reports every item to the listener, including items that were
		// already selected, and refreshes once at the end.
		for (T item : items) {
			selectedItems.add(item);
			notifySelected(item);
		}
		notifyDataSetChanged();
	}

	public void deselect(T item) {
		if (item == null) {
			return;
		}
		// The listener hears only about items that were actually removed, but the view refreshes
		// either way.
		if (selectedItems.remove(item)) {
			if (selectionListener != null) {
				selectionListener.onSelectionChanged(item, false);
			}
		}
		notifyDataSetChanged();
	}
	
	public boolean isSelected(T item) {
		return selectedItems.contains(item);
	}

	public List<T> getSelectedItems() {
		return new ArrayList<T>(selectedItems);
	}
	
	public int getSelectedCount() {
		return selectedItems.size();
	}
	
	public void clearSelection() {
		// No refresh and no callbacks happen, so views show the old selection until the next
		// change notifies them.
		selectedItems.clear();
	}

	public List<T> getAllItems() {
		return items;
	}

	public void setSelectionListener(SelectionListener<T> listener) {
		this.selectionListener = listener;
	}
	
	private SelectionListener<T> selectionListener;
	
	
	public static interface SelectionListener<T> {
		public void onSelectionChanged(T item, boolean selected);
	}
	
}
