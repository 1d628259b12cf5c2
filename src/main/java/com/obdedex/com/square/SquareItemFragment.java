/*
 * Base for the square tab fragments: refresh() is an empty hook for subclasses to override. It
 * runs after view creation and on attach only when lazy loading is off, and on every view-state
 * restore.
 */
package com.obdedex.com.square;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.obdedex.com.common.fragment.BaseFragment;

public abstract class SquareItemFragment extends BaseFragment {

    /**
     * Defaults to true, so afterViewCreated and onAttach skip refresh unless setLazyLoad(false) is
     * called before those callbacks.
     */
    private boolean mLazeLoad = true;

    @Override
    protected void afterViewCreated() {
        super.afterViewCreated();
        if(!mLazeLoad) {
            refresh();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(!mLazeLoad) {
            refresh();
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        refresh();
    }

    public void setLazyLoad(boolean lazeLoad) {
        this.mLazeLoad = lazeLoad;
    }

    @Override
    public void refresh() {
        // do nothing
    }

    public void onSelected() {

    }
}
