/*
 * Bottom card dialog that lists a string array on a vertical wheel and reports the wheel position
 * as the selection. The constructor builds the view and asks the overridable getStringArray for
 * labels; subclasses can also remap getSelectedValue, while getSelectedIndex stays the raw
 * position. Done runs the optional listener then dismisses; cancel only cancels.
 */
package com.obdedex.com.schedule.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.common.dialog.BottomCardDialog;
import com.obdedex.com.common.widget.spinnerwheel.AbstractWheel;
import com.obdedex.com.common.widget.spinnerwheel.OnWheelClickedListener;
import com.obdedex.com.common.widget.spinnerwheel.WheelVerticalView;
import com.obdedex.com.common.widget.spinnerwheel.adapters.ArrayWheelAdapter;

/**
 * 名称:重复设置
 */
public class RepeatSelectDialog extends BottomCardDialog{
    private final String[] mStrings;
    private final View mDoneView;
    private final WheelVerticalView mVerticalView;
    private View.OnClickListener mOnDoneListener;

    public RepeatSelectDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_repeat_select);

        mVerticalView = (WheelVerticalView) findViewById(R.id.list);

        // Called during construction, so an override runs before its own class's field
        // initializers and must depend only on static data or the context.
        mStrings = getStringArray();
        mVerticalView.addClickingListener(new OnWheelClickedListener() {
            @Override
            public void onItemClicked(AbstractWheel wheel, int itemIndex) {
                // Tapping a row animates the wheel onto it instead of closing the dialog.
                wheel.setCurrentItem(itemIndex, true);
            }
        });

        mVerticalView.setViewAdapter(new ArrayWheelAdapter<String>(getContext(),mStrings));

        mDoneView = findViewById(R.id.btn_ok);
        mDoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, while the dialog and wheel are still live.
                if(mOnDoneListener != null){
                    mOnDoneListener.onClick(v);
                }
                dismiss();
            }
        });
        View cancelView = findViewById(R.id.btn_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    @NonNull
    protected String[] getStringArray() {
        return getContext().getResources().getStringArray(R.array.array_repeats);
    }

    public String getSelectedText(){
        int currentItem = mVerticalView.getCurrentItem();
        // Indexes the array captured at construction, which must match the wheel's item count.
        return mStrings[currentItem];
    }

    public int getSelectedValue(){
        return mVerticalView.getCurrentItem();
    }

    public final int getSelectedIndex(){
        return mVerticalView.getCurrentItem();
    }

    public void setSelectedIndex(int i){
        mVerticalView.setCurrentItem(i);
    }

    public void setOnDoneClickListener(View.OnClickListener listener){
        mOnDoneListener = listener;
    }
}
