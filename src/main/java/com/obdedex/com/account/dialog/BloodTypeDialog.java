/*
 * Shows a single wheel of blood type names. When the right button is pressed, it records the
 * chosen name and its matching value, then notifies the done listener; the left button cancels.
 * Names and values come from two BloodModel arrays read at the same index, so those arrays must
 * stay aligned and of equal length.
 */
package com.obdedex.com.account.dialog;

import android.content.Context;
import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.account.model.BloodModel;
import com.obdedex.com.common.widget.spinnerwheel.adapters.ArrayWheelAdapter;
import com.obdedex.com.editor.util.ValueUtil;

public class BloodTypeDialog extends SingleWheelPickerDialog<String> {
    String bloodType;
    private ArrayWheelAdapter<String> mAdapter;
    private BloodModel mBloodModel;
    private String mBooldValue;
    public BloodTypeDialog(Context context) {
        super(context);
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
        findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // The wheel's current index picks both the adapter label and the entry of
                // getBooldValue(); both fields stay null until this handler runs.
                int index = mRightView.getCurrentItem();
                bloodType = mAdapter.getItemAt(index);
                mBooldValue = mBloodModel.getBooldValue()[index];
                if (mOnDoneClicked != null) {
                    mOnDoneClicked.onClick(BloodTypeDialog.this, 1);
                }
            }
        });

        int padding = ValueUtil.dip2px(20);
        findViewById(R.id.content).setPadding(padding, 0, padding, 0);
        loadData();
    }

    @Override
    public void loadData() {
        // A fresh model is built here, so the value array read on done belongs to the same model
        // the adapter's names came from.
        mBloodModel = new BloodModel();
        mAdapter= new ArrayWheelAdapter<>(getContext(), mBloodModel.getBooldName());
        mAdapter.setItemResource(R.layout.view_city_item);
        mRightView.setViewAdapter(mAdapter);
    }

    public String getBloodType() {
        return bloodType;
    }
    public String getBloodValue() {
        return mBooldValue;
    }
}
