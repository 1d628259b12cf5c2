/*
 * ViewPager adapter base that keeps a pool of page views removed by destroyItem and reuses them in
 * instantiateItem, so subclasses only create and bind pages. Each page is tagged with its position
 * and uses the adapter as its click listener. onClick reads that tag and forwards the position to
 * OnItemClickListener. The item list is held by reference and can be null until it is set.
 */
package com.obdedex.com.common.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePagerAdapter<T> extends PagerAdapter implements View.OnClickListener {

    /**
     * A pool of detached page views, taken from the front when reused. Only positions for which
     * isRecyclable is true put views in or take them out.
     */
    List<View> recycledViews = new ArrayList<>();
    private List<T> items;
    private OnItemClickListener listener;

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        View view;
        if (isRecyclable(position) && recycledViews.size() > 0) {
            view = recycledViews.remove(0);
        } else {
            view = createPageView(collection, position);
        }
        view.setOnClickListener(this);
        collection.addView(view);
        // A view that has not been measured yet is measured with the container's size as an upper
        // bound, so its size is known before bindPageView runs.
        if (view.getMeasuredWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(collection.getMeasuredWidth(), View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(collection.getMeasuredHeight(), View.MeasureSpec.AT_MOST));
        }
        // Overwrites the tag left over from the view's earlier position, which onClick relies on.
        view.setTag(position);
        bindPageView(view, position);
        return view;
    }

    protected abstract View createPageView(ViewGroup collection, int position);

    protected abstract void bindPageView(View view, int position);

    protected boolean isRecyclable(int position) {
        return true;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        View v = (View) view;
        if (view != null) {
            collection.removeView((View) view);
            if (isRecyclable(position)) {
                recycledViews.add(v);
            }
        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public T getItemAt(int position) {
        if (getCount() == 0) {
            return null;
        }
        if (position >= 0 && position < getCount()) {
            return items.get(position);
        }
        return null;
    }

    public void setItems(List<T> items) {
        // Stored by reference and not copied, so later changes to the caller's list affect
        // getCount.
        this.items = items;
        notifyDataSetChanged();
    }

    public void addItems(List<T> items) {
        if (this.items == null) {
            // When no list was set, the passed list itself is adopted, and later addItems calls
            // append into the caller's list.
            this.items = items;
        } else {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }

    public OnItemClickListener getListener() {
        return listener;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if (tag != null && listener != null) {
            // The tag is always the Integer set in instantiateItem, so the cast to int gives the
            // page position.
            listener.onItemClick(view, (int) tag);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

}
