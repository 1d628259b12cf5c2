/*
 * Single-wheel picker listing the SchoolTypeModel entries. Pressing the right button dismisses the
 * dialog, copies the id and name of the highlighted entry into fields and then notifies the done
 * listener, so getSchoolType and getSchoolTypeName hold 0 and null until then.
 */
package com.obdedex.com.account.dialog;

import android.content.Context;
import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.account.model.SchoolTypeModel;
import com.obdedex.com.common.widget.spinnerwheel.adapters.ArrayWheelAdapter;
import com.obdedex.com.editor.util.ValueUtil;

/**
 * 学校类型选择对话框
 */
public class SchoolTypeDialog extends SingleWheelPickerDialog<String> {

    Context mContext;

    private ArrayWheelAdapter<SchoolTypeModel> mAdapter;

    private SchoolTypeModel[] mModels;

    private int mSchoolType;
    private String mSchoolTypeName;

    public SchoolTypeDialog(final Context context) {
        super(context);
        this.mContext = context;
        mModels = SchoolTypeModel.getList();

        // The left button cancels without touching the stored selection.
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The wheel's adapter wraps this same mModels array, so the wheel index addresses
                // the model directly.
                int index = mRightView.getCurrentItem();
                SchoolTypeModel bloodTypeModel = mModels[index];
                mSchoolType = bloodTypeModel.getId();
                mSchoolTypeName = bloodTypeModel.getName();
                if (mOnDoneClicked != null) {
                    mOnDoneClicked.onClick(SchoolTypeDialog.this, 1);
                }
            }
        });

        // Adds 20dp of horizontal padding around the content view.
        int padding = ValueUtil.dip2px(20.0F);
        findViewById(R.id.content).setPadding(padding, 0, padding, 0);
        loadData();
    }

    @Override
    public void loadData() {
        // Items use the city item layout shared with LocationDialog.
        mAdapter = new ArrayWheelAdapter<>(getContext(), mModels);
        mAdapter.setItemResource(R.layout.view_city_item);
        mRightView.setViewAdapter(mAdapter);
    }

    public int getSchoolType() {
        return mSchoolType;
    }

    public String getSchoolTypeName() {
        return mSchoolTypeName;
    }
}
