/*
 * Base for square list pages that can hold back loading: with deferral turned off, refresh runs
 * when the fragment attaches and after its view is created, while a restored view state triggers
 * refresh in every case.
 */
package com.obdedex.com.square;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.obdedex.com.common.fragment.BaseFragment;

public abstract class BaseSquareFragment extends BaseFragment {
    /**
     * Deferral is on by default, so setDeferLoad(false) must be called before attach for the early
     * refresh calls to run.
     */
    private boolean needDeferLoad = true;

    @Override
    protected void afterViewCreated() {
        super.afterViewCreated();
        if (!needDeferLoad) {
            refresh();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!needDeferLoad) {
            refresh();
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        refresh();
    }

    public void setDeferLoad(boolean needDeferLoad) {
        this.needDeferLoad = needDeferLoad;
    }

    @Override
    public void refresh() {

    }

    public void refresh2() {

    }
}
