/*
 * Shows one wheel of year strings. When the right button is pressed, it stores the selected year
 * and notifies the done listener; the left button cancels. The stored year stays null until the
 * right button has been pressed.
 */
package com.obdedex.com.account.dialog;

import android.content.Context;
import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.common.widget.spinnerwheel.adapters.ArrayWheelAdapter;
import com.obdedex.com.editor.util.ValueUtil;

import java.util.Calendar;

public class EnterSchoolDialog extends SingleWheelPickerDialog<String>{
    String shoolDate;
    private ArrayWheelAdapter<String> mAdapter;

    public EnterSchoolDialog(Context context) {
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
                // The label is read by the wheel's current index before notifying, so the listener
                // can already call getSchoolDate.
                int index = mRightView.getCurrentItem();
                shoolDate = mAdapter.getItemAt(index);
                if (mOnDoneClicked != null) {
                    mOnDoneClicked.onClick(EnterSchoolDialog.this, 1);
                }
            }
        });

        int padding = ValueUtil.dip2px(20);
        findViewById(R.id.content).setPadding(padding, 0, padding, 0);
        loadData();
    }

    @Override
    public void loadData() {
        // Fifty years counting down from the current year: index 0 is this year and index 49 is 49
        // years earlier.
        String[] mShoolDate = new String[50];
        int year = Calendar.getInstance().get(Calendar.YEAR);
        for (int i = 0; i < 50; i++) {
            mShoolDate[i] = (year - i)+"";
        }
        mAdapter = new ArrayWheelAdapter<>(getContext(), mShoolDate);
        mAdapter.setItemResource(R.layout.view_city_item);
        mRightView.setViewAdapter(mAdapter);
    }
    public String getSchoolDate(){
        return shoolDate;
    }
}
