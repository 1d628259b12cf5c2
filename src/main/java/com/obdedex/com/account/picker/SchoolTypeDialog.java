/*
 * Single-wheel dialog over the SchoolTypeModel list. The same array feeds the adapter and the
 * confirm lookup, so the wheel position maps directly to a model, whose id and name are stored
 * before the listener is called with 1.
 */
package com.obdedex.com.account.picker;

import android.content.Context;
import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.account.model.SchoolTypeModel;
import com.obdedex.com.common.widget.spinnerwheel.adapters.ArrayWheelAdapter;
import com.obdedex.com.editor.EditorDateUtil.DensityUtil;

/**
 *  学校类型对话框
 */
public class SchoolTypeDialog extends UploadManager<String>
{
    private ArrayWheelAdapter<SchoolTypeModel> adapter;
    private SchoolTypeModel [] types;
    Context context;
    /**
     * 0 and null until the user confirms.
     */
    private int typeId;
    private String typeName;

    public SchoolTypeDialog(Context context) {
        super(context);
        this.context=context;
        // Loaded before the button handlers and setupWheel so both use this one array.
        types = SchoolTypeModel.getList();
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SchoolTypeDialog.this.cancel();
            }
        });
        findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SchoolTypeDialog.this.dismiss();

                int pos = rightWheel.getCurrentItem();
                // Looks up the model in types by wheel position, relying on the adapter showing
                // that same array.
                SchoolTypeModel item = types[pos];
                typeId = item.getId();
                typeName = item.getName();

                if (listener != null) {
                    listener.onClick(SchoolTypeDialog.this, 1);
                }
            }
        });

        int margin = DensityUtil.dpToPx(20.0F);
        findViewById(R.id.content).setPadding(margin, 0, margin, 0);

        setupWheel();
    }

    @Override
    public void setupWheel() {
        // Reads types, so the constructor must assign it before calling this.
        adapter = new ArrayWheelAdapter<>(getContext(), types);
        adapter.setItemResource(R.layout.view_city_item);
        rightWheel.setViewAdapter(adapter);
    }

    public int getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }


}
