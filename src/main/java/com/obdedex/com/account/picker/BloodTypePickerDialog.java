/*
 * Single-wheel dialog listing blood type names from BloodModel. On confirm it reads the wheel
 * position and stores both the displayed name and the value at the same index of the model's value
 * array, then calls the listener with 1. The two BloodModel arrays must therefore line up index
 * for index, and both results stay null until the user confirms.
 */
package com.obdedex.com.account.picker;

import android.content.Context;
import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.account.model.BloodModel;
import com.obdedex.com.common.widget.spinnerwheel.adapters.ArrayWheelAdapter;
import com.obdedex.com.editor.EditorDateUtil.DensityUtil;

public class BloodTypePickerDialog extends UploadManager<String>
{
    private BloodModel bloodModel;
    private ArrayWheelAdapter<String> adapter;
    String selectedType;
    private String selectedValue;

    public BloodTypePickerDialog(Context context) {
        super(context);
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BloodTypePickerDialog.this.cancel();
            }
        });
        findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BloodTypePickerDialog.this.dismiss();

                // The fields are filled before the listener runs, so the callback can read them
                // through the getters.
                int pos = rightWheel.getCurrentItem();
                selectedType = adapter.getItemAt(pos);
                // Uses the wheel index directly in the value array, relying on it following
                // getBooldName's order.
                selectedValue = bloodModel.getBooldValue()[pos];

                if (listener != null) {
                    listener.onClick(BloodTypePickerDialog.this, 1);
                }
            }
        });

        // Adds 20dp of horizontal padding, converted to pixels, to the content view.
        int margin = DensityUtil.dpToPx(20.0F);
        findViewById(R.id.content).setPadding(margin, 0, margin, 0);
        setupWheel();
    }

    @Override
    public void setupWheel() {
        // A new model on each call; the adapter and the confirm handler both use the instance
        // stored here.
        bloodModel = new BloodModel();
        adapter = new ArrayWheelAdapter<>(getContext(), bloodModel.getBooldName());
        adapter.setItemResource(R.layout.view_city_item);
        rightWheel.setViewAdapter(adapter);
    }

    public String getSelectedType() {
        return selectedType;
    }

    public String getSelectedValue() {
        return selectedValue;
    }
}
