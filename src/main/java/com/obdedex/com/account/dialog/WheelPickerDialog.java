/*
 * Base for three linked wheels, where each wheel lists the children, from getSubData, of the item
 * selected in the wheel to its left. A left change rebuilds the center list and clears the right
 * one; a center change rebuilds the right list. Subclasses supply the root list in loadData and
 * may override getLayoutRes, whose layout must hold the ids leftList, centerList and rightList.
 */
package com.obdedex.com.account.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;

import com.obdedex.com.R;
import com.obdedex.com.common.dialog.BottomCardDialog;
import com.obdedex.com.common.widget.spinnerwheel.AbstractWheel;
import com.obdedex.com.common.widget.spinnerwheel.OnWheelChangedListener;
import com.obdedex.com.common.widget.spinnerwheel.OnWheelScrollListener;
import com.obdedex.com.common.widget.spinnerwheel.WheelVerticalView;
import com.obdedex.com.common.widget.spinnerwheel.adapters.ArrayWheelAdapter;

/**
 * 滚轮选择器
 */
public abstract class WheelPickerDialog<T> extends BottomCardDialog {

    protected final WheelVerticalView mLeftView, mCenterView, mRightView;

    /**
     * Shared by the left and center wheels: while either is dragged, per-step change events are
     * ignored, and a single update runs when scrolling finishes instead of a rebuild for every
     * item passed.
     */
    protected boolean mScrolling;

    public WheelPickerDialog(Context context) {
        super(context);
        setContentView(getLayoutRes());
        mLeftView = (WheelVerticalView) findViewById(R.id.leftList);
        mCenterView = (WheelVerticalView) findViewById(R.id.centerList);
        mRightView = (WheelVerticalView) findViewById(R.id.rightList);

        mLeftView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldIndex, int newIndex) {
                if (!mScrolling) {
                    onLeftSelectionChange(getCurrentData(wheel));
                }
            }
        });

        mLeftView.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(AbstractWheel wheel) {
                mScrolling = true;
            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                mScrolling = false;
                onLeftSelectionChange(getCurrentData(wheel));
            }
        });

        mCenterView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldIndex, int newIndex) {
                if (!mScrolling) {
                    onCenterSelectionChange(getCurrentData(wheel));
                }
            }
        });

        mCenterView.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(AbstractWheel wheel) {
                mScrolling = true;
            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                mScrolling = false;
                onCenterSelectionChange(getCurrentData(wheel));
            }
        });
    }

    protected int getLayoutRes() {
        return R.layout.dialog_select_location;
    }

    protected void onCenterSelectionChange(T centerData) {
        updateList(mRightView, centerData);
    }

    protected void onLeftSelectionChange(T leftData) {
        // The right wheel is emptied first so it cannot keep the children of the previous center
        // item.
        mRightView.setViewAdapter(null);
        updateList(mCenterView, leftData);
    }

    /**
     * Returns the children of data, or null for none; it is called with null when the parent wheel
     * has no adapter.
     */
    protected abstract T[] getSubData(T data);

    @Nullable
    protected T getCurrentData(AbstractWheel wheel) {
        // Returns null when the wheel has no adapter, as after updateList cleared it.
        ArrayWheelAdapter<T> adapter = (ArrayWheelAdapter<T>) wheel.getViewAdapter();
        return adapter == null ? null : adapter.getItemAt(wheel.getCurrentItem());
    }

    protected void updateList(AbstractWheel wheel, T parent) {
        T[] cities = getSubData(parent);
        // A null parent or null children removes the wheel's adapter.
        if (parent != null && cities != null) {
            ArrayWheelAdapter<T> adapter = new ArrayWheelAdapter<T>(getContext(), cities);
            adapter.setItemResource(R.layout.view_city_item);
            wheel.setViewAdapter(adapter);
            // Passes the position the wheel had before the new list; the default onListUpdated
            // ignores it and jumps to the first item.
            onListUpdated(wheel, wheel.getCurrentItem());
        } else {
            wheel.setViewAdapter(null);
        }
    }

    /**
     * Overrides can keep or map the previous position instead of resetting to 0.
     */
    protected void onListUpdated(AbstractWheel wheel, int oldItem) {
        wheel.setCurrentItem(0);
    }

    public abstract void loadData();

    protected DialogInterface.OnClickListener mOnDoneClicked;

    public DialogInterface.OnClickListener getOnDoneClicked() {
        return mOnDoneClicked;
    }

    public void setOnDoneClicked(DialogInterface.OnClickListener onDoneClicked) {
        mOnDoneClicked = onDoneClicked;
    }

    /**
     * Applies one visible item count to all three wheels.
     */
    public void setVisibleItemCount(int count) {
        if (mLeftView != null) {
            mLeftView.setVisibleItems(count);
        }
        if (mCenterView != null) {
            mCenterView.setVisibleItems(count);
        }
        if (mRightView != null) {
            mRightView.setVisibleItems(count);
        }
    }
}
