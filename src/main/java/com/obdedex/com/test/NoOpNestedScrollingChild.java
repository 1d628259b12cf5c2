/*
 * Implements the support-library NestedScrollingChild contract with no behaviour. Enabling is
 * ignored, and every query or dispatch returns false, so callers see nested scrolling as disabled,
 * no parent present and no scroll or fling consumed. The consumed and offsetInWindow arrays passed
 * to the dispatch methods are never written.
 */
package com.obdedex.com.test;

import android.support.v4.view.NestedScrollingChild;

public class NoOpNestedScrollingChild implements NestedScrollingChild {

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {

    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return false;
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return false;
    }

    @Override
    public void stopNestedScroll() {

    }

    @Override
    public boolean hasNestedScrollingParent() {
        return false;
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return false;
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return false;
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return false;
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return false;
    }
}
