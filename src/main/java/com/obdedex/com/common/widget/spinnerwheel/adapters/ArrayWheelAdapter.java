/*
 * Presents a generic array as wheel items, giving each element as text to the inherited text
 * adapter.
 */
package com.obdedex.com.common.widget.spinnerwheel.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	@Override
	public CharSequence getItemText(int index) {
		// Indices outside the array give null rather than throwing.
		if (index >= 0 && index < items.length) {
			T item = items[index];
			// CharSequence elements are returned as they are, keeping any styling; other types
			// fall back to toString.
			if (item instanceof CharSequence) {
				return (CharSequence) item;
			}
			return item.toString();
		}
		return null;
	}

	public T getItemAt(int index) {
		if (index >= 0 && index < items.length) {
			return items[index];
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	/**
	 * Returns the stored array reference given to the constructor, not a copy.
	 */
	public T[] getItems() {
		return items;
	}
}
