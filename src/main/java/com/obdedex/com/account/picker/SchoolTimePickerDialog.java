/*
 * Single-wheel dialog listing the fifty most recent years as strings, newest first, and storing
 * the chosen one on confirm before calling the listener with 1.
 */
package com.obdedex.com.account.picker;

import android.content.Context;
import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.common.widget.spinnerwheel.adapters.ArrayWheelAdapter;
import com.obdedex.com.editor.EditorDateUtil.DensityUtil;

import java.util.Calendar;

/**
 * 学校时间选择对话框
 */
public class SchoolTimePickerDialog extends UploadManager<String>
{
    private ArrayWheelAdapter<String> adapter;
    /**
     * Null until confirm; then the year text at the wheel's position.
     */
    String selectedYear;

    public SchoolTimePickerDialog(Context context) {
        super(context);
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SchoolTimePickerDialog.this.cancel();
            }
        });
        findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SchoolTimePickerDialog.this.dismiss();

                int pos = rightWheel.getCurrentItem();
                // Indexes the same adapter the wheel displays, so the position maps straight to
                // its string.
                selectedYear = adapter.getItemAt(pos);

                if (listener != null) {
                    listener.onClick(SchoolTimePickerDialog.this, 1);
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
        // With current year Y, index 0 is Y and index 49 is Y-49.
        String[] years = new String[50];
        int year = Calendar.getInstance().get(Calendar.YEAR);

        for (int i = 0; i < years.length; i++) {
            years[i] = "" + (year - i);
        }
        adapter = new ArrayWheelAdapter<>(getContext(), years);
        adapter.setItemResource(R.layout.view_city_item);
        rightWheel.setViewAdapter(adapter);
    }

    public String getSelectedYear() {
        return selectedYear;
    }
}
