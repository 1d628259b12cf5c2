/*
 * Base for three-column bottom dialogs whose columns cascade: the left wheel's selection supplies
 * the center wheel's items, and the center's selection supplies the right wheel's items.
 * Subclasses provide the data through getItems, which maps a selected item to its child array, and
 * fill the left wheel in setupWheels. Change events are skipped while a drag is in progress and
 * applied once when scrolling finishes. The single scrolling flag is shared by both listening
 * wheels, and the confirm callback sits in listener for subclasses to call.
 */
package com.obdedex.com.account.picker;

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

public abstract class BaseActivity<T> extends BottomCardDialog
{

    /**
     * Bound from the layout in the constructor, which must contain leftList, centerList and
     * rightList wheels.
     */
    protected final WheelVerticalView leftWheel, centerWheel, rightWheel;
    /**
     * Raised when a drag on either wheel starts and cleared when it ends, so positions passed over
     * mid-drag do not rebuild the next column.
     */
    protected boolean scrolling;
    protected DialogInterface.OnClickListener listener;

    public BaseActivity(Context context) {
        super(context);
        // getLayoutRes is called before a subclass's field initializers run, so an override must
        // not depend on subclass fields.
        setContentView(getLayoutRes());
        leftWheel = (WheelVerticalView) findViewById(R.id.leftList);
        centerWheel = (WheelVerticalView) findViewById(R.id.centerList);
        rightWheel = (WheelVerticalView) findViewById(R.id.rightList);

        leftWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                if (!scrolling) {
                    updateCenterWheel(getSelectedItem(wheel));
                }
            }
        });
        leftWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(AbstractWheel wheel) {
                scrolling = true;
            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                scrolling = false;
                // Applies the final position once, since the changes reported during the drag were
                // skipped.
                updateCenterWheel(getSelectedItem(wheel));
            }
        });
        centerWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                if (!scrolling) {
                    updateRightWheel(getSelectedItem(wheel));
                }
            }
        });
        centerWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(AbstractWheel wheel) {
                scrolling = true;
            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                scrolling = false;
                updateRightWheel(getSelectedItem(wheel));
            }
        });
    }

    protected void updateRightWheel(T item) {
        fillWheel(rightWheel, item);
    }

    protected void updateCenterWheel(T item) {
        // Clears the right column first so it never shows children of the previous center item
        // until the center wheel's listeners refill it.
        rightWheel.setViewAdapter(null);
        fillWheel(centerWheel, item);
    }

    @Nullable
    protected T getSelectedItem(AbstractWheel wheel) {
        ArrayWheelAdapter<T> adapter = (ArrayWheelAdapter<T>) wheel.getViewAdapter();
        if (adapter == null) {
            return null;
        }
        return adapter.getItemAt(wheel.getCurrentItem());
    }

    protected void fillWheel(AbstractWheel wheel, T item) {
        // A null item or one without children leaves the wheel with no adapter, which
        // getSelectedItem then reports as null.
        if(item == null) {
            wheel.setViewAdapter(null);
            return ;
        }
        T[] items = getItems(item);
        if(items == null) {
            wheel.setViewAdapter(null);
            return ;
        }
        ArrayWheelAdapter<T> adapter = new ArrayWheelAdapter<>(getContext(), items);
        adapter.setItemResource(R.layout.view_city_item);
        wheel.setViewAdapter(adapter);
        // The index is read before resetWheel moves it, so overrides can keep the old position;
        // the default jumps to the first entry.
        resetWheel(wheel, wheel.getCurrentItem());
    }

    /**
     * wheel已经配置好数据后调用的方法
     */
    protected void resetWheel(AbstractWheel wheel, int lastIdx) {
        wheel.setCurrentItem(0);
    }

    public DialogInterface.OnClickListener getListener() {
        return listener;
    }

    /**
     * 设置人为点击确定后的回调
     */
    public void setListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    protected int getLayoutRes() {
        return R.layout.dialog_select_location;
    }

    /**
     * Applies the same visible row count to all three columns.
     */
    public void setVisibleItems(int count) {
        if (leftWheel != null) {
            leftWheel.setVisibleItems(count);
        }
        if (centerWheel != null) {
            centerWheel.setVisibleItems(count);
        }
        if (rightWheel != null) {
            rightWheel.setVisibleItems(count);
        }
    }

    /**
     * Returns the entries for the next column, or null for none; fillWheel is its only caller and
     * has already ruled out a null item.
     */
    protected abstract T[] getItems(T item);

    /**
     * 初始化列表
     */
    public abstract void setupWheels();



}
