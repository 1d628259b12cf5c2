/*
 * Shows the schedule category editor layout and has no behaviour of its own.
 */
package com.obdedex.com.myevents.setting;

import android.os.Bundle;

import com.obdedex.com.R;
import com.obdedex.com.common.BaseActivity2;

public class ScheduleCateEditActivity extends BaseActivity2 {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_cate_edit);
    }
}
