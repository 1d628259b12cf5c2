/*
 * Bottom-card dialog with one wheel of text options and OK and cancel buttons. The constructor
 * fetches labels through the overridable getOptionLabels and shows them with an ArrayWheelAdapter.
 * The choice is read back as an index, a label or a value; RemindDialog overrides getOptionLabels
 * and getSelectedValue to map the index to its own values.
 */
package com.obdedex.com.schedule.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.common.dialog.BottomCardDialog;
import com.obdedex.com.common.widget.spinnerwheel.AbstractWheel;
import com.obdedex.com.common.widget.spinnerwheel.OnWheelItemSelectedListener;
import com.obdedex.com.common.widget.spinnerwheel.WheelVerticalView;
import com.obdedex.com.common.widget.spinnerwheel.adapters.ArrayWheelAdapter;

public class RepeatDialog extends BottomCardDialog {

    private final WheelVerticalView listWheel;
    private final View confirmButton;
    private View.OnClickListener onConfirmListener;

    private final String[] options;

    public RepeatDialog(Context context) {
        super(context);

        setContentView(R.layout.dialog_repeat_select);

        listWheel = (WheelVerticalView) findViewById(R.id.list);

        // getOptionLabels is called from this constructor, so an override runs before the
        // subclass's own fields are initialized and must not depend on them.
        options = getOptionLabels();


        listWheel.addItemSelectedListener(new OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(AbstractWheel wheel, int index) {
                wheel.setCurrentItem(index, true);
            }
        });
        listWheel.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), options));

        // 确定
        confirmButton = findViewById(R.id.btn_ok);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onConfirmListener != null) {
                    // The listener receives the OK button view; the choice itself is read with the
                    // getters below.
                    onConfirmListener.onClick(view);
                }
                dismiss();
            }
        });

        // 取消
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
    }

    @NonNull
    protected String[] getOptionLabels() {
        return getContext().getResources().getStringArray(R.array.array_repeats);
    }

    public String getSelectedLabel() {
        int index = listWheel.getCurrentItem();
        // options is the array taken at construction, so this label matches what the adapter
        // shows.
        return options[index];
    }

    /**
     * The base value is the wheel index; subclasses may map it to their own values.
     */
    public int getSelectedValue() {
        return listWheel.getCurrentItem();
    }

    public final int getSelectedIndex() {
        return listWheel.getCurrentItem();
    }

    public void setSelectedIndex(int index) {
        listWheel.setCurrentItem(index);
    }

    public void setOnConfirmListener(View.OnClickListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }
}
