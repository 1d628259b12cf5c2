/*
 * Connects EventViewerActivity to its views. The constructor finds the two nav buttons and the
 * ViewPager by id in the source view and writes them into the activity's fields. It also attaches
 * debounced click listeners that call onPageBtnClick. unbind clears those fields and listeners,
 * and it may run only once.
 */
package com.obdedex.com.book.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obdedex.com.R;

public class EventViewerActivity_ViewBinding implements Unbinder {
    private EventViewerActivity target;
    private View nextBtnView;
    private View prevBtnView;

    @UiThread
    public EventViewerActivity_ViewBinding(EventViewerActivity target) {
        // Searches the whole window decor view, so the content view must be set before this runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public EventViewerActivity_ViewBinding(final EventViewerActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with this description if the id is missing from the layout.
        view = Utils.findRequiredView(source, R.id.detail_next_img, "field 'mNextBtn' and method 'onPageBtnClick'");
        target.mNextBtn = view;
        nextBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPageBtnClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.detail_prev_img, "field 'mPrevBtn' and method 'onPageBtnClick'");
        target.mPrevBtn = view;
        prevBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPageBtnClick(v);
            }
        });
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        EventViewerActivity target = this.target;
        if (target == null) {
            // A second unbind finds target already null and throws.
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.mNextBtn = null;
            target.mPrevBtn = null;
            target.mViewPager = null;
            nextBtnView.setOnClickListener(null);
            nextBtnView = null;
            prevBtnView.setOnClickListener(null);
            prevBtnView = null;
        }
    }
}
